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

/** J28: the Centrodyne meter's totals asked at log-in and at closing, shown and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class CompteurCentrodyneTest
{
    private static final String METRE = "CENTRODYNE-1";
    private Appareil a;

    /** The meter's frame: 02, command, length, data, checksum (xor), 03. */
    static String trame(int intCommande, String strDonnees)
    {
        int x = 2 ^ intCommande ^ strDonnees.length();
        StringBuilder sb = new StringBuilder(String.format("02 %02X %02X", intCommande, strDonnees.length()));
        for (char c : strDonnees.toCharArray())
        {
            sb.append(String.format(" %02X", (int) c));
            x ^= c;
        }
        return sb.append(String.format(" %02X 03", x)).toString();
    }

    /** Waits until the meter has been asked for its totals, then answers them. */
    private void totaux(String strTotaux) throws Exception
    {
        String strRecu = "";
        for (int i = 0; i < 50 && !strRecu.contains("\u0002\u004E\u0000\u004C\u0003"); i++, a.attends(100))
            strRecu += a.recu(METRE);
        assertTrue("totaux demandés", strRecu.contains("\u0002\u004E\u0000\u004C\u0003"));
        a.joue("device " + METRE + " hex:" + trame(0x4F, strTotaux));
    }

    private String attendsTexte(String strTexte) throws Exception
    {
        for (int i = 0; i < 60 && !a.ecran().contains(strTexte); i++)
            a.attends(100);
        return a.ecran();
    }

    @Test
    public void J28_totaux_du_compteur_a_la_connexion_et_a_la_fermeture() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.appaire(METRE, null);
            a.demarre(SplashScreen.class, null);
            a.connecte(s, "1234");

            // Type 1 (km), fare 125.50, extras 3.00, taxes 12.50, distance 85.7, paid 42.0, 7 trips
            String strTotaux = "1000001255000000003000000001250000000085700000004200000000007";
            totaux(strTotaux);
            String e = attendsTexte("Bienvenue");
            assertTrue(e, e.contains("Bienvenue") && e.contains("125.50") && e.contains("Total de Course: 7"));
            assertNotNull(a.attendsServeur(s, "Envoi_Meter_Statistics.*Type_Distance\\(245\\)=1 Total_Fare\\(246\\)=125\\.5", 5000));
            a.toucheTexte("OK");

            // Totals nobody asked for: ignored
            a.joue("device " + METRE + " hex:" + trame(0x4F, strTotaux));
            a.attends(2500);
            assertFalse(a.ecran().contains("Bienvenue"));
            assertTrue(s.log().split("Envoi_Meter_Statistics", -1).length == 2);

            // A lone frame whose length is a multiple of the read buffer: meter hired
            a.joue("device " + METRE + " hex:" + trame(0x41, "10000"));
            for (int i = 0; i < 30 && !objGlobal.bolCompteur_Allume; i++)
                a.attends(100);
            assertTrue("trame seule lue", objGlobal.bolCompteur_Allume);

            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Fermeture");
            totaux(strTotaux.replace("0000000007", "0000000009"));
            e = attendsTexte("Aurevoir");
            assertTrue(e, e.contains("Aurevoir") && e.contains("Total de Course: 9"));
            assertNotNull(a.attendsServeur(s, "Envoi_Meter_Statistics.*Type_Retour\\(\\d+\\)=2", 5000));
        }
    }
}
