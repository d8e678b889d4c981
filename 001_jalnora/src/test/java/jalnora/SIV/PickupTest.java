package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jalnora.SIV.ZonageTest.compte;
import static jalnora.SIV.ZonageTest.connecte;
import static jalnora.SIV.ZonageTest.joue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J13: open calls at pickup addresses: pass, load, no-show (driver 8642). Each test class runs in its own JVM: the app keeps its state in statics. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest
{
    @Test
    public void J13_appels_ouverts_passer_charger_absent_et_charger_en_mouvement() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("pickup")))
        {
            Appareil a = connecte(s);
            assertNotNull(a.attendsServeur(s, "Retour_Liste_Appel_Adresse_Pickup", 5000));
            joue(a, "wait 500", "taptext Open Calls", "wait 500");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("Button: Hopital") && ecran.contains("Button: Gare"));

            // At the Hopital, stopped: its Load and No-show stay on only within 150 m of it
            joue(a, "gps 45.56 -73.71 0", "taptext Hopital", "tap btnPass");
            assertNotNull(a.attendsServeur(s, "Ajuste_Nombre_Checking_Pickup_AAM\\(39\\) Appel_ID\\(10\\)=4001 Valeur\\(254\\)=-1", 5000));
            joue(a, "taptext Hopital", "tap btnLoad", "tap btnOK");
            assertNotNull(a.attendsServeur(s, "Demande_Ajout_Pickup_AAM\\(38\\) Appel_ID\\(10\\)=4001", 5000));
            joue(a, "wait 1200", "gps 45.50 -73.60 0", "taptext Gare", "tap btnNoShow", "tap btnOK");
            assertNotNull(a.attendsServeur(s, "Demande_NoShow_Pickup_AAM\\(37\\) Appel_ID\\(10\\)=4002", 5000));

            // Moving at 12 m/s at the Gare: the load is refused with its message, nothing sent
            joue(a, "wait 1200", "gps 45.50 -73.60 12", "taptext Gare", "tap btnLoad");
            assertTrue(a.ecran().contains("Le véhicule doit être arrêté pour cette action."));
            a.attends(500);
            assertEquals(1, compte(s, "Demande_Ajout_Pickup_AAM"));
        }
    }
}
