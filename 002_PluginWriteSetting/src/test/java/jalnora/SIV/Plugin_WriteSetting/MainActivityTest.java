/*
 * Robolectric tests of MainActivity started with name/value extras, going only as far as create.
 * One test checks that a setting is written and no toast is shown. The other checks that a wrong
 * extra type, or a setting not accepted, gives the "Erreur" toast without writing.
 */
package jalnora.SIV.Plugin_WriteSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> lance(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).create();
    }

    @Test
    public void ecrit_le_reglage_donne_par_les_extras() throws Exception {
        // value is put as an int extra, matching the getInt read below.
        lance(new Intent().putExtra("name", "screen_brightness").putExtra("value", 120));

        assertEquals(120, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void affiche_erreur_quand_l_ecriture_echoue() {
        // name given as an int rather than a String, so the write cannot go through.
        MainActivity activite = lance(new Intent().putExtra("name", 5).putExtra("value", 1)).get();

        assertEquals("Erreur", ShadowToast.getTextOfLatestToast());
        assertTrue(activite.isFinishing());

        // A setting that the main app never hands over is not written
        ShadowToast.reset();
        // Toasts from the previous launch were cleared just above, so the next assertion sees only
        // this launch's toast.
        lance(new Intent().putExtra("name", "screen_off_timeout").putExtra("value", 1));
        assertEquals("Erreur", ShadowToast.getTextOfLatestToast());
        // Null shows the setting was never stored.
        assertNull(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "screen_off_timeout"));
    }
}
