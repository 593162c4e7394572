/*
 * Provides the settings screen for one radar device, chosen by MAC address. It reads cached
 * DeviceState values from DataAnalysisHelper into the views, and turns user input into hex command
 * frames sent through BLEListActivity.sendDataByMAC. Device replies arrive as ReceiveInfo events
 * on the main thread. Success codes trigger follow-up frames whose replies refresh the views, so
 * reads and writes form a request-and-reply chain that onResume starts with staggered frames and
 * that onPause suspends through isShowTask. A nine-frame sensitivity write is driven one
 * acknowledgement at a time by the sendList fields, and chart thresholds can be saved as Gson JSON
 * templates under the SAVE_TEMPLATE preference.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;
import com.elvitix.hlkradartool.dao.Template;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.http.NewAppInfoCache;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint;
import com.elvitix.hlkradartool.view.AreaEditTemplateNameWindow;
import com.elvitix.hlkradartool.view.AreaExperienceWindowHint;
import com.elvitix.hlkradartool.view.EditDialog;
import com.elvitix.hlkradartool.view.EnergySettings2412Dialog;
import com.elvitix.hlkradartool.view.Photosensitive2412Dialog;
import com.elvitix.hlkradartool.view.SelectDialog;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.OnRangeChangedListener;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.RangeSeekBar;
import com.smart.hlk_b50.adapter.SetDataListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetParameter2412Activity extends BaseActivity implements View.OnClickListener {

    /**
     * TAG labels every Log.e call in this class. strNowDevMac holds the "address" extra read in
     * onCreate. It is the key for every DeviceState lookup, the target of each sendDataByMAC call,
     * and the filter for incoming replies.
     */
    private String TAG = "SetParameterActivity", strNowDevMac = "";
    private FloatingActionButton floatingActionButton;
    private SetDataListAdapter setDataListAdapter;
    /**
     * Gate spacing handed to SetDataListAdapter at construction and again in updateReadInfo.
     * Nothing in this class reassigns it, so the adapter always receives 0.75, whatever spacing
     * the device reports.
     */
    private float juli = 0.75f;
    private EditText edSportSPL, edStaticSPL, edKeepTime, edCtrPwd, edPhotosensitive;
    private TextView tvKeepTime, tvFrequent, tvVersionInfo, distanceDoorTip;
    private Spinner spinnerBtl;
    private RelativeLayout rlCtrPwd, llGroundNoise, rlExperience;
    private GPSWIFIBLEListening gpswifibleListening;
    private RadioGroup radioGroup, rgPhotosensitive, rgFrequent;
    private RadioButton radioButton02, radioButton05, radioButton075, rbPhotosensitiveClose, rbPhotosensitiveLow, rbPhotosensitiveHigh;
    private AreaExperienceWindowHint areaExperienceWindowHint;
    private AreaConfirmWindowHint areaConfirmWindowHint;
    private RangeSeekBar rangeSeekBar;
    private TextView tvDoorNum;
    /**
     * Filled with eight fixed frames in initView. The band dialog sends the entry at its chosen
     * position, so only positions 0 to 7 have a frame.
     */
    private List<String> bandList = new ArrayList<>();
    /**
     * Set by success replies that ask for a restart (AA01, A101, AD01, 0101). The confirm dialog's
     * refresh button sends the restart frame only while it is true and then clears it, so a plain
     * success message never restarts the device.
     */
    private boolean isRestart = false;
    /**
     * Closes the loading dialog and shows disconnectStatusHint when Bluetooth is reported off or
     * the link drops. It is registered in onCreate and unregistered in onDestroy, so it reacts
     * only while this activity exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "BLUETOOTH" value of the "Listening" extra is examined, and it counts as a
            // disconnect only when the adapter is really disabled.
            if (action.equals("GPSWIFIBLEListening")) {
                String string = intent.getStringExtra("Listening");
                //蓝牙状态
                if (string.equals("BLUETOOTH")) {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        disconnectStatusHint.show();//蓝牙未打开
                    }
                }
            }
            // A disconnect broadcast needs no further check: any showing progress dialog is closed
            // before the hint appears.
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                disconnectStatusHint.show();
            }
        }
    };
    private RelativeLayout llVersion;
    private LinearLayout llReference, photosensitiveLayout;
    private TextView tvSaveTemplate, photosensitiveTip;
    private TextView tvPhotosensitive, tvFrequentTip;
    private RelativeLayout rlPhotosensitive1, rlFrequent;

    // 记录第一次点击到子项时的tag状态
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RadioButton radioButton = (RadioButton) v;
            // 只在 ACTION_DOWN 事件时拦截
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Returning true consumes the press before the RadioButton handles it, so tapping
                // the current value neither re-checks it nor reaches onCheckedChanged.
                if (radioButton.isChecked()) {
                    // 当前已经选中，直接消费事件，阻止进入 onClick/onCheckedChange
                    return true;
                } else {
                    // 记录之前未选中状态
                    radioButton.setChecked(false);
                    // A true tag is what onCheckedChanged reads through
                    // Boolean.valueOf(getTag().toString()) to decide that this change must be
                    // written to the device.
                    radioButton.setTag(true);
                }
            }
            // 其他事件继续正常流程
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parameter2412);

        // strNowDevMac is dereferenced and concatenated later, so the caller must supply the
        // "address" extra.
        strNowDevMac = getIntent().getStringExtra("address");
        // initView runs before initListener. The radio checks and seek-bar progress that
        // updateReadInfo applies at startup are therefore in place before any change listener
        // exists, and they send no frames.
        initView();
        initListener();
        // EventBus registration comes after the views exist, because onReceiveInfoMessage writes
        // to them.
        EventBus.getDefault().register(this);
        // Created before the receiver is registered, because mReceiver reads its
        // mBluetoothAdapter.
        gpswifibleListening = new GPSWIFIBLEListening(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The two actions added are
        // the only ones mReceiver tests.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        strNowDevMac.replaceAll("&", ",");
    }

    private void initView() {
        // List order matters: the band dialog maps its selected position straight to an index
        // here.
        bandList.add("FDFCFBFA0400A100010004030201");
        bandList.add("FDFCFBFA0400A100020004030201");
        bandList.add("FDFCFBFA0400A100030004030201");
        bandList.add("FDFCFBFA0400A100040004030201");
        bandList.add("FDFCFBFA0400A100050004030201");
        bandList.add("FDFCFBFA0400A100060004030201");
        bandList.add("FDFCFBFA0400A100070004030201");
        bandList.add("FDFCFBFA0400A100080004030201");
        // The chart views are looked up here but drawn only once a threshold list with more than
        // one entry exists, in initChartViewData1 and initChartViewData2.
        aaChartView1 = findViewById(R.id.aaChartView1);
        aaChartView2 = findViewById(R.id.aaChartView2);

        edSportSPL = findViewById(R.id.edSportSPL);
        edStaticSPL = findViewById(R.id.edStaticSPL);

        tvDoorNum = findViewById(R.id.tvDoorNum);
        edKeepTime = findViewById(R.id.edKeepTime);

        tvKeepTime = findViewById(R.id.tvKeepTime);
        tvFrequent = findViewById(R.id.tvFrequent);
        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        spinnerBtl = findViewById(R.id.spinnerBtl);
        rlCtrPwd = findViewById(R.id.rlCtrPwd);

        edCtrPwd = findViewById(R.id.edCtrPwd);
        radioGroup = findViewById(R.id.radioGroup);
        radioButton02 = findViewById(R.id.radioButton02);
        radioButton05 = findViewById(R.id.radioButton05);
        radioButton075 = findViewById(R.id.radioButton075);
        rgPhotosensitive = findViewById(R.id.rgPhotosensitive);
        rbPhotosensitiveClose = findViewById(R.id.rbPhotosensitiveClose);
        rbPhotosensitiveLow = findViewById(R.id.rbPhotosensitiveLow);
        rbPhotosensitiveHigh = findViewById(R.id.rbPhotosensitiveHigh);
        edPhotosensitive = findViewById(R.id.edPhotosensitive);
        rlExperience = findViewById(R.id.rlExperience);

        // Shows the control password held on the selected device object. After an A901 success
        // reply, onReceiveInfoMessage copies this field's text back to that object.
        edCtrPwd.setText(DemoApplication.getInstance().nowSelectDevice.getStrCtrPwd());
       rlPhotosensitive1 = findViewById(R.id.rlPhotosensitive1);
        tvPhotosensitive = findViewById(R.id.tvPhotosensitive);

        photosensitiveLayout = findViewById(R.id.photosensitiveLayout);
        llVersion = findViewById(R.id.llVersion);
        photosensitiveTip = findViewById(R.id.photosensitive_tip);

        rlFrequent = findViewById(R.id.rlFrequent);
        tvFrequentTip = findViewById(R.id.tvFrequentTip);
        rgFrequent = findViewById(R.id.rgFrequent);

        // The "0" format shows indicator values without decimals, matching the integer gate
        // indices that onRangeChanged reads.
        rangeSeekBar = findViewById(R.id.range_seekbar);
        rangeSeekBar.setIndicatorTextDecimalFormat("0");
        distanceDoorTip = findViewById(R.id.distance_door_tip);

        // Row callback from the list adapter. When both fields are non-empty, the row position is
        // sent as the gate index together with the two parsed sensitivity values.
        setDataListAdapter = new SetDataListAdapter(juli, strNowDevMac, mContext, new SetDataListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String sport, String staticAll) {
                // An empty motion or static field means nothing is sent for that row.
                if (!sport.equalsIgnoreCase("") && !staticAll.equalsIgnoreCase("")) {
                    int sport1 = Integer.parseInt(sport);
                    int staticAll1 = Integer.parseInt(staticAll);
                    String file = CreateControlData.Companion.setFromDoorSPL(position, sport1, staticAll1);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
                }
            }

            @Override
            public void onEditWatchListener() {
                hideSoftInputFromWindow();
            }
        });

        llGroundNoise = findViewById(R.id.llGroundNoise);
        llReference = findViewById(R.id.llReference);
        tvSaveTemplate = findViewById(R.id.tvSaveTemplate);

        // First fill from the cached state. The same method runs again on 1201 and 1101 query
        // replies.
        updateReadInfo();

        // Its refresh button opens NewOTAInfoActivity with this MAC, the cached firmware version
        // and firmwareCode 0x37. getFreshNewFirmwareInfo fills this dialog and shows it.
        areaExperienceWindowHint = new AreaExperienceWindowHint(this, R.style.dialog_style, new AreaExperienceWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                // 本地版本
                DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                Intent startLocal = new Intent(mContext, NewOTAInfoActivity.class)
                        .putExtra("address", strNowDevMac)
                        .putExtra("verInfo", deviceStateByMAC.getStrFirmwareVer())
                        .putExtra("firmwareCode", 0x37);
                startActivity(startLocal);

            }

            @Override
            public void cancelListener() {

            }
        });

        // Shared success dialog. Its refresh button restarts the device only when a reply has set
        // isRestart, and it clears the flag so a later plain success cannot restart the device.
        areaConfirmWindowHint = new AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), new AreaConfirmWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                //重启
                if (isRestart) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201");
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                    isRestart = false;
                }

            }

            @Override
            public void cancelListener() {

            }
        });
    }

    void initListener() {
        // Frequent row: SelectDialog type 1 returns a position, and position 1 is sent as "01"
        // while any other is sent as "00". The frame resends the stored sport gate count, the
        // static count plus one and the keep time, so only this setting changes.
        rlFrequent.setOnClickListener(v -> {
            new SelectDialog(this, 1, new SelectDialog.PeriodListener() {
                @Override
                public void refreshListener(int position) {
                    String exists = position == 1 ? "01" : "00";
                    DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(SetParameter2412Activity.this).getDeviceStateByMAC(strNowDevMac);
                    String file = CreateControlData.Companion.setBaseData2412(deviceStateByMAC.getISportDoorNum(), deviceStateByMAC.getIStaticDoorNum() + 1, deviceStateByMAC.getIKeepTime(), exists);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
                }
            }).show();
        });
        // leftStr and rightStr live in the listener object and persist between callbacks, so
        // onStopTrackingTouch sends the last values onRangeChanged stored.
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;
            int rightStr = 0;

            // 当数值发生改变的时候回调
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // When the thumbs cross, the values are stored swapped so leftStr stays the
                // smaller one. The label is left unchanged until the next uncrossed callback.
                if (leftValue > rightValue) {
                    leftStr = (int) rightValue;
                    rightStr = (int) leftValue;
                } else {
                    leftStr = (int) leftValue;
                    rightStr = (int) rightValue;

                    DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);

                    // The label is recomputed only when the plain double products differ from the
                    // shown text, and the BigDecimal path below then overwrites it. Example with
                    // spacing 0.75, left 2 and right 5: the first setText gives "1.5m-3.75m", the
                    // BigDecimal products "1.50" and "3.75" become "1.5" and "3.75", and the label
                    // reads "1.5m-3.75m".
                    if (!tvDoorNum.getText().toString().equals((leftStr * deviceStateByMAC.getDistanceDoor()) + "m-" + (rightStr * deviceStateByMAC.getDistanceDoor()) + "m")) {

                        tvDoorNum.setText((leftStr * deviceStateByMAC.getDistanceDoor()) + "m-" + (rightStr * deviceStateByMAC.getDistanceDoor()) + "m");

                        // Building from Double.toString keeps the decimal spacing exact, so 0.2
                        // times 3 prints as 0.6 rather than the binary double result
                        // 0.6000000000000001.
                        BigDecimal b1 = new BigDecimal(Double.toString(deviceStateByMAC.getDistanceDoor()));
                        BigDecimal b2 = new BigDecimal(leftStr);
                        BigDecimal b3 = new BigDecimal(rightStr);

                        String multiplyString = b1.multiply(b2).toString();
                        String multiplyString1 = b1.multiply(b3).toString();

                        // Drops a single trailing zero only when the string is longer than three
                        // characters. "1.50" becomes "1.5" and "9.00" becomes "9.0", while "1.0"
                        // has three characters and stays as it is.
                        if (multiplyString.length() > 3 && multiplyString.substring((multiplyString.length() - 1), (multiplyString.length())).equals("0")) {
                            multiplyString = multiplyString.substring(0, multiplyString.length() - 1);
                        }
                        if (multiplyString1.length() > 3 && multiplyString1.substring((multiplyString1.length() - 1), (multiplyString1.length())).equals("0")) {
                            multiplyString1 = multiplyString1.substring(0, multiplyString1.length() - 1);

                        }
                        tvDoorNum.setText(multiplyString + "m-" + multiplyString1 + "m");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                //状态结束后进行的操作
                if (leftStr == 0 || rightStr == 0) {
                    return;
                }

                // Snaps the thumbs to the integer values that are about to be sent.
                rangeSeekBar.setProgress(leftStr, rightStr);
                Log.e(TAG, "onStopTrackingTouch: " + leftStr + "," + rightStr);
                // The right value is sent plus one, as in the other setBaseData2412 calls in this
                // class. Keep time and the existing-person setting are read fresh from the cached
                // state, so only the range changes.
                String file = CreateControlData.Companion.setBaseData2412(leftStr, rightStr + 1, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIKeepTime(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getExistsPersonConfig());
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);

            }

        });

        findViewById(R.id.llVersion).setOnClickListener(v -> {
            startActivity(new Intent(mContext, VersionListActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE", "2412"));
        });

        findViewById(R.id.band_layout).setOnClickListener(v -> {
            // SelectDialog type 2 returns a position that indexes bandList directly, so it must
            // lie between 0 and 7.
            new SelectDialog(this, 2, new SelectDialog.PeriodListener() {
                @Override
                public void refreshListener(int position) {
                    Log.e(TAG, "SelectDialog refreshListener: " + position);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, bandList.get(position));
                }
            }).show();
        });

        // A spacing frame is sent only when the newly checked button's tag is true. That happens
        // when onTouchListener set it, or when updateReadInfo left it true because the device
        // holds a different value. The chosen button's tag then turns false and the others' turn
        // true. Example: with the device at 0.75, tapping 0.2 finds its tag true, sends the 0.2
        // frame, and leaves the tags false, true, true.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "setOnCheckedChangeListener.onCheckedChanged!!!!!!!!!!!!!!!!");
                // Boolean.valueOf(getTag().toString()) needs a tag on every button. updateReadInfo
                // sets all three tags before this listener is attached.
                if (checkedId == R.id.radioButton02) {
                    if (Boolean.valueOf(radioButton02.getTag().toString())) {
                        radioButton02.setTag(false);
                        radioButton05.setTag(true);
                        radioButton075.setTag(true);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0800010003000000000004030201");
                    }
                } else if (checkedId == R.id.radioButton05) {
                    if (Boolean.valueOf(radioButton05.getTag().toString())) {
                        radioButton02.setTag(true);
                        radioButton05.setTag(false);
                        radioButton075.setTag(true);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0800010001000000000004030201");
                    }
                } else {
                    if (Boolean.valueOf(radioButton075.getTag().toString())) {
                        radioButton02.setTag(true);
                        radioButton05.setTag(true);
                        radioButton075.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0800010000000000000004030201");
                    }
                }
            }
        });
        // Keep-time row: the EditDialog is bounded to 0 to 65535. Empty input shows a toast, an
        // in-range value is sent with the stored gate counts and existing-person setting, and any
        // other value shows the range message. The DeviceState is captured when the row is
        // clicked, so the frame carries the values cached at that moment.
        findViewById(R.id.rlKeepTime).setOnClickListener(v -> {
            DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(SetParameter2412Activity.this).getDeviceStateByMAC(strNowDevMac);
            new EditDialog(SetParameter2412Activity.this, R.style.dialog_style, getString(R.string.wuren_chixu_shijian_shezhi), 0, 65535, new EditDialog.PeriodListener() {
                @Override
                public void refreshListener(String msg) {
                    if (msg.equals("")) {
                        showToast(getString(R.string.qingshuru_neirong));
                        return;
                    }

                    int i = Integer.parseInt(msg);
                    if (i >= 0 && i <= 65535) {

                        String file = CreateControlData.Companion.setBaseData2412(deviceStateByMAC.getISportDoorNum(), deviceStateByMAC.getIStaticDoorNum() + 1, i, deviceStateByMAC.getExistsPersonConfig());
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
                    } else {
                        showToast(getString(R.string.qingshuru_0dao65535_dezhi));
                    }

                }

                @Override
                public void cancelListener() {

                }
            }).show();
        });

        // Threshold row: the dialog opens at the cached threshold, and the frame keeps the cached
        // light state while replacing only the threshold.
        photosensitiveLayout.setOnClickListener(v -> {
            DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(SetParameter2412Activity.this).getDeviceStateByMAC(strNowDevMac);
            new Photosensitive2412Dialog(SetParameter2412Activity.this, deviceStateByMAC.getPhotosensitiveThresholdValue(), new Photosensitive2412Dialog.PeriodListener() {
                @Override
                public void refreshListener(int threshold) {
                    // %02X writes two upper-case hex digits for values 0 to 255. For example,
                    // state 1 with threshold 100 inserts "01" then "64" between the fixed head and
                    // tail.
                    String file = "FDFCFBFA04000C00" + String.format(Locale.US, "%02X", deviceStateByMAC.getPhotosensitiveState()) + String.format(Locale.US, "%02X", threshold) + "04030201";
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
                }
            }).show();
        });

        rgPhotosensitive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isPressed is false when the check comes from setChecked in the 1C01 reply
                // handler, so only user touches send a frame.
                if (!findViewById(checkedId).isPressed()) {
                    return;
                }
                DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(SetParameter2412Activity.this).getDeviceStateByMAC(strNowDevMac);
                // rbPhotosensitiveLow maps to "01", rbPhotosensitiveHigh to "02" and any other id
                // to "00". The threshold stays the cached value.
                String state = "00";
                if (checkedId == R.id.rbPhotosensitiveLow) {
                    state = "01";
                } else if (checkedId == R.id.rbPhotosensitiveHigh) {
                    state = "02";
                }
                String file = "FDFCFBFA04000C00" + state + String.format(Locale.US, "%02X", deviceStateByMAC.getPhotosensitiveThresholdValue()) + "04030201";
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
            }
        });
        // These views are routed to onClick, which branches on the view id.
        llReference.setOnClickListener(this);
        tvSaveTemplate.setOnClickListener(this);
        llGroundNoise.setOnClickListener(this);
        rlExperience.setOnClickListener(this);

        // One listener object serves all three spacing buttons and acts on whichever button was
        // touched.
        radioButton02.setOnTouchListener(onTouchListener);
        radioButton05.setOnTouchListener(onTouchListener);
        radioButton075.setOnTouchListener(onTouchListener);

        findViewById(R.id.tvSelect01).setOnClickListener(this);
        findViewById(R.id.tvSelect02).setOnClickListener(this);
        findViewById(R.id.tvseting01).setOnClickListener(this);
        findViewById(R.id.tvseting02).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.btnSetCtrPwd).setOnClickListener(this);
        findViewById(R.id.btnSetAllSPL).setOnClickListener(this);

    }

    // 获取设备的固件信息
    private void getDevFirmwareInfo() {
        // Requests information for "2410B" from the server. On success it reads tvVersionInfo and
        // writes the same text back, so the label is unchanged; an error is only logged.
        HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int action, Object object) {
                String s = tvVersionInfo.getText().toString();
                tvVersionInfo.setText(s);
            }

            @Override
            public void onError(int action, String error) {
                Log.e(TAG, "onError: 获取固件信息失败:" + error);
            }
        }, "2410B");
    }

    private void getFreshNewFirmwareInfo() {
        // The loading dialog is dismissed in both callbacks. A null result on success shows
        // nothing further.
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou));
        HttpVolume.getInstance().getFreshNewFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int action, Object object) {
                loadingDialog.dismiss();
                if (object == null) {
                    return;
                }
                NewAppInfoCache infoCache = (NewAppInfoCache) object;
                // Builds a three-line message of version, size and remark, each after its label
                // string. The dialog's refresh button then starts the OTA screen.
                String getMsg = getString(R.string.banben) + infoCache.getVersionInfo();
                getMsg += "\n" + getString(R.string.daxiao) + infoCache.getFileSizeInfo();
                getMsg += "\n" + getString(R.string.neirong) + infoCache.getRemark();
                areaExperienceWindowHint.updateMsgAndShow(getMsg);
            }

            @Override
            public void onError(int action, String error) {
                loadingDialog.dismiss();
                Log.e(TAG, "onError: 获取固件信息失败:" + error);
                showToast(getString(R.string.gujian_huoqu_shibai) + action + ":" + error);
            }
        }, "2410B");
    }


    /**
     * Both models stay null until the first draw in initChartViewData1 and initChartViewData2.
     * onClick checks them before saving a template or toggling a chart type.
     */
    private AAChartView aaChartView1, aaChartView2;
    private AAChartModel aaChartModel1, aaChartModel2;

    @Override
    public void onClick(View v) {
        // An id with no branch here, or one whose extra condition fails because a chart model is
        // still null, falls through and does nothing.
        int id = v.getId();
        if (id == R.id.tvBack) {
            finish();
        } else if (id == R.id.tvReset) {
            // The reset frame is sent only from the confirm button of this dialog.
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A20004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
        } else if (id == R.id.btnSetAllSPL) {
            // All-gates write: both fields must be filled. The values are sent with 65535 in the
            // gate slot, where a list row passes its own position instead.
            String sport = edSportSPL.getText().toString();
            String staticAll = edStaticSPL.getText().toString();
            if (sport.equalsIgnoreCase("") || staticAll.equalsIgnoreCase("")) {
                return;
            }
            int sport1 = Integer.parseInt(sport);
            int staticAll1 = Integer.parseInt(staticAll);
            String file = CreateControlData.Companion.setFromDoorSPL(65535, sport1, staticAll1);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
        } else if (id == R.id.btnSetCtrPwd) {

        } else if (id == R.id.btnKeepTime) {
            // Both texts must be non-empty. A keep time that is not an integer, or lies outside 0
            // to 65535, shows a toast and stops here.
            String doorNum = tvDoorNum.getText().toString();
            String keepTime = edKeepTime.getText().toString();
            if (doorNum.equalsIgnoreCase("") || keepTime.equalsIgnoreCase("")) {
                return;
            }
            try {
                if (Integer.parseInt(edKeepTime.getText().toString()) > 65535 || Integer.parseInt(edKeepTime.getText().toString()) < 0) {
                    showToast(getString(R.string.chixu_shijian));
                    return;
                }
            } catch (NumberFormatException e) {
                showToast(getString(R.string.chixu_shijian));
                return;
            }

            int door = Integer.parseInt(doorNum);
            int keep = Integer.parseInt(keepTime);
            String file = CreateControlData.Companion.setFromDoorAndKeepTime(door, keep);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
        } else if (id == R.id.btnPhotosensitive) {
            // The threshold is accepted only from 0 to 255. The light state comes from whichever
            // radio button is checked, and stays "00" when none is.
            if (edPhotosensitive.getText().toString().equals("")) {
                showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            int threshold = Integer.parseInt(String.valueOf(edPhotosensitive.getText()));
            if (threshold < 0 || threshold > 255) {
                showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            String state = "00";
            if (rbPhotosensitiveClose.isChecked()) {
                state = "00";
            } else {
                if (rbPhotosensitiveLow.isChecked()) {
                    state = "01";
                } else if (rbPhotosensitiveHigh.isChecked()) {
                    state = "02";
                }
            }
            // When Utils.contrastVersion holds for "1.18.24052016" and the device's version,
            // setFrequent sends the state and threshold together with the cached frequent value,
            // using "00" when that value is empty. Otherwise setPhotosensitive sends the state and
            // threshold alone. The same check in onResume decides whether the light row is shown.
            if (Utils.contrastVersion("1.18.24052016", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                String frequent = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent();
                if (frequent.equals("")) {
                    frequent = "00";
                }
                String file = CreateControlData.Companion.setFrequent(Integer.parseInt(state), threshold, frequent);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
            } else {
                String file = CreateControlData.Companion.setPhotosensitive(state, threshold);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, file);
            }

        } else if (id == R.id.rlExperience) {
            getFreshNewFirmwareInfo();
        } else if (id == R.id.llGroundNoise) {
            // Asks for confirmation before sending the frame. The device's 0B01 success reply
            // later offers to close this screen with result 222.
            new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.shifou_dizao_jiance), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA02000B0004030201");
                }

                @Override
                public void cancelListener() {

                }
            }, "", false, getString(R.string.qu_xiao), getString(R.string.que_ding)).show();
        } else if (id == R.id.llReference) {
            // The confirm button opens GroundNoiseActivity for this MAC, with the start posted
            // through runOnUiThread.
            new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.cankao_zhi_laizi_dizao), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(mContext, GroundNoiseActivity.class).putExtra("address", strNowDevMac));
                        }
                    });
                }

                @Override
                public void cancelListener() {

                }
            }, "", false, getString(R.string.qu_xiao), getString(R.string.liji_jiance)).show();

        } else if (id == R.id.tvSaveTemplate && aaChartModel1 != null && aaChartModel2 != null) {
            // Reached only when both chart models exist; otherwise the click does nothing. A
            // non-empty name goes on to saveTemplate, which checks for an empty name again.
            AreaEditTemplateNameWindow areaEditTemplateNameWindow = new AreaEditTemplateNameWindow(this, R.style.dialog_style, new AreaEditTemplateNameWindow.PeriodListener() {
                @Override
                public void refreshListener(String templateName) {
                    if (templateName.equals("") && templateName == null) {
                        showToast(getString(R.string.template_name_not_null));
                    } else {
                        saveTemplate(templateName);
                    }
                }

                @Override
                public void cancelListener() {

                }
            });
            areaEditTemplateNameWindow.show();
        } else if (id == R.id.butAverage) {
            // The three buttons pass mode 1, 2 or 3, which decides which stored values sendAverage
            // reads and whether it scales them.
            sendAverage(1);//触发灵敏度
        } else if (id == R.id.butMax) {
            sendAverage(2);//触发灵敏度
        } else if (id == R.id.butSmart) {
            sendAverage(3);//触发灵敏度
        } else if (id == R.id.butTemplateManage) {
            startActivity(new Intent(mContext, SetTemplateActivity.class).putExtra("address", strNowDevMac));
        } else if (id == R.id.tvseting01) {
            // Opens the energy dialog with the cached sport list. The title string also tells
            // showyundongset which frame header to use.
            DataAnalysisHelper instance = DataAnalysisHelper.Companion.getInstance(mContext);
            DeviceState deviceStateByMAC = instance.getDeviceStateByMAC(strNowDevMac);
            List<Integer> list = deviceStateByMAC.getSportDoorSPLList();
            showyundongset(list, getResources().getString(R.string.yundongnengliang));
        } else if (id == R.id.tvseting02) {
            DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
            List<Integer> list = deviceStateByMAC.getStaticDoorSPLList();
            showyundongset(list, getResources().getString(R.string.jingzhinengliang));
        } else if (id == R.id.tvSelect01 && aaChartModel1 != null) {
            // Switches between "column" and "spline" and redraws from the model. Any other chart
            // type becomes "column".
            if (aaChartModel1.chartType.equals("column")) {
                aaChartModel1.chartType = "spline";
            } else {
                aaChartModel1.chartType = "column";
            }
            aaChartView1.aa_drawChartWithChartModel(aaChartModel1);
        } else if (id == R.id.tvSelect02 && aaChartModel2 != null) {
            if (aaChartModel2.chartType.equals("column")) {
                aaChartModel2.chartType = "spline";
            } else {
                aaChartModel2.chartType = "column";
            }
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
        }
    }

    /**
     * The header is chosen by comparing the title with the yundongnengliang string. Callers must
     * pass exactly that resource for sport thresholds, because any other title writes the static
     * thresholds. The values string is placed between the header and the tail unchanged.
     */
    private void showyundongset(List<Integer> list, String title) {
        EnergySettings2412Dialog energySettings2412Dialog = new EnergySettings2412Dialog(this, 0, title, new EnergySettings2412Dialog.PeriodListener() {
            @Override
            public void refreshListener(String values) {
                if (title.equals(getString(R.string.yundongnengliang))) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, ("FDFCFBFA10000300" + values) + "04030201");//修改运动能量门线信息
                } else {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, ("FDFCFBFA10000400" + values) + "04030201");//修改静止能量门线信息
                }
                Log.e(TAG, "设置灵敏度弹窗: " + "FDFCFBFA10000300," + values + ",04030201");
            }

            @Override
            public void cancelListener() {

            }
        }, list);
        energySettings2412Dialog.show();
    }

    // 智能点击事件
    private void sendAverage(int intent) {
        // Builds nine frames for gates 0 to 8. Values come from preferences keyed by the MAC plus
        // "MovementMax"/"StaticMax" in modes 2 and 3, or "MovementAverage"/"StaticAverage" in mode
        // 1, plus the gate index. If any gate lacks a value, the method returns before sending,
        // leaving sendList partly filled and no loading dialog shown.
        sendList.clear();
        for (int i = 0; i < 9; i++) {
            String movementAverageStr;
            String staticAverageStr;
            if (intent == 2 || intent == 3) {
                movementAverageStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementMax" + i);
                staticAverageStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticMax" + i);
            } else {
                movementAverageStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementAverage" + i);
                staticAverageStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticAverage" + i);
            }
            if (movementAverageStr.equalsIgnoreCase("") || staticAverageStr.equalsIgnoreCase("")) {
                return;
            }
            int movementAverage;
            int staticAverage;
            // Mode 3 raises each value by ten percent, rounds it and caps it at 100. "62.4" gives
            // 68.64, which rounds to 69; "95" gives 104.5, which rounds to 105 and is capped to
            // 100. The other modes truncate, so "62.9" becomes 62.
            if (intent == 3) {
                movementAverage = Math.round(Float.parseFloat(movementAverageStr) * 1.1f);
                if (movementAverage > 100) {
                    movementAverage = 100;
                }
                staticAverage = Math.round(Float.parseFloat(staticAverageStr) * 1.1f);
                if (staticAverage > 100) {
                    staticAverage = 100;
                }
            } else {
                movementAverage = (int) Float.parseFloat(movementAverageStr);
                staticAverage = (int) Float.parseFloat(staticAverageStr);
            }
            String file = CreateControlData.Companion.setFromDoorSPL(i, movementAverage, staticAverage);
            sendList.add(file);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Only the first frame is sent here. Each later 6401 reply in onReceiveInfoMessage sends
        // the next frame up to index 8, then resets these fields and closes the loading dialog.
        sendListState = true;
        sendListNumber = 0;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, sendList.get(sendListNumber));
    }

    private void saveTemplate(String templateName) {
        if (templateName.equals("") || templateName == null) {
            showToast(getString(R.string.template_name_not_null));
        } else {
            Template.TemplateItem item = new Template.TemplateItem();
            // The device type is the first 11 characters of the device name, or the whole of a
            // shorter name.
            item.setTemplateName(templateName);
            if (DemoApplication.getInstance().nowSelectDevice.getDevName().length() > 11) {
                item.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName().substring(0, 11));
            } else {
                item.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName());
            }
            // The spacing code comes from the radio buttons: radioButton02 gives "0100",
            // radioButton05 gives "0200", and radioButton075 or no checked button gives "0000".
            String space_between = "0000";
            if (radioButton02.isChecked()) {
                space_between = "0100";
            } else if (radioButton05.isChecked()) {
                space_between = "0200";
            }
            item.setSpaceBetween(space_between);
            item.setKeepTime(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIKeepTime() + "");

            // 绘图View1的数据
            Object[] sportArr = ((AASeriesElement) aaChartModel1.getSeries()[1]).getData();
            // Thresholds are read from series index 1 of each chart model, cast to Integer, and
            // stored as strings.
            String[] sportArrString = new String[sportArr.length];
            for (int i = 0; i < sportArr.length; i++) {
                sportArrString[i] = String.valueOf((Integer) sportArr[i]);
            }
            // 绘图View2的数据
            Object[] staticArr = ((AASeriesElement) aaChartModel2.getSeries()[1]).getData();
            String[] staticArrString = new String[staticArr.length];
            for (int i = 0; i < staticArr.length; i++) {
                staticArrString[i] = String.valueOf((Integer) staticArr[i]);
            }

            List<Template.TemplateItem.EnergyValueBean> energyValue = new ArrayList<>();
            // Adds one EnergyValueBean per index, pairing the motion and static values at that
            // index. The loop runs over the longer of the two arrays.
            if (sportArr.length >= staticArr.length) {
                for (int i = 0; i < sportArr.length; i++) {
                    Template.TemplateItem.EnergyValueBean valueBean = new Template.TemplateItem.EnergyValueBean();
                    valueBean.setMotion(sportArrString[i]);
                    valueBean.setStaticX(staticArrString[i]);
                    energyValue.add(valueBean);
                }
            } else {
                for (int i = 0; i < staticArr.length; i++) {
                    Template.TemplateItem.EnergyValueBean valueBean = new Template.TemplateItem.EnergyValueBean();
                    valueBean.setMotion(sportArrString[i]);
                    valueBean.setStaticX(staticArrString[i]);
                    energyValue.add(valueBean);
                }
            }
            item.setEnergyValue(energyValue);
            // 取出历史模板信息
            String templateItemStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE");
            Gson gson = new Gson();
            // An empty preference starts a new Template holding only this item. Otherwise the
            // stored JSON is parsed and the item appended, so a name that was already saved is
            // added again rather than replaced. The whole template is then written back as JSON.
            if (templateItemStr.equalsIgnoreCase("")) {
                Template template = new Template();
                List<Template.TemplateItem> templateList = new ArrayList<>();
                templateList.add(item);
                template.setTemplateList(templateList);
                BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", gson.toJson(template));
            } else {
                Template template = gson.fromJson(templateItemStr, Template.class);
                template.getTemplateList().add(item);
                BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", gson.toJson(template));
            }
            Log.e(TAG, "saveTemplate: 保存模板的信息" + BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
            showToast(getString(R.string.baocun_chenggong));
        }
    }

    /**
     * Returns null when the stored JSON parses to nothing or holds no template list, so callers
     * can treat both cases as having no history.
     */
    private Template getHistoryTemplate() {
        Log.e(TAG, "getHistoryTemplate: " + BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
        Gson gson = new Gson();
        Template template = gson.fromJson(BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"), Template.class);
        if ((template == null)) {
            return null;
        }
        if (template.getTemplateList() == null) {
            return null;
        }
        return template;
    }

    private void updateReadInfo() {
        // Refreshes the keep time, frequent labels and spacing radios from the cached state. Only
        // when both gate counts are non-zero does it also update the seek bar, range label,
        // full-range tip and adapter.
        DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        List<String> list = new ArrayList<>();
        for (int i = 1; i < 14; i++) {
            list.add(i + "");
        }

        tvKeepTime.setText(deviceStateByMAC.getIKeepTime() + getString(R.string.miao));
        Log.e(TAG, "updateReadInfo: " + deviceStateByMAC.getISportDoorNum() + "," + deviceStateByMAC.getIStaticDoorNum());
        // "01" selects the di_ping labels, and any other value selects the gao_ping labels.
        if (deviceStateByMAC.getExistsPersonConfig().equals("01")) {
            tvFrequent.setText(getString(R.string.di_ping));
            tvFrequentTip.setText(getString(R.string.moren_gaoping_shuru_diping));
        } else {
            tvFrequent.setText(getString(R.string.gao_ping));
            tvFrequentTip.setText(getString(R.string.moren_diping_shuru_gaoping));
        }

        radioButton02.setEnabled(true);
        radioButton05.setEnabled(true);
        radioButton075.setEnabled(true);
        // With every tag false, the checked states set below trigger no write from onCheckedChanged.
        radioButton02.setTag(false);
        radioButton05.setTag(false);
        radioButton075.setTag(false);
        // Uses exact double comparison. A spacing other than 0.2, 0.5 or 0.75 leaves no button
        // checked, and the tag step below then sets all three tags true.
        radioButton02.setChecked(deviceStateByMAC.getDistanceDoor() == 0.2);
        radioButton05.setChecked(deviceStateByMAC.getDistanceDoor() == 0.5);
        radioButton075.setChecked(deviceStateByMAC.getDistanceDoor() == 0.75);

        // Tags then mirror the device value, so only choosing another value writes.
        radioButton02.setTag(deviceStateByMAC.getDistanceDoor() != 0.2);
        radioButton05.setTag(deviceStateByMAC.getDistanceDoor() != 0.5);
        radioButton075.setTag(deviceStateByMAC.getDistanceDoor() != 0.75);

        // A zero gate count stops here, before the seek bar, range text and adapter are touched.
        if (deviceStateByMAC.getISportDoorNum() == 0 || deviceStateByMAC.getIStaticDoorNum() == 0) {
            return;
        }
        Log.e(TAG, "updateReadInfo: rangeSeekBar.setProgress" + deviceStateByMAC.getISportDoorNum() + "," + deviceStateByMAC.getIStaticDoorNum());
        // The sport count drives the left thumb and the static count the right one. The range
        // label below uses the same pair.
        rangeSeekBar.setProgress(deviceStateByMAC.getISportDoorNum(), deviceStateByMAC.getIStaticDoorNum());

        BigDecimal b1 = new BigDecimal(Double.toString(deviceStateByMAC.getDistanceDoor()));
        BigDecimal b2 = new BigDecimal(deviceStateByMAC.getISportDoorNum());
        BigDecimal b3 = new BigDecimal(deviceStateByMAC.getIStaticDoorNum());

        // Same formatting as in onRangeChanged: exact decimal products with at most one trailing
        // zero removed.
        String multiplyString = b1.multiply(b2).toString();
        String multiplyString1 = b1.multiply(b3).toString();

        if (multiplyString.length() > 3 && multiplyString.substring((multiplyString.length() - 1), (multiplyString.length())).equals("0")) {
            multiplyString = multiplyString.substring(0, multiplyString.length() - 1);
        }
        if (multiplyString1.length() > 3 && multiplyString1.substring((multiplyString1.length() - 1), (multiplyString1.length())).equals("0")) {
            multiplyString1 = multiplyString1.substring(0, multiplyString1.length() - 1);

        }
        tvDoorNum.setText(multiplyString + "m-" + multiplyString1 + "m");
        // The full span is thirteen gates: spacing 0.75 gives "0m-9.75m", and 0.2 gives "0m-2.6m".
        BigDecimal b4 = new BigDecimal(13);
        distanceDoorTip.setText("0m-" + b1.multiply(b4) + "m");
        setDataListAdapter.updateDataInfo(juli);

    }

    // 收到设备回复的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        // Drops replies for other devices, and replies that arrive while isShowTask is false
        // between onPause and onResume.
        if (!receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac) || !isShowTask) {
            return;
        }
        // 设置命令下发
        if (receiveInfo.getICode() == 1) {
            boolean blParam = receiveInfo.getBlParam();
            String strParam = receiveInfo.getStrParam();
            if (blParam) {
                // FF01 and FE01 successes get no toast and no follow-up frame.
                if (strParam.equalsIgnoreCase("FF01") || strParam.equalsIgnoreCase("FE01")) {
                    return;
                }
                // Shows a toast and sends the same fixed frame that onResume sends 600 ms after
                // starting.
                if (strParam.equalsIgnoreCase("0201")) {
                    showToast(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200120004030201");
                } else if (strParam.equalsIgnoreCase("6001")) {
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                } else if (strParam.equalsIgnoreCase("6401")) {
                    // Batch step: while a batch is active and fewer than eight steps are done, the
                    // next frame goes out and handling ends here. With nine frames, the
                    // acknowledgements for indices 0 to 7 each send the next frame, and the
                    // acknowledgement for index 8 falls through.
                    if (sendListState && sendListNumber < sendList.size() && sendListNumber < 8) {
                        sendListNumber++;
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, sendList.get(sendListNumber));
                        return;
                    }
                    // After the last frame, the batch state is reset and the loading dialog
                    // closed. The success dialog and follow-up frame below therefore appear once
                    // per batch; a 6401 reply outside any batch reaches them too.
                    if (sendListNumber >= sendList.size() || sendListNumber >= 8) {
                        sendListState = false;
                        sendListNumber = 0;
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                } else if (strParam.equalsIgnoreCase("A901")) {
                    // The typed password is copied into the selected device only after the device
                    // confirms it.
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    String s = edCtrPwd.getText().toString();
                    DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd(s);
                }
                else if (strParam.equalsIgnoreCase("AA01")) {
                    // Sets isRestart so that the dialog's restart button sends the restart frame.
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                    isRestart = true;
                }
                else if (strParam.equalsIgnoreCase("A101")) {
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                    isRestart = true;
                }
                else if (strParam.equalsIgnoreCase("AD01")) {
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                    isRestart = true;
                } else if (strParam.equalsIgnoreCase("0301")) {
                    showToast(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200130004030201");
                } else if (strParam.equalsIgnoreCase("0401")) {
                    showToast(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200140004030201");
                } else if (strParam.equalsIgnoreCase("0C01")) {
                    showToast(getString(R.string.shezhi_chenggong));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA02001C0004030201");
                } else if (strParam.equalsIgnoreCase("0B01")) {
                    // Asks whether to leave. Confirming returns result 222 to the caller and
                    // finishes this activity.
                    new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.kaiqi_dizao_jiance_tishi), new AreaAddWindowHint.PeriodListener() {
                        @Override
                        public void refreshListener() {
                            setResult(222);
                            SetParameter2412Activity.this.finish();
                        }

                        @Override
                        public void cancelListener() {

                        }
                    }, "", true, getString(R.string.qu_xiao), getString(R.string.que_ding)).show();
                } else if (strParam.equalsIgnoreCase("0101")) {
                    // Shows both a toast and the restart prompt.
                    showToast(getString(R.string.shezhi_chenggong));
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                    isRestart = true;
                }

            } else {
                // The failure toast starts with the reply code. A running batch is aborted, so the
                // remaining gates are not written.
                showToast(strParam + getString(R.string.shezhi_shibai));
                //是否发送list
                if (sendListState) {
                    sendListState = false;
                    sendListNumber = 0;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
        // 查询命令下发
        else if (receiveInfo.getICode() == 2) {
            boolean blParam = receiveInfo.getBlParam();
            String strParam = receiveInfo.getStrParam();
            if (blParam) {
                if (strParam.equalsIgnoreCase("1201")) {
                    Log.e(TAG, "onReceiveInfoMessage: 查询信息的回复");
                    updateReadInfo();// 查询信息的回复
                } else if (strParam.equalsIgnoreCase("1301")) {
                    // The 1301, 1401 and 1101 replies form a chain: each draws its part and sends
                    // the next frame, and the chain ends in updateReadInfo.
                    initChartViewData1();// 运动能量门线
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200140004030201");  // 查询静止能量门限
                } else if (strParam.equalsIgnoreCase("1401")) {
                    initChartViewData2(); // 静止能量门限
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200110004030201");  // 查询距离门间隔
                } else if (strParam.equalsIgnoreCase("1101")) {
                    updateReadInfo();  // 距离门间隔
                } else if (strParam.equalsIgnoreCase("A001")) {
                    DataAnalysisHelper instance = DataAnalysisHelper.Companion.getInstance(mContext);
                    DeviceState deviceStateByMAC = instance.getDeviceStateByMAC(strNowDevMac);
                    tvVersionInfo.setText("V " + deviceStateByMAC.getStrFirmwareVer());
                    Log.e(TAG, "init: 查出来的版本" + deviceStateByMAC.getStrFirmwareVer());
                } else if (strParam.equalsIgnoreCase("1C01")) {
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // Checking these buttons from code sends no frame, because the
                    // rgPhotosensitive listener requires isPressed. A state other than 0, 1 or 2
                    // leaves no button checked and the tip text unchanged.
                    rbPhotosensitiveClose.setChecked(deviceState.getPhotosensitiveState() == 0);
                    rbPhotosensitiveLow.setChecked(deviceState.getPhotosensitiveState() == 1);
                    rbPhotosensitiveHigh.setChecked(deviceState.getPhotosensitiveState() == 2);
                    tvPhotosensitive.setText(deviceState.getPhotosensitiveThresholdValue() + "");

                    if (deviceState.getPhotosensitiveState() == 0) {
                        photosensitiveTip.setText(getString(R.string.guanbi_guangmin_liandongbeizhu_2412));
                    } else if (deviceState.getPhotosensitiveState() == 1) {
                        photosensitiveTip.setText(getString(R.string.diyu_guangmin_liandongbeizhu_2412));
                    } else if (deviceState.getPhotosensitiveState() == 2) {
                        photosensitiveTip.setText(getString(R.string.gaoyu_guangmin_liandongbeizhu_2412));
                    }
                }
            } else {
                showToast(strParam + getString(R.string.chaxun_shibai));
            }
        }
    }

    /**
     * Needs more than one threshold value. The first call builds, stores and draws aaChartModel1;
     * later calls push only new series data to the view.
     */
    private void initChartViewData1() {
        DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        if (deviceStateByMAC.getSportDoorSPLList().size() > 1) {
            if (aaChartModel1 == null) {
                aaChartView1.aa_drawChartWithChartModel(configureAAChartModel1());
            } else {
                aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(configureSeriesElement(deviceStateByMAC.getSportDoorSPLList()));
            }
        }
    }

    private void initChartViewData2() {
        DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);

        if (deviceStateByMAC.getStaticDoorSPLList().size() > 1) {
            if (aaChartModel2 == null) {
                aaChartView2.aa_drawChartWithChartModel(configureAAChartModel2());
            } else {
                aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(configureSeriesElement(deviceStateByMAC.getStaticDoorSPLList()));
            }
        }
    }

    /**
     * 由能量门限列表生成图表数据的element
     */
    private AASeriesElement[] configureSeriesElement(ArrayList<Integer> beforeArr) {
        // Each Integer becomes a float y value through its string form. For example, [30, 45]
        // gives points 30.0 and 45.0, all in a single series.
        AADataElement[] sportElements = new AADataElement[beforeArr.size()];    //能量数据
        for (int i = 0; i < sportElements.length; i++) {
            Float f = Float.parseFloat((beforeArr.get(i)).toString());
            sportElements[i] = new AADataElement().y(f);
        }
        AASeriesElement[] seriesElementArray = {
                new AASeriesElement().data(sportElements),
        };
        return seriesElementArray;
    }

    /**
     * Assigns the field as a side effect, which enables saveTemplate and the tvSelect01 toggle.
     * The chart type is set to "spline" after the model is composed.
     */
    AAChartModel configureAAChartModel1() {
        aaChartModel1 = BasicChartComposer.configureLineChartAndSplineChartStyle4(
                "spline",
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList(), getString(R.string.yundongnengliangmenxian));
        aaChartModel1.chartType = "spline";
        return aaChartModel1;
    }

    /**
     * Same as configureAAChartModel1, but for the static thresholds, stored in aaChartModel2.
     */
    AAChartModel configureAAChartModel2() {
        aaChartModel2 = BasicChartComposer.configureLineChartAndSplineChartStyle4(
                "spline",
                DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList(), getString(R.string.jingzhinengliangmenxian));
        aaChartModel2.chartType = "spline";
        return aaChartModel2;
    }


    /**
     * Batch state for sendAverage: whether a batch is running, the queued frames, and the index of
     * the frame sent last.
     */
    private boolean sendListState = false;
    private List<String> sendList = new ArrayList<>();
    private int sendListNumber = 0;

    /**
     * True only between onResume and onPause. onReceiveInfoMessage ignores replies while it is
     * false.
     */
    private boolean isShowTask = false;

    @Override
    protected void onResume() {
        super.onResume();
        isShowTask = true;
        // Starts the read chain: one frame now, then two more at 300 ms and 600 ms through
        // mHandler, and a fourth at 900 ms only when the version check passes. The delays space
        // the frames out instead of sending them back to back.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");//通过蓝牙发送消息
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A00004030201");
            }
        }, 300);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200120004030201");
            }
        }, 600);

        if (Utils.contrastVersion("1.18.24052016", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA02001C0004030201");
                }
            }, 900);
        } else {
            // When the version check fails, the light row is hidden and the frequent row takes the
            // bottom background instead.
            rlPhotosensitive1.setVisibility(View.GONE);
            rlFrequent.setBackground(getDrawable(R.drawable.select_dialog_bottom_radio_bg));
        }

        // Draws charts from whatever thresholds are already cached, before any reply arrives. With
        // one value or none, nothing is drawn.
        initChartViewData1();
        initChartViewData2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replies are ignored from here until the next onResume, which also sends the query frames
        // again.
        isShowTask = false;
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreate.
        super.onDestroy();
        // 解注册
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }
}
