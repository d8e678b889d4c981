/*
 * Checks the member-card flow of the collective trip screen with a simulated QR scanner result. A
 * cancelled scan must leave no dialog and send no request. A scanned card number is then looked up
 * on the server, its holder is shown, and accepting it sends the member's passage for the current
 * stop and schedule.
 */
package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.touche;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J26: a member card given to the clsTCA trip by a QR scan result, checked through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransportCollectifCarteTest
{
    @Test
    public void J26_carte_membre_par_scan_QR_dans_le_trajet_TCA() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("tca")))
        {
            Appareil a = TransportAdapteTest.connecte(s, "1234");
            a.touche("btnButton_Demarrer");
            touche(a, s, "btnMenu_Transport_Collectif", "Retourne_Liste_Trajet_Journee");
            touche(a, s, "lblTrajet", "Retourne_Trajet_TCA");

            // a scan left without a code: no card dialog, nothing asked
            a.touche("cmdAjout_Client");
            a.touche("cmdScan_QR");
            // Passing null answers the scan intent with RESULT_CANCELED and no code extra.
            TransportAdaptePaiementTest.scan(a, null);
            assertFalse(a.ecran().contains("lblNumero_Carte"));
            assertFalse(s.log().contains("Demande_Information_Carte_Membre"));

            // card 4455 scanned: looked up, shown, accepted, the member's passage sent
            a.touche("cmdAjout_Client");
            a.touche("cmdScan_QR");
            TransportAdaptePaiementTest.scan(a, "4455");
            // The lookup carries the scanned number as a string, a Demande_Client_ID of 0 and the
            // trip's route 14.
            assertNotNull(s.log(), a.attendsServeur(s, "Demande_Information_Carte_Membre\\(40\\) Numero_Carte\\(58\\)=\"4455\" Demande_Client_ID\\(2\\)=0 Route_ID\\(59\\)=14", 5000));
            // The server's answer arrives after the request, so the dialog is read half a second
            // later.
            a.attends(500);
            String e = a.ecran();
            assertTrue(e, e.contains("lblNumero_Carte: 4455") && e.contains("lblNom_Client: Andre Paquette"));
            // Accepting sends the passage with the member and transaction IDs from the lookup
            // answer, and the current stop 51 and schedule 901.
            touche(a, s, "cmdAccepter", "Ajout_Passage_Membre\\(38\\) Membre_ID\\(150\\)=8801 Membre_Transaction_ID\\(152\\)=99001 Arret_ID\\(110\\)=51 Horaire_ID\\(111\\)=901");
            // The card dialog closes once the passage is sent.
            assertFalse(a.ecran().contains("lblNumero_Carte"));
        }
    }
}
