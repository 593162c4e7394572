/*
 * Drives the control screen for one radar device, reached over BLE by the MAC address passed in
 * the launching intent, and keeps its views and four charts in step with the shared DeviceState
 * that DataAnalysisHelper holds for that MAC. Outgoing commands go through
 * BLEListActivity.sendDataByMAC, and most of them use a two-step exchange: sendSetValue parks the
 * real command in strWillSendData and sends a fixed leading frame, and onReceiveInfoMessage sends
 * the parked command when the "FF01" reply arrives. Replies and pushed frames arrive as
 * ReceiveInfo events on the main thread, and code 1, code 2 and code 0 events each take their own
 * path. Per-gate sensitivity writes bypass the parked command: doorSetRunnable sends one gate at a
 * time, each "6401" reply advances doorNumSet, and istag blocks the "FF01" path until the last
 * gate is acknowledged.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAMoveOverEventMessageModel;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;
import com.elvitix.hlkradartool.dao.LogList2410Bean;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.AreaAddWindowAddDevice;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint;
import com.elvitix.hlkradartool.view.EnergySettingsDialog;
import com.elvitix.hlkradartool.view.Log2410Dialog;
import com.elvitix.hlkradartool.view.floatActionButton.DragFloatActionButton;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts both as the chart callback and as the single click listener for every button wired in init,
 * and tells the buttons apart by view id in onClick.
 */
public class ControlBLEActivity extends BaseActivity implements AAChartView.AAChartViewCallBack, View.OnClickListener {
    /**
     * Chart 1 plots motion targets against motion sensitivity, chart 2 static targets against
     * static sensitivity, and charts 3 and 4 are rolling histories of the pushed search length and
     * photosensitive value.
     */
    public AAChartView aaChartView1, aaChartView2, aaChartView3, aaChartView4;
    public AAChartModel aaChartModel1, aaChartModel2, aaChartModel3, aaChartModel4;
    private DragFloatActionButton floatingActionButton;
    private TextView tvBack, tvVerInfo, tvKeepTime, tvseting01, tvseting02, tvTitle, tvSportDoorNum, tvStaticDoorNum;
    private LinearLayout llSetMove, llFactoryRecovery;
    private TextView tvMiTip, tvLogTip, tvMac;
    private Switch swProject;
    private RelativeLayout llPhotosensitive;
    private TextView tvLengthValue;

    private ImageView imgState;
    private RadioButton rbSport, rbStatic;
    /**
     * Holds the command that the next successful "FF01" reply will send, and also serves as the
     * state of the read chain in code 2 replies; an empty string means nothing is parked.
     */
    private String strNowDevMac, strWillSendData = "";
    private String strNowDevName = "";
    private String TAG = "ControlBLEActivity";

    /**
     * All six lists are filled from the DeviceState for strNowDevMac; the target lists are
     * refilled on every chart refresh and the sensitivity lists only when initData(true) runs.
     */
    private ArrayList<Integer> motionTarget = new ArrayList<>();
    private ArrayList<Integer> motionSensitivity = new ArrayList<>();
    private ArrayList<Integer> staticTarget = new ArrayList<>();
    private ArrayList<Integer> staticSensitivity = new ArrayList<>();
    private ArrayList<Integer> detectionRange = new ArrayList<>();
    private ArrayList<Integer> photosensitive = new ArrayList<>();

    private GPSWIFIBLEListening gpswifibleListening;
    private AreaConfirmWindowHint areaConfirmWindowHint;
    /**
     * Set after a "A201" reply so that confirming areaConfirmWindowHint sends the restart frame
     * instead of the read frame, then reset on that confirm.
     */
    private boolean isRestart = false;
    private AreaAddWindowAddDevice moduleRestart;
    private FrameLayout flSelectSetMove;

    /**
     * Grows by one entry each time updateLogData finds a gate over its threshold, and is only read
     * when the save-log dialog writes it out.
     */
    private ArrayList<LogList2410Bean> logList = new ArrayList<>();

    public String chartType;
    public String chartType2;
    public String chartType3;
    public String chartType4;

