/*
 * Answers Bluetooth broadcasts so that recognised device families pair without user input and,
 * once bonded, start a matching background service. A pairing request is answered with a PIN from
 * Recupere_Pin, which prefers a PIN saved in preferences for the saved address and otherwise falls
 * back to a per-family literal. Discovery or name-change events for the saved address start
 * bonding directly. When a bond completes, is_Bounded starts a service chosen by name prefix and
 * stores the address with the last PIN sent. The three static fields carry that state from one
 * broadcast to the next, because each broadcast may be handled by a new receiver instance.
 */
package jalnora.SIV.Receiver;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetooth;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Service.SIV_FBIO2Service;
import jalnora.SIV.Service.SIV_FBIO3Service;
import jalnora.SIV.Service.SIV_FBIOService;
import jalnora.SIV.Service.SIV_IOIOService;
import jalnora.SIV.Service.SIV_RFID_SPPService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Bluetooth_Receiver extends BroadcastReceiver {
    /**
     * Counts IOIO fallback attempts so the fallback literal alternates. Starting from 0, values 0
     * through 4 are each incremented and give "4545". At 5 the counter resets to 0 and gives
     * "2525". So five tries of one literal are followed by one try of the other.
     */
    static Integer intEssait_IOIO=0;
    /**
     * Set once the saved PIN has been offered, so a saved PIN that failed is not offered again and
     * the next request gets a fallback literal. is_Bounded clears it after a successful bond.
     */
    static Boolean bolEssait_Pin_Sauvegarde = false;
    /**
     * PIN most recently sent in answer to a pairing request. is_Bounded stores it with the bonded
     * address and then empties it.
     */
    static String strDernier_Pin_Essaye = "";


    /**
     * Chooses a PIN from the device name. In each family branch the saved PIN is used only if it
     * has not been tried yet, the address matches the saved ID and the saved PIN is non-empty;
     * otherwise the family literal is returned. Names outside every family, or any exception, give
     * an empty string, which onReceive takes as "leave this request alone".
     */
    private String Recupere_Pin(BluetoothDevice device, Context context) {
        String strPIN = "";
        try {
            if (device.getName() != null && device.getName().startsWith("IOIO")) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", "")) && !settings.getString("GPIO_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("GPIO_PIN", "");
                }else {
                    {
                        // Counter above 4 means five tries of "4545" have already been made, so
                        // "2525" is sent once and the cycle starts again.
                        if (intEssait_IOIO > 4) {
                            intEssait_IOIO = 0;
                            strPIN = "2525";
                        } else {
                            intEssait_IOIO += 1;
                            strPIN = "4545";
                        }
                    }
                }
            }else if (device.getName().startsWith("BCK2")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", "")) && !settings.getString("GPIO_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("GPIO_PIN", "");
                }else {
                    strPIN = "4545";
                }
            }
            else if (device.getName().startsWith("GBX") || device.getName().toUpperCase().equals("M1") || device.getName().toUpperCase().equals("M2") || device.getName().toUpperCase().equals("M3") || device.getName().toUpperCase().equals("M4") || device.getName().toUpperCase().startsWith("MAU") || device.getName().toUpperCase().startsWith("CDQ") || device.getName().toUpperCase().startsWith("BIU1") || device.getName().toUpperCase().startsWith("CQ") || device.getName().toUpperCase().contains("CDM") || device.getName().toUpperCase().contains("METER")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", "")) && !settings.getString("GPIO_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("GPIO_PIN", "");
                }else {
                    strPIN = "1234";
                }
            }
            else if (device.getName().startsWith("BC31")){
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", "")) && !settings.getString("GPIO_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("GPIO_PIN", "");
                }else {
                    strPIN = "4545";
                }
            }
            else if (device.getName().startsWith("HZSG") || device.getName().startsWith("FBIO")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", "")) && !settings.getString("GPIO_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("GPIO_PIN", "");
                }else {
                    strPIN = "4545";
                }
            }

            // A separate if rather than part of the chain above, using the SPP_ID and SPP_PIN
            // keys. If a name matched both this check and a family above, this result replaces the
            // earlier one.
            if (device.getName().startsWith("SPP") || device.getName().startsWith("BTCOM")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (!bolEssait_Pin_Sauvegarde && device.getAddress().equalsIgnoreCase(settings.getString("SPP_ID", "")) && !settings.getString("SPP_PIN", "").isEmpty()) {
                    bolEssait_Pin_Sauvegarde = true;
                    strPIN = settings.getString("SPP_PIN", "");
                } else {
                    strPIN = "0000";
                }
            }
        }catch (Exception err) {

        }
        // Empty when no branch matched or a call threw.
        return strPIN;
    }
    /**
     * Fetched lazily by clearSystemNotification and kept for the life of this receiver instance
     * only.
     */
    private NotificationManager notificationManager = null;

    /**
     * Dispatches on the broadcast action: pairing request, device found or renamed, and bond state
     * changed. Any exception that escapes the branches is logged through clsUtils.Log_Erreur and
     * the broadcast is otherwise dropped.
     */
    public void onReceive(Context context, Intent intent) {
        try {

            String strAction = intent.getAction();
            // Name-change broadcasts are kept out of the event log; every other action is logged.
            if (!strAction.contains("NAME_CHANGED")) {
                clsUtils.Log_Evenement("OnReceive Bluetooth: " + strAction);
            }

            if (strAction != null && strAction.equalsIgnoreCase("android.bluetooth.device.action.PAIRING_REQUEST")) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (bluetoothDevice != null) {
                        String strPIN = Recupere_Pin(bluetoothDevice, context);
                        // An empty PIN means the device is not recognised, so the request is left
                        // to the system.
                        if (!strPIN.isEmpty()) {
                            // setPin is found by reflection with a byte-array parameter and given
                            // the PIN as UTF-8 bytes. If it throws, control jumps to the outer
                            // catch, so none of the later calls run and the PIN is not recorded.
                            Method m = ((Object) bluetoothDevice).getClass().getMethod("setPin", new byte[0].getClass());
                            m.invoke(bluetoothDevice, strPIN.getBytes("UTF-8"));
                            // Each optional call has its own try, so a call that is missing or
                            // refused does not stop the ones after it.
                            try {
                                Method setTrust = ((Object) bluetoothDevice).getClass().getMethod("setTrust", boolean.class);
                                setTrust.invoke(bluetoothDevice, true);
                            } catch (Exception ex) {

                            }

                            //setPairingConfirmation(boolean confirm)
                            try {
                                Method setPairingConfirmation = ((Object) bluetoothDevice).getClass().getMethod("setPairingConfirmation", boolean.class);
                                setPairingConfirmation.invoke(bluetoothDevice, true);
                            } catch (Exception ex) {

                            }

                            //cancelPairingUserInput()
                            try {
                                Method cancelPairingUserInput = ((Object) bluetoothDevice).getClass().getMethod("cancelPairingUserInput", boolean.class);
                                cancelPairingUserInput.invoke(bluetoothDevice);
                            } catch (Exception ex) {

                            }

                            // Recorded only after setPin went through, so is_Bounded can store the
                            // PIN that led to the bond.
                            strDernier_Pin_Essaye = strPIN;
                        }
                    }


            }else if ((BluetoothDevice.ACTION_FOUND.equals(strAction)) || (BluetoothDevice.ACTION_NAME_CHANGED.equals(strAction))) {

                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (bluetoothDevice != null) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    // Accepts a device whose name is non-null and belongs to a known family, or
                    // whose address starts with "10:10". It also accepts the saved GPIO_ID
                    // address, but only when the reported name is not just the address itself.
                    if (bluetoothDevice.getName() != null && (bluetoothDevice.getName().startsWith("IOIO") || bluetoothDevice.getAddress().startsWith("10:10") || bluetoothDevice.getName().startsWith("BCK2") || bluetoothDevice.getName().startsWith("HZSG") || bluetoothDevice.getName().startsWith("FBIO") || bluetoothDevice.getName().startsWith("GBX") || bluetoothDevice.getName().toUpperCase().equals("M1") || bluetoothDevice.getName().toUpperCase().equals("M2") || bluetoothDevice.getName().toUpperCase().equals("M3") || bluetoothDevice.getName().toUpperCase().equals("M4") || bluetoothDevice.getName().toUpperCase().startsWith("MAU") || bluetoothDevice.getName().toUpperCase().startsWith("CDQ") || bluetoothDevice.getName().toUpperCase().startsWith("BIU1") || bluetoothDevice.getName().toUpperCase().startsWith("CQ") || bluetoothDevice.getName().toUpperCase().contains("CDM") || bluetoothDevice.getName().toUpperCase().contains("METER") || (!bluetoothDevice.getAddress().equalsIgnoreCase(bluetoothDevice.getName()) && bluetoothDevice.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", ""))))){
                            // An unbonded device is bonded actively only when it is the saved
                            // address. Other matching devices wait for their own pairing request,
                            // which is answered above.
                            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                if (bluetoothDevice.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", ""))) {
                                    try {
                                        String strPIN = settings.getString("GPIO_PIN", "");

                                            // Below API 28 discovery is cancelled unconditionally.
                                            // From 28 on it is cancelled only while it is running.
                                            // Either way discovery is stopped before bonding
                                            // starts.
                                            if (Build.VERSION.SDK_INT < 28) {
                                                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                                            } else {
                                                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                                                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                                                }
                                            }

                                            try {
                                                // The order is setPin, setTrust, createBond,
                                                // setPairingConfirmation, so the PIN is set before
                                                // createBond is called. Because setPin is in the
                                                // enclosing try, its failure skips every later call,
                                                // but clearSystemNotification still runs afterwards.
                                                Method m = ((Object) bluetoothDevice).getClass().getMethod("setPin", new byte[0].getClass());
                                                m.invoke(bluetoothDevice, strPIN.getBytes("UTF-8"));
                                            try {
                                                Method setTrust = ((Object) bluetoothDevice).getClass().getMethod("setTrust", boolean.class);
                                                setTrust.invoke(bluetoothDevice, true);
                                            } catch (Exception ex) {

                                            }

                                            try {
                                                Method setPairingConfirmation = ((Object) bluetoothDevice).getClass().getMethod("createBond");
                                                setPairingConfirmation.invoke(bluetoothDevice);
                                            } catch (Exception ex) {

                                            }

                                            try {
                                                Method setPairingConfirmation = ((Object) bluetoothDevice).getClass().getMethod("setPairingConfirmation", boolean.class);
                                                setPairingConfirmation.invoke(bluetoothDevice, true);
                                            } catch (Exception ex) {

                                            }

                                            //cancelPairingUserInput()
                                            try {
                                                Method cancelPairingUserInput = ((Object) bluetoothDevice).getClass().getMethod("cancelPairingUserInput", boolean.class);
                                                cancelPairingUserInput.invoke(bluetoothDevice);
                                            } catch (Exception ex) {

                                            }
                                            } catch (Exception e){}

                                                // Runs whether or not the reflective calls
                                                // succeeded, since their failures are caught just
                                                // above.
                                                clearSystemNotification(context);
                                    } catch (Exception err) {

                                    }
                                }

                            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                // For an already bonded device, only a found event starts the
                                // service; a name change does not.
                                if (!BluetoothDevice.ACTION_NAME_CHANGED.equals(strAction)) {
                                    is_Bounded(context, bluetoothDevice);
                                }
                            }
                        }

                    // SPP devices get their own block after the one above, and only the "SPP"
                    // prefix is checked here, not "BTCOM". No PIN is recorded on this path, so
                    // is_Bounded sees an empty last PIN for it.
                    if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("SPP")) {
                        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                            if (bluetoothDevice.getAddress().equalsIgnoreCase(settings.getString("SPP_ID", ""))) {
                                String strPIN = settings.getString("SPP_PIN", "");
                                // Public API in place of the hidden IBluetooth calls. setTrust and
                                // cancelPairingUserInput have no public form; the PIN set here answers the pairing.
                                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                                    // These public calls are not wrapped individually. An
                                    // exception from any of them goes to the outer catch and skips
                                    // clearSystemNotification.
                                    bluetoothDevice.setPin(strPIN.getBytes("UTF-8"));
                                    bluetoothDevice.createBond();
                                    bluetoothDevice.setPairingConfirmation(true);
                                    clearSystemNotification(context);
                            }

                        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            // Unlike the block above, a name change for a bonded SPP device also
                            // reaches is_Bounded.
                            is_Bounded(context, bluetoothDevice);
                        }
                    }
                }}else if ((BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(strAction))) {
                // Called for every bond state change; is_Bounded acts only when the new state is
                // BOND_BONDED.
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null) {
                    is_Bounded(context, bluetoothDevice);
                }
            }
        } catch (Exception err) {
            clsUtils.Log_Erreur(err.toString(), clsUtils.print_StackTrace(err.getStackTrace()));
        }
    }

    /**
     * Handles a completed bond. It starts the service that matches the name prefix, then stores
     * the address and last PIN under the GPIO keys, or under the SPP keys for SPP and BTCOM names.
     * Devices in the meter group start nothing and store nothing here.
     */
    private void is_Bounded(Context context, BluetoothDevice bluetoothDevice) {
        try {
            clsUtils.Log_Evenement(bluetoothDevice.getName() + " Bond State: " + bluetoothDevice.getBondState());

            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                // Tells the code below whether the GPIO_ID and GPIO_PIN keys should be updated for
                // this device.
                Boolean blnEffacer_Pin = false;

                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("IOIO")) {
                    clsUtils.Log_Evenement("BONDED -> IOIO");
                    SIV_IOIOService.Start_Service(context);
                    blnEffacer_Pin = true;
                }else if (bluetoothDevice.getName().startsWith("BCK2")) {
                    clsUtils.Log_Evenement("BONDED -> BCK2");
                    SIV_FBIOService.Start_Service(context);
                    blnEffacer_Pin = true;
                }
                else if (bluetoothDevice.getName().startsWith("BC31")){
                    clsUtils.Log_Evenement("BONDED -> BC31");
                    SIV_FBIO2Service.Start_Service(context);
                    blnEffacer_Pin = true;
                }else if (bluetoothDevice.getName().startsWith("HZSG") || bluetoothDevice.getName().startsWith("FBIO")){
                    clsUtils.Log_Evenement("BONDED -> FBIO3");
                    SIV_FBIO3Service.Start_Service(context);
                    blnEffacer_Pin = true;
                }else if (!(bluetoothDevice.getName().startsWith("GBX") || bluetoothDevice.getName().toUpperCase().equals("M1") || bluetoothDevice.getName().toUpperCase().equals("M2") || bluetoothDevice.getName().toUpperCase().equals("M3") || bluetoothDevice.getName().toUpperCase().equals("M4") || bluetoothDevice.getName().toUpperCase().startsWith("MAU") || bluetoothDevice.getName().toUpperCase().startsWith("CDQ") || bluetoothDevice.getName().toUpperCase().startsWith("BIU1") || bluetoothDevice.getName().toUpperCase().startsWith("CQ") || bluetoothDevice.getName().toUpperCase().contains("CDM") || bluetoothDevice.getName().toUpperCase().contains("METER"))){
                    clsUtils.Log_Evenement("BONDED -> " + bluetoothDevice.getName());

                }

                // A separate if, not part of the chain above. It sets the flag to false so an SPP
                // or BTCOM device never writes the GPIO keys.
                if (bluetoothDevice.getName().startsWith("SPP") || bluetoothDevice.getName().startsWith("BTCOM")){
                    clsUtils.Log_Evenement("BONDED -> SPP");
                    SIV_RFID_SPPService.Start_Service(context);
                    blnEffacer_Pin = false;
                    try {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("SPP_ID", bluetoothDevice.getAddress());
                        // settings still holds the committed SPP_ID, because the put above is not
                        // committed yet. The PIN is replaced when a PIN was sent or the address
                        // changed. Example: the same address bonding again with no PIN sent keeps
                        // the old SPP_PIN. A new address with no PIN sent stores an empty SPP_PIN.
                        if (!strDernier_Pin_Essaye.isEmpty() || !bluetoothDevice.getAddress().equalsIgnoreCase(settings.getString("SPP_ID", ""))) {
                            editor.putString("SPP_PIN", strDernier_Pin_Essaye);
                        }
                        editor.commit();
                        bolEssait_Pin_Sauvegarde = false;
                        // Resets the pairing state so the saved PIN can be offered again on the
                        // next pairing.
                        strDernier_Pin_Essaye = "";
                    }catch (Exception err){

                    }
                }
                if (blnEffacer_Pin) {
                    try {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("GPIO_ID", bluetoothDevice.getAddress());
                        // Same rule as the SPP save: the stored GPIO_PIN is kept only when no PIN
                        // was sent and the address matches the committed GPIO_ID.
                        if (!strDernier_Pin_Essaye.isEmpty() || !bluetoothDevice.getAddress().equalsIgnoreCase(settings.getString("GPIO_ID", ""))) {
                            editor.putString("GPIO_PIN", strDernier_Pin_Essaye);
                        }
                        editor.commit();
                        bolEssait_Pin_Sauvegarde = false;
                    }catch (Exception err){

                    }
                    // Emptied even when the save above threw.
                    strDernier_Pin_Essaye = "";
                }

            }
        }catch (Exception err) {
            clsUtils.Log_Erreur(err.toString(), clsUtils.print_StackTrace(err.getStackTrace()));
        }
    }


    /**
     * Starts the system PIN entry screen for the device by sending the pairing request action as
     * an activity intent with the device extra. FLAG_ACTIVITY_NEW_TASK is set because a Context
     * that is not an activity must start activities in a new task.
     */
    public void showDefaultPinInputActivity(Context context, BluetoothDevice device, boolean clearNotification) {
        // 1. clear system notification asking for a key
        if (clearNotification) {
            clearSystemNotification(context);
        }
        // 2. invoke pairing activity directly

        Intent it = new Intent("android.bluetooth.device.action.PAIRING_REQUEST");
        it.putExtra("android.bluetooth.device.extra.DEVICE", device);
        // indicate it is a PIN
        it.putExtra("android.bluetooth.device.extra.PAIRING_VARIANT", 0);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Cancels, through this app's NotificationManager, the notification whose ID equals the
     * resource value android.R.drawable.stat_sys_data_bluetooth. Any error is ignored, so callers
     * can run it unconditionally.
     */
    public void clearSystemNotification(Context context) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(android.R.drawable.stat_sys_data_bluetooth);
        }catch (Exception e){

        }
    }

/**
 * Uses reflection to read the private mService field of the default adapter and casts it to
 * IBluetooth. Any failure is logged and gives null, so callers must check the result.
 */
private IBluetooth getIBluetooth() {
    IBluetooth ibt = null;
    try {
        Class c2 = Class.forName(BluetoothAdapter.getDefaultAdapter().getClass().getName());
        Field f;
        f = c2.getDeclaredField("mService");
        f.setAccessible(true);
        ibt = (IBluetooth) f.get(BluetoothAdapter.getDefaultAdapter());
    } catch (Exception e) {
        Log.e("flowlab", "Erroraco!!! " + e.getMessage());
    }
    return ibt;
}

}
