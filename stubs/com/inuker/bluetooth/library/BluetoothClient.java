/*
 * Stand-in for BluetoothKit's BluetoothClient (no registry serves that library): only the members
 * this app calls. It hands every call on to android.bluetooth (BluetoothGatt), one link per MAC.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    public static final int STATUS_DEVICE_CONNECTED = 2;
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static class Link {
        BluetoothGatt gatt;
        boolean connected;
        BleConnectResponse connectResponse;
        BleConnectStatusListener statusListener;
        BleWriteResponse writeResponse;
        BleNotifyResponse notifyResponse;
    }

    private Link link(String mac) {
        Link l = links.get(mac);
        if (l == null) {
            l = new Link();
            links.put(mac, l);
        }
        return l;
    }

    /**
     * options is never read, so connecting here has no retries or timeouts, whereas BluetoothKit
     * applies those from BleConnectOptions.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Link l = link(mac);
        l.connectResponse = response;
        if (l.gatt != null) {
            l.gatt.close();
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        l.gatt = device.connectGatt(context, false, new Callback(mac));
    }

    public void disconnect(String mac) {
        Link l = links.get(mac);
        if (l != null && l.gatt != null) {
            l.gatt.disconnect();
        }
    }

    public int getConnectStatus(String mac) {
        Link l = links.get(mac);
        return l != null && l.connected ? STATUS_DEVICE_CONNECTED : STATUS_DEVICE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        link(mac).statusListener = listener;
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link l = links.get(mac);
        BluetoothGattCharacteristic c = characteristic(l, service, character);
        if (c == null) {
            if (response != null) response.onResponse(Code.REQUEST_FAILED);
            return;
        }
        // Each link keeps one write callback, so a second write issued before the first completes
        // replaces it; BluetoothKit queues requests and answers each one.
        l.writeResponse = response;
        l.gatt.writeCharacteristic(c, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link l = links.get(mac);
        BluetoothGattCharacteristic c = characteristic(l, service, character);
        if (c == null || !l.gatt.setCharacteristicNotification(c, true)) {
            response.onResponse(Code.REQUEST_FAILED);
            return;
        }
        l.notifyResponse = response;
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            l.gatt.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // Success is reported before the descriptor write completes, and even when there is no
        // descriptor, unlike BluetoothKit, which answers only after the descriptor write.
        response.onResponse(Code.REQUEST_SUCCESS);
    }

    private static BluetoothGattCharacteristic characteristic(Link l, UUID service, UUID character) {
        if (l == null || l.gatt == null || l.gatt.getService(service) == null) {
            return null;
        }
        return l.gatt.getService(service).getCharacteristic(character);
    }

    private class Callback extends BluetoothGattCallback {
        private final String mac;

        Callback(String mac) {
            this.mac = mac;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            main.post(() -> {
                Link l = link(mac);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    l.connected = true;
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean was = l.connected;
                    l.connected = false;
                    if (l.connectResponse != null) {
                        l.connectResponse.onResponse(Code.REQUEST_FAILED, null);
                        l.connectResponse = null;
                    }
                    if (was && l.statusListener != null) {
                        l.statusListener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> {
                Link l = link(mac);
                if (l.connectResponse != null) {
                    l.connectResponse.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED,
                            new BleGattProfile(gatt.getServices()));
                    l.connectResponse = null;
                }
                if (l.statusListener != null) {
                    l.statusListener.onConnectStatusChanged(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            main.post(() -> {
                BleWriteResponse r = link(mac).writeResponse;
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                onCharacteristicChanged(gatt, c, c.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> {
                BleNotifyResponse r = link(mac).notifyResponse;
                if (r != null) r.onNotify(c.getService().getUuid(), c.getUuid(), value);
            });
        }
    }
}
