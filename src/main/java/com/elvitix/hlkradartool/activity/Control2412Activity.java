/*
 * Runs the control screen for one radar device over Bluetooth. It sends command frames, handles
 * the parsed replies and pushed readings that arrive as EventBus ReceiveInfo messages, and redraws
 * the status area and two per-door charts. Most commands go through sendSetValue, which sends a
 * fixed lead-in frame and holds the real frame in strWillSendData until the device answers FF01.
 * Each resume starts a query chain in which the 1201, 1301, 1401 and 1101 replies each trigger the
 * next request, filling the read-only fields and drawing the charts. Pushed readings (code 0)
 * redraw the display at most every 500 ms and add a log entry when a target appears, and a
 * broadcast receiver shows a disconnect hint when Bluetooth drops.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAMoveOverEventMessageModel;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;
import com.elvitix.hlkradartool.dao.LogList2410Bean;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.AreaAddWindowAddDevice;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint;
import com.elvitix.hlkradartool.view.GroundNoiseCountTime2412Dialog;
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

public class Control2412Activity extends BaseActivity implements AAChartView.AAChartViewCallBack, View.OnClickListener {


    private DragFloatActionButton floatingActionButton;

    public AAChartView aaChartView1;
    public AAChartView aaChartView2;
    private String TAG = "Control2412Activity";

    /**
     * Address of the device this screen controls, taken from the "address" intent extra. Every
     * outgoing frame and the filter on incoming ReceiveInfo events use it, while the MAC label and
     * title come from the app-wide selected device instead.
     */
    private String strNowDevMac = "";
    /**
     * Frame waiting for the device's FF01 answer to the lead-in frame from sendSetValue. It keeps
     * its value after being sent, so onReceiveInfoMessage sends it again on any later successful
     * FF01 reply.
     */
    private String strWillSendData = "";

    private TextView tvBack;
    private TextView tvMac;
    private TextView tvTitle;

    private ImageView imgState;
    private RadioButton rbSport, rbStatic;
    private TextView tvLengthValue;
    private TextView tvMiTip;
    private TextView tvSportDoorNum;
    private TextView tvStaticDoorNum;
    private TextView tvVerInfo;
    private TextView tvKeepTime;
    private CheckBox cbProject;
    private TextView tvLevel;
    private RelativeLayout layout3;
    private TextView tvLPValue;

    private FrameLayout flSelectSetMove;
    private LinearLayout llSetMove;
    private LinearLayout llFactoryRecovery;
    private TextView tvDistanceDoor;

    /**
     * Target state from the last throttled refresh in updateAutoPushInfo, where 0 means none.
     * After each pushed reading it is compared with historyBodyState so that a log entry is
     * written only on a change from 0 to non-zero.
     */
    private int nowBodyState = 0;// 当前状态
    private int historyBodyState = 0;// 记录上一次的状态

    /**
     * Stays null until initData draws the chart, which is why the chart-type toggles in onClick
     * return early on null.
     */
    public AAChartModel aaChartModel1;// 运动目标的图表对象
    public AAChartModel aaChartModel2;// 静止目标的图表对象

    private AreaConfirmWindowHint areaConfirmWindowHint;
    private AreaAddWindowAddDevice moduleRestart;
    /**
     * Set by the A201 reply. The success dialog's confirm button sends the restart frame only
     * while this is true, and then clears it.
     */
    private boolean isRestart = false;

    private TextView tvLogTip;
    /**
     * Entries built by updateLogData while this screen lives. The save-log dialog shows them and
     * joins their finalLog text into the saved file.
     */
    private ArrayList<LogList2410Bean> logList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control2412);

        // Must be set before init and before any frame is sent, since every command and the event
        // filter key on this address.
        strNowDevMac = getIntent().getStringExtra("address");

        init();

        // Registered after init so that incoming events find the views and dialogs already
        // created; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    /**
     * Holds the Bluetooth adapter that mReceiver checks when a Bluetooth state broadcast arrives.
     */
    private GPSWIFIBLEListening gpswifibleListening;

    /**
     * Binds views and click handlers, builds the reusable restart-confirmation dialog and
     * registers mReceiver. No frame is sent here; the first query starts in onResume.
     */
    private void init() {
        gpswifibleListening = new GPSWIFIBLEListening(this);

        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        tvMac = findViewById(R.id.tvMac);
        tvMac.setText(DemoApplication.getInstance().nowSelectDevice.getMACAddress());

        tvTitle = findViewById(R.id.tvTitle);

        // A name the user saved for this MAC under the key "EDIT_BLE_MAC" plus the MAC overrides
        // the device name. An empty stored value means no name was saved.
        String strEditBlueName = getStringBySharedPreferences("EDIT_BLE_MAC" + DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        if (strEditBlueName.equals("")) {
            tvTitle.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        } else {
            tvTitle.setText(strEditBlueName);
        }

        imgState = findViewById(R.id.imgState);
        rbSport = findViewById(R.id.rbSport);
        rbStatic = findViewById(R.id.rbStatic);
        tvLengthValue = findViewById(R.id.tvLengthValue);
        tvMiTip = findViewById(R.id.mi_tip);
        tvSportDoorNum = findViewById(R.id.tvSportDoorNum);
        tvStaticDoorNum = findViewById(R.id.tvStaticDoorNum);
        tvVerInfo = findViewById(R.id.tvVerInfo);
        tvKeepTime = findViewById(R.id.tvKeepTime);
        cbProject = findViewById(R.id.cbProject);
        tvLevel = findViewById(R.id.tvLevel);
        tvLPValue = findViewById(R.id.tvLPValue);
        layout3 = findViewById(R.id.layout3);
        tvDistanceDoor = findViewById(R.id.tvDistanceDoor);
        tvLogTip = findViewById(R.id.tvLogTip);

        findViewById(R.id.tvSaveLog).setOnClickListener(this);
        findViewById(R.id.tvRead).setOnClickListener(this);
        findViewById(R.id.tvSet).setOnClickListener(this);
        findViewById(R.id.tvDefault).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvVerInfo).setOnClickListener(this);
        findViewById(R.id.tvSelect01).setOnClickListener(this);
        findViewById(R.id.tvSelect02).setOnClickListener(this);
        cbProject.setOnClickListener(this);

        floatingActionButton = findViewById(R.id.float_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation, then sends its frame through the FF01 handshake. The
                // device's 0B01 reply to it is handled in onReceiveInfoMessage.
                new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.kaiqi_dizao_jiance_tishi),
                        new AreaAddWindowHint.PeriodListener() {
                            @Override
                            public void refreshListener() {
                                sendSetValue("FDFCFBFA02000B0004030201");
                            }

                            @Override
                            public void cancelListener() {
                            }
                        }, "", false,
                        getString(R.string.qu_xiao), getString(R.string.que_ding)
                ).show();


            }
        });


        aaChartView1 = findViewById(R.id.aaChartView1);
        aaChartView1.callBack = this;


        aaChartView2 = findViewById(R.id.aaChartView2);
        aaChartView2.callBack = this;

        // Only the two in-app actions are listened for, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out. onDestroy removes the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSWIFIBLEListening");
        intentFilter.addAction("BLEDisconnect");
        registerReceiver(mReceiver, intentFilter,RECEIVER_NOT_EXPORTED);

        flSelectSetMove = findViewById(R.id.flSelectSetMove);
        flSelectSetMove.setOnClickListener(this);
        llSetMove = findViewById(R.id.llSetMove);
        llSetMove.setOnClickListener(this);
        llFactoryRecovery = findViewById(R.id.llFactoryRecovery);
        llFactoryRecovery.setOnClickListener(this);

        // Built once and reused. onReceiveInfoMessage shows it with new text after an A201 reply
        // and sets isRestart.
        areaConfirmWindowHint = new AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong),
                new AreaConfirmWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        if (isRestart) {
                            // Sent directly rather than through sendSetValue, so the restart frame
                            // goes out without the FF01 handshake. This class dismisses the
                            // loading dialog only from mReceiver, when Bluetooth is off or a
                            // BLEDisconnect broadcast arrives.
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201");
                            loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                            isRestart = false;
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });

        // Placeholder distance per door, shown until the 1101 reply supplies the device's value.
        tvDistanceDoor.setText("0.75" + getString(R.string.mi));
    }

    /**
     * Builds the motion chart from the device's sport SPL list, passed as both data arguments,
     * with touch disabled. The model is kept in aaChartModel1 so the tvSelect01 toggle can change
     * its type and redraw it.
     */
    AAChartModel configureAAChartModel1() {
        AAChartModel aaChartModel = BasicChartComposer.configureLineChartAndSplineChartStyle("spline",
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList(),
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList(),
                getString(R.string.yundong_mubiao),
                getString(R.string.lingming_du)
        );
        aaChartModel.touchEventEnabled(false);
        aaChartModel1 = aaChartModel;
        aaChartModel1.chartType = "spline";

        return aaChartModel1;
    }

    /**
     * Builds the static-target chart the same way as configureAAChartModel1, using the static SPL
     * list and the second style composer. The model is kept in aaChartModel2 for the tvSelect02
     * toggle.
     */
    AAChartModel configureAAChartModel2() {
        AAChartModel aaChartModel = BasicChartComposer.configureLineChartAndSplineChartStyle2("spline",
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList(),
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList(),
                getString(R.string.jingzhi_mubiao),
                getString(R.string.lingming_du)
        );
        aaChartModel.touchEventEnabled(false);
        aaChartModel2 = aaChartModel;
        aaChartModel2.chartType = "spline";
        return aaChartModel2;
    }


    /**
     * Gives each chart one series holding the latest per-door project values, without rebuilding
     * the chart models. It is called only from the throttled pushed-reading path.
     */
    private void upProjectData() {

        AASeriesElement[] aaSeriesElementArray1 = {
                new AASeriesElement()
                        .data(
                                configureSeriesDataArray(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject())
                        )
        };
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElementArray1);

        AASeriesElement[] aaSeriesElementArray2 = {
                new AASeriesElement()
                        .data(
                                configureSeriesDataArray(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject())
                        )
        };
        aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(aaSeriesElementArray2);
    }


    /**
     * Converts the integer values into chart data elements
     */
    private AADataElement[] configureSeriesDataArray(ArrayList<Integer> arrayList) {
        // Makes one element per input value, in order, and an empty list gives an empty array.
        // Each Integer goes through its string form to a float, so 45 becomes 45.0f.
        int arraySize = arrayList.size();
        AADataElement[] asDataElementArr = new AADataElement[arraySize];
        for (int i = 0; i < arraySize; i++) {
            asDataElementArr[i] = new AADataElement()
                    .y(Float.parseFloat(((Integer) arrayList.get(i)).toString()));
        }
        return asDataElementArr;
    }

    /**
     * Fills the fields answered by the 1201 query reply. The DeviceState must already hold the
     * parsed values when this runs.
     */
    private void updateReadInfo() {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);

        tvKeepTime.setText(deviceState.getIKeepTime() + getString(R.string.miao));
        tvSportDoorNum.setText(deviceState.getISportDoorNum() + "");
        tvStaticDoorNum.setText(deviceState.getIStaticDoorNum() + "");


        // Only the exact string "01" selects the first label; any other value, including an empty
        // one, falls to the second.
        if (deviceState.getExistsPersonConfig().equals("01")) {
            tvLevel.setText(getString(R.string.di_ping));
        } else {
            tvLevel.setText(getString(R.string.gao_ping));
        }


    }

    /**
     * Redraws the presence area from the latest pushed DeviceState. It also records the target
     * state in nowBodyState for the log check that follows in onReceiveInfoMessage.
     */
    private void updateAutoPushInfo() {
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);


        cbProject.setChecked(deviceState.isProjectEnable());

        nowBodyState = deviceState.getIPushTargetState();

        // States 0 to 3 set the two target radio buttons and a distance. States 4 to 6 show a
        // status text in a smaller font and leave the radio buttons as they were. Any other value
        // changes nothing in this block.
        switch (deviceState.getIPushTargetState()) {
            case 0: {
                rbSport.setChecked(false);
                rbStatic.setChecked(false);
                imgState.setImageResource(R.drawable.img_human_nobody);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30);
                tvLengthValue.setText("--");

                Log.e(TAG, "updateAutoPushInfo: 绿色图片," + deviceState.getIPushTargetState());
                break;
            }
            case 1: { // 有运动

                rbSport.setChecked(true);
                rbStatic.setChecked(false);
                imgState.setImageResource(R.drawable.img_human_motion);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30);
                // The length is divided by 100 and printed with two decimals in the English
                // locale, so a pushed 125 shows as "1.25" whatever the device locale.
                tvLengthValue.setText(String.format(Locale.ENGLISH, "%.2f", deviceState.getIPushSportTargetLength() / 100.0) + "");
                Log.e(TAG, "updateAutoPushInfo: 红色图片," + deviceState.getIPushTargetState());
                break;
            }
            case 2: { // 有慢动,静止
                rbSport.setChecked(false);
                rbStatic.setChecked(true);
                imgState.setImageResource(R.drawable.img_human_motion_less);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30);
                tvLengthValue.setText(String.format(Locale.ENGLISH, "%.2f", deviceState.getIPushStaticTargetLength() / 100.0) + "");
                Log.e(TAG, "updateAutoPushInfo: 粉色图片," + deviceState.getIPushTargetState());
                break;
            }
            case 3: { // 有运动，有静止
                rbSport.setChecked(true);
                rbStatic.setChecked(true);
                imgState.setImageResource(R.drawable.img_human_motion);
                tvMiTip.setVisibility(View.VISIBLE);
                tvLengthValue.setTextSize(30);
                // When both target kinds are present, the distance shown is the moving target's.
                tvLengthValue.setText(String.format(Locale.ENGLISH, "%.2f", deviceState.getIPushSportTargetLength() / 100.0) + "");
                Log.e(TAG, "updateAutoPushInfo: 红色图片," + deviceState.getIPushTargetState());
                break;
            }
            case 4: {
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15);
                tvLengthValue.setText(getString(R.string.dizao_jiance_daojishi3));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪检测中");

                break;
            }
            case 5: {
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15);
                tvLengthValue.setText(getString(R.string.dizao_jiance_wancheng));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪完成");
                break;
            }
            case 6: {
                imgState.setImageResource(R.drawable.img_ground_noise);
                tvMiTip.setVisibility(View.GONE);
                tvLengthValue.setTextSize(15);
                tvLengthValue.setText(getString(R.string.dizao_chaoshi_shibai));
                Log.e(TAG, "updateAutoPushInfo: 黄色图片,底噪失败");
                break;
            }
        }

        // 判断版本显示LPValue
        if (Utils.contrastVersion("1.18.24052016", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {

            if (deviceState.isProjectEnable()) {
                tvLPValue.setText(deviceState.getLPValue() + "");
            } else {
                tvLPValue.setText("--");
            }
        }

    }

    @Override
    public void onClick(View view) {
        // tvRead and llFactoryRecovery ask for confirmation before sending the same frame that
        // tvDefault sends without asking. The device's A201 reply to that frame opens the restart
        // prompt.
        if (view.getId() == R.id.tvBack) {
            finish();
        } else if (view.getId() == R.id.tvRead) {
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    sendSetValue("FDFCFBFA0200A20004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
        } else if (view.getId() == R.id.tvSet || view.getId() == R.id.tvVerInfo) {

            // Request code 111 pairs with result code 222 in onActivityResult, which then opens
            // the countdown dialog.
            startActivityForResult(new Intent(mContext, SetParameter2412Activity.class).putExtra("address", strNowDevMac), 111);

        } else if (view.getId() == R.id.tvDefault) {
            sendSetValue("FDFCFBFA0200A20004030201");
        } else if (view.getId() == R.id.tvReset) {

            // A new dialog is built on each tap. Confirming sends the restart frame through the
            // handshake, and the FF01 branch shows the loading dialog when that frame is the
            // pending one.
            moduleRestart = new AreaAddWindowAddDevice(Control2412Activity.this, R.style.dialog_style, getString(R.string.lanya_jijian_duankai),
                    new AreaAddWindowAddDevice.PeriodListener() {
                        @Override
                        public void refreshListener() {

                            sendSetValue("FDFCFBFA0200A30004030201");


                        }

                        @Override
                        public void cancelListener() {

                        }
                    }, false, "", ""
            );
            moduleRestart.show();

        } else if (view.getId() == R.id.flSelectSetMove) {
            flSelectSetMove.setVisibility(View.GONE);
        } else if (view.getId() == R.id.llSetMove) {
            startActivityForResult(new Intent(mContext, SetParameter2412Activity.class).putExtra("address", strNowDevMac), 111);

        } else if (view.getId() == R.id.llFactoryRecovery) {
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    sendSetValue("FDFCFBFA0200A20004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));

        } else if (view.getId() == R.id.tvSelect01) {
            if (aaChartModel1 == null) {
                return;
            }
            // Any type other than "column" counts as spline, so the first tap after initData, with
            // type "spline", switches the chart to column.
            if (aaChartModel1.chartType.equals("column")) {
                aaChartModel1.chartType = "spline";
            } else {
                aaChartModel1.chartType = "column";
            }
            aaChartView1.aa_drawChartWithChartModel1(aaChartModel1);
        } else if (view.getId() == R.id.tvSelect02) {
            if (aaChartModel2 == null) {
                return;
            }
            if (aaChartModel2.chartType.equals("column")) {
                aaChartModel2.chartType = "spline";
            } else {
                aaChartModel2.chartType = "column";
            }
            aaChartView2.aa_drawChartWithChartModel1(aaChartModel2);
        } else if (view.getId() == R.id.cbProject) {

            // The click listener runs after the CheckBox has toggled, so isChecked already holds
            // the new choice. The replies 6201 and 6301 lead to the matching toasts.
            if (cbProject.isChecked()) {
                sendSetValue("FDFCFBFA0200620004030201");
            } else {
                sendSetValue("FDFCFBFA0200630004030201");
            }

        } else if (view.getId() == R.id.tvSaveLog) {


            // The dialog lists logList. Its confirm callback writes every entry to a file and
            // offers the file for sharing.
            Log2410Dialog log2410Dialog = new Log2410Dialog(Control2412Activity.this, logList, new Log2410Dialog.OnClickListener() {
                @Override
                public void onClick() {
                    // Nothing is written when no entry has been logged.
                    if (logList == null || logList.isEmpty()) {
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < logList.size(); i++) {
                        // Entries are separated by a blank line.
                        builder.append(logList.get(i).finalLog).append("\n\n");
                    }
                    // The saved-path tip and success toast are set before the returned file is
                    // checked. Sharing happens only when a file came back.
                    File file = saveLogData(DemoApplication.getInstance().nowSelectDevice.getDevName(), builder.toString());


                    tvLogTip.setText(getString(R.string.yibaocunzhi)+DemoApplication.getAppCacheDirPath());
                    showToast(getString(R.string.baocun_chenggong));
                    if (file != null) {
                        Log.e(TAG, "init: file != null");
                        shareTxtFile(file);
                    } else {
                        showToast(getString(R.string.weizhaodao_wenjian));
                    }

                }
            });


            log2410Dialog.show();

        }
    }

    /**
     * Sends a fixed lead-in frame now and stores the real frame, which goes out only when
     * onReceiveInfoMessage gets a successful FF01 reply. Calling this again before that reply
     * replaces the pending frame, so only the latest one is sent.
     */
    private void sendSetValue(String willSendData) {
        strWillSendData = willSendData;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 111 and 222 from SetParameter2412Activity opens the countdown dialog, and
        // the count it reports is only logged.
        if (requestCode == 111 && resultCode == 222) {

            // 底噪检测的时间等待弹窗
            GroundNoiseCountTime2412Dialog groundNoiseCountTimeDialog = new GroundNoiseCountTime2412Dialog(this, new GroundNoiseCountTime2412Dialog.PeriodListener() {
                @Override
                public void refreshListener(int count) {
                    Log.e(TAG, "GroundNoiseCountTime2412Dialog: " + count);
                }
            });
            groundNoiseCountTimeDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the query is sent, so that the isShowTask check in onReceiveInfoMessage does
        // not drop its replies.
        isShowTask = true;
        // Starts the query chain: FF01 releases this frame, and the 1201, 1301, 1401 and 1101
        // replies each send the next request.
        sendSetValue("FDFCFBFA0200120004030201");


        // Hides layout3 when the version test fails, the same condition under which
        // updateAutoPushInfo leaves the LP value untouched.
        if (!Utils.contrastVersion("1.18.24052016", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            layout3.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, every ReceiveInfo event is ignored, including the reply that a pending
        // handshake waits for.
        isShowTask = false;

    }

    /**
     * Runs on the main thread so it can update views. Events for other MACs, or ones arriving
     * while the screen is not resumed, are dropped. iCode 1 carries set replies, 2 query replies,
     * 0 pushed readings and 200 a config-read notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        if (receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac) && isShowTask) {


            int iCode = receiveInfo.getICode();

            if (iCode == 1) {

                boolean blParam = receiveInfo.getBlParam();
                String strParam = receiveInfo.getStrParam();

                if (blParam) {

                    // FF01 answers the lead-in frame from sendSetValue, so the stored frame is
                    // sent now. If the stored frame is the restart frame, the loading dialog
                    // appears.
                    if (strParam.equalsIgnoreCase("FF01")) {
                        if (!strWillSendData.equalsIgnoreCase("")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                        }

                        if (strWillSendData.equalsIgnoreCase("FDFCFBFA0200A30004030201")) {
                            loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                        }
                    } else if (strParam.equalsIgnoreCase("FE01")) {
                        // 不作处理
                    } else {
                        // A201 answers the reset frame. The restart prompt is shown, the stored
                        // control password is replaced with a fixed string, and isRestart arms the
                        // prompt's confirm button.
                        if (strParam.equalsIgnoreCase("A201")) {
                            areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                            DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd("HiLink");

                            isRestart = true;

                        } else if (strParam.equalsIgnoreCase("0301")) {
                            // After a successful 0301 or 0401 set, the matching query frame is
                            // sent again through the handshake. Its reply then continues the chain
                            // from that point, so 1301 leads to the 1401 query and so on.
                            showToast(getString(R.string.shezhi_chenggong));

                            sendSetValue("FDFCFBFA0200130004030201");

                        } else if (strParam.equalsIgnoreCase("0401")) {
                            showToast(getString(R.string.shezhi_chenggong));

                            sendSetValue("FDFCFBFA0200140004030201");

                        } else if (strParam.equalsIgnoreCase("0B01")) { // 开启地噪检测
                            if (strParam.equalsIgnoreCase("6201")) {
                                showToast(getString(R.string.gongcheng_moshi_yi_dakai));
                            } else if (strParam.equalsIgnoreCase("6301")) {
                                showToast(getString(R.string.gongcheng_moshi_yi_guanbi));
                            }

                            // The 0B01 reply ends by sending the FE frame directly, as the
                            // fallback branch does.
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");


                        } else {
                            // Any other successful set reply, including 6201 and 6301 from the
                            // project checkbox, ends with the FE frame sent directly without the
                            // handshake.
                            if (strParam.equalsIgnoreCase("6201")) {
                                showToast(getString(R.string.gongcheng_moshi_yi_dakai));
                            } else if (strParam.equalsIgnoreCase("6301")) {
                                showToast(getString(R.string.gongcheng_moshi_yi_guanbi));
                            }

                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                        }

                    }


                } else {
                    // A failed set shows the reported code in front of the failure text.
                    showToast(strParam + getString(R.string.shezhi_shibai));
                }

            } else if (iCode == 2) {

                boolean blParam = receiveInfo.getBlParam();
                String strParam = receiveInfo.getStrParam();
                Log.e(TAG, "onReceiveInfoMessage222: " + strParam);
                if (blParam) {

                    // Each step of the query chain updates its part of the screen and sends the
                    // next query frame directly, not through sendSetValue.
                    if (strParam.equalsIgnoreCase("1201")) {
                        Log.e(TAG, "onReceiveInfoMessage: 查询信息的回复");
                        updateReadInfo();

                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200130004030201");

                    } else if (strParam.equalsIgnoreCase("1301")) {

                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200140004030201");

                    } else if (strParam.equalsIgnoreCase("1401")) {
                        // The 1401 reply draws both charts from the SPL lists now held in
                        // DeviceState, before asking for the 1101 data.
                        initData();
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200110004030201");

                    } else if (strParam.equalsIgnoreCase("1101")) {

                        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                        // Replaces the 0.75 placeholder set in init.
                        tvDistanceDoor.setText(deviceState.getDistanceDoor() + getString(R.string.mi));

                        // Ends the chain with the FE frame; no further query follows from here.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                    }


                } else {
                    // Failures with codes AB01 and AE01 are silent, and any other failed query
                    // shows its code with the failure text.
                    if (strParam.equals("AB01") || strParam.equals("AE01")) {
                        // 这两种查询失败不提示
                    } else {
                        showToast(strParam + getString(R.string.chaxun_shibai));
                    }
                }

            } else if (iCode == 0) {

                // 判断运动目标和静止目标，并且分别绘制折现图、更新显示（人图标、运动show、静止show，信息）
                long currentTimeMillis = System.currentTimeMillis();
                // Display refresh is throttled. With readings every 200 ms starting at 0, only
                // those at 0, 600 and 1200 ms redraw, and a gap of exactly 500 ms does not
                // refresh.
                if (currentTimeMillis - lastRefreshTimeStamp > 500) {// 至少间隔500毫秒刷新一次
                    Log.e(TAG, "onReceiveInfoMessage: i_AUTO_PUSH_DATA");
                    lastRefreshTimeStamp = currentTimeMillis;
                    updateAutoPushInfo();
                    upProjectData();
                }


                // nowBodyState comes from the last throttled refresh, not necessarily from this
                // reading. A log entry is added only when it turns non-zero after being 0 at the
                // previous event, and a steady presence adds nothing more.
                if (nowBodyState != 0) {
                    if (historyBodyState == 0) {// 记录上一次无状态，保存日志
                        updateLogData(receiveInfo.getStrParamLog());
                    }

                }
                // Updated on every pushed reading, including skipped ones, so each appearance of a
                // target logs at most once.
                historyBodyState = nowBodyState;


            } else if (iCode == 200) {
                showToast(getString(R.string.duqu_peizhi_chenggong));


            }


        }
    }

    /**
     * Time of the last display refresh in milliseconds. Starting at 0 makes the first pushed
     * reading refresh at once.
     */
    private long lastRefreshTimeStamp = 0L;


    /**
     * 更新log的数据，记录推送值超过灵敏度的运动门和静止门
     *
     * @param logStr
     */
    private void updateLogData(String logStr) {

        // Adds a log entry only when at least one door's pushed project value is above that door's
        // SPL value; otherwise it returns without adding anything.
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        LogList2410Bean logList2410Bean = new LogList2410Bean();
        LocalDateTime localDateTime = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        logList2410Bean.timeStr = localDateTime.format(formatter);

        List<Integer> sportNumList = new ArrayList<>();
        List<Integer> sportValueList = new ArrayList<>();
        List<Integer> sportPowerList = new ArrayList<>();
        // Walks only the doors both lists have. For each door whose pushed value exceeds its SPL
        // value, it records the index, the pushed value in sportValueList and the SPL value in
        // sportPowerList. For example, SPL [50, 40, 30] with pushed [20, 45, 35] records indices
        // [1, 2], values [45, 35] and SPL values [40, 30].
        for (int i = 0; i < Math.min(deviceState.getSportDoorSPLList().size(), deviceState.getPushSportCapacityListByProject().size()); i++) {
            Integer value1 = deviceState.getSportDoorSPLList().get(i);
            Integer value2 = deviceState.getPushSportCapacityListByProject().get(i);
            if (value1 < value2) {
                sportNumList.add(i);
                sportValueList.add(value2);
                sportPowerList.add(value1);
            }
        }


        List<Integer> staticNumList = new ArrayList<>();
        List<Integer> staticValueList = new ArrayList<>();
        List<Integer> staticPowerList = new ArrayList<>();
        // Same comparison for the static doors, against the static SPL list.
        for (int i = 0; i < Math.min(deviceState.getStaticDoorSPLList().size(), deviceState.getPushStatiCapacityListByProject().size()); i++) {
            Integer value3 = deviceState.getStaticDoorSPLList().get(i);
            Integer value4 = deviceState.getPushStatiCapacityListByProject().get(i);

            if (value3 < value4) {
                staticNumList.add(i);
                staticValueList.add(value4);
                staticPowerList.add(value3);
            }
        }

        // If no door is over its SPL value, no entry is added, even though a change in target
        // state triggered this call.
        if (sportValueList.isEmpty() && staticValueList.isEmpty()) {
            return;
        }

        logList2410Bean.sportNumList = sportNumList;
        logList2410Bean.sportValueList = sportValueList;
        logList2410Bean.sportPowerList = sportPowerList;

        logList2410Bean.staticNumList = staticNumList;
        logList2410Bean.staticValueList = staticValueList;
        logList2410Bean.staticPowerList = staticPowerList;


        // Uses the static distance only in state 2 and the moving distance otherwise, divided by
        // 100 with two decimals, so 250 becomes "2.50".
        logList2410Bean.distanceValue = String.format(Locale.ENGLISH, "%.2f", (deviceState.getIPushTargetState() == 2 ? deviceState.getIPushStaticTargetLength() : deviceState.getIPushSportTargetLength()) / 100.0);
        logList2410Bean.logStr = logStr;
        logList.add(logList2410Bean);
    }

    /**
     * True only between onResume and onPause; it gates all ReceiveInfo handling.
     */
    private boolean isShowTask = false;


    /**
     * A chart is drawn only when its list has more than one entry. With zero or one entry the
     * model stays as it was, which may be null.
     */
    private void initData() {

        int sportNum = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList().size();
        if (sportNum > 1) {
            aaChartView1.aa_drawChartWithChartModel1(configureAAChartModel1());
        }

        int staticNum = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList().size();
        if (staticNum > 1) {
            aaChartView2.aa_drawChartWithChartModel1(configureAAChartModel2());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);


        // 2 表示已连接
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------");
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        // mReceiver may have shown the disconnect hint, so it is dismissed here when this activity
        // is destroyed.
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss();
        }

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Required by AAChartViewCallBack; chart-load and hover events need no handling on this
     * screen.
     */
    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {

    }

    @Override
    public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel) {

    }

    /**
     * Both cases close any loading dialog and show the disconnect hint: a Bluetooth state report
     * with the adapter now off, or a BLEDisconnect broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the BLUETOOTH report is acted on, and only when the adapter is off.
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
}
