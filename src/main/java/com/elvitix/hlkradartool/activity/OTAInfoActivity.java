/*
 * Runs a firmware-upgrade flow over BLE for the device whose MAC arrives in the "address" intent
 * extra. On creation it asks the server for firmware info for "2410B", starts the download and
 * shows the local file path. The start button sets isWaitUpgrade, then either sends a command
 * frame through BLEListActivity or disconnects the client. A later "BLEDisconnect" broadcast for
 * this MAC, while the flag is set, schedules a scan. A matching 0x6000 EventBus scan result stops
 * the scan and, if the device is upgradable, connects through BleManager. BleManager reports
 * states back through mBleEventCallback, which sets iState and the connect button text.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.SearchBLEDeviceInfo;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.http.NewAppInfoCache;
import com.elvitix.hlkradartool.tool.ota.ble.BleManager;
import com.elvitix.hlkradartool.tool.ota.ble.interfaces.BleEventCallback;
import com.elvitix.hlkradartool.tool.ota.ble.model.BleScanInfo;
import com.elvitix.hlkradartool.util.Utils;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.smartIPandeInfo.data.MessageInfo;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OTAInfoActivity extends BaseActivity{
    private Button btnConnect;
    private Button btnStart;
    private TextView tvUpdateFileName;
    private TextView tvState;
    private TextView tvProgress;
    private TextView tvLogInfo;
    private ScrollView mScrollview;
    private LinearLayout llParent;
    private ProgressBar bar_upgrade;

    /**
     * Holds the last action reported by onBleConnection: 0 not connected, 1 connecting, 2
     * connected, 3 disconnecting. The connect button acts only on 0 and 2, so clicks while
     * connecting or disconnecting do nothing.
     */
    private int iState = 0;

    /**
     * The shared singleton; mBleEventCallback is registered on it in onCreate and removed in
     * onDestroy.
     */
    private BleManager bleManager = BleManager.getInstance();

    private String TAG = "OTAInfoActivity";
    /**
     * Broadcasts and EventBus messages are matched against this MAC case-insensitively; events for
     * any other MAC are ignored.
     */
    private String strNowDevMac = "";
    /**
     * Starts as the app's selected device but is overwritten by whatever device onBleConnection
     * reports, so later connect and disconnect clicks target that device.
     */
    private BluetoothDevice bluetoothDevice;

    //服务 UUID
    private final String UUID_BY_SERVER_3432 = "0000fff0-0000-1000-8000-00805f9b34fb";

    //读通道 UUID
    private final String UUID_BY_READ_3432 = "0000fff1-0000-1000-8000-00805f9b34fb";

    //写通道 UUID
    private final String UUID_BY_WRITE_3432 = "0000fff2-0000-1000-8000-00805f9b34fb";

    private UUID mService,mCharacterRead,mCharacterWrite;//服务 读 写

    /**
     * While true, a disconnect broadcast for this MAC schedules a rescan. Start and connect clicks
     * set it. It is cleared when a scanned device is not upgradable or when a connected state
     * arrives.
     */
    private boolean isWaitUpgrade = false;
    /**
     * Stays empty until the firmware-info request succeeds.
     */
    String strFilePath = "";       //固件本地的存放路径
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_info);

        strNowDevMac = getIntent().getStringExtra("address");
        bluetoothDevice = DemoApplication.getInstance().nowSelectDevice.getNowDevice();

        bleManager.registerBleEventCallback(mBleEventCallback);   //注册回调

        mScrollview = (ScrollView) findViewById(R.id.mScrollview);
        llParent = (LinearLayout) findViewById(R.id.llParent);

        btnStart = (Button) findViewById(R.id.btnStart);
        btnConnect = (Button) findViewById(R.id.btnConnect);
        tvUpdateFileName = (TextView) findViewById(R.id.tvUpdateFileName);
        tvState = (TextView) findViewById(R.id.tvState);

        tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvLogInfo = (TextView) findViewById(R.id.tvLogInfo);

        bar_upgrade = (ProgressBar) findViewById(R.id.bar_upgrade);

        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //连接
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only states 0 and 2 have cases; the state itself comes from the BleManager
                // callback, not from this click.
                switch (iState){
                    case 0:    //尝试连接
                        // Setting the flag before connecting means a disconnect broadcast for this
                        // MAC will start a rescan.
                        isWaitUpgrade = true;
                        bleManager.connectBleDevice(bluetoothDevice);
                        break;
                    case 2:   //断开连接
                        bleManager.disconnectBleDevice(bluetoothDevice);
                        break;
                }
            }
        });

        findViewById(R.id.btnSendTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed hex frame to this MAC over the connection that BLEListActivity
                // holds.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400FF00010004030201");
            }
        });

        //开始升级
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWaitUpgrade = true;

                // The button stays disabled until a scanned device turns out not upgradable, which
                // re-enables it.
                btnStart.setEnabled(false);
                btnStart.setText(getString(R.string.updating));

                updateLogInfo(getString(R.string.ready_upgrade));

                // Branches on the app's selected device. If it does not allow upgrade, a command
                // frame is sent; otherwise the client simply disconnects. In both cases the rescan
                // depends on a "BLEDisconnect" broadcast for this MAC reaching mReceiver while
                // isWaitUpgrade is true.
                if( !DemoApplication.getInstance().nowSelectDevice.isAllowUpgrade()){   //当前不允许升级
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400C000010004030201");    //指示模块重启
                }else{
                    ClientManager.getClient().disconnect(strNowDevMac);
                }

            }
        });

        getDevFirmwareInfo();

        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BLEDisconnect");
        // The not-exported flag limits this receiver to broadcasts from within the app.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);     //表示不是全局广播
    }


    /**
     * Requests firmware info for "2410B". On success it starts the download and builds the path as
     * cache dir + "/" + trimmed file name; for example, "/c" and " fw.bin " give "/c/fw.bin". The
     * label is set right away, without waiting for the download. Null data or an error leaves
     * strFilePath empty.
     */
    private void getDevFirmwareInfo(){   //获取服务器上的固件信息
        HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int iCode, Object data) {
                if (data != null){
                    NewAppInfoCache appinfo = (NewAppInfoCache) data;
                    Log.e(TAG, "refreshListener: 文件路径和名称="+ DemoApplication.getAppCacheDirPath() +"/"+appinfo.getFile_name().trim() );
                    DemoApplication.getInstance().downloadFirmware(appinfo);   //下载最新要升级的固件
                    strFilePath = DemoApplication.getAppCacheDirPath() +"/"+appinfo.getFile_name().trim();

                    tvUpdateFileName.setText("文件路径："+ strFilePath);
                }
            }
            @Override
            public void onError(int iCode, String ErrorMsg) {
                Log.e(TAG, "onError: 获取APP信息失败:"+ErrorMsg );
            }
        },"2410B");
    }

    /**
     * Delivered on the main thread, so it can update views and the log directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageInfo(MessageInfo info){     //接收消息
        if(info.getICode() == 0){
            info.getIParam();
        }

        // These messages carry a BluetoothDevice in getObjects, the RSSI in getIParam and raw
        // scan-record bytes in getByteArray.
        if(info.getICode() == 0x6000){     //蓝牙搜索到的蓝牙信息
            BluetoothDevice device = (BluetoothDevice) info.getObjects();    //类型转换

            // Scanning continues for other devices; it stops only once this MAC is seen.
            if (!device.getAddress().equalsIgnoreCase(strNowDevMac)){     //不是同一个设备
                return;
            }


            DemoApplication.getInstance().stopScanBLEDev();     //停止搜索设备

            Log.e(TAG, "onReceiveMessageInfo: 搜出来的蓝牙名称："+ device.getName() + " MAC："+device.getAddress());
            int rssi = info.getIParam();
            String strScanRecord = Utils.bytesToHexString(info.getByteArray());

            // Built from the device, RSSI and hex scan record; its isAllowUpgrade decides between
            // connecting and giving up.
            SearchBLEDeviceInfo searchBLEDeviceInfo = new SearchBLEDeviceInfo(device, rssi, strScanRecord);

            if(searchBLEDeviceInfo.isAllowUpgrade()){
                updateLogInfo(getString(R.string.can_be_upgraded));    //表示可以升级
                bleManager.connectBleDevice(device);    //连接设备
            }else{      //不可升级
                // Clearing the flag stops later disconnect broadcasts from starting another scan,
                // and the start button is restored for a new attempt.
                isWaitUpgrade = false;
                updateLogInfo(getString(R.string.the_module_is_not_being_upgraded));    //表示搜索到的模块可能不是正在升级的模块
                btnStart.setEnabled(true);
                btnStart.setText("开始升级");
            }
        }
    }

    /***
     * 接收广播信息
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "mac" extra holds the MAC of the device that disconnected.
            String strBStatus = intent.getStringExtra("mac");


            if (action.equals("BLEDisconnect") && strBStatus.equalsIgnoreCase(strNowDevMac)){   //蓝牙断开
                updateLogInfo(getString(R.string.bluetooch_disconnect));    //蓝牙已断开
                if (isWaitUpgrade){    //等待重连升级操作
                    // Waits 1000 ms before starting the scan; the 0x6000 handler above then picks
                    // up the matching device.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {   //要稍微延时一下，重新去搜索设备
                            updateLogInfo(getString(R.string.delay_one_second_start_searching));    //延时一秒后 开始搜索设备
                            DemoApplication.getInstance().startScanBLEDev();
                        }
                    },1000);    //延时1秒钟

                }
            }

        }
    };


    //蓝牙回调
    private BleEventCallback mBleEventCallback = new BleEventCallback() {
        @Override
        public void onBleConnection(BluetoothDevice device, int action) {
            // Replaces the stored device, so the connect button acts on the device from the latest
            // callback.
            bluetoothDevice = device;
            updateLogInfo(getString(R.string.connection_status)+action);    //连接状态
            iState = action;
            switch (iState){
                case 0:   //蓝牙未连接
                    btnConnect.setText(getString(R.string.start_connection));
                    break;
                case 1:  //蓝牙开始连接
                    btnConnect.setText(getString(R.string.connecting));
                    break;
                case 2:  //蓝牙已连接
                    btnConnect.setText(getString(R.string.disconnect));

                    // The flag is cleared before the delayed log line, so a later disconnect no
                    // longer triggers a rescan.
                    if(isWaitUpgrade){
                        isWaitUpgrade = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateLogInfo(getString(R.string.delay_one_second_start_searching));    //延时一秒后 开始搜索设备
                            }
                        },1000);    //延时1秒钟
                    }
                    break;
                case 3:   //蓝牙正在断开
                    btnConnect.setText(getString(R.string.disconnecting));
                    break;
            }
        }

        @Override
        public void onAdapterChange(boolean enabled) {
        }

        @Override
        public void onDiscoveryBle(BluetoothDevice device, BleScanInfo info) {
        }

        @Override
        public void onDiscoveryBleChange(boolean discoverying) {
        }

    };


    ///执行连接
    private void reConnectDevice(){

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)   //连接如果失败重试次数
                .setConnectTimeout(10000)   //连接超时时间
                .setServiceDiscoverRetry(2)  //发现服务如果失败重试次数
                .setServiceDiscoverTimeout(10000)  //发现服务超时时间
                .build();

        ClientManager.getClient().connect(strNowDevMac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));   //通道
                if (code == 0) {
                    updateLogInfo("重连成功，获取并绑定通道");

                    getProFileInfo(data);  //收到通道参数保存起来

                } else {
                    Log.e(TAG,"连接失败，code："+ Code.toString(code)  );
                    updateLogInfo("重连失败，code："+ Code.toString(code));
                }
            }
        });
    }


    //获取服务和通道
    private void getProFileInfo(BleGattProfile data){

        List<BleGattService> bleGattServiceList = data.getServices();   //获取通道列表


        for (BleGattService bleGattService : bleGattServiceList) {

            if(bleGattService.getUUID().toString().equalsIgnoreCase(UUID_BY_SERVER_3432)){    //固定了服务
                mService = bleGattService.getUUID();

                for (BleGattCharacter bleGattCharacter : bleGattService.getCharacters()) {
                    if (bleGattCharacter.getUuid().toString().equalsIgnoreCase(UUID_BY_WRITE_3432)) {    //固定了通道
                        mCharacterWrite = bleGattCharacter.getUuid();
                        updateLogInfo("获取到写服务,开始关闭升级通道...");
                        //发送指令 关闭升级通道
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400C000000004030201");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ClientManager.getClient().disconnect(strNowDevMac);

                                updateLogInfo("延时5秒后，提示通道已关闭，升级结束！！！");
                                btnStart.setEnabled(true);
                                btnStart.setText("开始升级");
                            }
                        },5000);

                        break;
                    }

                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate, so no callbacks reach this activity's views
        // afterwards, then disconnects the client from this MAC.
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        unregisterReceiver(mReceiver);
        bleManager.unregisterBleEventCallback(mBleEventCallback);

        ClientManager.getClient().disconnect(strNowDevMac);
    }


    //更新显示日志
    private void updateLogInfo(String strNewLog){
        String strAllLogInfo = tvLogInfo.getText().toString();
        String nowSystemTimeStamp = Utils.getNowSystemTimeStamp();

        tvLogInfo.setText(strAllLogInfo+"\n"+nowSystemTimeStamp+":"+strNewLog);

        mScrollview.post(new Runnable() {
            @Override
            public void run() {
                mScrollview.fullScroll(View.FOCUS_DOWN);
            }
        });

    };
}
