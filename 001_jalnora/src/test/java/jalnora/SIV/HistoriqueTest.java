/*
 * Logs a driver in through MessageTest.connecte, then opens each history list from the start menu
 * and checks the screen after the server replies. The memo reply has no list, so the menu stays
 * up. Private messages show an entry that is fetched by ID 501 when touched. Announcements and TA
 * messages show their text. The previous-call list shows an amount and, when touched, asks for
 * call 1234 and shows its address.
 */
package jalnora.SIV;

import static jalnora.SIV.MessageTest.connecte;
import static jalnora.SIV.MessageTest.ecran;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J17: the history menu asks the stand-in for each list and shows it; a previous call re-opens. */
@RunWith(RobolectricTestRunner.class)
public class HistoriqueTest
{
    /**
     * Every list is reached by the same path: start menu, then the history menu, then the chosen
     * button.
     */
    private static void historique(Appareil a, String strBouton)
    {
        a.touche("btnButton_Demarrer");
        a.touche("btnMenu_Historique");
        a.touche(strBouton);
    }

    @Test
    public void J17_historique_listes_et_appel_precedent() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("historique")))
        {
            Appareil a = connecte(s);
            // Gives the app a second after log-in before the first menu touch.
            a.attends(1000);
            // A reply without a list leaves the menu on screen
            historique(a, "cmdMemo");
            assertNotNull(a.attendsServeur(s, "Envoi_Demande_Liste_Memo", 5000));
            a.attends(500);
            assertTrue(a.ecran().contains("cmdMessage_Prive"));

            a.touche("cmdMessage_Prive");
            assertTrue(ecran(a, "Rappelez la centrale").contains("lblTitre: Historique des messages"));
            a.touche("lblID");
            assertNotNull(a.attendsServeur(s, "Envoi_Demande_Message\\(73\\) ID\\(126\\)=501", 5000));
            ecran(a, "txtMessage: Rappelez la centrale");
            a.touche("btnOK");

            historique(a, "cmdAnnonce_Generale");
            ecran(a, "Routes glissantes");
            // The TA message list is opened by hand here, with the same three touches as
            // historique.
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Historique");
            a.touche("cmdHistorique_Message_TA");
            ecran(a, "lblType: Tournee 12");

            historique(a, "cmdAppel_Precedent");
            ecran(a, "Montant perçu : $15.50");
            a.touche("lblID");
            assertNotNull(a.attendsServeur(s, "Demande_Appel.*Appel_ID\\(10\\)=1234", 5000));
            ecran(a, "rue Principale");
            // Prints the final screen dump to the test output and asserts nothing.
            System.out.println(a.ecran());
        }
    }
}
