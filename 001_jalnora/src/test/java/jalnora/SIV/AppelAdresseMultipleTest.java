/*
 * Drives a multi-address call from acceptance to its end against a scripted server, checking the
 * message the client sends for each address action. The touche helper finds a button inside the
 * n-th address row of the scroll view. The test reuses AppelTest's log-in, acceptance and
 * confirmation helpers, so the driver and the offer dialog behave as in the single-address
 * scenario.
 */
package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Extends.clsAppel_Adresse_Multiple_Item;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J9: a multi-address call, its addresses, pick-up, absent and drop-off per address, the end. */
@RunWith(RobolectricTestRunner.class)
public class AppelAdresseMultipleTest
{
    /** The button of the n-th address row (the rows repeat the same ids). */
    private static void touche(Appareil a, int intRangee, int intBouton)
    {
        // Rows are the direct children of the "mainscroll" group, and the cast fails if a child is
        // not an address item.
        ViewGroup lst = (ViewGroup) a.vue("mainscroll");
        View v = ((clsAppel_Adresse_Multiple_Item) lst.getChildAt(intRangee)).findViewById(intBouton);
        // A disabled button fails the test here instead of letting performClick do nothing
        // unnoticed.
        assertTrue(v.isEnabled());
        v.performClick();
        // 300 ms lets the click's work and its send run before the caller looks at the server log.
        a.attends(300);
    }

    @Test
    public void J9_appel_adresses_multiples() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("appel_multiple")))
        {
            Appareil a = AppelTest.connecte(s);
            AppelTest.accepte(a, s, 701, "10 rue Champlain [Laval]");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtNombre_Personne: 2 passagers") && ecran.contains("txtAdresse_Embarquement: 10 rue Champlain")
                    && ecran.contains("txtRemarque_Embarquement: Fauteuil roulant") && ecran.contains("txtAdresse_Embarquement: 20 rue Cartier")
                    && ecran.contains("txtAdresse_Debarquement: 300 boul. Laurier"));

            // Per address: the first pick-up, the second client absent, the drop-off; then the trip ends
            touche(a, 0, R.id.btnEmbarquement);
            // Row 0 is client 11; after the pick-up button the message carries Type_Adresse 0 with
            // its done flag set to true.
            assertNotNull(a.attendsServeur(s, "Envoi_Embarquement_Debarquement_Fait.*Demande_Client_ID\\(2\\)=11 Type_Adresse\\(90\\)=0 Adresse_Fait\\(42\\)=true", 3000));
            // Row 1 is client 12, marked absent through the extra-options menu and a yes to the
            // confirmation.
            touche(a, 1, R.id.btnOptions_Supplementaires);
            AppelTest.confirme(a, "btnAbsent");
            assertNotNull(a.attendsServeur(s, "Envoi_Absent.*Demande_Client_ID\\(2\\)=12 Absent\\(44\\)=true", 3000));
            // The drop-off on row 0 sends the same command for client 11, this time with
            // Type_Adresse 1.
            touche(a, 0, R.id.btnDebarquement);
            assertNotNull(a.attendsServeur(s, "Envoi_Embarquement_Debarquement_Fait.*Demande_Client_ID\\(2\\)=11 Type_Adresse\\(90\\)=1", 3000));
            a.attends(300);
            // Once every address is handled, the app asks to finish the trip; OK sends
            // Termine_Trajet for 701, then Termine_Appel with id -1.
            assertTrue(a.ecran().contains("Le trajet semble fini. Voulez-vous le terminer maintenant ?"));
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "Termine_Trajet.*=701", 3000));
            assertNotNull(a.attendsServeur(s, "Termine_Appel.*Appel_ID\\(10\\)=-1", 3000));
            a.attends(300);
            // The call screen is gone once no pick-up address label remains on screen.
            assertFalse(a.ecran().contains("txtAdresse_Embarquement"));
        }
    }
}
