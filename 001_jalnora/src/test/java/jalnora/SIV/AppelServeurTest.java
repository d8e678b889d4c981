/*
 * Plays the server-driven events of a dispatched call against the "appel_serveur" script. Call 601
 * is refused from its offer dialog. Call 602 is accepted, then recalled and cancelled by the
 * server, and the driver acknowledges each notice. Call 603 is brought back from the start menu
 * and cancelled at the door. Each step waits for the matching line in the server log before
 * pressing the next button.
 */
package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J8, the server's side: an offer refused, the client's recall, the server's cancel, and a cancel at the door. */
@RunWith(RobolectricTestRunner.class)
public class AppelServeurTest
{
    @Test
    public void J8_refus_rappel_et_annulation_par_le_serveur_puis_annulation_a_la_porte() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("appel_serveur")))
        {
            Appareil a = AppelTest.connecte(s);
            // The offer for 601 is awaited without going through accepte; Cancel on the offer
            // dialog then sends the refusal.
            assertNotNull(a.attendsServeur(s, "Ajout_Appel_Repartition.*Appel_ID\\(2\\)=601", 10000));
            a.attends(300);
            a.touche("btnCancel");
            assertNotNull(a.attendsServeur(s, "Refuse_Appel.*Appel_ID\\(10\\)=601", 3000));

            AppelTest.accepte(a, s, 602, "8 rue Sud [Laval]");
            assertTrue(a.ecran().contains("txtAdresseAppel: 8 rue Sud, Laval"));
            // The recall can arrive up to 8 s after acceptance, and the 500 ms pause lets its
            // dialog appear before the screen is read.
            assertNotNull(a.attendsServeur(s, "Rappel_Appel", 8000));
            a.attends(500);
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("Votre appel au 8 rue Sud sera rappelé dans un instant.") && ecran.contains("Le client descend"));
            // OK on the recall notice is what sends the acceptance-only confirmation for 602.
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "Confirme_Acceptation_Appel_Seulement.*=602", 3000));
            assertNotNull(a.attendsServeur(s, "Annulation_Appel", 8000));
            a.attends(500);
            assertTrue(a.ecran().contains("Votre appel au 8 rue Sud est annulé."));
            a.touche("btnOK");
            a.attends(500);
            // split(...).length - 1 counts the occurrences of the exact confirmation line, so two
            // confirmations for 602 must be logged by now, one per acknowledged notice.
            assertEquals(2, s.log().split("Confirme_Acceptation_Appel_Seulement\\(6\\) Appel_ID\\(10\\)=602").length - 1);
            assertFalse(a.ecran().contains("txtAdresseAppel"));

            // The last call (the server's 603, the vehicle at the client): nobody at the door
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Appels");
            // The menu's request brings back 603; the 1.5 s pause gives the call screen time to
            // fill in before its address is read.
            assertNotNull(a.attendsServeur(s, "Retourne_Appel.*Appel_ID\\(10\\)=603", 3000));
            a.attends(1500);
            assertTrue(a.ecran().contains("txtAdresseAppel: 3 rue Est, Laval"));
            // confirme presses Cancel, then OK on the question it raises, and that sends the
            // at-the-door cancellation.
            AppelTest.confirme(a, "btnCancel");
            assertNotNull(a.attendsServeur(s, "Cancelle_Appel_Porte.*Appel_ID\\(10\\)=603", 3000));
            assertFalse(a.ecran().contains("txtAdresseAppel"));
        }
    }
}
