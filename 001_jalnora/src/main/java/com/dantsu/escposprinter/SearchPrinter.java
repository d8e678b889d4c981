/*
 * Starts a Bluetooth printer search on behalf of a host activity. The constructor checks the
 * Bluetooth admin permission. If it is missing, the constructor requests it; if it is granted, it
 * goes straight to beginSearch. beginSearch asks the user to enable Bluetooth and opens a
 * SearchPrinterDialog filtered by the given printer names. The permission-result path enters
 * beginSearch only for the PERMISSION_BLUETOOTH request code.
 */
package com.dantsu.escposprinter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SearchPrinter extends Activity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult compares against it
     * before searching.
     */
    public static final int PERMISSION_BLUETOOTH = 10;
    private static final int REQUEST_ENABLE_BLUETOOTH = 3002;
    private Activity activity = null;
    private List<String> lstPrinter_Array = new ArrayList<>();

    public SearchPrinter(Activity activity, List<String> printerName_Array) {
        this.activity = activity;
        lstPrinter_Array = printerName_Array;
        permissionBluetooth();
    }

    // Requests the Bluetooth admin permission, or starts searching if it is already granted.
    public void permissionBluetooth() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    PERMISSION_BLUETOOTH);
        } else {
            beginSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == PERMISSION_BLUETOOTH) {
                beginSearch();
            }
        }
    }

    public void beginSearch() {
        requestBTActivation(activity);
        // The enable-Bluetooth request and the dialog are launched together, so the dialog's
        // constructor starts discovery without waiting for the user's answer. The cancel hook is
        // left empty, so cancelling only closes the dialog and stops discovery.
        new SearchPrinterDialog(activity,lstPrinter_Array) {

            @Override
            public void onCancelled() {

            }
        };
    }

    public void requestBTActivation(Activity activity) {
        // Ask the user to turn Bluetooth on
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
    }
}
