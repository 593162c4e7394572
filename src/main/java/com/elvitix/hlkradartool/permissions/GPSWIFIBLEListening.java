/*
 * Turns the system's Bluetooth-off event into an app-local broadcast; the receiver object is not
 * kept, so it cannot be unregistered, and each call to register adds another receiver and
 * duplicate broadcasts.
 */
package com.elvitix.hlkradartool.permissions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Bluetooth switch: when Bluetooth is turned off it sends the "GPSWIFIBLEListening"
 * broadcast with extra "Listening" = "BLUETOOTH", which the screens listen for.
 */
public class GPSWIFIBLEListening {
    public BluetoothAdapter mBluetoothAdapter;

    public GPSWIFIBLEListening(Context context) {
        // getAdapter returns null on a device without Bluetooth.
        mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void register(Context app) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -1 default skips intents lacking the state extra; only STATE_OFF fires, not
                // STATE_TURNING_OFF.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // setPackage limits delivery to this app's receivers.
                    context.sendBroadcast(new Intent("GPSWIFIBLEListening").putExtra("Listening", "BLUETOOTH")
                            .setPackage(context.getPackageName()));
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
