/*
 * Shows a live control screen for one radar device, chosen by MAC address. It reads that device's
 * cached state from DataAnalysisHelper to fill labels and a presence image, and plots a rolling
 * distance curve. Commands go out through BLEListActivity in two steps: sendSetValue parks the
 * real frame in strWillSendData and sends a fixed lead frame, and onReceiveInfoMessage sends the
 * parked frame once the device answers FF01. EventBus messages drive every update, gated by the
 * MAC and by isShowTask, which onResume sets and onPause clears. A broadcast receiver shows a
 * disconnect hint, and onDestroy unregisters both listeners and drops a live connection.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAMoveOverEventMessageModel;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.view.AreaAddWindowAddDevice;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 控制页面
 *
 */
public class Control2411sActivity extends BaseActivity
        implements AAChartView.AAChartViewCallBack, View.OnClickListener {

    /**
     * Log tag; its text differs from the class name, so filter logs by this string.
     */
    private String TAG = "ControlBLEActivity";

    /**
     * Every incoming message is matched against this MAC ignoring case, and all reads and sends
     * use it.
     */
    private String strNowDevMac = "";
    private TextView tvBack;
    private TextView tvMac;
    private TextView tvTitle;

    public AAChartModel aaChartModel;

    public AAChartView aaChartView;
    private ImageView imgState;
    private RadioButton rbSport;
    private RadioButton rbStatic;
    private TextView tvLengthValue;
    private TextView tvSportDoorNum;
    private TextView tvStaticDoorNum;
    private TextView tvKeepTime;
    private TextView tvVerInfo;

    public Object[] data1 = {
            "10", "20", "30", "40", "50", "60", "70", "80"
    };
    public Object[] data2 = {
            "80", "70", "60", "50", "40", "30", "20", "10"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_2411s_activity);

        // If the extra is absent this is null, and equalsIgnoreCase(null) returns false, so no
        // message would ever update the screen.
        strNowDevMac = getIntent().getStringExtra("address");

        init();

        // Registration follows init so every view the handler touches is already bound; messages
        // are still dropped until onResume sets isShowTask.
        EventBus.getDefault().register(this);
    }

    private GPSWIFIBLEListening gpswifibleListening;

    private void init() {

        gpswifibleListening = new GPSWIFIBLEListening(Control2411sActivity.this);

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        tvMac = (TextView) findViewById(R.id.tvMac);
        // The MAC label and the title come from the application's selected device, not from
        // strNowDevMac.
        tvMac.setText(DemoApplication.getInstance().nowSelectDevice.getMACAddress());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // A name saved under "EDIT_BLE_MAC" plus the MAC overrides the device name; an empty
        // result falls back to getDevName.
        String strTitle = getStringBySharedPreferences("EDIT_BLE_MAC" + DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        if (strTitle.equals("")) {
            tvTitle.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        } else {
            tvTitle.setText(strTitle);
        }

        imgState = (ImageView) findViewById(R.id.imgState);
        rbSport = (RadioButton) findViewById(R.id.rbSport);
        rbStatic = (RadioButton) findViewById(R.id.rbStatic);
        tvLengthValue = (TextView) findViewById(R.id.tvLengthValue);
        tvSportDoorNum = (TextView) findViewById(R.id.tvSportDoorNum);
        tvStaticDoorNum = (TextView) findViewById(R.id.tvStaticDoorNum);
        tvVerInfo = (TextView) findViewById(R.id.tvVerInfo);
        tvKeepTime = (TextView) findViewById(R.id.tvKeepTime);

        findViewById(R.id.tvRead).setOnClickListener(this);
        findViewById(R.id.tvSet).setOnClickListener(this);
        findViewById(R.id.tvDefault).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvVerInfo).setOnClickListener(this);

        //初始化曲线

        detectionRange.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIPushSearchLength());

        // The curve starts with one point, the stored push search length added just above, before
        // the model is built from detectionRange.
        aaChartView = findViewById(R.id.aaChartView);
        // The callback is set before drawing so that load and hover events reach this activity.
        aaChartView.callBack = this;
        aaChartModel = configureAAChartModel();
        aaChartView.aa_drawChartWithChartModel(aaChartModel);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSWIFIBLEListening");
        intentFilter.addAction("BLEDisconnect");

        // Not exported, so only this app's own broadcasts of the two actions reach mReceiver.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

    }

    public String chartType3;

    /**
     * Builds a spline chart over detectionRange, titled with the distance string; the chartType
     * extra is kept in chartType3, while the type set here is spline in every case.
     */
    AAChartModel configureAAChartModel() {

        chartType3 = getIntent().getStringExtra("chartType");
        aaChartModel = BasicChartComposer.configureLineChartAndSplineChartStyle3(
                "spline",
                detectionRange,
                getString(R.string.tance_juli));
        aaChartModel.chartType = "spline";
        return aaChartModel;
    }


    /**
     * Runs after a successful 7301 read reply and fills the labels from cached state; for example,
     * motion min 0 and max 8 display as "0~8".
     */
    private void updateReadInfo() {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        tvKeepTime.setText(deviceState.getIKeepTime() + "");
        tvSportDoorNum.setText(deviceState.getMinRangeMotion() + "~" + deviceState.getMaxRangeMotion());
        tvStaticDoorNum.setText(deviceState.getMinTinyMotion() + "~" + deviceState.getMaxTinyMotion());

    }


    /**
     * Raw distance readings in push order; each is divided by 100 when plotted, and the list is
     * trimmed to 120 entries.
     */
    private ArrayList<Integer> detectionRange = new ArrayList<>();

    private void upDetectionRangeData() {
        AASeriesElement[] aaSeriesElementArr1 = {
                new AASeriesElement()
                        .data(
                                detectionRangeArray()
                        ),
        };

        aaChartView.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElementArr1);
    }

    /**
     * Turns detectionRange into chart points; a reading of 250 becomes y = 2.5.
     */
    private AADataElement[] detectionRangeArray() {

        // Only one entry is removed per call, which is enough because each refresh adds exactly
        // one reading first: 121 entries drop back to 120.
        if (detectionRange.size() > 120) {
            detectionRange.remove(0);
        }


        int realTimeRefreshDataArrLen = detectionRange.size();
        AADataElement[] aaDataElementArr = new AADataElement[realTimeRefreshDataArrLen];

        for (int i = 0; i < realTimeRefreshDataArrLen; i++) {

            // The cast to float before dividing keeps the fraction; integer division would turn
            // 250 into 2.
            float endNum = (float) detectionRange.get(i) / 100.0f;

            AADataElement element = new AADataElement()
                    .y(endNum);
            aaDataElementArr[i] = element;
        }

        return aaDataElementArr;
    }


    /**
     * Shows the pushed distance and maps type 2 to static, 1 to motion and 0 to nobody; any other
     * value leaves the radio buttons and the image unchanged.
     */
    private void updateAutoPushInfo() {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        tvLengthValue.setText(deviceState.getDistance2411s() + "");

        switch (deviceState.getType2411s()) {
            case 2:
                rbSport.setChecked(false);
                rbStatic.setChecked(true);
                imgState.setImageResource(R.drawable.img_human_motion_less);
                Log.e(TAG, "updateAutoPushInfo: " + "粉色图片");
                break;
            case 1:
                rbSport.setChecked(true);
                rbStatic.setChecked(false);
                imgState.setImageResource(R.drawable.img_human_motion);
                Log.e(TAG, "updateAutoPushInfo: " + "红色图片");
                break;
            case 0:
                rbSport.setChecked(false);
                rbStatic.setChecked(false);
                imgState.setImageResource(R.drawable.img_human_nobody);
                Log.e(TAG, "updateAutoPushInfo: " + "绿色图片");
                break;
        }
    }


    private String strWillSendData = "";

    /**
     * Handles the header and action buttons; every device command goes through sendSetValue, never
     * straight to BLEListActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBack) {
            finish();
        } else if (id == R.id.tvRead) {
            // The same read frame that onResume sends, so a manual read refreshes the same labels.
            sendSetValue("FDFCFBFA0200730004030201");
        } else if (id == R.id.tvSet || id == R.id.tvVerInfo) {
            // The settings and version labels both open SetParameter2411sActivity for this device.
            startActivity(new Intent(mContext, SetParameter2411sActivity.class)
                    .putExtra("address", strNowDevMac));
        } else if (id == R.id.tvDefault) {
            sendSetValue("FDFCFBFA0200A20004030201");
        } else if (id == R.id.tvReset) {

            // Restart needs confirmation: only refreshListener queues the frame, and cancel sends
            // nothing.
            moduleRestart = new AreaAddWindowAddDevice(this, R.style.dialog_style,
                    getString(R.string.lanya_jijian_duankai),
                    new AreaAddWindowAddDevice.PeriodListener() {
                        @Override
                        public void refreshListener() {
                            sendSetValue("FDFCFBFA0200A30004030201");
                        }

                        @Override
                        public void cancelListener() {

                        }
                    }, false, "","");
            moduleRestart.show();

        }
    }

    /**
     * Does not send strSet directly: it parks it and sends a fixed lead frame, and the parked
     * frame goes out when the FF01 reply arrives. A second call before that reply overwrites the
     * first.
     */
    private void sendSetValue(String strSet) {
        strWillSendData = strSet;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables message handling on every return to the screen.
        isShowTask = true;
        // Suppresses the success toast for the automatic read sent just below.
        firstQuery = true;

        sendSetValue("FDFCFBFA0200730004030201");

    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused, every message for this device is dropped, including the FF01 reply that
        // would release a parked command.
        isShowTask = false;

    }

    private AreaAddWindowAddDevice moduleRestart;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo msg) {

        // Both conditions must hold; messages for other MACs or arriving while paused are ignored.
        if (msg.getStrMac().equalsIgnoreCase(strNowDevMac) && isShowTask) {

            int iCode = msg.getICode();

            // Code 1 carries replies to commands; the string param names the reply and the boolean
            // reports success.
            if (iCode == 1) {//设置参数

                boolean blOK = msg.getBlParam();
                String modelNum = msg.getStrParam();

                if (!blOK) {
                    showToast(modelNum + getString(R.string.shezhi_shibai));
                    return;
                }

                // FF01 releases the parked frame; strWillSendData is cleared only by FE01, so a
                // repeated FF01 would resend it.
                if (modelNum.equalsIgnoreCase("FF01")) {
                    if (!strWillSendData.equalsIgnoreCase("")) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                    }

                    // Only the restart frame shows the loading dialog; the receiver dismisses it
                    // when the link drops.
                    if (strWillSendData.equalsIgnoreCase("FDFCFBFA0200A30004030201")) {
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                    }
                } else if (modelNum.equalsIgnoreCase("FE01")) {
                    // Clearing here means a later FF01 sends nothing.
                    strWillSendData = "";
                } else if (modelNum.equalsIgnoreCase("A201")) {
                    // After the A201 reply, the same trailing frame is sent as after a successful
                    // 7301 read.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                } else if (modelNum.equalsIgnoreCase("A301")) {
                }

            } else if (iCode == 2) {//查询参数

                boolean blOK = msg.getBlParam();
                String modelNum = msg.getStrParam();

                if (!blOK) {
                    showToast(modelNum + getString(R.string.chaxun_shibai));
                    return;
                }

                // Code 2 carries read replies; only 7301 updates the screen, and other successful
                // replies are ignored.
                if (modelNum.equalsIgnoreCase("7301")) {
                    updateReadInfo();

                    // The toast shows only for reads after the first since resume, so a button
                    // read is announced and the automatic one is not.
                    if (!firstQuery) {
                        showToast(getString(R.string.chaxun_chenggong));
                    }
                    firstQuery = false;

                    // Each successful read ends with this fixed trailing frame.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                }
                return;
            } else if (iCode == 0) {//自动上报
                // Throttles pushes to one refresh per 500 ms. For example, with the last refresh
                // at 1000, a push at 1300 is skipped (300) and one at 1600 is shown (600); skipped
                // pushes add no chart point.
                long currentTimeMillis = System.currentTimeMillis();

                // 检查距上次刷新是否超过500毫秒
                if (currentTimeMillis - lastRefreshTimeStamp > 500) {
                    // 更新上次刷新时间为当前时间
                    lastRefreshTimeStamp = currentTimeMillis;
                    // 执行传感器数据刷新的代码
                    updateAutoPushInfo();

                    // The reading is taken again after the labels update, so the chart gets the
                    // same distance the label shows.
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    detectionRange.add(deviceState.getDistance2411s());
                    upDetectionRangeData();

                }

            } else if (iCode == 200) {
                // Code 200 only raises a toast.
                showToast(getString(R.string.duqu_peizhi_chenggong));
            }
        }
    }

    /**
     * Set by onResume and cleared after the first successful 7301 reply.
     */
    private boolean firstQuery = true;
    /**
     * Dismisses any loading dialog and shows the disconnect hint when Bluetooth is turned off or a
     * BLEDisconnect broadcast arrives.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                String switchTarget = intent.getStringExtra("Listening");
                if (switchTarget.equals("BLUETOOTH")) {
                    // Only the off state counts; a Bluetooth-on broadcast changes nothing.
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }
            // A dropped link is handled the same way as Bluetooth turning off.
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };

    private boolean isShowTask = false;
    /**
     * Starting at zero lets the first auto push refresh at once.
     */
    private long lastRefreshTimeStamp = 0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both the EventBus subscription and the receiver registered in init.
        EventBus.getDefault().unregister(this);

        unregisterReceiver(mReceiver);

        // 2 = connected
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            // Only a connected device is disconnected; any other status leaves the link alone.
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------");
            ClientManager.getClient().disconnect(strNowDevMac);
        }

        // The hint may have been raised by the receiver; a dialog still showing when the activity
        // is destroyed would leak its window.
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss();
        }
    }


    /**
     * Chart load and hover callbacks are required by AAChartViewCallBack but need no action here.
     */
    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {

    }

    @Override
    public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel) {
    }

    /**
     * Overrides the activity's pointer-capture callback with no action.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
