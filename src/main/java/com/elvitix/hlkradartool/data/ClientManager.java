/*
 * Lazily builds one BluetoothClient on the application instance and returns that same client on
 * every later call.
 */
package com.elvitix.hlkradartool.data;

import com.elvitix.hlkradartool.activity.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/** The one Bluetooth client of the app. */
public class ClientManager {
    private static BluetoothClient client;

    /**
     * Synchronized so that two threads making the first call at once cannot both see null and each
     * build a client.
     */
    public static synchronized BluetoothClient getClient() {
        if (client == null) {
            client = new BluetoothClient(DemoApplication.getInstance());
        }
        return client;
    }
}
