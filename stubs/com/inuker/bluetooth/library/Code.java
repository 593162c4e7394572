/* Stand-in for BluetoothKit's Code (no registry serves that library): the result codes this app reads. */
package com.inuker.bluetooth.library;

public class Code {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    public static String toString(int code) {
        return code == REQUEST_SUCCESS ? "REQUEST_SUCCESS" : "REQUEST_FAILED";
    }
}
