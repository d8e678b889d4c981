/*
 * Starts the main app when another app launches it with vehicle, driver, reference and server ids
 * plus a key in the intent extras. onCreate copies those extras into objGlobal.objExternal_Info
 * and sets several objGlobal flags. It finishes at once if the vehicle or driver id is zero, or if
 * clsUtils.Verifie_ExternalID_Compagnie rejects the server id. Otherwise the shared startRunnable
 * runs once every listed permission is granted, either straight from onCreate or from
 * onRequestPermissionsResult. That runnable calls modPrincipal.Start_Application, opens
 * prjTaxiActivity and closes this screen.
 */
package jalnora.SIV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.widget.Toast;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Module.modPrincipal;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

public class ParaTransit extends Activity
{
    /**
     * Set to false by onTouchEvent on a finger-down.
     */
    protected boolean _active = true;
    /**
     * Request code for the single permission request; onRequestPermissionsResult handles every
     * request code the same way.
     */
    private static final int PERMISSION_ALL = 0;

    /**
     * Created in onCreate before any permission request, so the result callback can post to it.
     */
    private Handler startHandler;
    private Runnable startRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        Intent getIntent = getIntent();
        // A new instance replaces any earlier info on each launch. getIntExtra yields 0 when an
        // extra is absent, which the check below treats as missing, and Comm_Key is null when
        // absent.
        objGlobal.objExternal_Info = new objGlobal.clsExternal_Info();
        objGlobal.objExternal_Info.Vehicle_ID = getIntent.getIntExtra("vehicle_id", 0);
        objGlobal.objExternal_Info.Driver_ID = getIntent.getIntExtra("driver_id", 0);
        objGlobal.objExternal_Info.Ref_ID = getIntent.getIntExtra("ref_id", 0);
        objGlobal.objExternal_Info.Server_ID = getIntent.getIntExtra("server_id", 0);
        objGlobal.objExternal_Info.Comm_Key = getIntent.getStringExtra("comm_key");
        clsUtils.Log_Evenement("vehicle_id: " + objGlobal.objExternal_Info.Vehicle_ID);
        clsUtils.Log_Evenement("driver_id " + objGlobal.objExternal_Info.Driver_ID);
        clsUtils.Log_Evenement("ref_id " + objGlobal.objExternal_Info.Ref_ID);
        clsUtils.Log_Evenement("server_id " + objGlobal.objExternal_Info.Server_ID);

        // These globals are set before the vehicle and driver check, so they are in place even on
        // the paths that finish early.
        objGlobal.objConfig.Active_SoftMeter = false;
        objGlobal.bolForce_Premiere_Configuration = true;
        objGlobal.bolMode_Simple_TA = true;
        objGlobal.bolTA_Affiche_Titre_Bouton = true;
        objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue = true;

        // Paramètres manquants : on quitte
        if (objGlobal.objExternal_Info.Vehicle_ID == 0 || objGlobal.objExternal_Info.Driver_ID == 0)
        {
            // No return is needed here because the rest of onCreate sits in the else branch.
            finish();
        }
        else
        {
            SharedPreferences prefs = getSharedPreferences("SIV_Vehicule", MODE_PRIVATE);

            // Server_ID becomes its decimal text, so 42 becomes "42". A false result ends the
            // activity before any permission request.
            if(!clsUtils.Verifie_ExternalID_Compagnie("" + objGlobal.objExternal_Info.Server_ID, null, prefs))
            {
                finish();
                return;
            }

            startHandler = new Handler();
            startRunnable = new Runnable()
            {
                public void run()
                {
                    // Démarre l'application
                    modPrincipal.Start_Application(ParaTransit.this);

                    startActivity(new Intent(ParaTransit.this, prjTaxiActivity.class));

                    // Close the activity so the user won't able to go back this
                    // activity pressing Back button
                    finish();
                }
            };

            // Not read afterwards within this method.
            int currentapiVersion = Build.VERSION.SDK_INT;

            String[] PERMISSIONS =
            {
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    android.Manifest.permission.BLUETOOTH,
                    android.Manifest.permission.BLUETOOTH_ADMIN,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WAKE_LOCK,
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (!clsUtils.UtilPermissions.hasPermissions(this, PERMISSIONS))
            {
                // The answer arrives later in onRequestPermissionsResult, which posts
                // startRunnable only if everything was granted.
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
            else
            {
                // A zero delay still queues the runnable on this thread's looper, so it runs after
                // onCreate returns rather than inside it.
                startHandler.postDelayed(startRunnable, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Get the results for each permission.
        boolean granted = grantResults.length > 0;
        // With results {GRANTED, DENIED}, granted goes true then false, and once false it stays
        // false.
        for (int result : grantResults)
        {
            // A single denial ends the activity. An empty result array counts as denied and
            // ends the activity.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted)
        {
            // Permission Denied Alert the User and Exit

            Toast.makeText(this, getString(R.string.Permission_Manquante), Toast.LENGTH_SHORT).show();

            // Finishing here means the runnable is never posted, so neither Start_Application nor
            // prjTaxiActivity runs.
            finish();
        }
        else
        {
            startHandler.postDelayed(startRunnable, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Only the down action changes state. Every touch event is consumed by returning true.
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }

        return true;
    }

}
