/*
 * Caches one reconnect message per valid Bluetooth address and can drop it after a delay. Each
 * timeout is a main-looper message keyed by the address hash code, and its callback calls
 * removeTwsInfo. Storing a new entry first cancels any pending timeout for that address.
 */
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.model.ReConnectDevMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Tws信息辅助类
 */
public class TwsInfoHelper {
    private final Map<String, ReConnectDevMsg> twsInfoMap = new HashMap<>();
    private final Handler timeoutHandler;

    public TwsInfoHelper() {
        // The callback runs on the main thread, takes the address from msg.obj and returns true to
        // mark the message handled.
        timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
            Object object = msg.obj;
            if (object instanceof String) {
                removeTwsInfo((String) object);
            }
            return true;
        });
    }

    /**
     * 释放资源
     */
    public void destroy() {
        twsInfoMap.clear();
    }

    /**
     * 获取Tws连接信息
     *
     * @param address 耳机地址
     * @return Tws连接信息
     */
    public ReConnectDevMsg getCacheTwsInfo(String address) {
        return twsInfoMap.get(address);
    }

    /**
     * 缓存ReConnectDevMsg
     *
     * @param address 耳机地址
     * @param msg     ReConnectDevMsg
     */
    public void putTwsInfo(String address, ReConnectDevMsg msg) {
        if (!BluetoothAdapter.checkBluetoothAddress(address) || null == msg) return;
        // Invalid messages are ignored and leave any existing entry unchanged.
        if (!msg.checkIsValid()) return;
        // Cancels an earlier timer so it cannot evict this fresh entry.
        stopTimeoutTask(address);
        twsInfoMap.put(address, msg);
    }

    /**
     * 移除ReConnectDevMsg
     *
     * @param address 耳机地址
     */
    public void removeTwsInfo(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
        if (null != twsInfoMap.remove(address)) {
            timeoutHandler.removeMessages(address.hashCode());
        }
    }

    /**
     * 开始超时任务，超时后移除缓存的信息
     *
     * @param address 耳机地址
     */
    public void startTimeoutTask(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
        // A pending timeout is not restarted, so expiry counts from the first call.
        if (timeoutHandler.hasMessages(address.hashCode())) return;
        // 3.5 × 12000 gives a delay of 42000 ms, that is 42 seconds.
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(address.hashCode(), address), (long) (3.5 * 12000));
    }

    public void stopTimeoutTask(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
        if (timeoutHandler.hasMessages(address.hashCode())) {
            timeoutHandler.removeMessages(address.hashCode());
        }
    }
}
