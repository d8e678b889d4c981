package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;
import stubs.ioio.PlaqueIOIO;

/** J27 for the IOIO board: meter hired/free and panic read from the board's inputs by the service's looper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class AppareilsIOIOTest
{
    private Appareil a;

    /** The board's loop runs (in the device's wait, as the library's thread runs it) until the app has seen the change. */
    private void attendsQue(String strQuoi, BooleanSupplier b) throws Exception
    {
        long fin = System.currentTimeMillis() + 5000;
        while (!b.getAsBoolean() && System.currentTimeMillis() < fin)
            a.attends(50);
        assertTrue(strQuoi, b.getAsBoolean());
    }

    @Test
    public void J27_IOIO_compteur_et_panique_des_entrees_de_la_plaque() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.appaire("IOIO-1", null);
            a.demarre(SplashScreen.class, null);
            a.connecte(s, "1234");

            PlaqueIOIO p = a.plaque();
            attendsQue("IOIO connecté", () -> objGlobal.objIO != null);

            p.pin(3, false); // meter input pulled down
            attendsQue("libre -> occupé", () -> objGlobal.bolCompteur_Allume && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme);
            p.pin(3, true);
            attendsQue("occupé -> libre", () -> !objGlobal.bolCompteur_Allume && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Allume);
            p.pin(3, false); // pin 9 (the ground reference) down too: interference, ignored
            p.pin(9, false);
            for (int i = 0; i < 5; i++)
                a.attends(50);
            a.attends(300);
            assertFalse("parasite ignoré", objGlobal.bolCompteur_Allume);

            p.pin(2, false); // panic button
            attendsQue("panique", () -> objGlobal.bolPanique_Appuye);
            p.pin(2, true);
            attendsQue("panique relâchée", () -> !objGlobal.bolPanique_Appuye);
            assertTrue(s.log().matches("(?s).*Dernier_Statut_Vehicule.*compteur=1.*compteur=0.*"));
        }
    }
}
