/*
 * Checks the app's launch in Robolectric against a local Serveur. The first test starts the splash
 * screen with vehicle 12 set. It expects the main activity, a hello message naming the vehicle,
 * and the connection label and date on screen, and it opens and closes the map's full-screen
 * dialog. The second test expects a toast and a finishing splash when the permission is refused.
 */
package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J1: the start, from the launcher to the main screen connected to the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DemarrageTest
{
    @Test
    public void J1_demarrage_ecran_principal_connecte_et_carte_plein_ecran() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.demarre(SplashScreen.class, null);
            a.attends(3000);

            assertTrue(a.actuelle() instanceof prjTaxiActivity);
            // The escaped parentheses and quotes match the literal field No_Vehicule(90)="12" in
            // the server log.
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur.*No_Vehicule\\(90\\)=\"12\"", 20000));
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("connect_lbl: Connexion - 12"));
            assertTrue(ecran, ecran.matches("(?s).*txtDate: \\d{4}-\\d{2}-\\d{2}.*"));

            a.toucheLongtemps("layer_mapview");
            assertTrue(objGlobal.dialogMap_Fullscreen.isShowing());
            a.touche("MapLayout");
            // After the touch, the static dialog field is expected to be null, not merely a hidden
            // dialog.
            assertEquals(null, objGlobal.dialogMap_Fullscreen);
        }
    }

    @Test
    public void J1_permission_refusee_termine_avec_son_message() throws Exception
    {
        Appareil a = new Appareil("127.0.0.1", 1, null, false);
        SplashScreen splash = (SplashScreen) a.demarre(SplashScreen.class, null);

        assertEquals("Permission manquante.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
