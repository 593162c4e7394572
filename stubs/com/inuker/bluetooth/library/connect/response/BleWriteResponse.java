/* Stand-in for BluetoothKit's BleWriteResponse (no registry serves that library). */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