    public Object[] data1 = new Object[]{"10", "20", "30", "40", "50", "60", "70", "80"};
    public Object[] data2 = new Object[]{"80", "70", "60", "50", "40", "30", "20", "10"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_ble_activity);
        // Every later DeviceState lookup and every send uses this MAC, so it must match the one
        // the BLE layer reports in ReceiveInfo.getStrMac.
        strNowDevMac = getIntent().getStringExtra("address");
        strNowDevName = getIntent().getStringExtra("devName");
        init();
        // Registration follows init, so no ReceiveInfo event can reach the handler before the
        // views and charts it touches exist.
        EventBus.getDefault().register(this);
    }


    private void init() {
        gpswifibleListening = new GPSWIFIBLEListening(this);
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        tvMac = findViewById(R.id.tvMac);
        tvMac.setText(DemoApplication.getInstance().nowSelectDevice.getMACAddress());

        tvTitle = findViewById(R.id.tvTitle);
        // A name saved under the preference key built from the MAC takes precedence; an empty
        // result falls back to the device's reported name.
        String strBleName = getStringBySharedPreferences("EDIT_BLE_MAC" + DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        if (strBleName.equals("")) {
            tvTitle.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        } else {
            tvTitle.setText(strBleName);
        }
        imgState = findViewById(R.id.imgState);


        rbSport = findViewById(R.id.rbSport);
        rbStatic = findViewById(R.id.rbStatic);

        tvLengthValue = findViewById(R.id.tvLengthValue);
        tvSportDoorNum = findViewById(R.id.tvSportDoorNum);
        tvStaticDoorNum = findViewById(R.id.tvStaticDoorNum);


        tvVerInfo = findViewById(R.id.tvVerInfo);
        tvKeepTime = findViewById(R.id.tvKeepTime);


        swProject = findViewById(R.id.swProject);
        // The tag marks whether the next checked change came from the user: it starts false here
        // and is set true only by the touch listener below.
        swProject.setTag(false);
        llPhotosensitive = findViewById(R.id.llPhotosensitive);
        tvseting01 = findViewById(R.id.tvseting01);
        tvseting02 = findViewById(R.id.tvseting02);
        tvseting01.setOnClickListener(this);
        tvseting02.setOnClickListener(this);

        tvLogTip = findViewById(R.id.tvLogTip);

        findViewById(R.id.tvSaveLog).setOnClickListener(this);
        findViewById(R.id.tvRead).setOnClickListener(this);
        findViewById(R.id.tvSet).setOnClickListener(this);
        findViewById(R.id.tvDefault).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvVerInfo).setOnClickListener(this);

        tvMiTip = findViewById(R.id.mi_tip);

        floatingActionButton = findViewById(R.id.float_button);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.kaiqi_dizao_jiance_tishi), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {

                        // Sent through the two-step exchange, so it goes out only after the
                        // leading frame is acknowledged with "FF01".
                        sendSetValue("FDFCFBFA04000B003C0004030201");

                    }

                    @Override
                    public void cancelListener() {

                    }
                }, "", false, getString(R.string.qu_xiao), getString(R.string.que_ding)).show();
            }
        });

        swProject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Programmatic setChecked calls from updateAutoPushInfo leave the tag false, so
                // only a touch-driven toggle sends the on or off command, and the tag is cleared
                // so one touch sends at most one command.
                if ((boolean) swProject.getTag()) {
                    swProject.setTag(false);
                    if (isCheck) {
                        sendSetValue("FDFCFBFA0200620004030201");
                    } else {
                        sendSetValue("FDFCFBFA0200630004030201");
                    }
                }
            }
        });
        swProject.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false lets the switch still handle the touch and toggle itself; the
                // tag is set on release, before the resulting checked change is delivered.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    swProject.setTag(true);
                }
                return false;
            }

        });


        // Seeds the lists from the current DeviceState; charts 1 and 2 are not drawn here but
        // lazily in initData once sensitivity data is present.
        motionTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        motionSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList());
        aaChartView1 = findViewById(R.id.aaChartView1);
        aaChartView1.callBack = this;

        staticTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        staticSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList());
        aaChartView2 = findViewById(R.id.aaChartView2);
        aaChartView2.callBack = this;

        // Charts 3 and 4 start with a single sample each and gain one sample per throttled code 0
        // refresh.
        detectionRange.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIPushSearchLength());

        aaChartView3 = findViewById(R.id.aaChartView3);
        aaChartView3.callBack = this;
        aaChartModel3 = configureAAChartModel3();
        aaChartView3.aa_drawChartWithChartModel(aaChartModel3);

        photosensitive.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitive());
        aaChartView4 = findViewById(R.id.aaChartView4);
        aaChartView4.callBack = this;

        aaChartModel4 = configureAAChartModel4();
        aaChartView4.aa_drawChartWithChartModel(aaChartModel4);

        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");
        // Both actions are handled by mReceiver, which shows disconnectStatusHint when Bluetooth
        // is switched off or the link drops; the receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);

        flSelectSetMove = findViewById(R.id.flSelectSetMove);
        flSelectSetMove.setOnClickListener(this);
        llSetMove = findViewById(R.id.llSetMove);
        llSetMove.setOnClickListener(this);
        llFactoryRecovery = findViewById(R.id.llFactoryRecovery);
        llFactoryRecovery.setOnClickListener(this);

        // One dialog serves two outcomes: after a factory reset its confirm restarts the module
        // and shows the restarting message, otherwise it sends the read frame directly without the
        // leading handshake.
        areaConfirmWindowHint = new AreaConfirmWindowHint(ControlBLEActivity.this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), new AreaConfirmWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                if (isRestart) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201");
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                    isRestart = false;
                } else {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                }
            }

            @Override
            public void cancelListener() {

            }
        });
        // The floating button is hidden when Utils.contrastVersion returns false for the fixed
        // version string and the selected device's version string.
        if (!Utils.contrastVersion("2.44.24073109", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            floatingActionButton.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a spline model from motionTarget and motionSensitivity, stores it in aaChartModel1
     * and returns it, so the lists must be filled before this runs.
     */
    AAChartModel configureAAChartModel1() {
        chartType = getIntent().getStringExtra("chartType");
        aaChartModel1 = BasicChartComposer.configureLineChartAndSplineChartStyle(
                "spline",
                motionTarget,
                motionSensitivity,
                getString(R.string.yundong_mubiao),
                getString(R.string.lingming_du));

        aaChartModel1.chartType = "spline";

        return aaChartModel1;
    }

    AAChartModel configureAAChartModel2() {
        chartType2 = getIntent().getStringExtra("chartType");
        aaChartModel2 = BasicChartComposer.configureLineChartAndSplineChartStyle2(
                "spline",
                staticTarget,
                staticSensitivity,
                getString(R.string.jingzhi_mubiao),
                getString(R.string.lingming_du));

        aaChartModel2.chartType = "spline";

        return aaChartModel2;
    }

    /**
     * Plots detectionRange as one series; chart 3 is then refreshed only through
     * upDetectionRangeData, which replaces just the series data.
     */
    AAChartModel configureAAChartModel3() {
        chartType3 = getIntent().getStringExtra("chartType");
        aaChartModel3 = BasicChartComposer.configureLineChartAndSplineChartStyle3(
                "spline",
                detectionRange,
                getString(R.string.tance_juli));

        aaChartModel3.chartType = "spline";

        return aaChartModel3;
    }

    /**
     * Uses the same style builder as chart 3 with the photosensitive label; chart 4's data
     * afterwards comes from photosensitiveArray through upDetePhotosensitiveData.
     */
    AAChartModel configureAAChartModel4() {
        chartType4 = getIntent().getStringExtra("chartType");
        aaChartModel4 = BasicChartComposer.configureLineChartAndSplineChartStyle3(
                "spline",
                detectionRange,
                getString(R.string.guang_min));

        aaChartModel4.chartType = "spline";

        return aaChartModel4;
    }


    /**
     * Replaces only the series data of charts 1 and 2, without rebuilding their models; the target
     * lists are refreshed from DeviceState inside configureSeriesDataArray before they are read.
     */
    private void upProjectData() {
        AASeriesElement[] aaSeriesElements = new AASeriesElement[]{
                new AASeriesElement()
                        .data(configureSeriesDataArray(motionTarget))
        };
        Log.e("更新工程模式数据的方法", new Gson().toJson(motionTarget));
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElements);

        AASeriesElement[] aaSeriesElements2 = new AASeriesElement[]{
                new AASeriesElement()

                        .data(configureSeriesDataArray(staticTarget))
        };
        aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElements2);
    }

    /**
     * Calls initData(false) first, which refills motionTarget and staticTarget from DeviceState
     * and draws charts 1 and 2 once if no model exists yet; the list passed in is therefore read
     * after that refresh, and each integer becomes one y value.
     */
    private AADataElement[] configureSeriesDataArray(ArrayList<Integer> list) {
        // If no chart 1 model exists yet and motionSensitivity is empty, initData returns before
        // refilling staticTarget, so chart 2 is fed the previous static values for that call.
        initData(false);
        int arrLength = list.size();
        AADataElement[] aDataElements = new AADataElement[arrLength];
        for (int i = 0; i < arrLength; i++) {
            AADataElement aDataElement = new AADataElement()
                    .y(Float.parseFloat(list.get(i) + ""));
            aDataElements[i] = aDataElement;
        }
        return aDataElements;
    }

    /**
     * Copies the keep time and the two gate counts read back from the device into their text
     * views; called when a "6101" reply is handled.
     */
    private void updateReadInfo() {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        tvKeepTime.setText(deviceState.getIKeepTime() + "");
        tvSportDoorNum.setText(deviceState.getISportDoorNum() + "");
        tvStaticDoorNum.setText(deviceState.getIStaticDoorNum() + "");

    }

    private void upDetectionRangeData() {
        AASeriesElement[] aaSeriesElements = new AASeriesElement[]{
                new AASeriesElement()
                        .data(detectionRangeArray())
        };
        aaChartView3.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElements);
    }

    /**
     * Keeps the history near 120 points: one sample is added per refresh, so the list reaches 121
     * and the oldest is removed, bringing it back to 120. Each value is divided by 100, so a
     * stored 250 is plotted as 2.5.
     */
    private AADataElement[] detectionRangeArray() {
        if (detectionRange.size() > 120) {
            detectionRange.remove(0);
        }
        int arrLength = detectionRange.size();
        AADataElement[] aDataElements = new AADataElement[arrLength];
        for (int i = 0; i < arrLength; i++) {
            float f = detectionRange.get(i) / 100f;
            AADataElement aDataElement = new AADataElement()
                    .y(f);
            aDataElements[i] = aDataElement;
        }
        return aDataElements;
    }


    private void upDetePhotosensitiveData() {
        AASeriesElement[] aaSeriesElements = new AASeriesElement[]{
                new AASeriesElement()
                        .data(photosensitiveArray())
        };
        aaChartView4.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElements);
    }

    /**
     * Same 120-sample window as detectionRangeArray, but values are plotted unscaled.
     */
    private AADataElement[] photosensitiveArray() {
        if (photosensitive.size() > 120) {
            photosensitive.remove(0);
        }
        int arrLength = photosensitive.size();
        AADataElement[] aDataElements = new AADataElement[arrLength];
        for (int i = 0; i < arrLength; i++) {
            float f = photosensitive.get(i);
            AADataElement aDataElement = new AADataElement()
                    .y(f);
            aDataElements[i] = aDataElement;
        }
        return aDataElements;
    }

    /**
     * nowBodyState is the target state seen by the last throttled refresh and historyBodyState the
     * value on the previous code 0 frame; together they detect a change from state 0 to any other
     * state for logging.
     */
    private int nowBodyState = 0;
    private int historyBodyState = 0;

    /**
     * Maps the pushed target state onto the image, the radio buttons and the distance text: 0
     * nobody, 1 and 3 motion, 2 static, and 4 to 6 the three background-noise states. Any other
     * value leaves those views as they were.
     */
    private void updateAutoPushInfo() {

        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);

        // The switch tag is false here, so its listener sends nothing for this programmatic
        // change.
        swProject.setChecked(deviceState.isProjectEnable());
        if (deviceState.isProjectEnable()) {
            // The photosensitive row is shown only with project mode on, when
            // Utils.contrastVersion returns true for the fixed version string, and when the device
            // name lacks the fixed prefix. In every other case the row is hidden and the history
            // is emptied so an old series is not replotted.
            if (Utils.contrastVersion("2.01.23020208", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                if (!strNowDevName.contains("HLK-LD2401_")) {
                    llPhotosensitive.setVisibility(View.VISIBLE);
                }
            } else {
                //小于2.01的版本
                llPhotosensitive.setVisibility(View.GONE);
                photosensitive.clear();
            }
        } else {
            llPhotosensitive.setVisibility(View.GONE);
            photosensitive.clear();

        }

        tvLengthValue.setText(deviceState.getIPushSearchLength() + "");


        nowBodyState = deviceState.getIPushTargetState();
        switch (deviceState.getIPushTargetState()) {
            case 0:
                // The radio buttons are changed only when they differ from the target state, so
                // repeated frames with the same state do not reset them.
                if (rbSport.isChecked() || rbStatic.isChecked()) {
                    rbSport.setChecked(false);
                    rbStatic.setChecked(false);
                }
                imgState.setImageResource(R.drawable.img_human_nobody);
                tvMiTip.setVisibility(View.VISIBLE);

                tvLengthValue.setTextSize(30.0f);
                tvLengthValue.setText("--");
                Log.e(TAG, "updateAutoPushInfo: 绿色图片");
                break;
            case 1:
            case 3:
                if (!rbSport.isChecked() || rbStatic.isChecked()) {
                    rbSport.setChecked(true);
                    rbStatic.setChecked(false);
                }
                imgState.setImageResource(R.drawable.img_human_motion);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30.0f);
                // The motion distance is divided by 100 and shown with two decimals in the English
                // locale, so 153 is shown as 1.53 whatever the device locale.
                tvLengthValue.setText(String.format(Locale.ENGLISH, "%.2f", deviceState.getIPushSportTargetLength() / 100.0) + "");
                Log.e(TAG, "updateAutoPushInfo: 红色图片");
                break;
            case 2:
                if (rbSport.isChecked() || !rbStatic.isChecked()) {
                    rbSport.setChecked(false);
                    rbStatic.setChecked(true);
                }
                imgState.setImageResource(R.drawable.img_human_motion_less);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30.0f);
                // Static targets read the static length instead of the motion length, with the
                // same scaling: 75 is shown as 0.75.
                tvLengthValue.setText(String.format(Locale.ENGLISH, "%.2f", deviceState.getIPushStaticTargetLength() / 100.0) + "");
                Log.e(TAG, "updateAutoPushInfo: 粉色图片");
                break;
            case 4:
                // States 4, 5 and 6 replace the distance with a status text, which is why the text
                // size drops to 15 here and is restored to 30 by the other cases.
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15.0f);
                tvLengthValue.setText(getString(R.string.dizao_jiance_daojishi3));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪检测中");
                break;
            case 5:
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15.0f);
                tvLengthValue.setText(getString(R.string.dizao_jiance_wancheng));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪完成");
                break;
            case 6:
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15.0f);
                tvLengthValue.setText(getString(R.string.dizao_chaoshi_shibai));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪失败");
                break;
        }
    }

    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {

    }


    @Override
    public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        // Ids are compared in an if chain against R.id values, and each branch handles one button
        // or panel.
        int id = view.getId();
        if (id == R.id.tvBack) {
            finish();
        } else if (id == R.id.tvRead) {//读取配置
            // Starts the read chain: after the leading frame is acknowledged, this command goes
            // out and its "6101" reply is handled in the code 2 branch.
            sendSetValue("FDFCFBFA0200610004030201");
        } else if (id == R.id.tvSet || id == R.id.tvVerInfo) {//设置
            // Both the set button and the version text open the same overlay panel; tapping the
            // overlay itself hides it again.
            flSelectSetMove.setVisibility(View.VISIBLE);
        } else if (id == R.id.tvDefault) {//恢复出厂设置
            sendSetValue("FDFCFBFA0200A20004030201");
        } else if (id == R.id.tvReset) {//重启
            // A new restart dialog is built on each tap; confirming sends the restart command
            // through the two-step exchange, and the "FF01" handler then shows the restarting
            // message.
            moduleRestart = new AreaAddWindowAddDevice(ControlBLEActivity.this, R.style.dialog_style, getString(R.string.lanya_jijian_duankai), new AreaAddWindowAddDevice.PeriodListener() {
                @Override
                public void refreshListener() {
                    sendSetValue("FDFCFBFA0200A30004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, false, "", "");
            moduleRestart.show();
        } else if (id == R.id.flSelectSetMove) {
            flSelectSetMove.setVisibility(View.GONE);
        } else if (id == R.id.llSetMove) {
            startActivity(new Intent(mContext, SetParameter2Activity.class).putExtra("address", strNowDevMac).putExtra("devName", strNowDevName));
        } else if (id == R.id.llFactoryRecovery) {//恢复出厂
            // Sends the same factory-reset command as tvDefault, but only after confirmation; the
            // "A201" reply then offers the restart.
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {

                    sendSetValue("FDFCFBFA0200A20004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
        } else if (id == R.id.tvseting01) {//设置运动
            // Takes gates 0 through the reported gate count inclusive, so a count of 8 gives 9
            // values; the sensitivity list must hold at least count + 1 entries.
            List<Integer> doorlist = new ArrayList<>();
            int sportdoor = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getISportDoorNum();
            for (int i = 0; i < sportdoor + 1; i++) {
                doorlist.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList().get(i));

            }
            showyundongset(doorlist, getResources().getString(R.string.yundongnengliang));

        } else if (id == R.id.tvseting02) {//设置静止
            List<Integer> doorlist = new ArrayList<>();
            int staticdoor = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIStaticDoorNum();
            for (int i = 0; i < staticdoor + 1; i++) {
                doorlist.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList().get(i));

            }
            showyundongset(doorlist, getResources().getString(R.string.jingzhinengliang));


        } else if (id == R.id.tvSaveLog) {
            // The dialog shows logList, and its button joins every entry's finalLog with blank
            // lines, writes the result with saveLogData and shares the file when one is returned.
            // Nothing is written when the list is empty.
            new Log2410Dialog(ControlBLEActivity.this, logList, new Log2410Dialog.OnClickListener() {
                @Override
                public void onClick() {
                    if (logList != null && !logList.isEmpty()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < logList.size(); i++) {
                            stringBuilder.append(logList.get(i).finalLog);
                            stringBuilder.append("\n\n");
                        }
                        File file = saveLogData(
                                DemoApplication.getInstance().nowSelectDevice.getDevName(),
                                stringBuilder.toString());

                        // The saved hint and success toast are shown before the returned file is
                        // checked, so they also appear when saveLogData returns null.
                        tvLogTip.setText(getString(R.string.yibaocunzhi) + DemoApplication.getAppCacheDirPath());
                        showToast(getString(R.string.baocun_chenggong));
                        if (file != null) {
                            Log.e(TAG, "init: file != null");
                            shareTxtFile(file);

                        } else {
                            showToast(getString(R.string.weizhaodao_wenjian));
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * The dialog edits one kind of gate sensitivity, and the title decides which: the edited
     * values replace either the motion or the static list, and the other list is taken unchanged
     * from DeviceState, since each gate command carries both values.
     */
    private void showyundongset(List<Integer> arrdata, String tital) {
        EnergySettingsDialog energySettingsDialog = new EnergySettingsDialog(ControlBLEActivity.this, R.style.dialog_style, tital, new EnergySettingsDialog.PeriodListener() {
            @Override
            public void refreshListener(List<Integer> arrdata2) {
                // The title is compared against the same string resource passed in by the motion
                // button, so the title and this check must stay in step.
                if (tital.equals(getResources().getString(R.string.yundongnengliang))) {
                    sportlist = arrdata2;
                    staticlist = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList();
                } else {
                    sportlist = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList();
                    staticlist = arrdata2;
                }
                List<Integer> arrlist = arrdata2;

                // istag holds back the "FF01" path until the last gate is acknowledged: the gates
                // go out one at a time through doorSetRunnable, not through strWillSendData.
                istag = true;
                doorNumSet = 0;
                // The leading frame is sent directly, not through sendSetValue; its "FF01" reply
                // is ignored because istag is already true.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
                doorSetCmdList.clear();
                for (int i = 0; i < arrlist.size(); i++) {
                    // One command per edited gate, built from the gate index and that gate's
                    // motion and static values; both source lists must be at least as long as
                    // arrlist.
                    String strWillSet1 = CreateControlData.Companion.setFromDoorSPL(i, sportlist.get(i), staticlist.get(i));
                    // After the loop strWillSendData holds the last gate command; since the final
                    // gate reply sends the read frame directly, a later "6101" reply is handled by
                    // the last code 2 branch and not by the read chain.
                    strWillSendData = strWillSet1;
                    doorSetCmdList.add(strWillSet1);
                }
                loadingDialog.show();
                // Sends only gate 0; each later gate is sent after the previous gate's "6401"
                // reply, so the commands never overlap.
                mHandler.post(doorSetRunnable);
            }

            @Override
            public void cancelListener() {

            }
        }, arrdata, strNowDevMac);
        energySettingsDialog.show();
    }

    /**
     * Set by the energy dialog and read only while building the gate commands in that same
     * callback.
     */
    List<Integer> sportlist = null;
    List<Integer> staticlist = null;
    boolean istag = false;

    /**
     * Index of the next gate command to send; it starts at 0 for each edit and is incremented by
     * each "6401" reply.
     */
    int doorNumSet = 0;
    List<String> doorSetCmdList = new ArrayList<>();

    /**
     * Sends the command at doorNumSet and does nothing once the index has reached the list size;
     * advancing the index is left to the reply handler.
     */
    Runnable doorSetRunnable = new Runnable() {
        @Override
        public void run() {
            //设置
            if (doorNumSet < doorSetCmdList.size()) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, doorSetCmdList.get(doorNumSet));
            }
        }
    };

    /**
     * Parks the command and sends the leading frame; the command itself goes out only when a
     * successful "FF01" reply arrives while istag is false and the screen is in the foreground.
     */
    private void sendSetValue(String strWillSend) {
        strWillSendData = strWillSend;

        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
    }


    /**
     * True only between onResume and onPause, so replies and pushed frames that arrive while the
     * screen is not in the foreground are dropped without any UI change.
     */
    private boolean isShowTask = false;

    @Override
    protected void onResume() {
        super.onResume();
        isShowTask = true;
        // Each return to the foreground starts the read chain again, refreshing the read-back
        // values and the sensitivity charts.
        sendSetValue("FDFCFBFA0200610004030201");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowTask = false;
    }

    /**
     * Delivered on the main thread, so views are updated directly. Events for other MACs, or any
     * event that arrives while the screen is not in the foreground, are ignored before the code is
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo info) {
        if (!info.getStrMac().equalsIgnoreCase(strNowDevMac)) {
            return;
        }

        if (!isShowTask) {
            return;
        }

        int code = info.getICode();
        if (code == 1) {
            boolean result = info.getBlParam();
            String strcode = info.getStrParam();
            // A failed code 1 reply shows its reply code with the failure text and returns before
            // initData, so the charts keep their previous values.
            if (!result) {
                showToast(strcode + getString(R.string.shezhi_shibai));

                return;
            }
            if (strcode.equalsIgnoreCase("FF01")) {
                // While istag is true, the "FF01" reply is ignored, so the parked command is not
                // sent. The last gate's "6401" clears istag.
                if (istag) {
                    return;
                }
                if (!strWillSendData.equalsIgnoreCase("")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                }

                // The restarting message is shown only when the parked command is the restart
                // frame; strWillSendData is not cleared here, so it stays parked for the next
                // "FF01".
                if (strWillSendData.equalsIgnoreCase("FDFCFBFA0200A30004030201")) {

                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                }
            } else if (strcode.equalsIgnoreCase("FE01")) {

            } else if (strcode.equalsIgnoreCase("A201")) {//恢复出厂设置
                // After a factory reset, the stored control password field of the selected device
                // is reset and isRestart is set, so confirming the dialog sends the restart frame.
                areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd("HiLink");
                isRestart = true;

            } else if (strcode.equalsIgnoreCase("0B01")) {
                if (strcode.equalsIgnoreCase("6201")) {
                    showToast(getString(R.string.gongcheng_moshi_yi_dakai));
                } else if (strcode.equalsIgnoreCase("6301")) {
                    showToast(getString(R.string.gongcheng_moshi_yi_guanbi));
                }
                // The frame sent here is the same one the default branch and the end of the read
                // chain send after a reply.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
            } else if (strcode.equalsIgnoreCase("6001")) {
                areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
            } else if (strcode.equalsIgnoreCase("6401")) {
                // Counts acknowledged gates. With three gate commands the first two replies post
                // doorSetRunnable for gates 1 and 2, and the third makes doorNumSet equal 3, which
                // clears istag, closes the loading dialog and sends the read frame.
                doorNumSet++;
                if (doorNumSet == doorSetCmdList.size()) {
                    istag = false;
                    loadingDialog.dismiss();
                    showToast(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                } else if (doorNumSet < doorSetCmdList.size()) {
                    mHandler.post(doorSetRunnable);
                }

            } else {
                // Covers the engineering-mode on and off replies sent by swProject, and any other
                // unlisted code; the frame sent after them is the one sent at the end of the read
                // chain.
                if (strcode.equalsIgnoreCase("6201")) {
                    showToast(getString(R.string.gongcheng_moshi_yi_dakai));
                } else if (strcode.equalsIgnoreCase("6301")) {
                    showToast(getString(R.string.gongcheng_moshi_yi_guanbi));
                }
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
            }
            // Every successful code 1 reply that was not returned early rebuilds charts 1 and 2
            // from scratch with fresh sensitivity lists.
            initData(true);

        } else if (code == 2) {
            boolean result = info.getBlParam();
            String strcode = info.getStrParam();
            if (result) {
                // The read chain moves in steps: read frame parked and "6101" received leads to
                // showing the values and sending the next query; that query parked and "A001"
                // received clears strWillSendData and sends the closing frame.
                if (strWillSendData.equalsIgnoreCase("FDFCFBFA0200610004030201") && strcode.equalsIgnoreCase("6101")) {
                    updateReadInfo();
                    strWillSendData = "FDFCFBFA0200A00004030201";
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                } else if (strWillSendData.equalsIgnoreCase("FDFCFBFA0200A00004030201") && strcode.equalsIgnoreCase("A001")) {
                    strWillSendData = "";
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                } else if (strcode.equalsIgnoreCase("6101")) {
                    updateReadInfo();
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                }

            } else {
                // Failed queries show a toast with their reply code, except "AB01" and "AE01",
                // which are dropped without a message.
                if (!strcode.equals("AB01") && !strcode.equals("AE01")) {//AB01 或者 AE01 不提示
                    showToast(strcode + getString(R.string.chaxun_shibai));
                }

            }

        } else if (code == 200) {
            showToast(getString(R.string.duqu_peizhi_chenggong));
        } else if (code == 0) {
            //最小刷新间隔 500ms
            long nowTimeStamp = System.currentTimeMillis();
            if (nowTimeStamp - lastRefreshTimeStamp > 500) {
                lastRefreshTimeStamp = nowTimeStamp;
                updateAutoPushInfo();
                upProjectData();

                detectionRange.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIPushSearchLength());
                upDetectionRangeData();

                photosensitive.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitive());
                upDetePhotosensitiveData();
            }
            // nowBodyState changes only on refreshes, while historyBodyState is updated on every
            // frame, so a change from 0 to a non-zero state is logged once, on the first frame
            // after the refresh that saw it, and only with project mode on.
            DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
            if (nowBodyState != 0 && historyBodyState == 0 && deviceState.isProjectEnable()) {
                updateLogData(info.getStrParamLog());
            }
            historyBodyState = nowBodyState;
        }
    }


    /**
     * With isShow true the sensitivity lists are reloaded and both charts redrawn from new models;
     * with false only the target lists are refilled, and a chart is drawn once when it has no
     * model yet and its sensitivity list is not empty.
     */
    private void initData(boolean isShow) {
        motionTarget.clear();
        motionTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        if (isShow) {
            motionSensitivity.clear();
            motionSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList());
            configureAAChartModel1();
            aaChartView1.aa_drawChartWithChartModel(configureAAChartModel1());
        } else {
            if (aaChartModel1 == null) {
                if (motionSensitivity.size() < 1) {
                    // Returning here also skips the static chart, so neither chart appears until
                    // motion sensitivity data exists.
                    return;
                }
                configureAAChartModel1();
                aaChartView1.aa_drawChartWithChartModel(aaChartModel1);
            }

        }

        staticTarget.clear();
        staticTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        if (isShow) {
            staticSensitivity.clear();
            staticSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList());
            configureAAChartModel2();
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
        } else {
            if (aaChartModel2 == null) {
                if (staticSensitivity.size() < 1) {
                    return;
                }
                configureAAChartModel2();
                aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
            }

        }

    }


    /**
     * Collects every gate whose sensitivity value is below its measured value, in three parallel
     * lists per kind: gate index, measured value and sensitivity. For sensitivity [50, 40] and
     * measured [30, 60] only gate 1 qualifies, giving [1], [60] and [40]. No entry is added when
     * no gate qualifies.
     */
    private void updateLogData(String finalLog) {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        LogList2410Bean logBean = new LogList2410Bean();
        LocalDateTime currentTime = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        logBean.timeStr = currentTime.format(formatter);


        List<Integer> sportNumList = new ArrayList<>();
        List<Integer> sportValueList = new ArrayList<>();
        List<Integer> sportPowerList = new ArrayList<>();
        for (int i = 0; i < deviceState.getSportDoorSPLList().size(); i++) {
            // The measured lists are read at the same index as the sensitivity list, so they must
            // be at least as long.
            if (deviceState.getSportDoorSPLList().get(i) < deviceState.getPushSportCapacityListByProject().get(i)) {
                sportNumList.add(i);
                sportValueList.add(deviceState.getPushSportCapacityListByProject().get(i));
                sportPowerList.add(deviceState.getSportDoorSPLList().get(i));
            }
        }
        List<Integer> staticNumList = new ArrayList<>();
        List<Integer> staticValueList = new ArrayList<>();
        List<Integer> staticPowerList = new ArrayList<>();
        for (int i = 0; i < deviceState.getStaticDoorSPLList().size(); i++) {
            if (deviceState.getStaticDoorSPLList().get(i) < deviceState.getPushStatiCapacityListByProject().get(i)) {
                staticNumList.add(i);
                staticValueList.add(deviceState.getPushStatiCapacityListByProject().get(i));
                staticPowerList.add(deviceState.getStaticDoorSPLList().get(i));
            }
        }
        if (sportValueList.isEmpty() && staticValueList.isEmpty()) {
            return;
        }
        logBean.sportNumList = sportNumList;
        logBean.sportValueList = sportValueList;
        logBean.sportPowerList = sportPowerList;

        logBean.staticNumList = staticNumList;
        logBean.staticValueList = staticValueList;
        logBean.staticPowerList = staticPowerList;


        // Static targets, state 2, use the static length and every other state the motion length,
        // scaled by 100 to two decimals, so 210 becomes "2.10".
        logBean.distanceValue = String.format(Locale.ENGLISH, "%.2f", (deviceState.getIPushTargetState() == 2 ? deviceState.getIPushStaticTargetLength() : deviceState.getIPushSportTargetLength()) / 100.0);
        logBean.logStr = finalLog;
        logList.add(logBean);
    }

    /**
     * Zero before the first pushed frame, so the first code 0 frame always refreshes.
     */
    private long lastRefreshTimeStamp = 0;

    /**
     * The screen disconnects the device itself when ClientManager reports status 2 for the MAC, so
     * leaving this screen also closes the link.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //销毁注册广播
        unregisterReceiver(mReceiver);
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------");
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss();
        }
    }


    /**
     * The "GPSWIFIBLEListening" action shows the disconnect hint only when its "Listening" extra
     * is "BLUETOOTH" and the adapter is off; "BLEDisconnect" shows it in every case. The loading
     * dialog is closed first so the hint is not left behind it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                if (intent.getStringExtra("Listening").equals("BLUETOOTH")) {
                    //蓝牙被关闭
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }
            if (action.equals("BLEDisconnect")) {//蓝牙连接断开
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };
}
