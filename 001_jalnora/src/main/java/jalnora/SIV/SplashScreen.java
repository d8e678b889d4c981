/*
 * Shows the splash layout with the installed versionCode, then asks for the same permission set
 * that ParaTransit asks for. Once everything is granted, it posts startRunnable after a delay:
 * 2500 ms when the permissions were already held, or 1500 ms after the user grants them. The
 * runnable calls modPrincipal.Start_Application, opens prjTaxiActivity and finishes. onDestroy
 * removes any pending post, so leaving early does not start the app.
 */
package jalnora.SIV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Module.modPrincipal;

public class SplashScreen extends Activity
{
    protected boolean _active = true;
    /**
     * Single request code. The result callback does not inspect it.
     */
    private static final int PERMISSION_ALL = 0;

    private Handler startHandler;
    private Runnable startRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        TextView obj_txtVersion = (TextView) findViewById(R.id.txtVersion);

        // Any exception, such as PackageManager.NameNotFoundException, leaves the version text as
        // set in the layout and does not stop startup.
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;

            // A versionCode of 17 shows "Version:   17    ".
            obj_txtVersion.setText("Version:   " + version + "    ");
        }
        catch (Exception ex)
        {

        }

        // Assigned before the permission check on every path, so onDestroy can call
        // removeCallbacks on it without a null check.
        startHandler = new Handler();
        startRunnable = new Runnable()
        {
            public void run()
            {
                // Démarre l'application
                modPrincipal.Start_Application(SplashScreen.this);

                startActivity(new Intent(SplashScreen.this, prjTaxiActivity.class));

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
        if (!clsUtils.UtilPermissions.hasPermissions(this, PERMISSIONS))
        {
            // Nothing is posted until the user answers the dialog.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        else
        {
            // Keeps the splash visible for 2.5 seconds before the app starts.
            startHandler.postDelayed(startRunnable, 2500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Get the results for each permission.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
        {
            // Every result must be granted. An empty array counts as denied.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted)
        {
            // Permission Denied Alert the User and Exit

            Toast.makeText(this, getString(R.string.Permission_Manquante), Toast.LENGTH_SHORT).show();

            // The runnable is never posted on this path.
            finish();
        }
        else
        {
            // Waits 1.5 seconds after the grant before the app starts.
            startHandler.postDelayed(startRunnable, 1500);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Only the down action clears _active. All touch events are consumed.
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        // If the activity is destroyed during the delay, for example by pressing Back, this drops
        // the queued runnable so prjTaxiActivity is not started afterwards.
        startHandler.removeCallbacks(startRunnable);
        super.onDestroy();
    }
}
