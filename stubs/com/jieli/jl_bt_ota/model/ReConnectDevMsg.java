/*
 * Stand-in for the JieLi OTA library's reconnect message (the library is not served): the address a
 * device comes back on after a reboot. Only what TwsInfoHelper calls.
 */
package com.jieli.jl_bt_ota.model;

import android.bluetooth.BluetoothAdapter;

public class ReConnectDevMsg {
    private final String address;

    public ReConnectDevMsg(String address) {
        this.address = address;
    }

    /** Valid when it names a Bluetooth address. */
    public boolean checkIsValid() {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }
}
