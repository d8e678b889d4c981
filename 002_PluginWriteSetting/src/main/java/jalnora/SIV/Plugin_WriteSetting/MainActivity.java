package jalnora.SIV.Plugin_WriteSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        if (i.hasExtra("name") && i.hasExtra("value")){
            String name = i.getStringExtra("name");
            int value = i.getIntExtra("value", 0);

            try{
                Settings.System.putInt(getContentResolver(), name, value);
            }catch (Exception e){
                Toast.makeText(this, "Erreur", Toast.LENGTH_LONG).show();
            }
        }

        finish();
    }
}
