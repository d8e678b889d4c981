package jalnora.SIV;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Service.SIV_TraceGPSService;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J34: the GPS trace service started by the system in a process without the main screen (it is
 * sticky; nothing in the tree starts it): for the server "Taxi 5191" it connects itself and sends
 * the last fix every 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceGPSTest
{
    @Test
    public void J34_trace_gps_sans_ecran_principal() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, "http://127.0.0.1:9", true);
            a.vehicule("12", "Taxi 5191");
            a.demarreService(SIV_TraceGPSService.class.getSimpleName());
            a.gps(45.6, -73.7, 10);
            assertNotNull(a.attendsServeur(s, "Legacy.* lon=-73\\.70000 lat=45\\.60000 .*vitesse=10", 15000));
            assertNull(objGlobal.objMain);
        }
    }
}
