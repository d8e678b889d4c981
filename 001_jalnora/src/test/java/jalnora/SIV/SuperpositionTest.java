package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import jalnora.SIV.Service.SIV_OverlayService;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J34: the overlay window of the paratransit stop in progress (driver 2581: 2580 with the soft meter, script ta.txt). */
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
            a = TransportAdapteTest.connecte(s, "2581");
            a.heberge();
            for (String e : new String[] { "tap btnButton_Demarrer", "tap btnMenu_Transport_Adapte", "wait 1500", "tap adressedepart", "wait 1500", "tap btnDebute", "wait 1500" })
                a.joue(e);
            String strAdresse = texte("txtAdresse");
            // Not allowed yet to draw over other apps: in the background, the right is asked (its request code), no overlay
            ShadowSettings.setCanDrawOverlays(false);
            a.joue("home");
            ShadowActivity.IntentForResult r = Shadows.shadowOf(a.actuelle()).getNextStartedActivityForResult();
            assertTrue(r.requestCode == prjTaxiActivity.PERMISSION_ACTION_MANAGE_OVERLAY && r.intent.getAction().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            assertTrue(!SIV_OverlayService.bolAfficherOverlayTA && !a.ecran().contains("txtDestination:"));
            a.joue("front");
            ShadowSettings.setCanDrawOverlays(true);
            // The app in the background during the TA day: the stop in progress and the soft meter over the other apps
            a.joue("home");
            a.attends(500);
            assertTrue(SIV_OverlayService.bolAfficherOverlayTA);
            assertEquals(strAdresse, texte("txtDestination"));
            String e = a.ecran();
            assertTrue(e, e.contains("txtDestination:") && e.contains("txtPrice:") && !e.contains("txtAdresse:"));
            // The stop's address inside the overlay's window, not below its bottom
            View d = a.vue("txtDestination");
            int[] p = new int[2];
            d.getLocationInWindow(p);
            assertTrue(d.getHeight() > 0 && p[1] + d.getHeight() <= d.getRootView().getHeight());
            // Its car button does the activity's: arrived at the stop
            a.attends(1000);
            a.touche("btnvoiture");
            assertNotNull(a.attendsServeur(s, "Envoi_Arrive_Sequence_Data", 5000));
            // Its close button (a second later) brings the app back and stops it (its window goes)
            a.attends(1200);
            a.touche("btnClose");
            e = a.ecran();
            assertTrue(e, !e.contains("txtDestination:") && e.contains("txtAdresse:") && a.actuelle().isResumed());
        }
    }
}
