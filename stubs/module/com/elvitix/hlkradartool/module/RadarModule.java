/*
 * Stand-in for one radar module (the modules themselves can't be had here). It runs on Robolectric's
 * Bluetooth shadows: it advertises a name and MAC to the app's LE scan, accepts the app's GATT
 * connection with the module's service (fff0: notify fff1, write fff2; an LD2450: ae00, notify ae02,
 * write ae01), keeps each frame the app writes, and delivers the frames it is given as notifications.
 * The start (AppStart) and the tests use it.
 */
package com.elvitix.hlkradartool.module;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RadarModule {
    public final String name;
    public final String mac;
    /** Every frame the app wrote to the module, oldest first. */
    public final List<byte[]> written = new ArrayList<>();
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;

    public RadarModule(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        boolean ld2450 = name.contains("HLK-LD2450");
        service = new BluetoothGattService(uuid(ld2450 ? "ae00" : "fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(uuid(ld2450 ? "ae02" : "fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(ld2450 ? "ae01" : "fff2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper()).post(() -> accept(g)));
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** One advertisement to every LE scan running; record is the raw scan record. */
    public void advertise(int rssi, byte[] record) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
        ShadowLooper.idleMainLooper();
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyCharacteristic);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(shadowOf(g).getLatestWrittenBytes());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                app.onCharacteristicChanged(g, c, value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
        });
        shadowOf(gatt).notifyConnection(mac);
    }

    /** True once the app has connected and turned notifications on. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends frame to the app as a notification. */
    public void notifyFrame(byte[] frame) {
        // This delivers the frame whether or not the app wrote the 2902 descriptor, unlike a GATT
        // server, which sends notifications only after the client has turned them on there.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, frame);
        ShadowLooper.idleMainLooper();
    }

    /** The module drops the link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(mac);
        ShadowLooper.idleMainLooper();
    }
}
