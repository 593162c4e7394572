/*
 * Keeps at most one GATT connection, held in gatt, and moves every system callback onto the main
 * thread before acting on it. Once connected, services are discovered, the first usable channel
 * gets notifications enabled, and only then is CONNECTED reported; writeData works from that point
 * until the link drops. Each state change and notification goes to a copy of the callback list, so
 * callbacks may register or unregister while being called.
 */
package com.elvitix.hlkradartool.tool.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.tool.ota.ble.interfaces.BleEventCallback;
import com.elvitix.hlkradartool.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE link the firmware upgrade runs on, apart from the app's own link: connects to a
 * module, finds its upgrade service (ae00, or the module's fff0), turns its notifications on, writes
 * data to it and tells every registered BleEventCallback the link's state and what the module
 * notifies, on the main thread.
 */
public class BleManager {
    public static final int STATE_DISCONNECTED = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2, STATE_DISCONNECTING = 3;
    /** Service, write and notify characteristic, in the order they are looked for. */
    private static final String[][] CHANNELS = {{"ae00", "ae01", "ae02"}, {"fff0", "fff2", "fff1"}};
    /**
     * The standard client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it makes
     * the module send notifications.
     */
    private static final UUID CLIENT_CONFIG = Utils.uuid("2902");
    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BleEventCallback> callbacks = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void registerBleEventCallback(BleEventCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterBleEventCallback(BleEventCallback callback) {
        callbacks.remove(callback);
    }

    private void report(BluetoothDevice device, int status) {
        // A copy is walked so a callback can unregister itself during the call without breaking
        // the loop.
        for (BleEventCallback callback : new ArrayList<>(callbacks)) {
            callback.onBleConnection(device, status);
        }
    }

    public void connectBleDevice(BluetoothDevice device) {
        // Only one link is kept, so the old one is closed first; a late state event from it is
        // then dropped by the g != gatt check.
        if (gatt != null) {
            gatt.close();
        }
        // Cleared at once so writeData and getConnectedDevice refuse until the new link's channel
        // is found.
        writeCharacteristic = null;
        report(device, STATE_CONNECTING);
        gatt = device.connectGatt(DemoApplication.getInstance(), false, new Callback());
    }

    public void disconnectBleDevice(BluetoothDevice device) {
        // Only the device of the current connection is disconnected; DISCONNECTED is reported
        // later, from the state callback.
        if (gatt != null && gatt.getDevice().getAddress().equals(device.getAddress())) {
            report(device, STATE_DISCONNECTING);
            gatt.disconnect();
        }
    }

    /** The module whose upgrade channel is open, or null. */
    public BluetoothDevice getConnectedDevice() {
        return writeCharacteristic == null ? null : gatt.getDevice();
    }

    public boolean writeData(BluetoothDevice device, byte[] data) {
        if (writeCharacteristic == null || device == null || !gatt.getDevice().getAddress().equals(device.getAddress())) {
            return false;
        }
        writeCharacteristic.setValue(data);
        // True means the stack accepted the write request, not that the module received it.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    private class Callback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                // Events from a connection that has since been replaced are dropped.
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The write characteristic is cleared and gatt set to null before the report,
                    // so a callback asking getConnectedDevice sees null.
                    writeCharacteristic = null;
                    g.close();
                    gatt = null;
                    report(g.getDevice(), STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                // Channels are tried in CHANNELS order, so ae00 wins when present, and fff0 is
                // used only when ae00 is missing, lacks a characteristic, or refuses notification.
                for (String[] channel : CHANNELS) {
                    BluetoothGattService service = g.getService(Utils.uuid(channel[0]));
                    if (service == null) {
                        continue;
                    }
                    BluetoothGattCharacteristic notify = service.getCharacteristic(Utils.uuid(channel[2]));
                    // Assigned before the test, so a failed candidate stays here only until the
                    // next channel is tried, or the loop ends and it is cleared below.
                    writeCharacteristic = service.getCharacteristic(Utils.uuid(channel[1]));
                    if (notify != null && writeCharacteristic != null && g.setCharacteristicNotification(notify, true)) {
                        BluetoothGattDescriptor d = notify.getDescriptor(CLIENT_CONFIG);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(d);
                        }
                        // CONNECTED is reported as soon as the descriptor write is started,
                        // without waiting for it to finish; a channel without the descriptor is
                        // still reported connected.
                        report(g.getDevice(), STATE_CONNECTED);
                        return;
                    }
                }
                writeCharacteristic = null;
                // With no usable channel the link is dropped, and the state callback then reports
                // DISCONNECTED.
                g.disconnect();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Before Android 13 only this form is delivered, and it forwards the characteristic's
            // current value. From 13 on the three-argument form is delivered itself, so the check
            // keeps each notification from reaching the callbacks twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                onCharacteristicChanged(g, c, c.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> {
                for (BleEventCallback callback : new ArrayList<>(callbacks)) {
                    callback.onBleDataNotification(g.getDevice(), c.getService().getUuid(), c.getUuid(), value);
                }
            });
        }
    }
}
