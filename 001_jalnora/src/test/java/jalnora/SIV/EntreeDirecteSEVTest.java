/*
 * Starts SEVActivity with the ids, the key and four transaction extras, then follows the server
 * log in order. It expects the look-up request carrying server id 77 and the key, then the direct
 * authentication, then its acceptance. Finally the main activity must be on top.
 */
package jalnora.SIV;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J4: direct log-in from another app through SEVActivity (its own JVM: one app start each). */
@RunWith(RobolectricTestRunner.class)
public class EntreeDirecteSEVTest
{
    @Test
    public void J4_SEVActivity_connexion_directe_avec_cle() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("", 0, s.lookup(), true);
            Intent i = new Intent().putExtra("vehicle_id", 12).putExtra("driver_id", 1234).putExtra("server_id", 77).putExtra("comm_key", "cle");
            // Each transaction key is present but holds an empty string.
            for (String x : new String[] {"transaction_type", "payment_method", "item_type", "print_type"})
                i.putExtra(x, "");
            a.demarre(SEVActivity.class, i);
            assertNotNull(a.attendsServeur(s, "From_Autocab.php\\?Code=77&Comm_Key=cle", 10000));
            assertNotNull(a.attendsServeur(s, "Authentification_Directe\\(10\\) Vehicule_ID\\(7\\)=12 Chauffeur_ID\\(8\\)=1234 Key\\(12\\)=\"cle\"", 20000));
            assertNotNull(a.attendsServeur(s, "Authentification_OK", 10000));
            assertTrue(a.actuelle() instanceof prjTaxiActivity);
        }
    }
}
