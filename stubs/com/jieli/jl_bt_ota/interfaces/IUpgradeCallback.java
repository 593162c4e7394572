/* Stand-in for the JieLi OTA library's upgrade callback (see impl.BluetoothOTAManager). */
package com.jieli.jl_bt_ota.interfaces;

public interface IUpgradeCallback {
    void onStartOTA();

    /** type 1: sending the file; progress 0..100. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(int code, String message);
}
