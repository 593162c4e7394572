/*
 * Runs a firmware upgrade for one BLE radar device picked on an earlier screen. It shows the
 * current and new versions, downloads the firmware file when the start button is pressed, and
 * switches the module into upgrade mode. It then waits for the module to disconnect and reappear
 * in a scan, and hands the connection to the OTA presenter. Each step is a LogModel row in a
 * RecyclerView; the last row is edited in place or a new row is appended, and a 60-second timeout
 * is re-armed whenever a step enters the Doing state. After the presenter reports OTA stop, the
 * activity reconnects through the GATT client, sends a command to leave upgrade mode and ends the
 * run in updateResult.
 */
package com.elvitix.hlkradartool.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.adapter.UpdateMessageAdapter;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.LogModel;
import com.elvitix.hlkradartool.data.LogState;
import com.elvitix.hlkradartool.data.SearchBLEDeviceInfo;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.http.NewAppInfoCache;
import com.elvitix.hlkradartool.tool.IOtaContract;
import com.elvitix.hlkradartool.tool.OtaPresenter;
import com.elvitix.hlkradartool.tool.ota.ble.BleManager;
import com.elvitix.hlkradartool.tool.ota.ble.interfaces.BleEventCallback;
import com.elvitix.hlkradartool.tool.ota.ble.model.BleScanInfo;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.util.auto_test.AutoTestTaskManager;
import com.elvitix.hlkradartool.util.auto_test.TestTask;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.jieli.jl_bt_ota.util.PreferencesHelper;
import com.smartIPandeInfo.data.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's IOtaView, and also listens to a disconnect broadcast, EventBus scan
 * messages and BleManager callbacks, so the flags below decide which of these events may move the
 * upgrade forward.
 */
public class NewOTAInfoActivity extends BaseActivity implements IOtaContract.IOtaView {

