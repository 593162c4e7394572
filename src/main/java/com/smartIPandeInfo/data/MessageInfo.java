package com.smartIPandeInfo.data;

/**
 * EventBus message. iCode 0x6000: one advertisement found by the scan (objects = the BluetoothDevice,
 * iParam = RSSI, byteArray = the scan record).
 */
public class MessageInfo {
    private final int iCode;
    private final Object objects;
    private final int iParam;
    private final byte[] byteArray;

    public MessageInfo(int iCode, Object objects, int iParam, byte[] byteArray) {
        this.iCode = iCode;
        this.objects = objects;
        this.iParam = iParam;
        this.byteArray = byteArray;
    }

    public int getICode() {
        return iCode;
    }

    public Object getObjects() {
        return objects;
    }

    public int getIParam() {
        return iParam;
    }

    /**
     * This is the array given to the constructor. Changes to it are seen by every holder of this
     * message.
     */
    public byte[] getByteArray() {
        return byteArray;
    }
}
