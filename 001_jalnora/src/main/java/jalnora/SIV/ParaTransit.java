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

/**
 * Activity started by another app, with vehicle and driver IDs passed as extras. It resolves the
 * company server before opening the main screen.
 */
public class ParaTransit extends Activity
{
    protected boolean _active = true;
    private static final int PERMISSION_ALL = 0;

    private Handler startHandler;
    private Runnable startRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        Intent getIntent = getIntent();
        objGlobal.objExternal_Info = new objGlobal.clsExternal_Info();
        // A missing int extra reads as 0, and the check below treats 0 as absent for vehicle and
        // driver.
        objGlobal.objExternal_Info.Vehicle_ID = getIntent.getIntExtra("vehicle_id", 0);
        objGlobal.objExternal_Info.Driver_ID = getIntent.getIntExtra("driver_id", 0);
        objGlobal.objExternal_Info.Ref_ID = getIntent.getIntExtra("ref_id", 0);
        objGlobal.objExternal_Info.Server_ID = getIntent.getIntExtra("server_id", 0);
        // Comm_Key stays null when the extra is missing.
        objGlobal.objExternal_Info.Comm_Key = getIntent.getStringExtra("comm_key");
        clsUtils.Log_Evenement("vehicle_id: " + objGlobal.objExternal_Info.Vehicle_ID);
        clsUtils.Log_Evenement("driver_id " + objGlobal.objExternal_Info.Driver_ID);
        clsUtils.Log_Evenement("ref_id " + objGlobal.objExternal_Info.Ref_ID);
        clsUtils.Log_Evenement("server_id " + objGlobal.objExternal_Info.Server_ID);

        // These flags are set before the ID checks, so they hold even when the activity closes
        // right away.
        objGlobal.objConfig.Active_SoftMeter = false;
        objGlobal.bolForce_Premiere_Configuration = true;
        objGlobal.bolMode_Simple_TA = true;
        objGlobal.bolTA_Affiche_Titre_Bouton = true;
        objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue = true;

        // Paramètres manquants : on quitte
        if (objGlobal.objExternal_Info.Vehicle_ID == 0 || objGlobal.objExternal_Info.Driver_ID == 0)
        {
            finish();
        }
        else
        {
            SharedPreferences prefs = getSharedPreferences("SIV_Vehicule", MODE_PRIVATE);

            // Server_ID is sent as text, so a missing extra is sent as "0". A false result closes
            // the activity without any message.
            if(!Verifie_ExternalID_Compagnie("" + objGlobal.objExternal_Info.Server_ID, prefs))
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
            if (!UtilPermissions.hasPermissions(this, PERMISSIONS))
            {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
            else
            {
                // Even with a 0 ms delay, the start runs on a later pass of the message loop,
                // after onCreate has returned.
                startHandler.postDelayed(startRunnable, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Get the results for each permission.
        boolean granted = true;
        for (int result : grantResults)
        {
            // A single denial ends the activity. An empty result array counts as granted and
            // starts the app.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted)
        {
            // Permission Denied Alert the User and Exit

            Toast.makeText(this, getString(R.string.Permission_Manquante), Toast.LENGTH_SHORT).show();

            finish();
        }
        else
        {
            // startHandler and startRunnable are assigned in onCreate before the request is made,
            // so they are set here.
            startHandler.postDelayed(startRunnable, 0);
        }
    }

    public static class UtilPermissions
    {
        /**
         * Check that all given permissions have been granted by verifying that each entry in the
         * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
         *
         * @see Activity#onRequestPermissionsResult(int, String[], int[])
         */
        public static boolean hasPermissions(Context context, String... permissions)
        {
            // Below API 23 permissions are granted at install, so this returns true. A null
            // context or a null array also returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
            {
                for (String permission : permissions)
                {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }

        return true;
    }

    /**
     * Fetches server details for the external ID and stores them in prefs. Returns true only when
     * a non-empty Serveur_Nom came back and was committed. Any other outcome returns false.
     */
    private static boolean Verifie_ExternalID_Compagnie(String strExterneID, SharedPreferences prefs)
    {

        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            String strRetour = "";
            // Errors from the request are swallowed here. That leaves an empty reply, which
            // returns false below.
            try
            {
                // The Nocache value changes with the current time, so no two request URLs are the
                // same.
                strRetour = clsUtils.Get_Web("https://config-server.example/Recupere_SIV_Serveur_Info_From_Autocab.php?Code=" + URLEncoder.encode(strExterneID, "utf-8") + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8"));
                // A null reply from the first host triggers the same request to a second host. A
                // null from both becomes an empty string.
                if (strRetour == null)
                    strRetour = clsUtils.Get_Web("https://203.0.113.10/Recupere_SIV_Serveur_Info_From_Autocab.php?Code=" + URLEncoder.encode(strExterneID, "utf-8") + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8"));
                if(strRetour == null)
                    strRetour = "";
            }
            catch(Exception ex)
            {

            }

            if(strRetour.isEmpty())
                return false;
            // A reply of "-" is treated as no result for this ID.
            if(strRetour.equals("-"))
                return false;

            // Malformed JSON or a missing key throws here or below and lands in the outer catch,
            // which returns false. Nothing is stored in that case, because commit only runs after
            // every key was read.
            JSONObject jsonObj = new JSONObject(strRetour);

            if(!jsonObj.getString("Serveur_Nom").isEmpty())
            {
                editor.putString("Serveur_Nom", jsonObj.getString("Serveur_Nom"));
                editor.putString("Serveur_Host", jsonObj.getString("Serveur_Host"));
                editor.putString("Serveur_Port_1", jsonObj.getString("Serveur_Port_1"));
                editor.putString("Serveur_Port_2", jsonObj.getString("Serveur_Port_2"));
                editor.putString("Serveur_Port_3", jsonObj.getString("Serveur_Port_3"));
                editor.putString("Serveur_Port_4", jsonObj.getString("Serveur_Port_4"));
                // commit writes synchronously, so the server settings are stored before the main
                // screen starts.
                editor.commit();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            return false;
        }
    }

}
