/*
 * Logs in driver 1234 and walks through what the "commandes_serveur" script pushes: a date, a
 * debug request that the client answers with its event log, an option stored in the vehicle
 * preferences, an update offer, a logout and a shutdown. The update is followed end to end: the
 * HTTP download Serveur serves, the saved bytes compared with the source apk on disk, and the
 * install intent fed back through onNewIntent to the Installateur shadow. StatutTest's apres waits
 * for a log line found after a given line count, and lignes gives that count.
 */
package jalnora.SIV;

import static jalnora.SIV.StatutTest.apres;
import static jalnora.SIV.StatutTest.connecte;
import static jalnora.SIV.StatutTest.lignes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Installateur;
import jalnora.SIV.appareil.Serveur;

/** J7: what the server sends: its time, debug commands, an update, a logout, a shutdown (driver 1234). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Installateur.class)
public class CommandesServeurTest
{
    @Test
    public void J7_heure_debug_mise_a_jour_logout_fermeture() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("commandes_serveur")))
        {
            Appareil a = connecte(s, "12", "1234");

            assertTrue(a.ecran().contains("txtDate: 2024-01-15"));
            assertNotNull(apres(a, s, 0, "<< Debug.*Envoi_Information_LogEvenement.*GPS Status:"));
            // The option sent by the server must end up as a string in the "SIV_Vehicule"
            // preferences.
            assertEquals("abc", a.app.getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE).getString("Test_Option", null));

            // The update: offered, accepted, downloaded from the stand-in, then the install is asked for
            assertTrue(a.ecran().contains("Une nouvelle mise à jour est disponible"));
            a.touche("btnOK");
            Intent i = null;
            // The install activity is only started by queued main-thread work, so the looper is
            // idled and polled every 50 ms for up to 10 s; if nothing starts, i stays null and the
            // getAction below throws.
            for (long fin = System.currentTimeMillis() + 10000; i == null && System.currentTimeMillis() < fin; Thread.sleep(50))
            {
                shadowOf(Looper.getMainLooper()).idle();
                i = shadowOf(a.app).getNextStartedActivity();
            }
            assertTrue(s.log().contains("HTTP GET //SIV_AutoUpdate/Android/57//prjTaxi.apk -> 200"));
            // The file the app saved as siv.apk under its settings path must match the served apk
            // byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("../stubs/dispatch/www/SIV_AutoUpdate/Android/57/prjTaxi.apk")),
                    Files.readAllBytes(Paths.get(objGlobal.objApp.getSettings().extendOsmandComplete_Path("siv.apk"))));
            assertEquals(prjTaxiActivity.PACKAGE_INSTALLED_ACTION, i.getAction());
            // Delivers the package-installed intent to the main activity by hand, as the system
            // would, and that must start the confirmation activity.
            objGlobal.objMain.onNewIntent(i);
            assertEquals(Installateur.CONFIRMATION, shadowOf(a.app).getNextStartedActivity().getAction());

            // The server's logout: the client confirms it, the log-in dialog again; the driver logs in again
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Envoi_Logout"));
            a.attends(300);
            // n is the line count before the code is typed, so the Authentification_OK found
            // afterwards belongs to this second log-in, not the first.
            int n = lignes(s);
            a.tape("txtCode_Authentification", "1234");
            a.touche("btnAuthentification_OK");
            assertNotNull(apres(a, s, n, "Authentification_OK"));

            // The server's shutdown: the client tells it is closing, and the app ends
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Fermeture_Systeme"));
            // 2.5 s for the closing sequence; the activity counts as ended whether it is finishing
            // or already destroyed.
            a.attends(2500);
            assertTrue(objGlobal.objMain.isFinishing() || objGlobal.objMain.isDestroyed());
        }
    }
}
