/*
 * Starts ParaTransit three times in one app run and checks the server log after each start. With
 * no vehicle id, the activity finishes before any HTTP request. With server id 78, it finishes
 * after the look-up, and no connection is opened. With valid ids and ref id 5, it authenticates
 * directly, asks for the configuration and reaches the main activity with no log-in button on
 * screen.
 */
package jalnora.SIV;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J4: direct log-in from another app through ParaTransit (its own JVM: one app start each). */
@RunWith(RobolectricTestRunner.class)
public class EntreeDirecteTest
{
    @Test
    public void J4_ParaTransit_refuse_les_ids_manquants_puis_connexion_directe() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("", 0, s.lookup(), true);
            // No vehicle id: closed at once, nothing asked
            assertTrue(a.demarre(ParaTransit.class, new Intent().putExtra("driver_id", 1234).putExtra("server_id", 77)).isFinishing());
            // A timeout of 0 checks the log as it stands, so this passes only if no HTTP GET was
            // logged.
            assertNull(s.attend("HTTP GET", 0));
            // An unknown server id: closed after the look-up
            assertTrue(a.demarre(ParaTransit.class, new Intent().putExtra("vehicle_id", 12).putExtra("driver_id", 1234).putExtra("server_id", 78)).isFinishing());
            assertNotNull(s.attend("From_Autocab.php\\?Code=78", 0));
            assertNull(s.attend("Connexion de", 0));

            a.demarre(ParaTransit.class, new Intent().putExtra("vehicle_id", 12).putExtra("driver_id", 1234).putExtra("ref_id", 5).putExtra("server_id", 77));
            // The ".*" allows other fields between the driver id and Ref_TA_ID, which carries the
            // ref_id extra 5.
            assertNotNull(a.attendsServeur(s, "Authentification_Directe\\(10\\) Vehicule_ID\\(7\\)=12 Chauffeur_ID\\(8\\)=1234 .*Ref_TA_ID\\(9\\)=5", 20000));
            assertNotNull(a.attendsServeur(s, "Authentification_OK", 10000));
            assertNotNull(a.attendsServeur(s, "Demande_Configuration\\(102\\)", 10000));
            assertTrue(a.actuelle() instanceof prjTaxiActivity);
            assertTrue(!a.ecran().contains("btnAuthentification_OK"));
        }
    }
}
