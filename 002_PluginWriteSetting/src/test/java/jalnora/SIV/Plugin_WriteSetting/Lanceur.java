/*
 * Command-line entry that runs the nested Robolectric test through JUnitCore and exits 0 on
 * success, 1 otherwise. NAME and VALUE travel as system properties because JUnit creates the test
 * class itself. The test launches MainActivity with those extras, then prints any toast and the
 * stored setting.
 */
package jalnora.SIV.Plugin_WriteSetting;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Start of the plugin under Robolectric (the device's part): MainActivity launched with the extras
 * name/value given on the command line, then the setting it holds is printed.
 * Usage: Lanceur NAME VALUE
 */
public class Lanceur {

    public static void main(String[] args) {
        // Both arguments are required; with fewer, indexing throws before any test runs.
        System.setProperty("lanceur.name", args[0]);
        System.setProperty("lanceur.value", args[1]);
        Result r = new JUnitCore().run(Appareil.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Appareil {
        @Test
        public void lance() {
            String name = System.getProperty("lanceur.name");
            Intent i = new Intent(Intent.ACTION_MAIN).putExtra("name", name)
                    .putExtra("value", Integer.parseInt(System.getProperty("lanceur.value")));
            Robolectric.buildActivity(MainActivity.class, i).create();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) System.out.println("Toast: " + toast);
            System.out.println("Settings.System " + name + " = "
                    + Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), name));
        }
    }
}
