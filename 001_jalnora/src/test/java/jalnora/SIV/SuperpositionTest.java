package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Service.SIV_OverlayService;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J34: the overlay window of the paratransit stop in progress (driver 2580, script ta.txt). */
@RunWith(RobolectricTestRunner.class)
public class SuperpositionTest
{
    private Appareil a;

    private String texte(String strId)
    {
        return ((TextView) a.vue(strId)).getText().toString();
    }

    @Test
    public void J34_fenetre_superposee_du_transport_adapte() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("ta")))
        {
            a = TransportAdapteTest.connecte(s, "2580");
            a.heberge();
            for (String e : new String[] { "tap btnButton_Demarrer", "tap btnMenu_Transport_Adapte", "wait 1500", "tap adressedepart", "wait 1500", "tap btnDebute", "wait 1500" })
                a.joue(e);
            String strAdresse = texte("txtAdresse");
            // The overlay over other apps during the stop in progress (nothing in the tree starts it or sets
            // its "shown" flag: done here as its caller would)
            SIV_OverlayService.bolAfficherOverlayTA = true;
            a.app.startService(new Intent(a.app, SIV_OverlayService.class));
            a.attends(500);
            assertEquals(strAdresse, texte("txtDestination"));
            assertTrue(a.ecran().contains("txtDestination:"));
            // Its car button does the activity's: arrived at the stop
            a.attends(1000);
            a.touche("btnvoiture");
            assertNotNull(a.attendsServeur(s, "Envoi_Arrive_Sequence_Data", 5000));
            // Its close button (a second later) stops it
            a.attends(1200);
            a.touche("btnClose");
            assertTrue(!a.ecran().contains("txtDestination:"));
        }
    }
}
