package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J5: status and position frames as GPS fixes come, out of service and back, coffee pause, the
 * 10-47 / 10-52 codes and the pickup request (driver 5678). A GPS fix given to the device
 * reaches the app's location handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class StatutTest
{
    @Test
    public void J5_position_hors_service_pause_cafe_codes_pickup() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("statut")))
        {
            Appareil a = connecte(s, "12", "5678");
            a.touche("btnCancel"); // the pre-departure inspection offered at log-in: later

            // The fix goes from the device through the map activity to the app's handlers, and out in the status frame
            List<Location> lstRecues = new ArrayList<>();
            objGlobal.objMain.setonLocationChanged(lstRecues::add);
            objGlobal.objMain.setonLocationChanged_CV(lstRecues::add);
            a.gps(45.55, -73.72, 15);
            assertEquals(2, lstRecues.size());
            assertEquals(45.55, lstRecues.get(1).getLatitude(), 1e-9);
            assertNotNull(apres(a, s, 0, "<< Dernier_Statut_Vehicule.* vitesse=54 .*hors_service=0 .*lat=45.55000 lon=-73.72000"));

            // Out of service: asked; cancelled, nothing changes; confirmed, sent at once; a touch more is back to free
            a.touche("imgdome");
            a.touche("btnCancel");
            a.attends(300);
            assertEquals(clsEnum.eType_Statut_Dome.Allume, objGlobal.eStatut_Dome);
            assertFalse(s.log().contains("hors_service=1"));
            a.touche("imgdome");
            assertTrue(a.ecran().contains("Voulez-vous vous mettre hors service ?"));
            a.touche("btnOK");
            assertNotNull(apres(a, s, 0, "<< Dernier_Statut_Vehicule.*hors_service=1"));
            int n = lignes(s);
            a.touche("imgdome");
            assertEquals(clsEnum.eType_Statut_Dome.Allume, objGlobal.eStatut_Dome);
            assertNotNull(apres(a, s, n, "<< Dernier_Statut_Vehicule.*hors_service=0"));

            // Coffee pause (the server allowed it at log-in): cancelled, nothing sent; confirmed, granted, the countdown shows
            a.touche("btnPause_Cafe");
            a.touche("btnCancel");
            assertTrue(a.vue("btnPause_Cafe").isEnabled());
            assertFalse(s.log().contains("Envoi_Set_Pause_Cafe"));
            a.touche("btnPause_Cafe");
            a.touche("btnOK");
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Envoi_Set_Pause_Cafe\\(150\\) Est_En_Pause_Cafe\\(180\\)=true"));
            assertNotNull(apres(a, s, 0, ">> General_CMD.*Information_Pause_Cafe\\(25\\) Est_En_Pause_Cafe"));
            a.attends(1500);
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("lblPause_Cafe: 14:5"));

            // The code buttons send their code and stay off until the home screen; the pickup is confirmed first
            a.touche("btn1047");
            a.touche("btn1052");
            assertNotNull(apres(a, s, 0, "<< Repartition.*Code_1047"));
            assertNotNull(apres(a, s, 0, "<< Repartition.*Code_1052"));
            assertFalse(a.vue("btn1047").isEnabled());
            a.touche("btnPickup");
            a.touche("btnOK");
            assertNotNull(apres(a, s, 0, "<< Repartition.*Envoi_Demande_Pickup"));
        }
    }

    /** Starts the app on this vehicle and logs the driver in. */
    static Appareil connecte(Serveur s, String strVehicule, String strCode)
    {
        Appareil a = Appareil.demarre(s, strVehicule);
        a.connecte(s, strCode);
        a.attends(2500);
        return a;
    }

    static int lignes(Serveur s)
    {
        return s.log().split("\n").length;
    }

    /** Lets the app run until a log line from line n on holds this regex (8 s at most). */
    static String apres(Appareil a, Serveur s, int n, String strRegex)
    {
        Pattern p = Pattern.compile(strRegex);
        for (long fin = System.currentTimeMillis() + 8000; System.currentTimeMillis() < fin; a.attends(100))
        {
            String[] l = s.log().split("\n");
            for (int i = n; i < l.length; i++)
                if (p.matcher(l[i]).find())
                    return l[i];
        }
        return null;
    }
}
