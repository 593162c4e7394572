/* Stand-in for BluetoothKit's BleConnectStatusListener (no registry serves that library). */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /** status is Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED */
    void onConnectStatusChanged(String mac, int status);
}
