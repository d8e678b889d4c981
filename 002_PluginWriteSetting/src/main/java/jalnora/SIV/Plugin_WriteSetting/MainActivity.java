/*
 * Writes one integer system setting taken from the launching intent's extras, limited to the
 * listed names, shows an error toast on failure, and then closes itself.
 */
package jalnora.SIV.Plugin_WriteSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {

    // The settings that the main app hands to this plugin; any other name fails like a refused write
    private static final List<String> lstReglages = Arrays.asList("auto_time", "screen_brightness_mode", "screen_brightness");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        if (i.hasExtra("name") && i.hasExtra("value")){
            String name = i.getStringExtra("name");
            // A value extra that is not an int reads as 0.
            int value = i.getIntExtra("value", 0);

            try{
                if (!lstReglages.contains(name)) throw new SecurityException(name);
                // Without the write-settings permission this throws, which lands in the catch
                // below.
                Settings.System.putInt(getContentResolver(), name, value);
            }catch (Exception e){
                Toast.makeText(this, "Erreur", Toast.LENGTH_LONG).show();
            }
        }

        // Runs with or without the extras, so the activity never stays open.
        finish();
    }
}
