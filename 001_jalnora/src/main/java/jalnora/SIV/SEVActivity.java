package jalnora.SIV;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Module.modPrincipal;

/**
 * Splash entry started by another app with intent extras; it checks ids and company key, obtains
 * permissions, then hands over to prjTaxiActivity.
 */
public class SEVActivity extends Activity {
    private Handler handler;
    private Runnable startRunnable;
    private static final int PERMISSION_ALL = 0;

    protected boolean _active = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        TextView txtHID = (TextView) findViewById(R.id.txtHID);
        // If reading the version or device id fails, the labels keep their layout text.
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            txtVersion.setText("Version:   " + pInfo.versionCode);
            txtHID.setText("HID:   " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase());
        }
        catch (Exception ex) { }

        Intent intent = getIntent();
        // Each launch replaces the global external info, so values from an earlier caller never
        // carry over.
        objGlobal.objExternal_Info = new objGlobal.clsExternal_Info();
        objGlobal.objExternal_Info.Vehicle_ID = intent.getIntExtra("vehicle_id", 0);
        objGlobal.objExternal_Info.Driver_ID = intent.getIntExtra("driver_id", 0);
        objGlobal.objExternal_Info.Server_ID = intent.getIntExtra("server_id", 0);
        objGlobal.objExternal_Info.Comm_Key = intent.getStringExtra("comm_key");

        objGlobal.objExternal_Info.SEV = new objGlobal.clsExternal_Info_SEV();
        objGlobal.objExternal_Info.SEV.CloseAfterTrasaction = intent.getBooleanExtra("close_after_transaction", false);
        objGlobal.objExternal_Info.SEV.Transaction_Type = getStringExtraOrEmpty(intent, "transaction_type");
        objGlobal.objExternal_Info.SEV.Amount = intent.getDoubleExtra("amount", 0);
        objGlobal.objExternal_Info.SEV.Payment_Method = getStringExtraOrEmpty(intent, "payment_method");
        objGlobal.objExternal_Info.SEV.Item_Type = getStringExtraOrEmpty(intent, "item_type");
        objGlobal.objExternal_Info.SEV.Print_Type = getStringExtraOrEmpty(intent, "print_type");
        objGlobal.objExternal_Info.SEV.Limousine = intent.getBooleanExtra("limousine", false);
        objGlobal.objExternal_Info.SEV.Tip_Amount = intent.getDoubleExtra("tip_amount", 0);
        objGlobal.objExternal_Info.SEV.Discount_Amount = intent.getDoubleExtra("discount_amount", 0);
        objGlobal.objExternal_Info.SEV.Extra_Amount = intent.getDoubleExtra("extra_amount", 0);
        objGlobal.objExternal_Info.SEV.Customer_Email = intent.getStringExtra("customer_email");
        // Any non-empty text or non-zero amount among these eight extras opens the transaction
        // with the passed info; Limousine, CloseAfterTrasaction and Customer_Email do not count
        // toward this.
        if ((objGlobal.objExternal_Info.SEV.Transaction_Type.isEmpty() && objGlobal.objExternal_Info.SEV.Amount == 0 && objGlobal.objExternal_Info.SEV.Payment_Method.isEmpty() && objGlobal.objExternal_Info.SEV.Item_Type.isEmpty()  && objGlobal.objExternal_Info.SEV.Print_Type.isEmpty()  && objGlobal.objExternal_Info.SEV.Tip_Amount == 0 && objGlobal.objExternal_Info.SEV.Discount_Amount == 0 && objGlobal.objExternal_Info.SEV.Extra_Amount == 0))
            objGlobal.objExternal_Info.SEV.OpenTransactionWithInfo = false;
        else
            objGlobal.objExternal_Info.SEV.OpenTransactionWithInfo = true;


        objGlobal.objExternal_Info.Mode = "SEV";
        objGlobal.objExternal_Info.Utilise_Auth_Directe = false;
        objGlobal.objExternal_Info.Ref_ID = 0L;

        clsUtils.Log_Evenement("vehicle_id: " + objGlobal.objExternal_Info.Vehicle_ID);
        clsUtils.Log_Evenement("driver_id " + objGlobal.objExternal_Info.Driver_ID);
        clsUtils.Log_Evenement("server_id " + objGlobal.objExternal_Info.Server_ID);

        objGlobal.objConfig.Active_SoftMeter = false;
        objGlobal.bolForce_Premiere_Configuration = true;
        objGlobal.bolMode_Simple_TA = false;

        // Missing id extras default to 0, so a launch without both vehicle and driver ids closes
        // without starting anything.
        if (objGlobal.objExternal_Info.Vehicle_ID == 0 || objGlobal.objExternal_Info.Driver_ID == 0)
            finish();
        else {
            SharedPreferences sharedPref = getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE);
            // The server id goes in as text, e.g. 42 becomes "42"; a failed company-key check
            // closes the activity.
            if (!clsUtils.Verifie_ExternalID_Compagnie("" + objGlobal.objExternal_Info.Server_ID, objGlobal.objExternal_Info.Comm_Key, sharedPref))
                finish();
            else {
                handler = new Handler();
                startRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The application is initialised before the main screen opens; finish
                        // removes this splash from the back stack.
                        modPrincipal.Start_Application(SEVActivity.this);

                        startActivity(new Intent(SEVActivity.this, prjTaxiActivity.class));
                        finish();

                    }
                };

                String[] PERMISSIONS = {
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                };

                // When any permission is missing, the start waits for onRequestPermissionsResult
                // instead of running here.
                if (!clsUtils.UtilPermissions.hasPermissions(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    // A zero delay still queues the start on the handler, so it runs only after
                    // onCreate has returned.
                    handler.postDelayed(startRunnable, 0);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean bolPermission_Granted = grantResults.length > 0;

        // A single denial cancels the start; an empty grantResults array counts as denied.
        for (int result: grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                bolPermission_Granted = false;
        }

        if (!bolPermission_Granted) {
            Toast.makeText(this, getString(R.string.Permission_Manquante), Toast.LENGTH_SHORT).show();
            finish();
        }else
            handler.postDelayed(startRunnable, 0);
    }

    private static String getStringExtraOrEmpty(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Any touch-down clears _active; the event is always consumed.
        if (evt.getAction() == MotionEvent.ACTION_DOWN)
            _active = false;
        return true;
    }
}
