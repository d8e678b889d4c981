package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/** J29: the RFID reader (paired as SPP-1) gives a member card number to the collective transport trip screen (clsTCA). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class LecteurRFIDTest
{
    private void touche(Appareil a, Serveur s, String strId, String strRegex)
    {
        a.touche(strId);
        assertNotNull(strRegex, a.attendsServeur(s, strRegex, 5000));
        a.attends(500);
    }

    @Test
    public void J29_carte_lue_par_le_lecteur_RFID_dans_le_trajet_TCA() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("tca")))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.appaire("SPP-1", null);
            a.demarre(SplashScreen.class, null);
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur", 20000));
            a.tape("txtCode_Authentification", "1234");
            a.touche("btnAuthentification_OK");
            assertNotNull(a.attendsServeur(s, "Demande_Liste_Bloqueur_Exclusion", 10000));
            a.attends(500);
            a.touche("btnButton_Demarrer");
            touche(a, s, "btnMenu_Transport_Collectif", "Retourne_Liste_Trajet_Journee");
            touche(a, s, "lblTrajet", "Retourne_Trajet_TCA");
            a.recu("SPP-1"); // the service is connected to the reader

            // Card 4455: its number doesn't start with 53, the reader's card is refused
            a.joue("device SPP-1 hex:55 08 55 00 00 00 11 67 7E AA");
            a.attends(1500);
            assertFalse(a.ecran().contains("lblNumero_Carte"));
            assertFalse(s.log().contains("Demande_Information_Carte_Membre"));

            // Card 5300123 (hex 0050DF9B): read, shown in the member card dialog and looked up
            a.joue("device SPP-1 hex:55 08 55 00 00 50 DF 9B 1C AA");
            assertNotNull(a.attendsServeur(s, "Demande_Information_Carte_Membre.*5300123", 5000));
            a.attends(500);
            String e = a.ecran();
            assertTrue(e, e.contains("lblNumero_Carte: 5300123") && e.contains("lblNom_Client: Andre Paquette"));
        }
    }
}
