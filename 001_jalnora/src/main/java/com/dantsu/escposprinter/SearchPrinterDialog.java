/*
 * Shows a dialog listing Bluetooth devices and lets the user pick one. Paired devices are listed
 * once from the adapter's bonded set; unpaired ones are added as discovery broadcasts arrive. Both
 * lists pass the same name filter, and makeItem builds or refreshes one row per device address.
 * Tapping an unpaired row opens an RFCOMM connection on a worker thread, while tapping a paired
 * row offers to remove the pairing. A tap or a cancel ends in onFinish, which closes the dialog,
 * stops discovery and unregisters the receiver registered in the constructor.
 */
package com.dantsu.escposprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

abstract public class SearchPrinterDialog {

    private final Activity activity;
    private final BluetoothAdapter adapter;
    /**
     * Rows keyed by device address, so repeated broadcasts for one device refresh its existing row
     * instead of adding another.
     */
    private final HashMap<String, SearchPrinterDeviceItemView> deviceItems;
    private List<String> printerNames = new ArrayList<>();
    private int insets;
    private LinearLayout availableDevicesContainer;
    private View progress;
    private Dialog dialog;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)||
                    BluetoothDevice.ACTION_CLASS_CHANGED.equals(action)||
                    BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If the device reports no class, the call throws and the value stays 0, which
                // never equals IMAGING. Such a device then passes only through an empty list or an
                // exact name match.
                int _btClassMajorDevice = 0;
                try {
                    _btClassMajorDevice = device.getBluetoothClass().getMajorDeviceClass();
                } catch (Exception er) {

                }

                // Bonded devices are already shown in the paired section, so only unbonded ones
                // are added here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // By Java precedence this reads: empty list, OR (list holds "*" AND major
                    // class is imaging), OR exact name match. With ["*"] an imaging-class device
                    // is shown; with ["Receipt"] only a device named exactly Receipt is.
                    if (printerNames.size() == 0 || printerNames.contains("*") && _btClassMajorDevice ==BluetoothClass.Device.Major.IMAGING ||
                            printerNames.contains(device.getName())) {
                        SearchPrinterDeviceItemView item = makeItem(device, false);
                        // makeItem returns null when the address already has a row; that row was
                        // updated in place, and adding it again would give the view a second
                        // parent.
                        if (item != null) {
                            SearchPrinterDialog.this.availableDevicesContainer.addView(item);
                        }
                    }
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Hides the spinner when the scan ends; rows found so far stay listed.
                SearchPrinterDialog.this.progress.setVisibility(View.GONE);

            }
        }

    };

    public SearchPrinterDialog(Activity activity, List<String> printerName_Array) {
        this.activity = activity;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.printerNames = printerName_Array;
        this.deviceItems = new HashMap<>();

        View layout = LayoutInflater.from((activity)).inflate(R.layout.serach_dialog_layout, null, false);
        // 16 dp converted by dpToPx, applied as both insets of every row.
        this.insets = this.dpToPx(16);

        // Registered before discovery starts so early broadcasts reach the receiver; onFinish
        // unregisters it.
        this.activity.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        this.activity.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_CLASS_CHANGED));
        this.activity.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED));
        this.activity.registerReceiver(this.receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        Set<BluetoothDevice> pairedDevices = this.adapter.getBondedDevices();

        this.availableDevicesContainer = layout.findViewById(R.id.available_devices_container);
        this.progress = layout.findViewById(R.id.search_devices_progress);

        // With nothing bonded, the whole paired section is hidden rather than shown empty.
        if (pairedDevices.size() > 0) {
            LinearLayout pairedDevicesContainer = layout.findViewById(R.id.paired_devices_container);
            this.fillPairedDevices(pairedDevices, pairedDevicesContainer);
        }
        else {
            layout.findViewById(R.id.paired_devices).setVisibility(View.GONE);
        }

        // Discovery runs asynchronously; devices arrive through the receiver above.
        this.adapter.startDiscovery();

        this.dialog = new Dialog(this.activity);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(layout);
        this.dialog.setTitle(R.string.pos_title_choose_printer);
        // Only cancellation reaches onCancel and the subclass's onCancelled; a row tap closes the
        // dialog through onFinish alone.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                SearchPrinterDialog.this.onCancel();
            }
        });
        this.dialog.show();
    }

    /**
     * Applies the receiver's name filter to the bonded set and builds each row in paired mode, so
     * a tap offers unpairing rather than connecting.
     */
    private void fillPairedDevices(Set<BluetoothDevice> pairedDevices, LinearLayout pairedDevicesContainer) {
        for (BluetoothDevice device : pairedDevices) {
            int _btClassMajorDevice = 0;
            try {
            _btClassMajorDevice = device.getBluetoothClass().getMajorDeviceClass();
            }catch (Exception er){

            }
            if (printerNames.size() == 0 || printerNames.contains("*") && _btClassMajorDevice ==BluetoothClass.Device.Major.IMAGING ||
                    printerNames.contains(device.getName())) {
                SearchPrinterDeviceItemView item = makeItem(device, true);
                pairedDevicesContainer.addView(item);
            }
        }
    }

    /**
     * Scales by the screen's horizontal physical dpi over a 160 baseline; for example, 16 dp at
     * xdpi 320 gives round(16 * 2.0) = 32 px.
     */
    public int dpToPx(int dp) {
        float xdpi = this.activity.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (xdpi / 160));
    }

    /**
     * Returns a row only when it is newly created. An existing row for the same address is
     * refreshed with the current name, icon and click handler, and null is returned so callers add
     * each view at most once.
     */
    private SearchPrinterDeviceItemView makeItem(BluetoothDevice device, boolean paired) {
        boolean validated = false;
        SearchPrinterDeviceItemView item = this.deviceItems.get(device.getAddress());
        if (item == null) {
            item = new SearchPrinterDeviceItemView(this.activity);
            validated = true;
        }
        int _btClassDevice = R.drawable.ic_bluetooth_24dp;
        // A missing class is treated as 0, which matches no case and keeps the generic Bluetooth
        // icon.
        switch (device.getBluetoothClass() == null ? 0 : device.getBluetoothClass().getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.COMPUTER:
                _btClassDevice = R.drawable.ic_laptop_24dp;
                break;
            case BluetoothClass.Device.Major.PHONE:
                _btClassDevice = R.drawable.ic_phone_24dp;
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                    _btClassDevice = R.drawable.ic_headset_24dp;
                }
                if (device.getBluetoothClass().getDeviceClass() == 1664)
                    _btClassDevice = R.drawable.ic_print_24dp;
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                    _btClassDevice = R.drawable.ic_watch_24dp;
                }
                break;
            case BluetoothClass.Device.Major.TOY:
                if (device.getBluetoothClass().getDeviceClass() == 2064) {
                    _btClassDevice = R.drawable.ic_gamepad_24dp;
                }
                break;
            case BluetoothClass.Device.Major.IMAGING:
                if (device.getBluetoothClass().getDeviceClass() == 1664)
                    _btClassDevice = R.drawable.ic_print_24dp;
                break;
        }

        // Logs major class, device class and name for every row built, at error level.
        Log.e("BTDeviceClass",
                (device.getBluetoothClass() == null ? "null" : device.getBluetoothClass().getMajorDeviceClass() + ", " +
                        device.getBluetoothClass().getDeviceClass()) + ", " +
                        device.getName()
        );

        // Rows read "name   [address]", or just the address when the device has no name.
        String name = device.getName();
        if (name == null || name.isEmpty()) {
            name = device.getAddress();
        }
        else {
            name += "   [" + device.getAddress() + "]";
        }

        if (device.getUuids() != null) {
            if (device.getUuids().length > 0) {
                if (device.getUuids()[0].toString().equals("00000000-0000-0000-0000-000000000000")) {
                    name += " - " + device.getUuids()[0];
                }
            }
        }

        item.setInsets(this.insets, this.insets);
        item.setTitle(name);
        item.setIconResourceId(_btClassDevice);

        item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The paired flag was fixed when the row was built. A paired row asks before
            // unpairing; any other row starts a connection.
            if (paired) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                // removeBond is not part of the public BluetoothDevice API, so it
                                // is found and invoked by reflection; any failure is ignored and
                                // the pairing stays.
                                Method mtd = device.getClass().getMethod("removeBond", (Class[]) null);
                                mtd.invoke(device, (Object[]) null);
                            } catch (Exception e) {
                            }
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchPrinterDialog.this.activity);
                builder.setMessage(R.string.pos_title_remove_paired_device)
                        .setPositiveButton(R.string.default_buttons_yes, dialogClickListener)
                        .setNegativeButton(R.string.default_buttons_no, dialogClickListener).show();
            } else {
                SearchPrinterDialog.this.connect(device);
            }
            // Runs in both branches right after the tap, so the picker closes and discovery stops
            // while the confirmation or progress dialog is still showing.
            SearchPrinterDialog.this.onFinish();
        }
    });

        this.deviceItems.put(device.getAddress(),item);

        if(validated){
            return item;
        }else {
            return null;
        }

    }

    /**
     * Shows a cancelable progress dialog, then connects on a separate thread named "Paring device"
     * so the blocking connect call stays off the UI thread.
     */
    public  void connect(final BluetoothDevice device) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this.activity);

            String name = device.getName();
            if (name == null || name.isEmpty()) {
                name = device.getAddress();
            }

            progressDialog.setMessage(this.activity.getString(R.string.pos_title_connecting_to) + " " + name);
            progressDialog.setCancelable(true);
            progressDialog.show();

            // connect to device
            Thread threadConnect = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Discovery is stopped first because an ongoing scan slows connection
                        // attempts; a failure here is ignored.
                        SearchPrinterDialog.this.adapter.cancelDiscovery();
                    }
                    catch (Exception er) {

                    }

                    try {
                        BluetoothSocket socket = null;
                        // createRfcommSocket(int) is reached by reflection and called with channel
                        // 1, opening the socket on a fixed RFCOMM channel rather than by service
                        // UUID.
                        Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        try {
                            socket = (BluetoothSocket) m.invoke(device, 1);
                        } catch (IllegalAccessException | InvocationTargetException e) {

                        }
                        // connect() blocks until it succeeds or fails; on IOException the failure
                        // is logged and the socket closed.
                        try {
                            socket.connect();
                        } catch (IOException e) {
                            Log.e("BTService", "FAILED");
                            e.printStackTrace();
                            try {
                                socket.close();
                            } catch (IOException ee) {

                            }
                        }
                        // The progress dialog is dismissed whether the connection succeeded or
                        // not.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                    }
                }
            },"Paring device");
            threadConnect.start();
        }
        catch (Exception er) {

        }
    }

    /**
     * Cleanup runs before the subclass callback, so onCancelled sees the dialog closed and the
     * receiver unregistered.
     */
    private void onCancel() {
        this.onFinish();
        this.onCancelled();
    }

    /**
     * Shared end path for row taps and cancellation.
     */
    private void onFinish() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.adapter.cancelDiscovery();
        this.activity.unregisterReceiver(this.receiver);
    }

    /**
     * Called only when the dialog is cancelled, not after a device tap.
     */
    public abstract void onCancelled();

}
