package com.elvitix.hlkradartool.activity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvitix.hlkradartool.data.SearchBLEDeviceInfo;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.http.NewAppInfoCache;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.smartIPandeInfo.data.MessageInfo;

import org.greenrobot.eventbus.EventBus;

/** The application: the module in use, the Bluetooth scan and the saved settings. */
public class DemoApplication extends Application {
    /** iCode of the MessageInfo posted for each advertisement the scan finds. */
    public static final int SCAN_RESULT = 0x6000;
    private static DemoApplication instance;

    /** The module whose screen is open. */
    public SearchBLEDeviceInfo nowSelectDevice;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Posted from whatever thread the scan callback runs on. The subscriber in BLEListActivity
     * asks for the main thread.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) ->
            EventBus.getDefault().post(new MessageInfo(SCAN_RESULT, device, rssi, scanRecord));

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getAppCacheDirPath and every screen reach the application through it.
        instance = this;
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        GPSWIFIBLEListening.register(this);
    }

    public static String getAppCacheDirPath() {
        // Uses the external cache when getExternalCacheDir returns one, and the internal cache
        // when it returns null.
        return instance.getExternalCacheDir() != null ? instance.getExternalCacheDir().getPath() : instance.getCacheDir().getPath();
    }

    public void startScanBLEDev() {
        // Start and stop pass the same callback object, which is what stopLeScan matches on.
        bluetoothAdapter.startLeScan(scanCallback);
    }

    public void stopScanBLEDev() {
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    private SharedPreferences preferences() {
        // Every setting lives in one private file, "HLK_RADAR".
        return getSharedPreferences("HLK_RADAR", MODE_PRIVATE);
    }

    /** "" when nothing is saved under key. */
    public String getValueBySharedPreferences(String key) {
        return preferences().getString(key, "");
    }

    public void saveValueBySharedPreferences(String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }

    /** Test mode: the firmware lookups ask for the test firmware, and an upgrade ends without the closing prompt. */
    public boolean isOnlyTest() {
        // Only the exact string "1" turns test mode on.
        return getValueBySharedPreferences("isOnlyTest").equals("1");
    }

    /** Downloads the firmware appInfo names into the cache folder, under its file name. */
    public void downloadFirmware(NewAppInfoCache appInfo) {
        // The file name is trimmed before use.
        HttpVolume.getInstance().onDownloadFirmware(appInfo.getFile_name().trim(), appInfo.getFile_size(), appInfo.getFile_path(),
                new HttpVolume.HttpDownloadCallBack() {
                    @Override
                    public void onSuccess(int code, Object strFilePath) {
                        Log.e("DemoApplication", "firmware downloaded: " + strFilePath);
                    }

                    @Override
                    public void onProgress(int code) {
                    }

                    @Override
                    public void onError(int code, String strInfo) {
                        Log.e("DemoApplication", "firmware download failed: " + strInfo);
                    }
                });
    }

    /** A value with at most two decimals, for the screens' readings. */
    public String decimalFormat(double value) {
        // "0.00" always gives two decimals, rounded half-even: 2 gives "2.00" and 0.125 gives
        // "0.12". The decimal separator follows the default locale.
        return new java.text.DecimalFormat("0.00").format(value);
    }
}
