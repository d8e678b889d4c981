/*
 * Starts SEVActivity with the vehicle, driver and server ids and the key, but without any
 * transaction extra. It expects the direct authentication with ids 12 and 1234 and key "cle" to
 * reach the server within 20 s.
 */
package jalnora.SIV;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J4: SEVActivity started with the ids and the key only, without the transaction texts (its own JVM). */
@RunWith(RobolectricTestRunner.class)
public class EntreeDirecteSEVSansTexteTest
{
    @Test
    public void SEVActivity_sans_textes_de_transaction() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("", 0, s.lookup(), true);
            a.demarre(SEVActivity.class, new Intent().putExtra("vehicle_id", 12).putExtra("driver_id", 1234).putExtra("server_id", 77).putExtra("comm_key", "cle"));
            assertNotNull(a.attendsServeur(s, "Authentification_Directe\\(10\\) Vehicule_ID\\(7\\)=12 Chauffeur_ID\\(8\\)=1234 Key\\(12\\)=\"cle\"", 20000));
        }
    }
}
