package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Service.SIV_CameraService;
import jalnora.SIV.Service.SIV_TraceGPSService;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J33: the software meter popup fed by GPS fixes (driver 9753). Its route-matching server is out of
 * reach here (the look-up setting points at a closed port of this machine), so the meter keeps the
 * raw fixes, as its code does when that server can't be reached.
 * J34: the camera service (started at log-in: a photo, the old ones deleted; stopped at log-out) and the GPS trace service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
    private Appareil a;

    private String texte(String strId)
    {
        return ((TextView) a.vue(strId)).getText().toString();
    }

    private boolean visible(String strId)
    {
        try
        {
            return a.vue(strId) != null;
        }
        catch (IllegalStateException ex)
        {
            return false;
        }
    }

    private void attendsQue(String strQuoi, java.util.function.BooleanSupplier b)
    {
        long fin = System.currentTimeMillis() + 8000;
        while (!b.getAsBoolean() && System.currentTimeMillis() < fin)
            a.attends(100);
        assertTrue(strQuoi, b.getAsBoolean());
    }

    @Test
    public void J33_J34_compteur_logiciel_camera_et_trace_gps() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            a = new Appareil("127.0.0.1", s.port, "http://127.0.0.1:9", true);
            a.vehicule("6666", "Taxi 5191");
            a.heberge();
            a.demarre(SplashScreen.class, null);
            // Photos of 6 and 4 weeks ago: 5 weeks are kept
            a.joue("touch Photos/vieille.jpg 42");
            a.joue("touch Photos/recente.jpg 28");
            a.connecte(s, "9753");
            attendsQue("caméra démarrée", SIV_CameraService::Get_Running);
            java.io.File objPhotos = new java.io.File(a.app.getFilesDir(), "Photos");
            attendsQue("photo prise", () -> objPhotos.list().length == 2);
            java.util.List<String> lst = java.util.Arrays.asList(objPhotos.list());
            assertTrue(lst.toString(), lst.contains("recente.jpg") && lst.stream().anyMatch(n -> n.matches("\\d{8}_\\d{6}\\.jpg")));

            // J33: the popup from the Options; Pause while stopped is the mistake: nothing happens
            a.gps(45.5, -73.6, 15);
            OptionTest.options(a, "cmdSoftMeter");
            a.touche("llButton_Pause");
            assertTrue(!visible("txtPaused") && texte("txtButton_Start").equals("Start"));
            // Start, then two fixes (one a second at most) 1 km apart at 54 km/h: 3.45 + 2 km x 1.70 = 6.85
            a.touche("llButton_Start");
            assertEquals("Clear", texte("txtButton_Start"));
            assertTrue(objGlobal.bolCompteur_Allume);
            a.attends(1200);
            a.gps(45.509, -73.6, 15);
            a.attends(1200);
            a.gps(45.518, -73.6, 15);
            attendsQue("prix", () -> texte("txtPrice").equals("6.85"));
            // No waiting time (long press), pause, stop: the fare goes to the server
            a.toucheLongtemps("llButton_Pause");
            assertTrue(visible("txtNWT"));
            a.touche("llButton_Pause");
            attendsQue("pause", () -> visible("txtPaused"));
            assertEquals("6.85", texte("txtPrice"));
            a.touche("llButton_Start");
            assertNotNull(a.attendsServeur(s, "Info_Taximetre_Virtuel.*Montant\\(\\d+\\)=6\\.8[45]", 8000));
            attendsQue("arrêté", () -> texte("txtButton_Start").equals("Start") && texte("txtPrice").equals("0.00"));
            a.touche("llButton_Hide");

            // J34: log-out stops the camera service
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Logout");
            attendsQue("caméra arrêtée", () -> !SIV_CameraService.Get_Running());

            // The GPS trace service (nothing in the tree starts it: started as the app's services are) runs
            // for the server "Taxi 5191", and sends nothing while the main screen is there
            SIV_TraceGPSService.Start_Service(a.app);
            a.attends(500);
            assertTrue(a.service(SIV_TraceGPSService.class) != null && objGlobal.objService_TraceGPS != null && !SIV_TraceGPSService.Get_Running());
            a.gps(45.6, -73.7, 10);
            a.attends(6000);
            assertTrue(!s.log().contains("Legacy"));
            // (TraceGPSTest: alone in its process, as the system restarts it, it sends)
        }
    }

}
