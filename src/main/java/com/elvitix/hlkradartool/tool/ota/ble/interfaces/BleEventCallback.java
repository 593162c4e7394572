package com.elvitix.hlkradartool.tool.ota.ble.interfaces;

import android.bluetooth.BluetoothDevice;

import com.elvitix.hlkradartool.tool.ota.ble.model.BleScanInfo;

import java.util.UUID;

/** What BleManager tells the screens; each overrides the events it wants. */
public class BleEventCallback {
    public void onAdapterChange(boolean enable) {
    }

    public void onDiscoveryBleChange(boolean enable) {
    }

    public void onDiscoveryBle(BluetoothDevice device, BleScanInfo bleScanMessage) {
    }

    /** status: BleManager.STATE_DISCONNECTED .. STATE_DISCONNECTING (0..3). */
    public void onBleConnection(BluetoothDevice device, int status) {
    }

    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID character, byte[] value) {
    }
}
