package jalnora.SIV;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/** J27: meter and panic from each Bluetooth I/O box, through the service the app starts for it (own class: one app start per JVM). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class AppareilsBoitiersTest
{
    private Appareil a;

    private void demarre(Serveur s, String... lstAppareils)
    {
        a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
        a.vehicule("12", "Compagnie Locale");
        for (String strNom : lstAppareils)
            a.appaire(strNom, null);
        a.demarre(SplashScreen.class, null);
        a.connecte(s, "1234");
    }

    private void attendsQue(String strQuoi, BooleanSupplier b) throws Exception
    {
        long fin = System.currentTimeMillis() + 8000;
        while (!b.getAsBoolean() && System.currentTimeMillis() < fin)
        {
            a.attends(100);
            repond();
        }
        assertTrue(strQuoi, b.getAsBoolean());
    }

    private void panic(Class<?> cls) throws Exception
    {
        IServiceIO.Stub.asInterface(a.service((Class<? extends android.app.Service>) cls).onBind(new Intent())).setBouton_Panic(true);
    }

    /** What each box sends: hired, free, panic pressed, released; a frame its service ignores; the service that reads it. */
    private static final String[][] BOITIERS = {
        { "BCK2-1", "D DOWN\\r\\n", "D UP\\r\\n", "C DOWN\\r\\n", "C UP\\r\\n", "D SIDEWAYS\\r\\n", "SIV_FBIOService" },
        { "BC31-1", "D DOWN\\r\\n", "D UP\\r\\n", "C DOWN\\r\\n", "C UP\\r\\n", "F DOWN\\r\\n", "SIV_FBIO2Service" },
        { "FBIO-1", "4 DOWN\\r\\n", "4 UP\\r\\n", "3 DOWN\\r\\n", "3 UP\\r\\n", "D DOWN\\r\\n", "SIV_FBIO3Service" },
        { "TDIO-1", "4 DOWN\\r\\n", "4 UP\\r\\n", "3 DOWN\\r\\n", "3 UP\\r\\n", "6 DOWN\\r\\n", "SIV_TDIOService" },
        { "CDG-1", "2", "7", "8", "9", "5", "SIV_CDGService" },
        { "GBX-1", "hex:02 15 01 02 03", "hex:02 15 01 01 03", "hex:02 13 01 01 03", "hex:02 13 01 00 03", "hex:02 15 01 07 03", "SIV_GBXService" },
        { "CENTRODYNE-1", "hex:02 41 01 31 71 03", "hex:02 41 01 30 70 03", null, null, "hex:02 42 01 31 72 03" },
    };
    private final java.util.Map<String, String> m_lstEtat = new java.util.HashMap<>();

    /** The box sends a frame and keeps it as its state; a box asked for its state (GET, VER) sends it again. */
    private void boitier(String strNom, String strTrame, int intIndex) throws Exception
    {
        a.joue("device " + strNom + " " + strTrame);
        if (intIndex < 5)
            m_lstEtat.put(strNom + (intIndex < 3 ? "c" : "p"), strTrame);
    }

    private void repond() throws Exception
    {
        for (String[] d : BOITIERS)
            if (!d[0].startsWith("C") && !d[0].startsWith("G") && a.recu(d[0]).matches("(?s).*(GET|VER).*"))
                for (String strEtat : new String[] { m_lstEtat.get(d[0] + "c"), m_lstEtat.get(d[0] + "p") })
                    if (strEtat != null)
                        a.joue("device " + d[0] + " " + strEtat);
    }

    @Test
    public void J27_compteur_et_panique_de_chaque_boitier() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            String[] lstNoms = new String[BOITIERS.length];
            for (int i = 0; i < lstNoms.length; i++)
                lstNoms[i] = BOITIERS[i][0];
            demarre(s, lstNoms);
            for (String n : lstNoms)
                a.recu(n); // each service connected to its box
            a.attends(2000);
            for (String[] d : BOITIERS)
            {
                boitier(d[0], d[1], 1);
                attendsQue(d[0] + " libre -> occupé", () -> objGlobal.bolCompteur_Allume && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme);
                boitier(d[0], d[5], 5);
                a.attends(300);
                assertTrue(d[0] + ": trame ignorée", objGlobal.bolCompteur_Allume);
                boitier(d[0], d[2], 2);
                attendsQue(d[0] + " occupé -> libre", () -> !objGlobal.bolCompteur_Allume && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Allume);
                repond();
                if (d[3] == null)
                    continue;
                panic(Class.forName("jalnora.SIV.Service." + d[6])); // enabled at log-in on the bound service
                boitier(d[0], d[3], 3);
                attendsQue(d[0] + " panique", () -> objGlobal.bolPanique_Appuye);
                boitier(d[0], d[4], 4);
                attendsQue(d[0] + " panique relâchée", () -> !objGlobal.bolPanique_Appuye);
            }
            assertTrue(s.log().matches("(?s).*Dernier_Statut_Vehicule.*compteur=1.*compteur=0.*"));
        }
    }
}
