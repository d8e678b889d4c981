package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J8: a dispatched call from the offer to the end, the STL coupon scan, the amount's checks, and the
 * start menu's "Appels" recalling the last call. The app starts once per JVM (its state is static):
 * the server's side of a call is in AppelServeurTest, J9 in AppelAdresseMultipleTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppelTest
{
    /** Driver 1357 (the call-screen options) logged in. */
    static Appareil connecte(Serveur s)
    {
        Appareil a = Appareil.demarre(s, "12");
        a.connecte(s, "1357");
        return a;
    }

    /** The offer of that call (Appel_ID) shown, then accepted. */
    static void accepte(Appareil a, Serveur s, int intAppel, String strOffre)
    {
        assertNotNull(a.attendsServeur(s, "Ajout_Appel_Repartition.*Appel_ID\\(2\\)=" + intAppel, 10000));
        a.attends(300);
        assertTrue(a.ecran().contains("txtMessage: Nouvel appel " + strOffre));
        a.touche("btnOK");
        assertNotNull(a.attendsServeur(s, "Demande_Appel.*Appel_ID\\(10\\)=" + intAppel, 3000));
        a.attends(500);
    }

    /** Answers yes to the question the button asks. */
    static void confirme(Appareil a, String strBouton)
    {
        a.touche(strBouton);
        a.touche("btnOK");
        a.attends(300);
    }

    /** The scanner's answer as the device gives it: the IntentIntegrator's result intent back to the activity. */
    private static void scan(Appareil a, String strCode)
    {
        a.touche("btnOptions_Supplementaires");
        a.touche("btnScan_Coupon_Engagement_Qualite_STL");
        Activity act = a.actuelle();
        Intent demande = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, demande.getAction());
        shadowOf(act).receiveResult(demande, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, strCode));
        a.attends(300);
    }

    private static void montant(Appareil a, String strMontant)
    {
        a.touche("btnArgent");
        a.tape("*", strMontant);
        a.entree("*");
    }

    @Test
    public void J8_appel_du_debut_a_la_fin_coupon_montant_errone_et_rappel_par_le_menu() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("appel")))
        {
            Appareil a = connecte(s);
            accepte(a, s, 501, "12 rue Principale [Laval] dans le 12");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtAdresseAppel: 12 rue Principale, Laval") && ecran.contains("txtRemarque: Sonner deux fois"));
            // The address and the remark on the display, not below the buttons
            assertTrue(a.vue("txtAdresseAppel").getGlobalVisibleRect(new Rect()) && a.vue("txtRemarque").getGlobalVisibleRect(new Rect()));

            // The coupon: not an STL one (refused here), then one the server checks
            scan(a, "12345");
            assertTrue(a.ecran().contains("Ce billet n'est pas un coupon STL."));
            a.touche("btnOK");
            scan(a, "1234-56789");
            assertNotNull(a.attendsServeur(s, "Demande_Verification_Coupon_Engagement_Qualite_STL.*\"1234-56789\"", 3000));
            a.attends(500);
            assertTrue(a.ecran().contains("Le billet est valide."));
            a.touche("btnOK");

            // The amount: empty, then below the minimum fare; nothing is sent
            for (String strMontant : new String[] {"", "2"})
            {
                montant(a, strMontant);
                assertTrue(a.ecran().contains("Le montant minimum est de $3.45"));
                a.touche("btnOK");
            }
            assertNull(s.attend("Envoi_Montant_Argent_Appel", 0));

            confirme(a, "btnArrive_Client");
            assertNotNull(a.attendsServeur(s, "Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel.*Appel_ID\\(10\\)=501 Statut_du_Vehicule\\(92\\)=20", 3000));
            confirme(a, "btnPhone");
            assertNotNull(a.attendsServeur(s, "Envoi_Demande_Appel_Telephonique.*Appel_ID\\(170\\)=501", 3000));
            assertNotNull(a.attendsServeur(s, "<< Confirmation_Commande_Recu\\(250\\) #9", 3000));
            confirme(a, "btnEmbarquement_Client");
            assertNotNull(a.attendsServeur(s, "Statut_du_Vehicule\\(92\\)=30", 3000));
            montant(a, "25");
            assertNotNull(a.attendsServeur(s, "Envoi_Montant_Argent_Appel.*Appel_ID\\(10\\)=501 Montant_Taximetre\\(150\\)=25.0", 3000));
            a.attends(500);
            assertTrue(a.ecran().contains("txtMessage: Montant reçu"));
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "Termine_Appel.*Appel_ID\\(10\\)=501", 3000));
            assertFalse(a.ecran().contains("txtAdresseAppel"));

            // "Appels" recalls the last call: the vehicle already at the client; on board, pairing, then given back
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Appels");
            assertNotNull(a.attendsServeur(s, "Demande_Dernier_Appel", 3000));
            a.attends(1000);
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtAdresseAppel: 12 rue Principale, Laval") && !ecran.contains("btnArrive_Client"));
            confirme(a, "btnEmbarquement_Client");
            confirme(a, "btnJumelage");
            assertNotNull(a.attendsServeur(s, "Demande_Jumelage.*Appel_ID\\(10\\)=501", 3000));
            a.attends(500);
            assertTrue(a.ecran().contains("lblNumero_Jumelage: 4821"));
            a.touche("llmsgbox");
            a.touche("btnOptions_Supplementaires");
            confirme(a, "btnRemise_Appel");
            assertNotNull(a.attendsServeur(s, "Remise_Appel.*Appel_ID\\(10\\)=501", 3000));
            assertFalse(a.ecran().contains("txtAdresseAppel"));
        }
    }
}
