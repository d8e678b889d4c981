/*
 * Reads device information: the last known location, the SIM phone number and serial, a text
 * description of the device, and a device identifier. Each telephony getter first checks
 * READ_PHONE_STATE against objGlobal.objMain, and returns an empty string when that permission is
 * not granted or when any exception occurs. On API levels up to P the values come from
 * TelephonyManager. Above P, the number and serial come from the first non-null active
 * subscription, and the identifier comes from Settings.Secure.ANDROID_ID. System services are
 * looked up through mContext or objGlobal.objMain, depending on the call.
 */
package jalnora.SIV.Class;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import jalnora.SIV.objGlobal;

import java.util.List;

public class clsInfo_Activity {

    Context mContext;

    public clsInfo_Activity(Context context){
        this.mContext = context;
    }

    /**
     * Replaces the context used for the location and TelephonyManager lookups in the getters
     * below.
     */
    public void setContext(Context context){
        this.mContext = context;
    }

    public Location get_Location() {
        LocationManager objLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, and the network provider's last fix is used only when GPS has none;
        // the result is null if neither provider has a fix. No new fix is requested, so the
        // returned location can be old.
        Location objLocationEmplacement = objLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (objLocationEmplacement == null){
            objLocationEmplacement = objLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return objLocationEmplacement;
    }

    public TelephonyManager TelephonyMgr() {
        TelephonyManager objTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return objTelephonyManager;
    }


    public String get_SimPhoneNumber() {
        try {
            if (ActivityCompat.checkSelfPermission(objGlobal.objMain, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                    return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                } else {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) objGlobal.objMain.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    // The list can be null when no subscription is active; the method then falls
                    // through to the empty string.
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList != null) {
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                            if (subscriptionInfo != null) {
                                // Only the first non-null entry in list order is read, so the
                                // numbers of any further active subscriptions are not returned.
                                return subscriptionInfo.getNumber();
                            }
                        }
                    }
                }
            };
        } catch(Exception e) {
        }
        return "";
    }


    /**
     *
     * @return SimSerialNumber
     */
    public String get_SimSerialNumber() {
        try {
            if (ActivityCompat.checkSelfPermission(objGlobal.objMain, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                } else {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) objGlobal.objMain.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList != null) {
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                            if (subscriptionInfo != null) {
                                // On newer API levels, the ICCID of the first non-null active
                                // subscription stands as the serial.
                                return subscriptionInfo.getIccId();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * @return Manufacturer + Model + Product
     */
    public String get_DeviceSoftwareVersion() {
        String DeviceSoftwareVersion = "";
        try{
            // Produces text such as "Maker - Model [product]" from the three Build fields.
            DeviceSoftwareVersion = Build.MANUFACTURER + " - " + Build.MODEL + " [" + Build.PRODUCT + "]";
        } catch (Exception e) {
        }
        return DeviceSoftwareVersion;
    }


    /**
     * Compute SIM DEVICE ID
     * @return Device Id
     */
    public String get_SIM_DEVICEID() {
        try {
            if (ActivityCompat.checkSelfPermission(objGlobal.objMain, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // The branch order here is the reverse of the other getters: the Settings value is
                // used above P, and the TelephonyManager device id at P and below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    return Settings.Secure.getString(objGlobal.objMain.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            }
        } catch (Exception e){
        }
        return "";
    }
}
