/*
 * Pairs and bonds Bluetooth boards whose names start with IOIO, BCK2 or BC31 by supplying a PIN
 * itself instead of prompting the user. On a pairing request, Recupere_Pin chooses a PIN, which is
 * set through reflection. When the saved device is discovered, pairing goes through the adapter's
 * hidden IBluetooth service. When a bond completes, the matching GPIO service is started, and the
 * address and last PIN tried are stored in default shared preferences under GPIO_ID and GPIO_PIN.
 * The static fields keep the attempt state from one broadcast to the next, because they outlive
 * any single receiver instance.
 */
package jalnora.SIV;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetooth;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyReceiver extends BroadcastReceiver {

	/**
	 * Counts IOIO fallback attempts: from 0, calls one to five raise it to 5 and return the first
	 * fixed PIN; the sixth sees 5 > 4, resets to 0 and returns the other PIN once.
	 */
	static Integer intEssait_IOIO = 0;
	/**
	 * Set once the saved PIN has been offered, so later requests fall back to the fixed PINs;
	 * cleared after a successful bond.
	 */
	static Boolean bolEssait_Pin_Sauvegarde = false;
	/**
	 * The PIN last handed to setPin, persisted with the device address when the bond completes.
	 */
	static String strDernier_Pin_Essaye = "";

	/**
	 * Returns an empty string for other device names or on any exception, which makes onReceive
	 * skip setPin.
	 */
	private String Recupere_Pin(BluetoothDevice device, Context context) {
		String strPsw = "";
		try {
			if (device.getName() != null
					&& device.getName().startsWith("IOIO")) {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The saved PIN is offered only once, only to the saved address, and only if it is
				// non-empty.
				if (!bolEssait_Pin_Sauvegarde
						&& device.getAddress().equalsIgnoreCase(
								sharedPrefs.getString("GPIO_ID", ""))
						&& !sharedPrefs.getString("GPIO_PIN", "").isEmpty()) {
					bolEssait_Pin_Sauvegarde = true;
					strPsw = sharedPrefs.getString("GPIO_PIN", "");
				} else {
					if (intEssait_IOIO > 4) {
						intEssait_IOIO = 0;
						strPsw = "2525";
					} else {
						intEssait_IOIO++;
						strPsw = "4545";
					}
				}
			} else if (device.getName().startsWith("BCK2")) {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (!bolEssait_Pin_Sauvegarde
						&& device.getAddress().equalsIgnoreCase(
								sharedPrefs.getString("GPIO_ID", ""))
						&& !sharedPrefs.getString("GPIO_PIN", "").isEmpty()) {
					bolEssait_Pin_Sauvegarde = true;
					strPsw = sharedPrefs.getString("GPIO_PIN", "");
				} else {
					strPsw = "4545";
				}
			} else if (device.getName().startsWith("BC31")) {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (!bolEssait_Pin_Sauvegarde
						&& device.getAddress().equalsIgnoreCase(
								sharedPrefs.getString("GPIO_ID", ""))
						&& !sharedPrefs.getString("GPIO_PIN", "").isEmpty()) {
					bolEssait_Pin_Sauvegarde = true;
					strPsw = sharedPrefs.getString("GPIO_PIN", "");
				} else {
					strPsw = "4545";
				}
			} 
		} catch (Exception e) {

		}
		return strPsw;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			clsUtils.Log_Evenement("OnReceive Bluetooth: " + action);
			if (action != null && action.equalsIgnoreCase("android.bluetooth.device.action.PAIRING_REQUEST")) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (device != null) {
					// A device that is already bonded needs no PIN.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						String strPsw = Recupere_Pin(device, context);
						if (!strPsw.isEmpty()) {
							// This one-byte array only supplies the byte[] class, so that
							// getMethod can find setPin(byte[]).
							byte[] pin = new byte[1];
							Method m = device.getClass().getMethod("setPin",
									pin.getClass());
							// The PIN is encoded as UTF-8 bytes; the cast passes the array as the
							// single setPin argument.
							m.invoke(device, (Object) strPsw.getBytes("UTF-8"));
							// Recorded only if setPin did not throw.
							strDernier_Pin_Essaye = strPsw;
						}
					}
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)
					|| BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					// Accepts IOIO names, 10:10 or BCK2 address prefixes, or the saved address
					// when it differs from the name; the inner test then pairs only an unbonded
					// device at the saved address.
					if (device.getName() != null
							&& (device.getName().startsWith("IOIO")
									|| device.getAddress().startsWith("10:10")
									|| device.getAddress().startsWith("BCK2") || (!device
									.getAddress()
									.equalsIgnoreCase(device.getName()) && device
									.getAddress().equalsIgnoreCase(
											sharedPrefs
													.getString("GPIO_ID", "")))))
						if (device.getBondState() == BluetoothDevice.BOND_NONE
								&& device.getAddress().equalsIgnoreCase(
										sharedPrefs.getString("GPIO_ID", ""))) {
							String strPsw = sharedPrefs.getString("GPIO_PIN",
									"");
							// If getIBluetooth returns null, the next call throws, and the outer
							// catch logs the error.
							IBluetooth ib = getIBluetooth();
							// Stops discovery, sets the saved PIN, marks the device trusted,
							// starts bonding, then declines confirmation and cancels the user PIN
							// prompt.
							ib.cancelDiscovery();
							ib.setPin(device.getAddress(),
									strPsw.getBytes("UTF-8"));
							ib.setTrust(device.getAddress(), true);
							ib.createBond(device.getAddress());
							ib.setPairingConfirmation(device.getAddress(),
									false);
							ib.cancelPairingUserInput(device.getAddress());
							clearSystemNotification(context);
						}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					clsUtils.Log_Evenement(device.getName() + " Bond State: " + device.getBondState());	
					// The name prefix decides which GPIO service is started for the bonded board.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						Boolean bolDevice_SIV = false;
						if (device.getName() != null	&& device.getName().startsWith("IOIO")) {
							clsUtils.Log_Evenement("BONDED -> IOIO " + strDernier_Pin_Essaye);						
							SIV_IOIOService.Start_Service(context);
							bolDevice_SIV = true;
						}else if (device.getName().startsWith("BCK2")) {
							clsUtils.Log_Evenement("BONDED -> BCK2 " + strDernier_Pin_Essaye);
							SIV_FBIOService.Start_Service(context);		
							bolDevice_SIV = true;
						}else if (device.getName().startsWith("BC31")) {
							clsUtils.Log_Evenement("BONDED -> BC31 " + strDernier_Pin_Essaye);						
							SIV_FBIO2Service.Start_Service(context);	
							bolDevice_SIV = true;
						}
						// Only known boards are persisted; if no PIN was tried, an empty PIN is
						// saved, which later disables the saved-PIN path.
						if (bolDevice_SIV) {
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor edit = sharedPrefs.edit();
							edit.putString("GPIO_ID", device.getAddress());
							edit.putString("GPIO_PIN", strDernier_Pin_Essaye);
							edit.commit();
							strDernier_Pin_Essaye = "";
							// Resetting these means the next pairing starts again by offering the
							// saved PIN.
							bolEssait_Pin_Sauvegarde = false;
						}					
					}
				}				
			}
		} catch (Exception e) {
			Log.e("flowlab", "onReceive: " + e.getMessage(), e);
		}
	}

	/*
	 * FAIT UNE DEMANDE D'ÉTABLISSEMENT DE LIAISON SANS FIL
	 */
	public void showDefaultPinInputActivity(Context ctx, BluetoothDevice address,
			boolean clearSystemNotification) {

		if (clearSystemNotification) {
			clearSystemNotification(ctx);
		}

		int PAIRING_VARIANT_PIN = 0;
		// Opens the system pairing screen for the device, asking for PIN entry.
		Intent intent = new Intent(
				"android.bluetooth.device.action.PAIRING_REQUEST");
		intent.putExtra("android.bluetooth.device.extra.DEVICE", address);
		intent.putExtra("android.bluetooth.device.extra.PAIRING_VARIANT",
				PAIRING_VARIANT_PIN);

		// Required to start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Looked up on first use and cached for this receiver instance.
	 */
	private NotificationManager notificationManager = null;

	public void clearSystemNotification(Context ctx) {
		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// The notification id used is the platform Bluetooth icon resource id; any failure is
			// ignored.
			notificationManager.cancel(android.R.drawable.stat_sys_data_bluetooth);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the private mService field of the default adapter by reflection and returns null if
	 * any step fails.
	 */
	private IBluetooth getIBluetooth() {
		IBluetooth ibt = null;
		try {
			Class<?> c2 = Class.forName(BluetoothAdapter.getDefaultAdapter()
					.getClass().getName());
			Field m = c2.getDeclaredField("mService");
			m.setAccessible(true);
			ibt = (IBluetooth) m.get(BluetoothAdapter.getDefaultAdapter());
		} catch (Exception e) {
			Log.e("flowlab", "Erroraco!!! " + e.getMessage());
		}
		return ibt;
	}

}
