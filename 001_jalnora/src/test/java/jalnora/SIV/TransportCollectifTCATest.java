/*
 * Walks a trip of the clsTCA screen. It marks the first client's boarding, adds a client whose
 * form is refused until a drop-off stop is picked, then moves between stops. Saving a stop reports
 * as absent each client there who is not done. Each step that reaches the server waits for its
 * frame in the log.
 */
package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.touche;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J26: a collective transport trip in clsTCA, stop by stop. */
@RunWith(RobolectricTestRunner.class)
public class TransportCollectifTCATest
{
    @Test
    public void J26_trajet_TCA_arrets_et_ajout_client() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("tca")))
        {
            Appareil a = TransportAdapteTest.connecte(s, "1234");
            a.touche("btnButton_Demarrer");
            touche(a, s, "btnMenu_Transport_Collectif", "Retourne_Liste_Trajet_Journee");
            touche(a, s, "lblTrajet", "Retourne_Trajet_TCA");
            assertTrue(a.ecran(), a.ecran().contains("lblNom_Arret: Metro Montmorency") && a.ecran().contains("lblNom: Sophie Leduc"));
            // Boarding of client 5001 is reported with Type_Adresse 0.
            touche(a, s, "btnType_Adresse", "Envoi_Embarquement_Debarquement_Fait\\(16\\) Demande_Client_ID\\(2\\)=5001 .*Type_Adresse\\(90\\)=0");
            // a client added on the spot: without a drop-off stop the form is refused
            a.touche("cmdAjout_Client");
            // Saving with no drop-off stop shows the required-fields message instead of sending
            // anything.
            a.touche("btnSauvegarde");
            assertTrue(a.ecran(), a.ecran().contains("txtMessage: " + a.app.getString(R.string.Affirmation_Remplir_Tous_Champs_Requis)));
            a.touche("btnOK");
            a.touche("txtArret_Debarquement");
            // Picks the list entry by its exact text, including the two spaces on each side of the
            // dash.
            a.toucheTexte("2  -  Centre de jour");
            // The new client is sent for trip 302, boarding at stop 51 and dropped off at stop 52.
            touche(a, s, "btnSauvegarde", "Envoi_Ajout_Client\\(24\\) .*Trajet_ID\\(3\\)=302 ArretID_Embarquement\\(140\\)=51 ArretID_Debarquement\\(142\\)=52");
            // next and previous stop, then the stop saved: whoever is not done there is absent
            a.touche("cmdSuivant");
            assertTrue(a.ecran(), a.ecran().contains("lblNom_Arret: Centre de jour"));
            a.touche("cmdPrecedent");
            // Back at the first stop, saving it marks client 5002 absent, since that client was
            // not boarded.
            touche(a, s, "cmdSauvegarder_Arret", "Envoi_Absent\\(14\\) Demande_Client_ID\\(2\\)=5002 Absent\\(44\\)=true");
            // Client 5001 boarded earlier, so no absence goes out for it.
            assertTrue(s.log(), !s.log().contains("Demande_Client_ID(2)=5001 Absent(44)=true"));
            // After the save, the screen moves on to the next stop.
            assertTrue(a.ecran(), a.ecran().contains("lblNom_Arret: Centre de jour"));
        }
    }
}
