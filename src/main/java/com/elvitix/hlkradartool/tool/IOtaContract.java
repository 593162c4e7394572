package com.elvitix.hlkradartool.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

/** The upgrade screen (IOtaView) and what drives the upgrade for it (IOtaPresenter). */
public interface IOtaContract {
    interface IOtaView {
        /**
         * status takes BleManager's states, such as STATE_DISCONNECTED.
         */
        void onConnection(BluetoothDevice device, int status);

        void onMandatoryUpgrade();

        void onOTAStart();

        void onOTAReconnect(String logInfo);

        /** type 0: checking the file, otherwise sending it; progress 0..100. */
        void onOTAProgress(int type, float progress);

        void onOTAStop();

        void onOTACancel();

        void onOTAError(int code, String message);

        void setPresenter(IOtaPresenter presenter);

        boolean isViewShow();
    }

    interface IOtaPresenter {
        void start();

        void startOTA(String filePath);

        void reconnectDev(String address);

        void destroy();

        /**
         * This is the manager the view hands the module's notified data to.
         */
        BluetoothOTAManager getOtaManager();
    }
}