    private TextView tvNowVerInfo, tvDevMac, tvNewFirmwareVerInfo, tvNewFirmwareSize,tvBack;
    private RecyclerView recyclerView;
    private Button btnStart;
    private UpdateMessageAdapter updateMessageAdapter;
    /**
     * Backs the RecyclerView adapter; refreshUpdateLogInfo always edits the last entry, so the
     * last row is the step now in progress.
     */
    private List<LogModel> logModelList=new ArrayList<>();
    /**
     * Last connection status reported by BleManager; status 2 while isWaitUpgrade is set is what
     * starts the OTA transfer.
     */
    private int iState = 0;
    private BleManager bleManager = BleManager.getInstance();
    private IOtaContract.IOtaPresenter otaHelper = null;
    private String TAG="NewOTAInfoActivity";
    private BluetoothDevice bluetoothDevice;
    private String strNowDevMac="";
    private String strOldVerInfo = "";
    /**
     * Set once the firmware download succeeds; while true, a disconnect broadcast for this MAC
     * triggers a rescan and a BleManager connection with status 2 starts the OTA. Cleared by
     * onBleConnection and updateResult.
     */
    private boolean isWaitUpgrade=false;
    /**
     * Set by onOTAStop and cleared after a successful reconnect or in updateResult; while true,
     * reconnect or channel lookup failures end the run with the manual-restart message instead of
     * staying silent.
     */
    private boolean isUpdateFullWillReconnect=false;//升级完成，等待重连
    private int iUpdateFullWillReConnect=-1;
    /**
     * -1 fetches info with getFirmwareInfoByServer, 2 takes the version chosen in
     * VersionListActivity, and any other value uses getFreshNewFirmwareInfoByServer.
     */
    private int iFirmwareCode=-1;//判断要升级什么类型的固件
    /**
     * Filled by getProFileInfo from the reconnected device's GATT profile and used by
     * sendDataByMAC as the write target.
     */
    private UUID mService ;
    private UUID mCharacterWrite,mCharacterRead;
    /**
     * Stays null until a server info request succeeds; while it is null (and the code is not 2),
     * pressing start only requests it again.
     */
    private NewAppInfoCache newAppInfoCache;
    /**
     * When true, onDestroy also disconnects the GATT client from this MAC.
     */
    private boolean isFromListView;
    /**
     * Read once in onCreate; substring checks on it choose the device-specific branches throughout
     * the upgrade.
     */
    private String nowUpgradeDeviceName="";
    /**
     * Base path without extension; OTA start appends ".ufw", the same extension as the file name
     * passed to the download call.
     */
    private String strFilePath="";
    /**
     * Handles BLEDisconnect only for the device being upgraded and only while an upgrade is
     * pending. After one second, if the client still reports status 2 it disconnects explicitly,
     * then starts the scan whose result arrives in onReceiveMessageInfo.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac=intent.getStringExtra("mac");
            if (action.equals("BLEDisconnect")){
                if (mac.equalsIgnoreCase(strNowDevMac)){
                    Log.e(TAG, "蓝牙已断开");
                    if (isWaitUpgrade){
                        Log.e(TAG, "延时1秒后重新搜索...");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "开始搜索设备...");
                                if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
                                    Log.e(TAG, "run: 蓝牙还没有断，这里要断开连接...");
                                    ClientManager.getClient().disconnect(strNowDevMac);
                                }
                                DemoApplication.getInstance().startScanBLEDev();

                            }
                        },1000);
                    }
                }
            }
        }
    };
    /**
     * Two UUID sets for the upgrade channel: getProFileInfo uses the 2450 set when the device name
     * contains "HLK-LD2450" and the other set for every other name.
     */
    private final String UUID_BY_SERVER_3432 = "0000fff0-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_READ_3432 = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_WRITE_3432 = "0000fff2-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_SERVER_2450 = "0000ae00-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_READ_2450 = "0000ae02-0000-1000-8000-00805f9b34fb";
    private final String UUID_BY_WRITE_2450 = "0000ae01-0000-1000-8000-00805f9b34fb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state, the same extras are relaunched in a
        // new, cleared task; this instance still runs the setup below.
        if (savedInstanceState != null) {

            Intent intent = new Intent(this, NewOTAInfoActivity.class);
            intent.putExtras(getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        setContentView(R.layout.activity_ota_info_new);
        strOldVerInfo=getIntent().getStringExtra("verInfo");
        strNowDevMac=getIntent().getStringExtra("address");
        iFirmwareCode=getIntent().getIntExtra("firmwareCode",-1);
        isFromListView = getIntent().getBooleanExtra("isFromListView",false);
        // The selected device is used for the firmware-type name check in getDevFirmwareInfo and
        // for the direct BleManager connect on the 2460 path.
        bluetoothDevice = DemoApplication.getInstance().nowSelectDevice.getNowDevice();
        otaHelper = new OtaPresenter(this, mContext);
        // The auto-test manager keeps the same presenter so test tasks can drive this upgrade.
        AutoTestTaskManager.getInstance().otaPresenter = otaHelper;
        // Must stay paired with the unregister in onDestroy, or callbacks would reach a destroyed
        // activity.
        bleManager.registerBleEventCallback(mBleEventCallback);
        tvNowVerInfo = findViewById(R.id.tvNowVerInfo);
        tvDevMac = findViewById(R.id.tvDevMac);
        tvNewFirmwareVerInfo = findViewById(R.id.tvNewFirmwareVerInfo);
        tvNewFirmwareSize = findViewById(R.id.tvNewFirmwareSize);
        recyclerView = findViewById(R.id.recyclerView);
        btnStart = findViewById(R.id.btnStart);
        tvBack=findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nowUpgradeDeviceName=DemoApplication.getInstance().nowSelectDevice.getDevName();
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without server info (and not on the version-list path), this press only
                // refetches the info and asks the user to try again.
                if (newAppInfoCache==null&&iFirmwareCode!=2){
                    getDevFirmwareInfo();
                    showToast(getString(R.string.huoqu_gujian_xinxi_shibai_chongxing_huoqu));
                }else {
                    // For names containing 2411 or 2412, a fixed command is written through the
                    // list screen's connection before the upgrade starts.
                    if (nowUpgradeDeviceName.indexOf("HLK-LD2411")>=0||nowUpgradeDeviceName.indexOf("HLK-LD2412")>=0){
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FF0004030201");
                    }
                    // Clears rows from any earlier run and locks the back and start buttons; only
                    // updateResult unlocks them.
                    logModelList.clear();
                    tvBack.setEnabled(false);
                    btnStart.setEnabled(false);
                    btnStart.setText(getString(R.string.shengji_zhong));
                    // The second row is the progress row that onProgress keeps updating until the
                    // download finishes.
                    addUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.zhunbei_gujian), -1);
                    addUpdateLogInfo(LogState.LogStateProgress, getString(R.string.xiazai_gujian), 0);
                    String strFileName = "";
                    int iFileSize = 0;
                    String strType_id="";
                    // Code 2 takes the file name, size and download address from the version chosen in
                    // VersionListActivity. Otherwise they come from the server info.
                    if (iFirmwareCode == 2) {
                        strFileName=VersionListActivity.getInstance().selectVersion.name;
                        iFileSize=VersionListActivity.getInstance().selectVersion.fileSize;
                        strType_id=VersionListActivity.getInstance().selectVersion.filePath + "";
                    } else {
                        strFileName=newAppInfoCache.getFile_name();
                        iFileSize = newAppInfoCache.getFile_size();
                        strType_id = newAppInfoCache.getFile_path();
                    }
                    // Download callbacks are posted to mHandler because they update views and the
                    // log list.
                    HttpVolume.getInstance().onDownloadFirmware("updatafile.ufw", iFileSize, strType_id, new HttpVolume.HttpDownloadCallBack() {
                        @Override
                        public void onSuccess(int iCode, Object object) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.gujian_xiazai_chenggong), -1);
                                    // This Doing row arms the 60-second timeout until the module
                                    // is found again or the upgrade starts.
                                    addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.qiehuan_shengji_zhuangtai), -1);

                                    Log.e(TAG, "固件下载完成！");
                                    // From here on, the next disconnect broadcast or BleManager
                                    // connection for this device moves the upgrade on.
                                    isWaitUpgrade = true;
                                    // Names containing 2450 or HE2012 are taken to be in upgrade
                                    // mode already, so the device is simply dropped and the
                                    // disconnect broadcast starts the rescan.
                                    if (nowUpgradeDeviceName.indexOf("HLK-LD2450") >= 0||nowUpgradeDeviceName.indexOf("HE2012")>= 0) {
                                        Log.e(TAG, "2450已处于升级状态，直接断开...");
                                        ClientManager.getClient().disconnect(strNowDevMac);
                                    }else if(nowUpgradeDeviceName.indexOf("2460") >= 0){
                                        // On the 2460 path, an empty version string on the
                                        // selected device leads to a direct BleManager connect
                                        // with no rescan; otherwise the device is disconnected.
                                        if (DemoApplication.getInstance().nowSelectDevice.getStrVerInfo().equals("")){
                                            refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.jingru_shengji_zhuangtai), -1);
                                            addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.zhunbei_jiaoyan), -1);
                                            bleManager.connectBleDevice(bluetoothDevice);
                                        }else{
                                            Log.e(TAG, "已处于升级状态，直接断开...");
                                            ClientManager.getClient().disconnect(strNowDevMac);
                                        }
                                    }else if (DemoApplication.getInstance().nowSelectDevice.isAllowUpgrade()) {
                                        Log.e(TAG, "已处于升级状态，直接断开...");
                                        ClientManager.getClient().disconnect(strNowDevMac);
                                    }
                                    else {
                                        // Otherwise the mode-switch command is sent; the module
                                        // restarts itself, and the disconnect broadcast that
                                        // follows starts the rescan.
                                        Log.e(TAG, "未处于升级状态，则先设置一波，模块会自动重启...");
                                        if (nowUpgradeDeviceName.indexOf("2460") >= 0){
                                            sendDate("FDFCFBFA0400C000010004030201",false);
                                        }else {
                                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400C000010004030201");
                                        }

                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int iProgress) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Null state and info with a real progress value change only
                                    // the progress bar of the last row.
                                    refreshUpdateLogInfo(null, null, iProgress);
                                }
                            });

                        }

                        @Override
                        public void onError(int code, final String msg) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty text makes updateResult mark the last row failed
                                    // and show the error dialog.
                                    updateResult(getString(R.string.gujian_xiazai_shibai) + code + "," + msg);
                                }
                            });
                        }
                    });
                }

            }
        });

        // Registers for scan results and disconnect broadcasts; both registrations are undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("BLEDisconnect");
        registerReceiver(mReceiver,intentFilter,RECEIVER_NOT_EXPORTED);
        initData();
    }

    /**
     * Shows the MAC and current version, fills the firmware labels, and binds the adapter to
     * logModelList so later add and refresh calls can notify it.
     */
    private void initData() {
        tvDevMac.setText(getString(R.string.shebei_id)+strNowDevMac);
        tvNowVerInfo.setText(getString(R.string.dianqian_banben_v)+" "+strOldVerInfo);
        if (iFirmwareCode==2){
            strFilePath = DemoApplication.getAppCacheDirPath() + "/updatafile";
            // Size is shown in MiB with two decimals, for example 1572864 bytes / 1048576 = 1.50,
            // shown as "1.50MB".
            tvNewFirmwareSize.setText(getString(R.string.gujian_daxiao) + String.format("%.2f", VersionListActivity.getInstance().selectVersion.fileSize / (1024f * 1024f)) + "MB");
            tvNewFirmwareVerInfo.setText(getString(R.string.zuixing_banben_v) + " " + VersionListActivity.getInstance().selectVersion.sVersions);
        }
        else {
            getDevFirmwareInfo();
        }
        updateMessageAdapter=new UpdateMessageAdapter(mContext,logModelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        recyclerView.setAdapter(updateMessageAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        updateMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for firmware info, with the type "2411" when the device name contains
     * "HLK-LD2411" and "2410B" otherwise. Either request stores the result in newAppInfoCache,
     * sets strFilePath and fills the labels. Errors are only logged, so the cache stays null and
     * the start button requests again.
     */
    private void getDevFirmwareInfo() {
        String strType="";
        if (bluetoothDevice.getName().indexOf("HLK-LD2411")>=0){
            strType="2411";
        }else {
            strType="2410B";
        }
        // -1 uses the plain info request; any other code uses the fresh info request.
        if (iFirmwareCode!=-1){
            HttpVolume.getInstance().getFreshNewFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
                @Override
                public void onSuccess(int code, Object data) {
                    if (data != null) {
                        newAppInfoCache = (NewAppInfoCache) data;
                        Log.e(TAG, "refreshListener: 文件路径和名称=" + DemoApplication.getAppCacheDirPath() + "/" + newAppInfoCache.getFile_name().trim());
                        strFilePath = DemoApplication.getAppCacheDirPath() + "/updatafile";
                        tvNewFirmwareVerInfo.setText(getString(R.string.zuixing_banben_v) + " " +newAppInfoCache.getVersionInfo());
                        tvNewFirmwareSize.setText(getString(R.string.gujian_daxiao)+newAppInfoCache.getFileSizeInfo());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "onError: 获取APP信息失败:"+msg );
                }
            },strType);
        }else {
            HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
                @Override
                public void onSuccess(int code, Object data) {
                    if (data != null) {
                        newAppInfoCache = (NewAppInfoCache) data;
                        Log.e(TAG, "refreshListener: 文件路径和名称=" + DemoApplication.getAppCacheDirPath() + "/" + newAppInfoCache.getFile_name().trim());
                        strFilePath = DemoApplication.getAppCacheDirPath() + "/updatafile";
                        tvNewFirmwareVerInfo.setText(getString(R.string.zuixing_banben_v) + " " +newAppInfoCache.getVersionInfo());
                        tvNewFirmwareSize.setText(getString(R.string.gujian_daxiao)+newAppInfoCache.getFileSizeInfo());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "onError: 获取APP信息失败:"+msg );
                }
            },strType);
        }

    }
    /**
     * Delivered on the main thread, so views and the log list can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageInfo(MessageInfo messageInfo) {
        if (messageInfo.getICode() == 0 && messageInfo.getIParam() == 0) {
        }
        // Code 0x6000 carries a scanned BluetoothDevice, with its RSSI in iParam and its
        // advertisement bytes in the byte array.
        if (messageInfo.getICode() == 0x6000) {
            BluetoothDevice device = (BluetoothDevice) messageInfo.getObjects();
            // Results for other devices are ignored; scanning stops only once this MAC is seen
            // again.
            if (!device.getAddress().equalsIgnoreCase(strNowDevMac))
                return;
            DemoApplication.getInstance().stopScanBLEDev();
            Log.e(TAG, "onReceiveMessageInfo: 搜出来的蓝牙名称：" + device.getName() + " MAC：" + device.getAddress());
            int iRssi = messageInfo.getIParam();
            String strData = Utils.bytesToHexString(messageInfo.getByteArray());
            // Built from the advertisement hex so isAllowUpgrade can be judged from the scan data;
            // this local shadows the bluetoothDevice field.
            SearchBLEDeviceInfo bluetoothDevice = new SearchBLEDeviceInfo(device, iRssi, strData);
            // Stops the repeating command send started by sendDate now that the module has
            // reappeared.
            mHandler.removeCallbacks(sendDateRunnable);
            // Devices named with 2450, 2460 or HE2012 are connected without checking the
            // advertisement; others connect only if the advertisement allows an upgrade, and
            // otherwise the run ends with a failure message.
            if (nowUpgradeDeviceName.indexOf("HLK-LD2450") >= 0||nowUpgradeDeviceName.indexOf("2460") >= 0||nowUpgradeDeviceName.indexOf("HE2012") >= 0) {
                Log.e(TAG, "搜索到该设备，模块处于 待升级,通知jieliSDK连接该设备...");
                refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.jingru_shengji_zhuangtai), -1);
                addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.zhunbei_jiaoyan), -1);
                bleManager.connectBleDevice(device);
            } else {
                if (bluetoothDevice.isAllowUpgrade()) {
                    Log.e(TAG, "搜索到该设备，模块处于 待升级,通知jieliSDK连接该设备...");
                    refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.jingru_shengji_zhuangtai), -1);
                    addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.zhunbei_jiaoyan), -1);
                    bleManager.connectBleDevice(device);
                } else {
                    Log.e(TAG, "搜索到该设备，但模块未处于升级状态，升级停止！");
                    updateResult(getString(R.string.wei_jingru_shengji_zhuangtai));
                }
            }

        }
    }

    /**
     * Connects after the OTA through the GATT client, with 2 connect retries, 2 service-discovery
     * retries and 10-second timeouts. On success it looks up the upgrade channel before clearing
     * isUpdateFullWillReconnect. On failure it ends the run only if that flag is still set.
     */
    private void reConnectDevice() {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)
                .setConnectTimeout(10*1000)
                .setServiceDiscoverRetry(2)
                .setServiceDiscoverTimeout(10*1000)
                .build();

        ClientManager.getClient().connect(strNowDevMac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));
                if (code == 0) {
                    Log.e(TAG, "重连成功，获取并绑定通道");
                    getProFileInfo(data);
                    // Cleared only after getProFileInfo returns, so that method still sees the
                    // flag as true when it cannot find the channel.
                    isUpdateFullWillReconnect = false;
                } else {
                    Log.e(TAG, "连接失败，code：" + Code.toString(code));
                    if (isUpdateFullWillReconnect) {
                        Log.e(TAG, "升级完成了，但连续三次都连接失败，所以直接提示升级成功！");
                        updateResult(getString(R.string.shengji_jieshu_shoudong_chongqi));
                    }
                }
            }
        });
    }


    /**
     * Searches the profile for the upgrade service and its write characteristic. Once found, it
     * sends the leave-upgrade command, then after 5 seconds disconnects and reports success via
     * updateResult(""). The return skips the final check, which otherwise ends the run with the
     * manual-restart message whenever any of the three flags is false.
     */
    private void getProFileInfo(BleGattProfile data) {
        List<BleGattService> serviceList = data.getServices();
        //判断有没有写服务
        boolean isHaveServer = false;
        boolean isHaveRead = false;
        boolean isHaveWrite = false;
        if (nowUpgradeDeviceName.indexOf("HLK-LD2450")>=0){
            for (BleGattService service : serviceList) {
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_2450)) {
                    // mService and mCharacterWrite must both be set before sendDataByMAC, which
                    // writes to exactly these UUIDs.
                    mService = service.getUUID();
                    isHaveServer = true;
                    List<BleGattCharacter> characters = service.getCharacters();
                    for (BleGattCharacter gattCharacter : characters) {
                        if (gattCharacter.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_2450)) {
                            mCharacterWrite = gattCharacter.getUuid();
                            Log.e(TAG, "获取到ae00写服务,开始关闭升级通道...");
                            sendDataByMAC(strNowDevMac,"FDFCFBFA0400C000000004030201");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ClientManager.getClient().disconnect(strNowDevMac);
                                    Log.e(TAG, "延时5秒后，主动断开，通道已关闭，升级结束！！！");
                                    updateResult("");
                                }
                            }, 5000);
                            return;
                        }
                    }
                    // Stops at the first matching service even when it has no write
                    // characteristic.
                    break;
                }
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_READ_2450)) {
                    isHaveRead = true;
                }
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_WRITE_2450)) {
                    isHaveWrite = true;
                }
            }
        }else {
            for (BleGattService service : serviceList) {
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_3432)) {
                    mService = service.getUUID();
                    isHaveServer = true;
                    List<BleGattCharacter> characters = service.getCharacters();
                    for (BleGattCharacter gattCharacter : characters) {
                        if (gattCharacter.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_3432)) {
                            mCharacterWrite = gattCharacter.getUuid();
                            Log.e(TAG, "获取到写服务,开始关闭升级通道...");
                            sendDataByMAC(strNowDevMac,"FDFCFBFA0400C000000004030201");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ClientManager.getClient().disconnect(strNowDevMac);
                                    Log.e(TAG, "延时5秒后，主动断开，通道已关闭，升级结束！！！");
                                    updateResult("");
                                }
                            }, 5000);
                            return;
                        }
                    }
                    break;
                }
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_READ_3432)) {
                    isHaveRead = true;
                }
                if (service.getUUID().toString().equalsIgnoreCase(UUID_BY_WRITE_3432)) {
                    isHaveWrite = true;
                }
            }
        }
        // isUpdateFullWillReconnect is still true here when called from reConnectDevice, so a
        // missing channel ends the upgrade with the manual-restart message.
        if (!isHaveServer || !isHaveRead || !isHaveWrite) {
            if (isUpdateFullWillReconnect) {
                Log.e(TAG, "升级完成了，但连续三次都连接失败，所以直接提示升级成功！");
                updateResult(getString(R.string.shengji_jieshu_shoudong_chongqi));
            }
        }
    }

    /**
     * Converts the hex text to bytes and writes them to the service and characteristic found by
     * getProFileInfo. The result is only logged; a failed write is not retried.
     */
    public void sendDataByMAC(String mac, String strData) {
        Log.e(TAG, "发送蓝牙数据:" + mac+"，Data："+strData.toUpperCase());
        byte[] data = Utils.hexStringToBytes(strData);
        ClientManager.getClient().write(mac, mService, mCharacterWrite, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

                if (code == 0) {
                    Log.e(TAG, "数据发送成功！");
                } else {
                    Log.e(TAG, "数据发送失败！code：" + Code.toString(code));
                }
            }
        });
    }
    /**
     * Undoes every registration made in onCreate and disconnects according to how the screen was
     * opened. The BleManager disconnect runs only for names containing "HLK-LD2450" and only if a
     * run has logged at least one row.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        bleManager.unregisterBleEventCallback(mBleEventCallback);
        otaHelper.destroy();
        if (isFromListView){
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        if (logModelList.size()>0&&nowUpgradeDeviceName.indexOf("HLK-LD2450")>=0){
            bleManager.disconnectBleDevice(DemoApplication.getInstance().nowSelectDevice.getNowDevice());
        }
        // Cancels a pending timeout so its dialog cannot open after the activity is gone.
        mHandler.removeCallbacks(runnableTimeOut);

    }
    /**
     * Only connection changes and data notifications are handled; adapter and discovery events are
     * ignored.
     */
    private BleEventCallback mBleEventCallback = new BleEventCallback() {
        @Override
        public void onAdapterChange(boolean enable) {

        }

        @Override
        public void onDiscoveryBleChange(boolean enable) {

        }
        @Override
        public void onDiscoveryBle(BluetoothDevice device, BleScanInfo bleScanMessage) {

        }
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            bluetoothDevice = device;
            Log.e(TAG, "连接状态：" + status);
            iState = status;
            // Clearing isWaitUpgrade first means a later status-2 event cannot start a second OTA.
            if (iState == 2 && isWaitUpgrade) {
                isWaitUpgrade = false;
                Log.e(TAG, "连接成功，延时1秒后，调用ota升级...");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "调用ota,开始升级...");
                        // Resetting the phase makes the first progress callback open a new log
                        // row.
                        iLastUpgradeType = -1;
                        otaHelper.start();
                        // strFilePath must already be set by initData or the info request, or the
                        // OTA would read the wrong path.
                        otaHelper.startOTA(strFilePath + ".ufw");
                    }
                }, 1000);
            }
        }
        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID character, byte[] value) {
            super.onBleDataNotification(device, serviceUuid, character, value);
            // Device notifications are fed to the OTA manager; without this the transfer protocol
            // never receives the device's replies.
            otaHelper.getOtaManager().onReceiveDeviceData(device, value);
        }
    };
    int repeatCount=0;
    String strNowDate="";
    /**
     * Stores the command, cancels any send already repeating, resets the counter and starts
     * resending at once, optionally behind the loading dialog.
     */
    void sendDate(String strSendDate,boolean isShowDialog){
        if (isShowDialog){
            loadingDialog.show();
        }
        strNowDate=strSendDate;
        mHandler.removeCallbacks(sendDateRunnable);
       repeatCount=0;
        mHandler.post(sendDateRunnable);
    }
    /**
     * Resends the stored command every 150 ms until removeCallbacks stops it, which happens when
     * the device reappears in a scan. After 100 sends (about 100 × 150 ms = 15 s) it shows a
     * timeout toast and stops rescheduling.
     */
    Runnable sendDateRunnable=new Runnable() {
        @Override
        public void run() {
            if (repeatCount>=100){
                showToast(getString(R.string.fasong_chaoshi));
                loadingDialog.dismiss();
            }else {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strNowDate);
                repeatCount++;
                mHandler.postDelayed(this,150);
            }
        }
    };
    private boolean isOTAReconnect = false;
    /**
     * Last OTA progress phase (0 verify, otherwise upgrade). -1 makes the next progress callback
     * add a new row, and onOTAStop checks for 0 to see whether verification was the last phase
     * shown.
     */
    private int iLastUpgradeType = -1;

    /**
     * Fires when a Doing step sees no log update for 60 seconds. Confirming the dialog disconnects
     * and returns to the device list, reusing the existing list activity through CLEAR_TOP with
     * SINGLE_TOP.
     */
    private Runnable runnableTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: 升级超时1"+getString(R.string.shengji_chaoshi)+"*************************************************************");
            areaAddWindowHint.setMsgAndShow(getString(R.string.shengji_chaoshi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    ClientManager.getClient().disconnect(strNowDevMac);
                    startActivity(new Intent(mContext,BLEListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }

                @Override
                public void cancelListener() {

                }
            }, true, getString(R.string.qu_xiao), getString(R.string.que_ding));
        }
    };
    /**
     * Single end point for every outcome: it unlocks the buttons, resets all upgrade flags and
     * cancels the timeout even when the activity is finishing. An empty text means success and
     * adds a completed row; any other text marks the last row failed with that text.
     */
    private void updateResult(String strInfo) {
        btnStart.setEnabled(true);
        tvBack.setEnabled(true);
        isWaitUpgrade=false;
        iUpdateFullWillReConnect=-1;
        isUpdateFullWillReconnect = false;
        iLastUpgradeType = -1;
        btnStart.setText(getString(R.string.kaishi_shengji));
        mHandler.removeCallbacks(runnableTimeOut);
        if (isFinishing()) {
            Log.e(TAG, "updateResult: isFinishing=" + isFinishing());
            return;
        }

        if (strInfo.equals("")) {
            refreshUpdateLogInfo(LogState.LogStateSuccess, null, -1);
            addUpdateLogInfo(LogState.LogStateSuccess,getString(R.string.shengji_wangcheng), -1);
            // In test-only mode a success shows no dialog, so an automated run is not blocked.
            if (DemoApplication.getInstance().isOnlyTest()){

            }else {
                areaAddWindowHint.setMsgAndShow(getString(R.string.shengji_wangcheng_fanghui_liebiao), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        ClientManager.getClient().disconnect(strNowDevMac);
                        ClientManager.getClient().disconnect(strNowDevMac);
                        startActivity(new Intent(mContext,BLEListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, true, getString(R.string.qu_xiao), getString(R.string.que_ding));
            }

        } else {
            refreshUpdateLogInfo(LogState.LogStateFail,strInfo, -1);
            areaAddWindowHint.setMsgAndShow(strInfo, new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    ClientManager.getClient().disconnect(strNowDevMac);
                    ClientManager.getClient().disconnect(strNowDevMac);
                    startActivity(new Intent(mContext,BLEListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }

                @Override
                public void cancelListener() {

                }
            }, true, getString(R.string.qu_xiao), getString(R.string.que_ding));
        }

}


    /**
     * Changes only the fields given: a null state, a null info or progress -1 leaves that field
     * unchanged, and an empty list makes the call a no-op. The timeout is cancelled and re-armed
     * only when the new state is Doing; for example, refresh(Progress, null, 45) sets 45% and
     * leaves no timeout pending.
     */
    private void refreshUpdateLogInfo(LogState state, final String info, int iProgress) {
        if (logModelList.size() > 0) {
            if (state != null){
                logModelList.get(logModelList.size()-1).state=state;
            }
            if (info != null) {
                logModelList.get(logModelList.size()-1).message = info;
            }
            if (iProgress != -1) {
                logModelList.get(logModelList.size()-1).iProgress=iProgress;
            }
            updateMessageAdapter.notifyItemChanged(logModelList.size() - 1);
            mHandler.removeCallbacks(runnableTimeOut);
            if (state!=null&&state==LogState.LogStateDoing){
                mHandler.postDelayed(runnableTimeOut, 60*1000);
            }
        }
    }
    /**
     * Appends a row unless one with the same message already exists. In that case it returns
     * before touching the timeout, so a repeated Doing step does not re-arm it.
     */
    private void addUpdateLogInfo(final LogState state, final String info, int iProgress) {
        for (LogModel logModel:logModelList){
            if (logModel.getMessage().equals(info)){
                return;
            }
        }
        logModelList.add(new LogModel(state,info,iProgress));
        updateMessageAdapter.notifyItemChanged(logModelList.size()-1);
        mHandler.removeCallbacks(runnableTimeOut);
        if (state != null && state == LogState.LogStateDoing) {
            mHandler.postDelayed(runnableTimeOut, 60*1000);
        }
    }

    /**
     * Each IOtaView callback is also forwarded to the current auto-test task when that task
     * implements IOtaView.
     */
    @Override
    public void onConnection(BluetoothDevice device, int status) {
        Log.e(TAG, "onConnection,status:" + status);
        if (getAutoTestView() != null) {
            getAutoTestView().onConnection(device, status);
        }
    }

    @Override
    public void onMandatoryUpgrade() {
        if (getAutoTestView() != null) {
            getAutoTestView().onMandatoryUpgrade();
        }
    }

    /**
     * Posted to the main thread because window flags must be changed from the UI thread; the
     * screen stays on until stop or cancel.
     */
    @Override
    public void onOTAStart() {
        if (getAutoTestView() != null) {
            getAutoTestView().onOTAStart();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e(TAG, "正在检验升级文件...");
            }
        });
    }

    /**
     * For names containing "HLK-LD2450", the GATT client reconnects here. When the
     * "use_custom_reconnect_way" preference is set, the presenter is also asked to reconnect with
     * the given log info.
     */
    @Override
    public void onOTAReconnect(String logInfo) {
        if (nowUpgradeDeviceName.indexOf("HLK-LD2450")>= 0) {
            reConnectDevice();
        }
        if (getAutoTestView() != null) {
            Log.e(TAG, "onOTAReconnect1: ");
            getAutoTestView().onOTAReconnect(logInfo);
            isOTAReconnect = true;
        }
        if (PreferencesHelper.getSharedPreferences(mContext).getBoolean("use_custom_reconnect_way", false)) {
            Log.e(TAG, "onOTAReconnect2: ");
            otaHelper.reconnectDev(logInfo);
            isOTAReconnect = true;
        }
    }

    /**
     * Rounds the float progress and opens a new row only when the phase changes. For example, type
     * 0 at 0% marks the previous row done and adds a verify row. Type 1 at 3% then marks
     * verification done and adds a Doing upgrade row, which arms the timeout. Later type 1 updates
     * set state Progress, which cancels it.
     */
    @Override
    public void onOTAProgress(final int type, final float progress) {
        if (getAutoTestView() != null) {
            getAutoTestView().onOTAProgress(type, progress);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String verify = getString(R.string.jiaoyan_wenjian);
                String upgrade = getString(R.string.zhengzai_shengji);
                final String strInfo = type == 0 ? verify : upgrade;
                int nowProgress = Math.round(progress);
                Log.e(TAG, strInfo + "..." + nowProgress + "%");
                if (iLastUpgradeType != type) {
                    iLastUpgradeType = type;
                    if (type == 0) {
                        refreshUpdateLogInfo(LogState.LogStateSuccess, null, -1);
                        addUpdateLogInfo(LogState.LogStateProgress, getString(R.string.jiaoyan_wenjian), nowProgress);
                    } else {
                        refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.jiaoyan_chenggong), nowProgress);
                        addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.zhengzai_shengji), nowProgress);
                    }
                } else {
                    refreshUpdateLogInfo(LogState.LogStateProgress, null, nowProgress);
                }
            }
        });
    }

    /**
     * Marks the last phase successful, sets isUpdateFullWillReconnect and adds a Doing row that
     * arms the timeout. After 5 seconds it releases the keep-screen flag and reconnects to switch
     * the module out of upgrade mode.
     */
    @Override
    public void onOTAStop() {
        if (getAutoTestView() != null) {
            getAutoTestView().onOTAStop();
        }
        Log.e(TAG, "升级完成,延时1秒后，准备重连...");
        // When verification was the last phase shown, no upgrade row exists yet, so a success row
        // is added for it.
        if (iLastUpgradeType==0){
            refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.jiaoyan_chenggong), -1);
            addUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.shengji_chenggong), -1);
        }else {
            refreshUpdateLogInfo(LogState.LogStateSuccess, getString(R.string.shengji_chenggong), -1);
        }
        isUpdateFullWillReconnect = true;
        addUpdateLogInfo(LogState.LogStateDoing, getString(R.string.tuichu_shengji_zhuangtai), -1);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e(TAG, "开始重连...");
                reConnectDevice();
            }
        }, 5*1000);

    }

    /**
     * Releases the keep-screen flag and ends the run with the cancelled message, on the main
     * thread.
     */
    @Override
    public void onOTACancel() {
        if (getAutoTestView() != null) {
            getAutoTestView().onOTACancel();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e(TAG, "升级被取消" );
                updateResult(getString(R.string.shengji_bei_quxiao));
            }
        });

    }

    @Override
    public void onOTAError(final int code, final String message) {
        if (getAutoTestView() != null) {
            getAutoTestView().onOTAError(code, message);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // For names containing "HLK-LD2450", that exact error message is shown as the
                // latest-version notice instead of a failure.
                if (message.equals("firmware update unknown status : 9")&&nowUpgradeDeviceName.indexOf("HLK-LD2450") >= 0) {
                    updateResult(getString(R.string.latest_version));
                } else {
                    // Other errors are prefixed with a local timestamp such as "2024-01-01
                    // 10:00:00," followed by the failure text and the message.
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String stringDate = sdf.format(date);
                    String msg=stringDate + "," + getString(R.string.shengji_shibai) +message;
                    Log.e(TAG, msg);
                    updateResult(msg);
                }

            }
        });
    }

    /**
     * Lets the presenter replace the helper this activity calls into.
     */
    @Override
    public void setPresenter(IOtaContract.IOtaPresenter presenter) {
        this.otaHelper = presenter;
    }

    @Override
    public boolean isViewShow() {
        return true;
    }

    /**
     * Returns the current auto-test task when it implements IOtaView, otherwise null, so
     * forwarding is skipped outside automated tests.
     */
    private IOtaContract.IOtaView getAutoTestView() {
        TestTask task = AutoTestTaskManager.getInstance().currentTestTask;
        if (task instanceof IOtaContract.IOtaView) {
            return (IOtaContract.IOtaView) task;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
