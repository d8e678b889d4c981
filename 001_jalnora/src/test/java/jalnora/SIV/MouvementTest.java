package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J14: the no-movement watcher of a call given back when the GPS fixes show no movement (driver 8642). */
@RunWith(RobolectricTestRunner.class)
public class MouvementTest
{
    @Test
    public void J14_sans_mouvement_l_appel_est_remis_avec_mouvement_il_reste() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("mouvement")))
        {
            Appareil a = ZonageTest.connecte(s);
            a.gps(45.5300, -73.7000, 0);
            assertNotNull(a.attendsServeur(s, "Retourne_Appel\\(2\\) Appel_ID\\(10\\)=5001", 8000));
            // The popup (0.05 min) counts down while the fixes show no movement
            a.attends(4000);
            a.gps(45.5300, -73.7001, 0);
            assertTrue(a.vue("ProgressBar_Circulaire") instanceof CircularProgressBar);
            // At 0.1 min the call is closed and given back for no movement
            assertNotNull(a.attendsServeur(s, "Remise_Appel\\(14\\) Appel_ID\\(10\\)=5001 Remise_Pour_Non_Mouvement\\(130\\)=true", 5000));
            a.attends(500);
            assertFalse(a.ecran().contains("txtAdresseAppel"));

            // The second call: the vehicle moves 110 m, the call stays
            assertNotNull(a.attendsServeur(s, "Retourne_Appel\\(2\\) Appel_ID\\(10\\)=5002", 12000));
            a.attends(1000);
            a.gps(45.5310, -73.7000, 10);
            a.attends(8000);
            assertNull(s.attend("Remise_Appel\\(14\\) Appel_ID\\(10\\)=5002", 0));
            assertTrue(a.ecran().contains("txtAdresseAppel: 8 rue Cartier, Laval"));
        }
    }

}
