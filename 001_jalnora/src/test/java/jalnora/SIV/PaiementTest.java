package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J22 card payment and J23 address search (driver 5678). */
@RunWith(RobolectricTestRunner.class)
public class PaiementTest
{
    /**
     * Taps one keypad button per character, named btn_clavier_ plus that character, so only digit
     * strings map to buttons; the 20 digits used below are read as a 16-digit number then a
     * 4-digit expiry, as the request check later shows.
     */
    private static void carte(Appareil a, String strChiffres)
    {
        for (char c : strChiffres.toCharArray())
            a.touche("btn_clavier_" + c);
        a.touche("btn_ok");
    }

    private void J22(Appareil a, Serveur s) throws Exception
    {
        {
            // Opening the card screen makes the app ask for past transactions; the scripted reply
            // holds a $12.50 VISA 1111 entry and a $5.25 one, checked once the dialog is closed.
            OptionTest.options(a, "cmdCarte_Credit");
            assertNotNull(a.attendsServeur(s, ">> Carte_Credit.*Retour_Liste_Transaction", 5000));
            a.attends(500);
            a.touche("btnOK");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("strMontant: $12.50") && ecran.contains("strNo_Carte: VISA 1111") && ecran.contains("strNo_Autorisation: A1B2C3"));
            assertTrue(ecran, ecran.contains("strMontant: $5.25\n"));

            // A wrong check digit: its message, nothing sent
            a.touche("cmdFaire_Transaction");
            carte(a, "41111111111111121228");
            assertTrue(a.ecran().contains("txtMessage: Carte Non Valide, veuillez vérifier"));
            a.touche("btnOK");
            a.touche("btn_annuler");

            a.touche("cmdFaire_Transaction");
            // The same digits with a valid check digit: the card field then shows the 16-digit
            // number without the expiry.
            carte(a, "41111111111111111228");
            assertTrue(a.ecran().contains("txtCC: 4111111111111111"));
            // Amounts in turn: 2550 is over the limit, 0 brings a dialog closed by btnOK, and 150
            // reaches the confirmation, which is cancelled; the zero-timeout wait proves no
            // authorization request went out.
            a.tape("txtMontant", "2550");
            a.touche("btn_ok");
            assertTrue(a.ecran().contains("txtMessage: Le montant maximum est de 200$"));
            a.touche("btnOK");
            a.tape("txtMontant", "0");
            a.touche("btn_ok");
            a.touche("btnOK");
            a.tape("txtMontant", "150");
            a.touche("btn_ok");
            assertTrue(a.ecran().contains("($150)"));
            a.touche("btnCancel");
            assertNull(s.attend("Demande_Autorisation_Carte_Credit", 0));

            a.tape("txtMontant", "25.50");
            a.touche("btn_ok");
            assertTrue(a.ecran().contains("txtMessage: Confirmer la demande d'autorisation de $25.50"));
            a.touche("btnOK");
            // The request carries the amount as 25.5 plus the number and expiry typed on the
            // keypad; the approval is checked only after the server's completion message.
            String l = a.attendsServeur(s, "<< Carte_Credit.*Demande_Autorisation_Carte_Credit", 5000);
            assertTrue(l, l.contains("Montant(13)=25.5") && l.contains("No_Carte(11)=\"4111111111111111\"") && l.contains("Expiration(12)=\"1228\""));
            a.attendsServeur(s, "Transaction_Carte_Credit_Complete", 5000);
            a.attends(1000);
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("L'AUTORISATION de la carte VISA se teminant par 1111 au montant de $25.50 à été aprouvé"));
            assertTrue(ecran, ecran.contains("Numéro d'Autorisation: OK4567"));
            // Both receipts reach the paired printer: the driver's copy, then 3 s later the client's
            String recu = OptionTest.papier(a, "COPIE DU CLIENT");
            // (?s) lets .* cross newlines, so the pattern checks the masked number, both reference
            // numbers, then the driver's copy before the client's.
            assertTrue(recu, recu.matches("(?s).*Visa XXXXXXXXXXXX1111.*No. d'autorisation: OK4567\n.*No. Transaction: SW-9.*Signature.*COPIE DU CHAUFFEUR.*COPIE DU CLIENT.*"));
        }
    }

    /** The app starts once per JVM (statics, threads): both jobs run on it. */
    @Test
    public void J22_J23_paiement_et_recherche_adresse() throws Exception
    {
        OptionTest.imprimante();
        try (Serveur s = new Serveur(Serveur.script("j22")))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.demarre(SplashScreen.class, null);
            a.attends(6000);
            // Internal search off (before log-in): the navigation app is asked
            a.vue("btnRecherche_Adresse").performClick();
            Intent i = shadowOf(a.app).peekNextStartedActivity();
            assertEquals("waze://", i.getDataString());
            a.attends(0);

            a.tape("txtCode_Authentification", "5678");
            a.touche("btnAuthentification_OK");
            assertNotNull(a.attendsServeur(s, "Liste_Transaction", 20000));
            a.attends(1000);
            a.touche("btnCancel");
            J22(a, s);
            a.touche("btnOK");
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Accueil");
            a.touche("btnRecherche_Adresse");
            AutoCompleteTextView champ = (AutoCompleteTextView) a.vue("geo_autocomplete");
            a.tape("geo_autocomplete", "Gauch");
            a.attends(2000);
            // The one suggestion the places stand-in finds for it, picked in the list
            assertEquals(1, champ.getAdapter().getCount());
            a.choisis("geo_autocomplete", "Gauchetière");
            a.attends(1000);
            // Picking the suggestion sets the main activity's point to navigate; coordinates are
            // compared within 1e-4 degrees.
            assertEquals(45.4998, objGlobal.objMain.getPointToNavigate().getLatitude(), 1e-4);
            assertEquals(-73.5666, objGlobal.objMain.getPointToNavigate().getLongitude(), 1e-4);
        }
    }
}
