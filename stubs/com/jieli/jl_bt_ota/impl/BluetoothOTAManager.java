/*
 * Stand-in for the JieLi OTA library's manager (the library can't be had here): a plain upgrade
 * protocol, not the library's. It sends the firmware file to the connected module in blocks
 * (2-byte block number, big-endian, then up to BLOCK_SIZE bytes of the file), each after the module
 * has answered the previous one with its block number, and reports start, progress and stop.
 * After the last block it sends the end (the next block number alone); the module's answer to it
 * (the module has taken the whole file) stops the upgrade. A module answer with another number
 * stops the upgrade with an error. The app's subclass writes
 * the blocks over its Bluetooth link and hands on what the module notifies.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class BluetoothOTAManager {
    public static final int BLOCK_SIZE = 240;
    public static final int ERROR_FILE = 1, ERROR_SEND = 2, ERROR_DEVICE = 3;
    protected final Context context;
    private byte[] file;
    private int block = -1;
    private IUpgradeCallback callback;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void startOTA(String filePath, IUpgradeCallback callback) {
        this.callback = callback;
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            byte[] bytes = new byte[(int) new File(filePath).length()];
            in.readFully(bytes);
            file = bytes;
        } catch (IOException e) {
            callback.onError(ERROR_FILE, "firmware file unreadable: " + filePath);
            return;
        }
        callback.onStartOTA();
        block = 0;
        sendBlock();
    }

    private int blocks() {
        return (file.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    private void sendBlock() {
        int from = Math.min(file.length, block * BLOCK_SIZE);
        byte[] data = Arrays.copyOfRange(file, from, Math.min(file.length, from + BLOCK_SIZE));
        byte[] packet = new byte[data.length + 2];
        packet[0] = (byte) (block >> 8);
        packet[1] = (byte) block;
        System.arraycopy(data, 0, packet, 2, data.length);
        if (!sendDataToDevice(getConnectedDevice(), packet)) {
            stop().onError(ERROR_SEND, "block " + block + " not sent");
        }
    }

    /** What the module notified: the number of the block it took. */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (file == null) {
            return;
        }
        if (data.length != 2 || ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) != block) {
            stop().onError(ERROR_DEVICE, "module refused block " + block);
            return;
        }
        if (block == blocks()) {
            stop().onStopOTA();
            return;
        }
        block++;
        callback.onProgress(1, block * 100f / blocks());
        sendBlock();
    }

    public void cancelOTA() {
        if (file != null) {
            stop().onCancelOTA();
        }
    }

    private IUpgradeCallback stop() {
        file = null;
        block = -1;
        return callback;
    }

    public void release() {
        file = null;
        callback = null;
    }
}
