/*
 * Checks that the app, started for vehicle 12 with no code typed, is logged in by the scripted
 * server, then that the driver's options subscribe and appear as buttons. The test waits on the
 * server log in order (login carrying code hash 5678, its acceptance, the coffee-break
 * subscription) and then reads the screen.
 */
package jalnora.SIV;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J3: the server logs the driver in by itself (Envoi_AutoLogin); the driver's options ask for their subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionAutomatiqueTest
{
    @Test
    public void J3_connexion_automatique_par_le_serveur_et_options_du_chauffeur() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("connexion_automatique")))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.demarre(SplashScreen.class, null);
            assertNotNull(a.attendsServeur(s, "Authentification\\(0\\) No_Voiture\\(0\\)=\"12\" Code_Hash\\(3\\)=\"5678\"", 20000));
            assertNotNull(a.attendsServeur(s, "Authentification_OK", 10000));
            assertNotNull(a.attendsServeur(s, "Abonnement_Pause_Cafe\\(21\\) Abonnement\\(40\\)=true", 10000));
            // Checked with no wait, so it must already be logged once the subscription has
            // arrived.
            assertNotNull(s.attend("Demande_Liste_Zonage_EnDirection", 0));
            a.attends(500);
            String ecran = a.ecran();
            // The login button being absent shows no login screen stayed up.
            assertTrue(ecran, !ecran.contains("btnAuthentification_OK"));
            assertTrue(ecran, ecran.contains("btnPause_Cafe: Pause Cafe") && ecran.contains("btn1047: 1047") && ecran.contains("btnFavoris: Favoris"));
        }
    }
}
