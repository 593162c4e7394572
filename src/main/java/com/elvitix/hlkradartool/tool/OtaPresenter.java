package com.elvitix.hlkradartool.tool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elvitix.hlkradartool.tool.ota.ble.BleManager;
import com.elvitix.hlkradartool.tool.ota.ble.interfaces.BleEventCallback;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;

/**
 * Runs the firmware upgrade for an IOtaView over the link BleManager holds: the OTA manager sends the
 * file over it, what the module notifies goes back to the manager (the view hands it on), and each
 * step is reported to the view.
 */
public class OtaPresenter implements IOtaContract.IOtaPresenter {
    private final IOtaContract.IOtaView view;
    private final BleManager bleManager = BleManager.getInstance();
    private final BluetoothOTAManager otaManager;

    private final BleEventCallback connectionCallback = new BleEventCallback() {
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            view.onConnection(device, status);
            // The view hears of the disconnect first, then the upgrade is cancelled, since the
            // link it sends over is gone.
            if (status == BleManager.STATE_DISCONNECTED) {
                otaManager.cancelOTA();
            }
        }
    };

    public OtaPresenter(IOtaContract.IOtaView view, Context context) {
        this.view = view;
        // The manager reaches the module only through these two overrides, so it uses whatever
        // device BleManager holds.
        otaManager = new BluetoothOTAManager(context) {
            @Override
            public BluetoothDevice getConnectedDevice() {
                return bleManager.getConnectedDevice();
            }

            @Override
            public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
                return bleManager.writeData(device, data);
            }
        };
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Connection events reach the view only after start; destroy removes the callback again.
        bleManager.registerBleEventCallback(connectionCallback);
    }

    @Override
    public void startOTA(String filePath) {
        // Each upgrade step is forwarded unchanged, on the thread the manager calls back on.
        otaManager.startOTA(filePath, new IUpgradeCallback() {
            @Override
            public void onStartOTA() {
                view.onOTAStart();
            }

            @Override
            public void onProgress(int type, float progress) {
                view.onOTAProgress(type, progress);
            }

            @Override
            public void onStopOTA() {
                view.onOTAStop();
            }

            @Override
            public void onCancelOTA() {
                view.onOTACancel();
            }

            @Override
            public void onError(int code, String message) {
                view.onOTAError(code, message);
            }
        });
    }

    @Override
    public void reconnectDev(String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        bleManager.connectBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    @Override
    public void destroy() {
        // The callback is unregistered before release, so a late disconnect does not cancel a
        // released manager.
        bleManager.unregisterBleEventCallback(connectionCallback);
        otaManager.release();
    }

    @Override
    public BluetoothOTAManager getOtaManager() {
        return otaManager;
    }
}
