/*
 * Controls one radar device by address. It shows the device's name, address and version, lets the
 * user set a lower and upper threshold on a two-handle seek bar, and keeps a timestamped log
 * filled from state reports. onCreate registers for EventBus and for disconnect broadcasts, then
 * sends one fixed frame. Replies arrive in onReceiveInfoMessage, which reads the device state kept
 * by DataAnalysisHelper for this address: code 2 positions the seek bar, code 1 confirms or
 * rejects a threshold change, and code 0 appends a log line. Stored limits are compared with seek
 * bar marks divided by ten.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.MySeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//2411产品界面
public class LD2411Activity extends BaseActivity implements View.OnClickListener {
    private String TAG = "LD2411Activity";
    private String strNowDevMac = "";//当前连接设备Mac
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvMac;
    private TextView tvLog;
    private RelativeLayout rlVersion;
    private TextView tvVersionInfo, tvLowerLimit, tvUpperLimit;
    private MySeekBar my_seek;
    private int iSetUpper, iSetLower;// the limits last sent, kept as the device's once C401 confirms them
    private void init() {
        gpswifibleListening = new GPSWIFIBLEListening(this);
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        tvMac = findViewById(R.id.tvMac);
        tvLog = findViewById(R.id.tvLog);
        rlVersion = findViewById(R.id.rlVersion);
        rlVersion.setOnClickListener(this);
        tvLowerLimit = findViewById(R.id.tvLowerLimit);
        tvUpperLimit = findViewById(R.id.tvUpperLimit);

        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        tvVersionInfo.setText("V " + DemoApplication.getInstance().nowSelectDevice.getStrVerInfo());
        // A name saved in shared preferences under "EDIT_BLE_MAC" plus the device address takes
        // the place of the device's own name. An empty value falls back to the device name.
        String showBLENAME = getStringBySharedPreferences("EDIT_BLE_MAC" + DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        if (showBLENAME.equals("")) {
            tvTitle.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        } else {
            tvTitle.setText(showBLENAME);
        }

        tvMac.setText(DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        my_seek = findViewById(R.id.my_seek);
        // Called when the user finishes moving a handle. The labels always update, but a command
        // is sent only when both stored limits are nonzero and at least one handle differs from
        // its stored value times ten.
        my_seek.setListener(new MySeekBar.OnSeekFinishListener() {

            @Override
            public void seekPos(MySeekBar.CircleIndicator leftIndicator, MySeekBar.CircleIndicator rightIndicator) {
                Log.e(TAG, "seekPos: 左点" + leftIndicator.getPoint().getMark() + "右点" + rightIndicator.getPoint().getMark());
                tvLowerLimit.setText(getString(R.string.xia_mengxiang) + leftIndicator.getPoint().getMark());
                tvUpperLimit.setText(getString(R.string.shang_mengxiang) + rightIndicator.getPoint().getMark());
                if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getLowerLimit() != 0 && DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getUpperLimit() != 0) {
                    // Example: a stored lower of 3 and upper of 8 match marks 30 and 80. Moving
                    // the right handle to 60 fails the match, so setThreshold(60, 30) is sent with
                    // the upper mark first, and 6 and 3 are kept as the pending limits. Integer
                    // division drops any remainder, so a mark of 65 would be kept as 6.
                    if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getLowerLimit() * 10 != leftIndicator.getPoint().getMark() || DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getUpperLimit() * 10 != rightIndicator.getPoint().getMark()) {
                        String strData = CreateControlData.Companion.setThreshold(rightIndicator.getPoint().getMark(), leftIndicator.getPoint().getMark());
                        iSetUpper = rightIndicator.getPoint().getMark() / 10;
                        iSetLower = leftIndicator.getPoint().getMark() / 10;
                        // Sending does not change the stored limits, so until the reply arrives
                        // the comparison above still uses the old values.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strData);
                        Log.e(TAG, "seekPos: 发送设置门限值的指令");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvBack) {
            finish();
        } else if (viewId == R.id.rlVersion) {
            startActivity(new Intent(mContext, VersionListActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE", "2411"));
        }
    }

    /**
     * Each entry is prefixed with a timestamp and placed above the existing text, so the newest
     * line is at the top.
     */
    private void UpLog(String strLog) {
        String str = Utils.getNowSystemTimeStamp() + ":" + strLog + "\n" + tvLog.getText();
        tvLog.setText(str);
    }

    private GPSWIFIBLEListening gpswifibleListening;
    /**
     * A GPSWIFIBLEListening broadcast acts only when its Listening extra is BLUETOOTH and the
     * adapter is off, while a BLEDisconnect broadcast always acts. Either way any open loading
     * dialog is closed and the disconnect hint is shown.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                if (intent.getStringExtra("Listening").equals("BLUETOOTH")) {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
            // Events for other addresses are ignored, and isShowTask limits handling to the time
            // between onResume and onPause.
            if (receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac)) {
                if (!isShowTask) {//如果不处于此页面不需要处理
                    return;
                }
                int iCode = receiveInfo.getICode();
                if (iCode == 1){
                    String strCmd = receiveInfo.getStrParam();
                    if (strCmd.equalsIgnoreCase("C401")) {
                        // The threshold state flag in the device state decides the outcome. On
                        // success the pending limits replace the stored ones, so later seek bar
                        // comparisons use them.
                        if (!DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getThresholdState()) {
                            showToast(strCmd + getString(R.string.shezhi_shibai));
                        } else {
                            DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).setUpperLimit(iSetUpper);
                            DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).setLowerLimit(iSetLower);
                            showToast(getString(R.string.shezhi_chenggong));
                        }
                    }
                } else if (iCode == 2) {
                    if (receiveInfo.getStrParam().equalsIgnoreCase("C501")) {
                        // The handles are placed from the stored lower and upper limits as the
                        // device state holds them.
                        my_seek.setPos(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getLowerLimit(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getUpperLimit());
                   }
                }else if (iCode == 0) {
                    if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getInitiativeThresholdState()) {
                        UpLog(getString(R.string.youren_yuanli));
                    } else {
                        UpLog(getString(R.string.youren_kaojin));
                    }
                }
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ld_2411);
        strNowDevMac = getIntent().getStringExtra("address");
        init();
        EventBus.getDefault().register(this);
        // The fixed frame is sent once when the page opens, after EventBus registration, so
        // replies to it are not missed.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200c50004030201");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSWIFIBLEListening");
        intentFilter.addAction("BLEDisconnect");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and the receiver is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
    }

    /**
     * It starts false, so events that arrive before the first onResume are skipped.
     */
    private boolean isShowTask = false;

    @Override
    protected void onResume() {
        super.onResume();
        isShowTask = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowTask = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        // Closing the page drops the link when the client reports status 2 for this address, and
        // hides the disconnect hint if it is still showing.
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------");
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss();
        }
    }
}
