/*
 * Screen for reading and changing the settings of one radar device over Bluetooth, chosen by the
 * MAC address passed in the "address" extra. Each change is sent as a hex frame through
 * BLEListActivity.sendDataByMAC. Device replies arrive as ReceiveInfo events on the main thread,
 * and onReceiveInfoMessage handles them only while the screen is resumed. The handler reads the
 * parsed values back from the DeviceState that DataAnalysisHelper keeps for this MAC, updates the
 * views and often sends a further frame, so reading the settings is a chain of requests and
 * replies. Two charts plot per-door targets against sensitivities. Releasing the seek bar gathers
 * per-door min, max and sum statistics into shared preferences, and sendAverage later turns them
 * into a nine-frame write chain that advances on each 6401 reply.
 */
package com.elvitix.hlkradartool.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAMoveOverEventMessageModel;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;
import com.elvitix.hlkradartool.dao.Template;
import com.elvitix.hlkradartool.data.BleDevType;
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
import com.elvitix.hlkradartool.view.BotelvDailog;
import com.elvitix.hlkradartool.view.ContralpassDialog;
import com.elvitix.hlkradartool.view.Dianpingdailog;
import com.elvitix.hlkradartool.view.EditDialog;
import com.elvitix.hlkradartool.view.EnergySettingsDialog;
import com.elvitix.hlkradartool.view.Guangmingdailog;
import com.elvitix.hlkradartool.view.TancejuliDailog;
import com.smart.hlk_b50.adapter.SetDataListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetParameter2Activity
        extends BaseActivity
        implements View.OnClickListener, AAChartView.AAChartViewCallBack {

    private final String TAG = "SetParameter2Activity";

    /**
     * Created in onCreate. The Bluetooth branch of mReceiver reads its mBluetoothAdapter to check
     * whether Bluetooth is still enabled.
     */
    private GPSWIFIBLEListening gpswifibleListening;
    /**
     * Address of the controlled device. Every frame is sent to it, every statistics preference key
     * starts with it, and onReceiveInfoMessage drops replies that carry any other address.
     */
    private String strNowDevMac = "";
    /**
     * Door spacing in metres handed to the table adapter. It starts at 0.75, and the AB01 reply
     * sets it to 0.20 when the device reports "0100", otherwise to 0.75.
     */
    private float juli = 0.75f;
    private AreaConfirmWindowHint areaConfirmWindowHint;
    /**
     * Per-door motion statistics, indexed by door. Min and max hold the extremes seen over the
     * passes of calculateMovementValue, and sum holds the running total. The seek bar release
     * writes them to preferences.
     */
    public ArrayList<Integer> movementMin = new ArrayList<Integer>();
    public ArrayList<Integer> movementMax = new ArrayList<Integer>();
    public ArrayList<Integer> movementSum = new ArrayList<Integer>();
    /**
     * Static counterparts of the motion statistics, filled by calculateStaticValue in the same way
     * and stored under the Static* keys.
     */
    public ArrayList<Integer> staticMin = new ArrayList<Integer>();
    public ArrayList<Integer> staticMax = new ArrayList<Integer>();
    public ArrayList<Integer> staticSum = new ArrayList<Integer>();
    private TextView tvchufajianju;
    private TextView tvgaodidianpin;
    private TextView tvguangming;
    private TextView tvpass;
    private TextView tvbotelv;
    private LinearLayout lyttancejianju;
    private LinearLayout lypass;
    private LinearLayout lyguangming;
    private LinearLayout lygaodidianpin;
    private LinearLayout lybotelv;
    private TextView tvtancedianshuliang;
    private ImageView imgswitch;
    private TextView tvqiehuan01;
    private TextView tvqiehuan02;
    private TextView tvseting01;
    private TextView tvseting02;
    /**
     * Chart data lists. Targets are refilled from the device state on every initData call.
     * Sensitivities are refilled only when initData runs with isFirst set, so a chart redraw
     * without isFirst keeps the sensitivities it had.
     */
    private final ArrayList<Integer> motionTarget = new ArrayList<Integer>();
    private final ArrayList<Integer> motionSensitivity = new ArrayList<Integer>();
    private final ArrayList<Integer> staticTarget = new ArrayList<Integer>();
    private final ArrayList<Integer> staticSensitivity = new ArrayList<Integer>();
    private final ArrayList<Integer> detectionRange = new ArrayList<Integer>();
    private final ArrayList<Integer> photosensitive = new ArrayList<Integer>();
    /**
     * Per-door table. It is built with the current spacing and MAC, and its item click sends the
     * sensitivities for one door.
     */
    private SetDataListAdapter setDataListAdapter;
    /**
     * Chart views and their models. The models stay null until initData builds them on a reply,
     * and the chart-type toggles and tvSaveTemplate check for null before using them.
     */
    public AAChartView aaChartView1;
    public AAChartModel aaChartModel1;
    /**
     * Receives the "chartType" intent extra each time configureAAChartModel1 builds the model. The
     * model itself is always set to spline.
     */
    public String chartType;
    public AAChartView aaChartView2;
    public AAChartModel aaChartModel2;
    public String chartType2;
    private RecyclerView recyclerView;
    private EditText edSportSPL;
    private EditText edStaticSPL;
    private SeekBar seekBarNum;
    private TextView tvDoorNum;
    private EditText edKeepTime;
    private TextView tvKeepTime;
    private TextView tvzuidajiancefanwei;
    private TextView tvVersionInfo;
    private Spinner spinnerBtl;
    private AreaExperienceWindowHint areaExperienceWindowHint;
    private RelativeLayout rlCtrPwd;
    private EditText edCtrPwd;
    private RadioGroup radioGroup;
    private RadioButton radioButton02;
    private RadioButton radioButton075;
    private RadioGroup rgPhotosensitive;
    private RadioButton rbPhotosensitiveClose;
    private RadioButton rbPhotosensitiveLow;
    private RadioButton rbPhotosensitiveHigh;
    private EditText edPhotosensitive;
    private RelativeLayout rlExperience;
    private RelativeLayout rlPhotosensitive1;
    private RelativeLayout rlPhotosensitive2;
    private RelativeLayout llVersion;
    /**
     * Local on/off flag for imgswitch. Each tap flips it and sends a frame carrying the new value.
     * The switch image only changes when the B801 reply reports the device's own state.
     */
    private boolean isguceopen = false;
    /**
     * Set by the AA01, A101 and AD01 success replies. The confirm button of areaConfirmWindowHint
     * sends the reset frame only while this is true, then clears it, so confirming any other
     * success message does nothing.
     */
    private boolean isRestart = false;
    private RelativeLayout rlFrequent;
    private TextView tvFrequentTip;
    private RadioGroup rgFrequent;
    private RadioButton rbFrequentHigh;
    private RadioButton rbFrequentLow;
    private RelativeLayout rlDelayTime;
    private TextView tvDelayTime;
    private RelativeLayout rlKeepTime;
    private RelativeLayout llGroundNoise;
    private LinearLayout llReference;
    private RelativeLayout llguacejilu;
    private TextView tvSaveTemplate;
    private Button butAverage;
    private Button butMax;
    private Button butSmart;
    private TextView butTemplateManage;
    /**
     * Reacts to broadcasts sent within the app about Bluetooth state. Losing Bluetooth or the
     * connection hides any loading dialog and shows the disconnect hint.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                String name = intent.getStringExtra("Listening");
                // A "GPSWIFIBLEListening" broadcast names the changed service. Only the Bluetooth
                // case is handled, and only when the adapter now reports it is off.
                if (name.equals("BLUETOOTH")) {
                    BluetoothAdapter adapter = gpswifibleListening.mBluetoothAdapter;
                    if (!adapter.isEnabled()) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        disconnectStatusHint.show();
                    }
                }
            }
            // Disconnect broadcast: same handling as Bluetooth being switched off, with no adapter
            // check.
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                disconnectStatusHint.show();
            }
        }
    };
    /**
     * Shared by the spacing and frequency radio buttons so that only real taps cause a frame to be
     * sent.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RadioButton rb = (RadioButton) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Consuming the touch on a button that is already checked means tapping it again
                // changes nothing, and its group listener neither fires nor sends.
                if (rb.isChecked()) {
                    return true;
                } else {
                    rb.setChecked(false);
                    // The tag marks the coming check change as caused by the user. The group
                    // listeners send only while the tag reads true and then reset it to false, so
                    // setChecked calls made by reply handlers update the UI without sending.
                    rb.setTag(true);
                }
            }
            // Returning false lets the radio button handle the touch normally and check itself.
            return false;
        }
    };
    /**
     * Full motion and static sensitivity lists used by the last confirm of the energy dialog. One
     * comes from the dialog and the other from the device state.
     */
    List<Integer> sportlist = null;
    List<Integer> staticlist = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parameter2);
        // 接收设备mac地址
        Intent intent = getIntent();
        // Must hold the device address; init and every later send depend on it.
        strNowDevMac = intent.getStringExtra("address");
        // init runs before EventBus registration, so every view the reply handler touches is
        // already bound when the first reply is delivered.
        init();
        EventBus.getDefault().register(this);
        gpswifibleListening = new GPSWIFIBLEListening(SetParameter2Activity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");//GPS、BLE是否开启
        filter.addAction("BLEDisconnect");//BLE断开广播
        // RECEIVER_NOT_EXPORTED restricts the receiver to broadcasts from this app. It is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        strNowDevMac.replaceAll("&", ",");
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // 刷新数据提示窗口
        areaConfirmWindowHint = new AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), new AreaConfirmWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                if (isRestart) {
                    // 点击确定了，则发送复位
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201");
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                    isRestart = false;
                }
            }

            @Override
            public void cancelListener() {
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        edSportSPL = findViewById(R.id.edSportSPL);
        edStaticSPL = findViewById(R.id.edStaticSPL);
        seekBarNum = findViewById(R.id.seekBarNum);
        tvDoorNum = findViewById(R.id.tvDoorNum);
        edKeepTime = findViewById(R.id.edKeepTime);
        tvKeepTime = findViewById(R.id.tvKeepTime);
        tvzuidajiancefanwei = findViewById(R.id.tvzuidajiancefanwei);
        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        spinnerBtl = findViewById(R.id.spinnerBtl);
        rlCtrPwd = findViewById(R.id.rlCtrPwd);
        edCtrPwd = findViewById(R.id.edCtrPwd);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton02 = findViewById(R.id.radioButton02);
        radioButton075 = findViewById(R.id.radioButton075);
        // 设置标志，防止其他因素引发多次单选监听的触发bug
        radioButton02.setTag(false);
        radioButton075.setTag(false);
        rgPhotosensitive = findViewById(R.id.rgPhotosensitive);
        rbPhotosensitiveClose = findViewById(R.id.rbPhotosensitiveClose);
        rbPhotosensitiveLow = findViewById(R.id.rbPhotosensitiveLow);
        rbPhotosensitiveHigh = findViewById(R.id.rbPhotosensitiveHigh);
        edPhotosensitive = findViewById(R.id.edPhotosensitive);
        rlExperience = findViewById(R.id.rlExperience);
        rlExperience.setOnClickListener(this);
        Log.e(TAG, "init: 密码");
        // The password field and tvpass both start from the password stored on the selected
        // device. The A901 reply later stores the value shown in tvpass back onto that device.
        edCtrPwd.setText( DemoApplication.getInstance().nowSelectDevice.getStrCtrPwd());
        rlPhotosensitive1 = findViewById(R.id.rlPhotosensitive1);
        rlPhotosensitive2 = findViewById(R.id.rlPhotosensitive2);
        llVersion = findViewById(R.id.llVersion);
        rlFrequent = findViewById(R.id.rlFrequent);
        tvFrequentTip = findViewById(R.id.tvFrequentTip);
        rgFrequent = findViewById(R.id.rgFrequent);
        rbFrequentHigh = findViewById(R.id.rbFrequentHigh);
        rbFrequentLow = findViewById(R.id.rbFrequentLow);
        // As with the spacing buttons, these tags must hold a value before any check change,
        // because the group listener calls getTag().toString().
        rbFrequentLow.setTag(false);
        rbFrequentHigh.setTag(false);
        // The frequency row is shown only when Utils.contrastVersion returns true for this
        // reference string and the device's version string. The photosensitive and delay rows
        // below use the same test with other reference strings.
        if (Utils.contrastVersion("2.01.23021610", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            rlFrequent.setVisibility(View.VISIBLE);
        } else {
            rlFrequent.setVisibility(View.GONE);
        }

        rlDelayTime = findViewById(R.id.rlDelayTime);
        tvDelayTime = findViewById(R.id.tvDelayTime);

        if (Utils.contrastVersion("2.01.23020208", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            rlPhotosensitive1.setVisibility(View.VISIBLE);
            rlPhotosensitive2.setVisibility(View.VISIBLE);
        } else {
            rlPhotosensitive1.setVisibility(View.GONE);
            rlPhotosensitive2.setVisibility(View.GONE);
        }

        if (Utils.contrastVersion("2.78.00000001", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
            rlDelayTime.setVisibility(View.VISIBLE);
        } else {
            rlDelayTime.setVisibility(View.GONE);
        }

        // 初始化每个单选按钮的监听
        rgPhotosensitive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Compares the newly checked option with the state the device last reported and
                // returns if they match. That is why the AE01 handler can call setChecked to
                // mirror the device without sending the same state back. For example, if the
                // device reports 1 and AE01 checks Low, the listener sees 1 and returns.
                int nowPhotosensitiveState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState();
                String state = "00";
                if (checkedId == R.id.rbPhotosensitiveClose) {
                    if (nowPhotosensitiveState == 0) {
                        return;
                    } else {
                        state = "00";
                    }
                } else if (checkedId == R.id.rbPhotosensitiveLow) {
                    if (nowPhotosensitiveState == 1) {
                        return;
                    } else {
                        state = "01";
                    }
                } else {
                    if (nowPhotosensitiveState == 2) {
                        return;
                    } else {
                        state = "02";
                    }
                }
                // The threshold is taken from the device state, so changing the mode leaves the
                // threshold as it is.
                int nowPhotosensitiveThresholdValue = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue();
                // Devices that pass this version test receive setFrequent, which carries the mode,
                // the threshold and the current frequency together. An empty frequency is sent as
                // "00". Older devices get setPhotosensitive with the mode and threshold only.
                // Integer.parseInt turns "02" into 2.
                if (Utils.contrastVersion("2.01.23021610", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                    String nowFrequent = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent();
                    if (nowFrequent.equals("")) nowFrequent = "00";
                    String dataStr = CreateControlData.Companion.setFrequent(Integer.parseInt(state), nowPhotosensitiveThresholdValue, nowFrequent);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                } else {
                    String dataStr = CreateControlData.Companion.setPhotosensitive(state, nowPhotosensitiveThresholdValue);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                }
            }
        });

        // Opens the version list for this device. The radar type defaults to "2410" and becomes
        // "2401" or "2401C" depending on which name marker the device name contains. The marker
        // ending in "C_" does not contain the shorter marker, so each name can match only one
        // branch.
        findViewById(R.id.llVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String radarType = "2410";
                if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("HLK-LD2401_")) {
                    radarType = "2401";
                } else if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("HLK-LD2401C_")) {
                    radarType = "2401C";
                }
                startActivity(new Intent(mContext, VersionListActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE", radarType));
            }
        });
        // Position 0 sends nothing. Positions 1 to 8 send the same fixed frames as choices "1" to
        // "8" in showbotelvdailog, where each choice is labelled with its rate.
        spinnerBtl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100010004030201");
                        break;
                    case 2:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100020004030201");
                        break;
                    case 3:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100030004030201");
                        break;
                    case 4:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100040004030201");
                        break;
                    case 5:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100050004030201");
                        break;
                    case 6:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100060004030201");
                        break;
                    case 7:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100070004030201");
                        break;
                    case 8:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100080004030201");
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 设置单选按钮的触摸监听，防止相同单选按钮的多次触发点击事件的现象
        radioButton02.setOnTouchListener(onTouchListener);
        radioButton075.setOnTouchListener(onTouchListener);

        // The listener reads the DeviceState once so it can recompute the range label after
        // sending. The range is the door count times the spacing. With 8 doors the label reads
        // "0m-1.60m" at 0.2 m and "0m-6.00m" at 0.75 m, which match the fixed maximum range texts
        // shown beside it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "setOnCheckedChangeListener.onCheckedChanged!!!!!!!!!!!!!!!!");
                DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                if (checkedId == R.id.radioButton02) {
                    // The tag is true only right after a user touch (see onTouchListener). A
                    // programmatic setChecked leaves it false, so no frame is sent in that case.
                    if (Boolean.valueOf(radioButton02.getTag().toString())) {
                        radioButton02.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00010004030201");
                        tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.2)) + "m");
                        tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-1.6m");
                    }
                } else {
                    if (Boolean.valueOf(radioButton075.getTag().toString())) {
                        radioButton075.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00000004030201");
                        tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.75)) + "m");
                        tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-6m");
                    }
                }
            }
        });

        // 距离门数量滑动条，滑动并释放后下发
        seekBarNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged!");
                if (radioButton02.isChecked()) {
                    tvtancedianshuliang.setText(String.format("%.2f", progress * 0.2) + "m");
                } else {
                    tvtancedianshuliang.setText(String.format("%.2f", progress * 0.75) + "m");
                }
                tvDoorNum.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the new door count together with the keep time, then samples the per-door
                // targets twice so that the stored statistics cover two readings.
                DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                String num = tvDoorNum.getText().toString();
                Log.e(TAG, "onStopTrackingTouch!" + num + "," + nowDeviceState.getISportDoorNum());
                // The keep time comes from tvKeepTime, the value last shown from the device or set
                // through the keep-time dialog, not from edKeepTime.
                String keepTimeStr = tvKeepTime.getText().toString();
                if (num.equalsIgnoreCase("") || keepTimeStr.equalsIgnoreCase("")) {
                    return;
                }
                // The keep time must lie in 0 to 65535. Anything outside that shows a toast and
                // sends nothing.
                if (Integer.parseInt(tvKeepTime.getText().toString()) > 65535 || Integer.parseInt(tvKeepTime.getText().toString()) < 0) {
                    showToast(getString(R.string.chixu_shijian));
                } else {
                    int first = Integer.parseInt(num);
                    int second = Integer.parseInt(keepTimeStr);
                    String dataStr = CreateControlData.Companion.setFromDoorAndKeepTime(first, second);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                    // Clearing all six lists makes the next calculate calls take their seeding
                    // branch, so the first pass copies the current values into min, max and sum.
                    movementMax.clear();
                    movementMin.clear();
                    movementSum.clear();
                    staticMax.clear();
                    staticMin.clear();
                    staticSum.clear();
                    calculateStaticValue();
                    calculateMovementValue();

                    try {
                        // This sleep runs on the UI thread and blocks it for 50 ms before the
                        // second pass reads the device state again. The pass then folds the new
                        // readings into min, max and sum.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    calculateStaticValue();
                    calculateMovementValue();


                    // If the device state supplied no targets, the seeding pass added nothing and
                    // there is nothing to store.
                    if (movementMin.size() == 0) {
                        return;
                    }

                    // Saves doors 0 through first inclusive, under keys prefixed with the device
                    // address. Every statistic list must hold at least first+1 entries, or get()
                    // throws. sendAverage reads these keys back. Each Average key holds the sum
                    // divided by 2, the number of passes above.
                    for (int i = 0; i < first + 1; i++) {
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "MovementMin" + (i), "" + String.valueOf(movementMin.get(i)));
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "MovementMax" + (i), "" + String.valueOf(movementMax.get(i)));
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "MovementAverage" + (i), "" + String.valueOf(movementSum.get(i) / 2f));
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "StaticMin" + (i), "" + String.valueOf(staticMin.get(i)));
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "StaticMax" + (i), "" + String.valueOf(staticMax.get(i)));
                        BaseActivity.Companion.getInstance().saveValueBySharedPreferences(strNowDevMac + "StaticAverage" + (i), "" + String.valueOf(staticSum.get(i) / 2f));
                    }
                }
            }
        });

        // 初始化检测门数据表格
        setDataListAdapter = new SetDataListAdapter(juli, strNowDevMac, mContext, new SetDataListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String motionValue, String staticValue) {
                if (motionValue.equalsIgnoreCase("") || staticValue.equalsIgnoreCase("")) {
                    return;
                }
                int first = Integer.parseInt(motionValue);
                int second = Integer.parseInt(staticValue);
                String dataStr = CreateControlData.Companion.setFromDoorSPL(position, first, second);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
            }

            // Called when a row's text changes; it hides the soft keyboard.
            @Override
            public void onEditWatchListener() {
                hideSoftInputFromWindow();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(SetParameter2Activity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(setDataListAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The table's height is fixed to fit all rows (see editRvHeight). It is recomputed in
        // updateReadInfo after the spacing changes.
        editRvHeight(recyclerView);

        // 设置监听体
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.btnSetCtrPwd).setOnClickListener(this);
        findViewById(R.id.btnSetAllSPL).setOnClickListener(this);
        findViewById(R.id.btnKeepTime).setOnClickListener(this);
        findViewById(R.id.btnPhotosensitive).setOnClickListener(this);
        // Shown with the details from getFreshNewFirmwareInfo. Confirming opens NewOTAInfoActivity
        // with the address, the firmware version the device reported, and a firmwareCode of 55.
        this.areaExperienceWindowHint = new AreaExperienceWindowHint(this, R.style.dialog_style, new AreaExperienceWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                startActivity(new Intent(mContext, NewOTAInfoActivity.class).putExtra("address", strNowDevMac).putExtra("verInfo", nowDeviceState.getStrFirmwareVer()).putExtra("firmwareCode",55));
            }

            @Override
            public void cancelListener() {

            }
        });

        rbFrequentLow.setOnTouchListener(onTouchListener);
        rbFrequentHigh.setOnTouchListener(onTouchListener);

        // Same tag guard as the spacing group. Low sends frequency "00" and High sends "01". Both
        // keep the photosensitive mode and threshold the device last reported.
        rgFrequent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "setOnCheckedChangeListener.onCheckedChanged!!!!!!!!!!!!!!!!");
                if (checkedId == R.id.rbFrequentLow) {
                    if (Boolean.valueOf(rbFrequentLow.getTag().toString())) {
                        rbFrequentLow.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(), "00"));
                    }
                } else {
                    if (Boolean.valueOf(rbFrequentHigh.getTag().toString())) {
                        rbFrequentHigh.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(), "01"));
                    }
                }
            }
        });
        llGroundNoise = findViewById(R.id.llGroundNoise);
        llGroundNoise.setOnClickListener(this);
        llReference = findViewById(R.id.llReference);
        llReference.setOnClickListener(this);
        tvSaveTemplate = findViewById(R.id.tvSaveTemplate);
        tvSaveTemplate.setOnClickListener(this);
        butAverage = findViewById(R.id.butAverage);
        butAverage.setOnClickListener(this);
        butMax = findViewById(R.id.butMax);
        butMax.setOnClickListener(this);
        butSmart = findViewById(R.id.butSmart);
        butSmart.setOnClickListener(this);
        butTemplateManage = findViewById(R.id.butTemplateManage);
        butTemplateManage.setOnClickListener(this);
        tvchufajianju = findViewById(R.id.tvchufajianju);
        lyttancejianju = findViewById(R.id.lyttancejianju);
        lyttancejianju.setOnClickListener(this);
        lypass = findViewById(R.id.lypass);
        tvpass = findViewById(R.id.tvpass);
        lypass.setOnClickListener(this);
        tvpass.setText( DemoApplication.getInstance().nowSelectDevice.getStrCtrPwd());
        lyguangming = findViewById(R.id.lyguangming);
        tvguangming = findViewById(R.id.tvguangming);
        lyguangming.setOnClickListener(this);
        lygaodidianpin = findViewById(R.id.lygaodidianpin);
        tvgaodidianpin = findViewById(R.id.tvgaodidianpin);
        lygaodidianpin.setOnClickListener(this);
        lybotelv = findViewById(R.id.lybotelv);
        tvbotelv = findViewById(R.id.tvbotelv);
        lybotelv.setOnClickListener(this);
        //初始化以下数据
        motionTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        motionSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList());
        aaChartView1 = (AAChartView) this.findViewById(R.id.aaChartView1);
        // Both chart callbacks in this class are empty; setting them only satisfies AAChartView.
        aaChartView1.callBack = this;
        staticTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        staticSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList());
        aaChartView2 = (AAChartView) this.findViewById(R.id.aaChartView2);
        aaChartView2.callBack = this;
        tvqiehuan01 = findViewById(R.id.tvqiehuan01);
        tvqiehuan02 = findViewById(R.id.tvqiehuan02);
        tvtancedianshuliang = findViewById(R.id.tvtancedianshuliang);
        tvqiehuan01.setOnClickListener(this);
        tvqiehuan02.setOnClickListener(this);
        tvseting01 = findViewById(R.id.tvseting01);
        tvseting02 = findViewById(R.id.tvseting02);
        tvseting01.setOnClickListener(this);
        tvseting02.setOnClickListener(this);
        imgswitch = findViewById(R.id.imgswitch);
        imgswitch.setOnClickListener(this);
        llguacejilu = findViewById(R.id.llguacejilu);
        llguacejilu.setOnClickListener(this);


        // Asks for a keep time within 0 to 65535. After validating, it shows the value in
        // tvKeepTime and sends it with the seek bar's current door count. For example, with
        // progress 6 and input 30 it sends setFromDoorAndKeepTime(6, 30).
        findViewById(R.id.rlKeepTime).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(SetParameter2Activity.this).getDeviceStateByMAC(strNowDevMac);
                EditDialog editDialog = new EditDialog(SetParameter2Activity.this, R.style.dialog_style, getString(R.string.wuren_chixu_shijian_shezhi), 0, 65535, new EditDialog.PeriodListener() {
                    @Override
                    public void refreshListener(String edit) {
                        if (edit.equals("")) {
                            showToast(getString(R.string.qingshuru_neirong));
                            return;
                        }
                        // Integer.parseInt throws on input that is not an integer. Only the empty
                        // case is checked before this line.
                        int num = Integer.parseInt(edit);
                        if (num < 0 || num > 65535) {
                            showToast(getString(R.string.qingshuru_0dao65535_dezhi));
                            return;
                        } else {
                            tvKeepTime.setText("" + num);
                        }

                        String num1 = "" + seekBarNum.getProgress();
                        String keepTimeStr = "" + num;
                        if (num1.equalsIgnoreCase("") || keepTimeStr.equalsIgnoreCase("")) {
                            return;
                        }
                        if (num > 65535 || num < 0) {
                            showToast(getString(R.string.chixu_shijian));
                        } else {
                            int first = Integer.parseInt(num1);
                            int second = Integer.parseInt(keepTimeStr);
                            String dataStr = CreateControlData.Companion.setFromDoorAndKeepTime(first, second);
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                editDialog.show();
            }
        });


        // Asks for a trigger delay between 0 and 5 seconds, rounds it to one decimal, shows it,
        // and sends it in tenths of a second.
        rlDelayTime.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                EditDialog editDialog = new EditDialog(SetParameter2Activity.this, R.style.dialog_style, getString(R.string.chufa_yanshi_shijian), 0, 5, new EditDialog.PeriodListener() {
                    @Override
                    public void refreshListener(String edit) {
                        if (edit.equals("")) {
                            showToast(getString(R.string.qingshuru_neirong));
                            return;
                        }
                        double num = Double.parseDouble(edit);
                        if (num < 0 || num > 5) {
                            showToast(getString(R.string.qingshuru_0dao5_dezhi));
                            return;
                        } else {
                            // Formatting with Locale.ENGLISH always produces a dot as the decimal
                            // mark. Under a locale that uses a comma, "%.1f" would give "2,5",
                            // which Double.parseDouble rejects.
                            num = Double.parseDouble(String.format(Locale.ENGLISH, "%.1f", num));
                            tvDelayTime.setText(num + "s");
                        }
                        // The delay is sent in tenths as four hex digits passed through
                        // Utils.reversalHex. For example, input 2.46 rounds to 2.5, becomes 25 and
                        // then "0019" before reversalHex.
                        String data03 = "FDFCFBFA0400B300" + Utils.reversalHex(String.format(Locale.ENGLISH,"%04X", (int) (num * 10)) )+ "04030201";
                        Log.e(TAG, "delayLayout refreshListener: " + data03 );
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, data03);
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                editDialog.show();
            }
        });

        // Fills the range, door count, keep time and table from the cached state before any reply
        // arrives.
        updateReadInfo();
        // Devices whose name has the first model marker never show the photosensitive rows,
        // whatever the version test above decided.
        if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("HLK-LD2401_")) {
            rlPhotosensitive1.setVisibility(View.GONE);
            rlPhotosensitive2.setVisibility(View.GONE);
        }

    }

    /**
     * Folds the device's current motion targets into the per-door statistics. When any list is
     * empty, the current values are appended to all three lists, which seeds min, max and sum at
     * once after the clear in onStopTrackingTouch. Otherwise each door index keeps its lowest
     * value, its highest value and a running sum. For example, min 30, max 50 and sum 80 with a
     * new reading of 20 become 20, 50 and 100.
     */
    private void calculateMovementValue() {
        if (movementMin.size() == 0 || movementMax.size() == 0 || movementSum.size() == 0) {
            movementMin.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementMax.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementSum.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        } else {
            // The loop runs to the size of the current target list, so every statistics list must
            // be at least that long. This holds when they were seeded from a list of the same
            // size.
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().size(); i++) {
                if (movementMin.get(i) > DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)) {
                    movementMin.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }
                if (movementMax.get(i) < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)) {
                    movementMax.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }
                int sum = movementSum.get(i) + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i);
                movementSum.set(i, sum);
            }
        }
    }

    /**
     * Static version of calculateMovementValue. It seeds the lists when any is empty, then keeps
     * the per-door min, max and running sum of the static targets.
     */
    private void calculateStaticValue() {
        if (staticMin.size() == 0 || staticMax.size() == 0 || staticSum.size() == 0) {
            staticMin.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticMax.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticSum.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        } else {
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().size(); i++) {
                if (staticMin.get(i) > DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)) {
                    staticMin.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }
                if (staticMax.get(i) < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)) {
                    staticMax.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }
                int sum = staticSum.get(i) + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i);
                staticSum.set(i, sum);
            }
        }
    }

    /**
     * Asks the server for firmware information for type "2410B". On success it writes the version
     * label's current text back to it. Errors are only logged.
     */
    private void getDevFirmwareInfo() {
        HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object response) {
                {
                    String strVer = tvVersionInfo.getText().toString();
                    tvVersionInfo.setText(strVer);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onError: 获取固件信息失败:" + msg);
            }
        }, "2410B");
    }

    @SuppressLint("SetTextI18n")
    private void getFreshNewFirmwareInfo() {
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou));
        String b50 = "2410B";
        HttpVolume.getInstance().getFreshNewFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object response) {
                loadingDialog.dismiss();
                if (response != null) {
                    NewAppInfoCache info = (NewAppInfoCache) response;
                    String updateMsg = getString(R.string.banben) + info.getVersionInfo();
                    updateMsg += "\n" + getString(R.string.daxiao) + info.getFileSizeInfo();
                    updateMsg += "\n" + getString(R.string.neirong) + info.getRemark();
                    areaExperienceWindowHint.updateMsgAndShow(updateMsg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                Log.e(TAG, "onError: 获取固件信息失败:" + msg);
                showToast(getString(R.string.gujian_huoqu_shibai) + code + ":" + msg);
            }
        }, b50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBack) {
            finish();
        } else if (id == R.id.tvReset) {
            // Confirming the prompt sends a fixed frame, and cancelling sends nothing. The reply
            // is handled like any other set reply.
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    // 恢复出厂设置
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A20004030201");
                }

                @Override
                public void cancelListener() {

                }
            },false, getString(R.string.qu_xiao), getString(R.string.que_ding));
        } else if (id == R.id.btnSetAllSPL) {
            // 设置所有门的能量
            String motionValue = edSportSPL.getText().toString();
            String staticValue = edStaticSPL.getText().toString();
            if (motionValue.equalsIgnoreCase("") || staticValue.equalsIgnoreCase("")) {
                return;
            }
            int num1 = Integer.parseInt(motionValue);
            int num2 = Integer.parseInt(staticValue);
            // Both sensitivities are applied through setFromDoorSPL, with 65535 where the per-door
            // calls pass a door index.
            String dataStr = CreateControlData.Companion.setFromDoorSPL(65535, num1, num2);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
        } else if (id == R.id.btnSetCtrPwd) {
            // 配置密码
            String pwdStr = edCtrPwd.getText().toString();
            // The password must be exactly six characters, so "12345" only shows a toast.
            // CreateControlData.setCtrKeyByPwd builds the frame from it.
            if (pwdStr.length() != 6) {
                showToast( getString(R.string.shuru_kongzhi_mima));
                return;
            }
            String dataStr = CreateControlData.Companion.setCtrKeyByPwd(pwdStr);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
        } else if (id == R.id.btnKeepTime) {
            // 无人保持时间
            String num = tvDoorNum.getText().toString();
            String keepTimeStr = edKeepTime.getText().toString();
            if (num.equalsIgnoreCase("") || keepTimeStr.equalsIgnoreCase("")) {
                return;
            }
            try {
                // A value such as 70000 fails the 0 to 65535 check and only shows a toast.
                if (Integer.parseInt(edKeepTime.getText().toString()) > 65535 || Integer.parseInt(edKeepTime.getText().toString()) < 0) {
                    showToast( getString(R.string.chixu_shijian));
                } else {
                    int first = Integer.parseInt(num);
                    int second = Integer.parseInt(keepTimeStr);
                    String dataStr = CreateControlData.Companion.setFromDoorAndKeepTime(first, second);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                }
            } catch (NumberFormatException e) {
                showToast( getString(R.string.chixu_shijian));
            }
        } else if (id == R.id.btnPhotosensitive) {
            if (edPhotosensitive.getText().toString().equals("")) {
                showToast( getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            // The threshold must lie in 0 to 255. The empty case is checked first; other
            // non-numeric text would make parseInt throw here.
            int num = Integer.parseInt(String.valueOf(edPhotosensitive.getText()));
            if (num < 0 || num > 255) {
                showToast( getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            // If no mode button is checked, the mode stays "00", the same as the close button.
            String state = "00";
            if (rbPhotosensitiveClose.isChecked()) {
                state = "00";
            } else if (rbPhotosensitiveLow.isChecked()) {
                state = "01";
            } else if (rbPhotosensitiveHigh.isChecked()) {
                state = "02";
            }

            if (Utils.contrastVersion("2.01.23021610", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                String nowFrequent = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent();
                if (nowFrequent.equals("")) nowFrequent = "00";
                String dataStr = CreateControlData.Companion.setFrequent(Integer.parseInt(state), num, nowFrequent);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
            } else {
                String dataStr = CreateControlData.Companion.setPhotosensitive(state, num);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
            }
        } else if (id == R.id.rlExperience) {
            getFreshNewFirmwareInfo();
        } else if (id == R.id.llGroundNoise) {
            startActivity(new Intent(mContext, GroundNoiseActivity.class).putExtra("address", strNowDevMac).putExtra("devName", DemoApplication.getInstance().nowSelectDevice.getDevName()));
        } else if (id == R.id.llReference) {
            // Explains where the reference values come from. Confirming opens GroundNoiseActivity
            // with only the address, while llGroundNoise also passes the device name.
            AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.cankao_zhi_laizi_dizao), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startActivity(new Intent(mContext, GroundNoiseActivity.class).putExtra("address", strNowDevMac));
                        }
                    });
                }
                @Override
                public void cancelListener() {
                }
            },"",false, getString(R.string.qu_xiao), getString(R.string.liji_jiance));
            areaAddWindowHint.show();


        } else if (id == R.id.tvSaveTemplate && aaChartModel1 != null && aaChartModel2 != null) {//保存当前配置到本地模板
            AreaEditTemplateNameWindow areaEditTemplateNameWindow = new AreaEditTemplateNameWindow(this, R.style.dialog_style, new AreaEditTemplateNameWindow.PeriodListener() {
                @Override
                public void refreshListener(String currentPhone) {
                    if (currentPhone.equals("") && currentPhone == null) {
                        showToast(getString(R.string.template_name_not_null));
                        return;
                    }
                    saveTemplate(currentPhone);
                }

                @Override
                public void cancelListener() {

                }
            });
            areaEditTemplateNameWindow.show();
        } else if (id == R.id.butAverage) {
            // The three buttons choose among the stored statistics; see sendAverage for codes 1, 2
            // and 3.
            sendAverage(1);
        } else if (id == R.id.butMax) {
            sendAverage(2);
        } else if (id == R.id.butSmart) {
            sendAverage(3);
        } else if (id == R.id.butTemplateManage) {//模板管理
            startActivity(new Intent(mContext, SetTemplateActivity.class).putExtra("address", strNowDevMac));
        } else if (id == R.id.lyttancejianju) {
            showtancedailog();
        } else if (id == R.id.lypass) {
            showpassdailog();
        } else if (id == R.id.lyguangming) {
            showguangmingdailog();
        } else if (id == R.id.lygaodidianpin) {
            showgaodidailog();
        } else if (id == R.id.lybotelv) {
            showbotelvdailog();
        } else if (id == R.id.tvqiehuan01) {
            // Switches the chart between column and spline and redraws it from the model.
            // aaChartModel1 is only built once initData has run, so nothing happens before a
            // reply has arrived.
            if (aaChartModel1 == null) return;
            // Each tap toggles between column and spline, and the chart is redrawn from the
            // changed model. configureAAChartModel1 and configureAAChartModel2 set spline again
            // whenever initData rebuilds a model.
            if (aaChartModel1.chartType.equals("column")) {
                aaChartModel1.chartType = "spline";
            } else {
                aaChartModel1.chartType = "column";
            }
            aaChartView1.aa_drawChartWithChartModel(aaChartModel1);
        } else if (id == R.id.tvqiehuan02) {
            if (aaChartModel2 == null) return;
            if (aaChartModel2.chartType.equals("column")) {
                aaChartModel2.chartType = "spline";
            } else {
                aaChartModel2.chartType = "column";
            }
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
        } else if (id == R.id.tvseting01) {
            // Collects the motion sensitivities for doors 0 through the current door count. With a
            // door count of 8, the dialog gets 9 values. The device's sensitivity list must be at
            // least that long.
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getISportDoorNum() + 1; i++) {
                list.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList().get(i));
            }


            showyundongset(list, getResources().getString(R.string.yundongnengliang));
        } else if (id == R.id.tvseting02) {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIStaticDoorNum() + 1; i++) {
                list.add(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList().get(i));
            }
            showyundongset(list, getResources().getString(R.string.jingzhinengliang));
        } else if (id == R.id.imgswitch) {
            // The log-record switch: each tap flips the local flag and sends the new value. The
            // B801 reply then shows or hides the record row and sets the switch image from the
            // device's state.
            if (isguceopen) {
                isguceopen = false;
                String str = CreateControlData.Companion.setRizhiopen(false);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, str);

            } else {
                isguceopen = true;
                String str = CreateControlData.Companion.setRizhiopen(true);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, str);

            }
        } else if (id == R.id.llguacejilu) {
            // Same radar-type rule as the version row. RizhiActivity receives it with the address.
            String typename = "2410";
            if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("HLK-LD2401_")) {
                typename = "2401";
            } else if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("HLK-LD2401C_")) {
                typename = "2401C";
            }
            startActivity(new Intent(mContext, RizhiActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE", typename));
        }
    }


    /**
     * Opens the energy dialog with one sensitivity list. On confirm it sends one per-door frame
     * for each returned value, pairing the edited list with the other list from the device state.
     */
    private void showyundongset(List<Integer> list, String tital) {
        EnergySettingsDialog energySettingsDialog = new EnergySettingsDialog(this, R.style.dialog_style, tital, new EnergySettingsDialog.PeriodListener() {
            @Override
            public void refreshListener(List<Integer> envalue) {
                // The edited list is identified by comparing the dialog title with the motion
                // title string. Any other title is treated as the static list.
                if (tital.equals(getResources().getString(R.string.yundongnengliang))) {
                    sportlist = envalue;
                    staticlist = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList();
                } else {
                    sportlist = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList();
                    staticlist = envalue;

                }
                // Runs once per returned value. The unedited list must hold at least as many
                // entries, because each frame carries both values for door i.
                for (int i = 0; i < envalue.size(); i++) {

                    String dataStr = CreateControlData.Companion.setFromDoorSPL(i, sportlist.get(i), staticlist.get(i));
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                    try {
                        // Sleeps 50 ms between frames on the UI thread, so the device receives the
                        // per-door frames spaced apart in order.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancelListener() {

            }
        }, list, strNowDevMac);

        energySettingsDialog.show();
    }

    private void showbotelvdailog() {
        // The dialog returns a choice from "1" to "8". Each sends its own fixed frame and shows
        // the matching rate label. Any other text sends nothing. Devices that reply AD01 or A101
        // then get the restart prompt.
        BotelvDailog botelvDailog = new BotelvDailog(this, 0, 0, new BotelvDailog.PeriodListener() {
            @Override
            public void refreshListener(String num) {


                if (num.equals("1")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100010004030201");
                    tvbotelv.setText("9600bps");

                }
                if (num.equals("2")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100020004030201");
                    tvbotelv.setText("19200bps");
                }
                if (num.equals("3")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100030004030201");
                    tvbotelv.setText("38400bps");
                }
                if (num.equals("4")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100040004030201");
                    tvbotelv.setText("57600bps");
                }
                if (num.equals("5")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100050004030201");
                    tvbotelv.setText("115200bps");
                }
                if (num.equals("6")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100060004030201");
                    tvbotelv.setText("230400bps");
                }
                if (num.equals("7")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100070004030201");
                    tvbotelv.setText("256000bps");
                }
                if (num.equals("8")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100080004030201");
                    tvbotelv.setText("460800bps");
                }


            }

            @Override
            public void cancelListener() {

            }
        });
        botelvDailog.show();
    }

    private void showgaodidailog() {
        Dianpingdailog dianpingdailog = new Dianpingdailog(this, R.style.dialog_style, new Dianpingdailog.PeriodListener() {
            @Override
            public void refreshListener(String num) {
                // "gao" shows the high-frequency label and sends frequency "00". Any other choice
                // shows the low label and sends "01". Both keep the photosensitive mode and
                // threshold the device last reported.
                if (num.equals("gao")) {
                    tvgaodidianpin.setText(R.string.gao_ping);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(), "00"));

                } else {
                    tvgaodidianpin.setText(R.string.di_ping);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(), DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(), "01"));

                }
            }

            @Override
            public void cancelListener() {

            }
        });
        dianpingdailog.show();
    }

    private void showguangmingdailog() {
        // Takes a new threshold from the dialog, shows it, and sends it with the mode checked in
        // the radio group. It uses the same version split as the photosensitive button.
        Guangmingdailog guangmingdailog = new Guangmingdailog(this, 0, new Guangmingdailog.PeriodListener() {
            @Override
            public void refreshListener(String num) {
                if (num.equals("")) {
                    showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                    return;
                }
                int i = Integer.parseInt(num);
                // The threshold must lie in 0 to 255. The label only changes after the value
                // passes.
                if (Integer.parseInt(num) < 0 || Integer.parseInt(num) > 255) {
                    showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                    return;
                } else {
                    tvguangming.setText(num);
                }
                String state = "00";
                if (rbPhotosensitiveClose.isChecked()) {
                    state = "00";
                } else if (rbPhotosensitiveLow.isChecked()) {
                    state = "01";
                } else if (rbPhotosensitiveHigh.isChecked()) {
                    state = "02";
                }

                if (Utils.contrastVersion("2.01.23021610", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                    String nowFrequent = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent();
                    if (nowFrequent.equals("")) nowFrequent = "00";
                    // Newer devices receive the current frequency with the threshold, and an empty
                    // frequency becomes "00". Older devices get setPhotosensitive.
                    String dataStr = CreateControlData.Companion.setFrequent(Integer.parseInt(state), i, nowFrequent);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                } else {
                    String dataStr = CreateControlData.Companion.setPhotosensitive(state, i);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
                }
            }

            @Override
            public void cancelListener() {

            }
        });
        guangmingdailog.show();

    }

    private void showpassdailog() {
        // Accepts only six-character passwords. tvpass shows the new one right away, and the A901
        // reply later stores that text as the device's password.
        ContralpassDialog contralpassDialog = new ContralpassDialog(this, 0, new ContralpassDialog.PeriodListener() {
            @Override
            public void refreshListener(String num) {
                if (num.length() != 6) {
                    showToast(getString(R.string.shuru_kongzhi_mima));
                    return;
                } else {
                    tvpass.setText(num);

                }

                String dataStr = CreateControlData.Companion.setCtrKeyByPwd(num);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, dataStr);
            }

            @Override
            public void cancelListener() {

            }
        });
        contralpassDialog.show();
    }

    private void showtancedailog() {

        // "0.2m" sends one spacing frame and any other choice sends the other. tvchufajianju shows
        // the returned text, and saveTemplate reads it back to choose "0100" or "0000".
        TancejuliDailog tancejuliDailog = new TancejuliDailog(this, 0, new TancejuliDailog.PeriodListener() {
            @Override
            public void refreshListener(String num) {
                if (num.equals("0.2m")) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00010004030201");

                } else {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00000004030201");
                }
                tvchufajianju.setText(num);
            }

            @Override
            public void cancelListener() {

            }
        });
        tancejuliDailog.show();
    }

    /**
     * State of the write chain started by sendAverage: the prepared frames, the index of the frame
     * last sent, and whether a chain is running. onReceiveInfoMessage advances or ends the chain
     * on replies.
     */
    private final List<String> sendList = new ArrayList<>();
    private int sendListNumber = 0;
    private boolean sendListState = false;

    /**
     * code 1 uses the stored averages (the "Average" keys), code 2 the stored maxima, and code 3 the
     * maxima scaled by 1.1. If any of the nine doors lacks a stored value, the method returns
     * before sending anything. Only the first frame is sent here. Each 6401 reply sends the next
     * one.
     */
    private void sendAverage(int code) {
        // Builds one frame per door for doors 0 to 8 from the preference keys written by
        // onStopTrackingTouch. The list is rebuilt on each call.
        sendList.clear();
        for (int i = 0; i < 9; i++) {
            String motion = "";
            String sentic = "";
            if (code == 2 || code == 3) {
                motion = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementMax" + (i));
                sentic = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticMax" + (i));
            } else {
                motion = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementAverage" + (i));
                sentic = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticAverage" + (i));
            }
            // A missing value for any door ends the method here. Nothing is sent, no dialog is
            // shown, and frames already built for earlier doors stay unsent.
            if (motion.equalsIgnoreCase("") || sentic.equalsIgnoreCase("")) {
                return;
            }

            int first = 0;
            int second = 0;
            if (code == 3) {
                // 智能值
                first = Math.round(Float.parseFloat(motion) * 1.1f);
                first = (first > 100) ? 100 : first;
                second = Math.round(Float.parseFloat(sentic) * 1.1f);
                second = (second > 100) ? 100 : second;
            } else {
                // Codes 1 and 2 truncate the stored text, which may be a float such as "40.5" from
                // the average keys, to 40.
                first = (int) Float.parseFloat(motion);
                second = (int) Float.parseFloat(sentic);
            }
            String dataStr = CreateControlData.Companion.setFromDoorSPL(i, first, second);
            sendList.add(dataStr);
        }
        // The loading dialog stays up for the whole chain. It is dismissed by a failed set reply
        // or by the 6401 reply that ends the chain.
        if (!loadingDialog.isShowing()) loadingDialog.show();
        sendListState = true;
        // Every chain starts from the first frame, whatever index an earlier chain stopped at.
        sendListNumber = 0;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, sendList.get(sendListNumber));
    }

    /**
     * Saves the current settings as a named template inside the JSON list stored under
     * "SAVE_TEMPLATE".
     */
    private void saveTemplate(String name) {
        if (name.equals("") || name == null) {
            showToast(getString(R.string.template_name_not_null));
            return;
        }
        Template.TemplateItem templateItem = new Template.TemplateItem();
        // The device type is the first 11 characters of the device name, or the whole of a shorter
        // name.
        templateItem.setTemplateName(name);
        if (DemoApplication.getInstance().nowSelectDevice.getDevName().length() > 11) {
            templateItem.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName().substring(0, 11));
        } else {
            templateItem.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName());
        }
        // Uses the same encoding that the AB01 handler reads: the label "0.2m" is stored as
        // "0100", and anything else as "0000".
        templateItem.setSpaceBetween(tvchufajianju.getText().equals("0.2m") ? "0100" : "0000");
        templateItem.setKeepTime("" + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIKeepTime());
        templateItem.setSensingPoint(seekBarNum.getProgress() + "");

        // Takes the data of the second series in each chart model and turns every point into a
        // string for the template.
        Object[] sportValue = ((AASeriesElement) aaChartModel1.getSeries()[1]).getData();
        String[] sport1 = new String[sportValue.length];
        for (int i = 0; i < sportValue.length; i++) {
            sport1[i] = String.valueOf(sportValue[i]);
        }
        Object[] staticValue = ((AASeriesElement) aaChartModel2.getSeries()[1]).getData();
        String[] static1 = new String[staticValue.length];
        for (int i = 0; i < staticValue.length; i++) {
            static1[i] = String.valueOf(staticValue[i]);
        }


        List<Template.TemplateItem.EnergyValueBean> list = new ArrayList<>();
        // Pairs the motion and static values door by door, looping over the length of the longer
        // array.
        if (sport1.length >= static1.length) {
            for (int i = 0; i < sport1.length; i++) {
                Template.TemplateItem.EnergyValueBean energyValueBean = new Template.TemplateItem.EnergyValueBean();
                energyValueBean.setMotion(sport1[i]);
                energyValueBean.setStaticX(static1[i]);
                list.add(energyValueBean);
            }

        } else {
            for (int i = 0; i < static1.length; i++) {
                Template.TemplateItem.EnergyValueBean energyValueBean = new Template.TemplateItem.EnergyValueBean();
                energyValueBean.setMotion(sport1[i]);
                energyValueBean.setStaticX(static1[i]);
                list.add(energyValueBean);
            }

        }

        templateItem.setEnergyValue(list);
        // An empty preference starts a new template list holding this one entry. Otherwise the
        // stored JSON is parsed, the entry is appended, and the whole list is written back.
        String saveTemplateStr = BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE");
        Gson gson = new Gson();
        if (saveTemplateStr.equalsIgnoreCase("")) {//为空，则表示从未保存过，现在保存一个试试
            Template template = new Template();
            List<Template.TemplateItem> dataList = new ArrayList<>();
            dataList.add(templateItem);
            template.setTemplateList(dataList);
            BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", gson.toJson(template));


        } else {//说明存储过
            Template template1 = gson.fromJson(saveTemplateStr, Template.class);
            template1.getTemplateList().add(templateItem);
            BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", gson.toJson(template1));

        }
        Log.e(TAG, "saveTemplate: 保存模板的信息" + BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
        showToast(getString(R.string.baocun_chenggong));

    }

    /**
     * Parses the stored template JSON. It returns null when parsing yields no template or the
     * template has no list.
     */
    private Template getHistoryTemplate() {
        Log.e(TAG, "getHistoryTemplate: " + BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
        Gson gson = new Gson();
        Template template = gson.fromJson(BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"), Template.class);
        if (template == null || template.getTemplateList() == null) {
            return null;
        } else {
            return template;
        }
    }

    private void updateReadInfo() {
        // Refreshes the range, door count, keep time and table from the cached DeviceState without
        // sending anything.
        DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        if (radioButton02.isChecked()) {
            tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.2)) + "m");
            tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-1.6m");
        } else {
            tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.75)) + "m");
            tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-6m");
        }

        tvDoorNum.setText("" + nowDeviceState.getISportDoorNum());
        // setProgress reaches onProgressChanged only and not onStopTrackingTouch, so the labels
        // update without sending a frame.
        seekBarNum.setProgress(nowDeviceState.getISportDoorNum());
        tvKeepTime.setText("" + nowDeviceState.getIKeepTime());
        // The adapter receives the current spacing, then the table height is measured again for
        // the possibly changed row count.
        setDataListAdapter.updateDataInfo(juli);
        editRvHeight(recyclerView);
    }


    /**
     * Handles parsed replies for this device. Code 1 is a set reply and code 2 a query reply. Both
     * carry a success flag and a reply code string, and the values themselves are read from the
     * DeviceState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        if (!receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac)) return;
        // Replies that arrive while the screen is paused are dropped, so a read chain stops at the
        // first reply after onPause.
        if (!isShowTask) return;
        final int code = receiveInfo.getICode();
        switch (code) {
            case 1:
                boolean cmd1_success = receiveInfo.getBlParam();
                String cmd1_code = receiveInfo.getStrParam();
                // A failed set reply shows the code with a failure message and ends any running
                // sendAverage chain. The next sendAverage starts again from frame 0.
                if (!cmd1_success) {
                    showToast(cmd1_code + getString(R.string.shezhi_shibai));

                    if (sendListState) {
                        sendListState = false;
                        sendListNumber = 0;
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    }
                    return;
                } else {
                    // FF01 and 6001 both lead to sending a fixed query frame; 6001 also shows the
                    // success dialog. FE01 sends nothing. The fall-through to initData(true)
                    // redraws the charts for every successful code that does not return early.
                    if (cmd1_code.equalsIgnoreCase("FF01")) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                    } else if (cmd1_code.equalsIgnoreCase("FE01")) {
                        // 无需后续查询
                    } else if (cmd1_code.equalsIgnoreCase("6001")) {
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                    } else if (cmd1_code.equalsIgnoreCase("6401")) {
                        // While a chain runs, each 6401 reply sends the next frame and returns
                        // without redrawing. With nine frames the replies move the index from 0 up
                        // to 8. The reply to frame 8 fails the index test, so it goes to the else
                        // branch, which ends the chain, shows success and sends a query.
                        if (sendListState && sendListNumber < sendList.size()
                                && sendListNumber < 8) {
                            sendListNumber += 1;
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, sendList.get(sendListNumber));
                            return;
                        } else {
                            // Resets the chain only when the index has reached the end. A 6401
                            // reply outside a chain still shows success and sends the query.
                            if (sendListNumber >= sendList.size() || sendListNumber >= 8) {
                                sendListState = false;
                                sendListNumber = 0;
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            }
                            areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                        }
                    } else if (cmd1_code.equalsIgnoreCase("A901")) {
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                        // The device accepted the password, so the value shown in tvpass becomes
                        // the stored password of the selected device.
                        final String newPwdStr = tvpass.getText().toString();
                        DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd(newPwdStr);
                    } else if (cmd1_code.equalsIgnoreCase("AA01")) {
                        // These replies mark that the change needs a restart. The dialog offers to
                        // restart, and isRestart lets its confirm send the reset frame.
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                        isRestart = true;
                    } else if (cmd1_code.equalsIgnoreCase("A101")) {
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                        isRestart = true;

                    } else if (cmd1_code.equalsIgnoreCase("AD01")) {
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi), getString(R.string.liji_chongqi));
                        isRestart = true;

                    } else if (cmd1_code.equalsIgnoreCase("B801")) {
                        // The record row and switch image follow the device's reported log state,
                        // not the local isguceopen flag.
                        if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIsrizhiopen()) {
                            llguacejilu.setVisibility(View.VISIBLE);
                            imgswitch.setImageResource(R.drawable.img_switch_true);
                        } else {
                            llguacejilu.setVisibility(View.GONE);
                            imgswitch.setImageResource(R.drawable.img_switch_false);
                        }
                    } else if (cmd1_code.equals("B301")) {
                        // After B301 the delay time is queried again; its D301 reply updates
                        // tvDelayTime.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200D30004030201");
                    }
                }
                // Rebuilds both charts from the device state with fresh sensitivities after any
                // handled successful set reply.
                initData(true);
                break;
            case 2:
                // A failed query shows a toast and stops. Handlers that send the next query never
                // run, so the read sequence ends there.
                boolean cmd2_success = receiveInfo.getBlParam();
                String cmd2_code = receiveInfo.getStrParam();
                if (!cmd2_success) {
                    showToast(cmd2_code + getString(R.string.chaxun_shibai));
                    Log.e(TAG, "onReceiveInfoMessage: chaxun_shibai");
                    return;
                }

                // The 6101 reply refreshes the views and charts, then sends the next query frame.
                if (cmd2_code.equalsIgnoreCase("6101")) {
                    updateReadInfo();
                    initData(true);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A00004030201");
                } else if (cmd2_code.equalsIgnoreCase("A001")) {
                    // 在这里获取版本信息
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    tvVersionInfo.setText("V " + deviceState.getStrFirmwareVer());
                    Log.e(TAG, "init: 查出来的版本" + deviceState.getStrFirmwareVer());
                    if (!deviceState.getStrFirmwareVer().equals("")) {
                        // Shows the version row when the date part of the device's version text is
                        // newer. For example, "2.01.23021610" splits into three parts, the third
                        // starts with 230216, and 230216 > 220914 makes the row visible. A third
                        // part of six characters or fewer leaves the visibility unchanged.
                        String[] versions = DemoApplication.getInstance().nowSelectDevice.getStrVerInfo().split("\\.");
                        if (versions.length > 2) {
                            if (versions[2].length() > 6) {
                                int target = Integer.parseInt(versions[2].substring(0, 6));
                                if (target > Integer.parseInt("220914")) {
                                    llVersion.setVisibility(View.VISIBLE);
                                } else {
                                    llVersion.setVisibility(View.GONE);
                                }
                            }
                        }

                    }
                    // Both spacing buttons are enabled first. The device-type branches then decide
                    // whether to hide the password row and whether to query the spacing.
                    radioButton02.setEnabled(true);
                    radioButton075.setEnabled(true);

                    // The oldest device type gets no spacing query. The buttons are locked with
                    // 0.75 checked. The tags are false, so this setChecked sends nothing.
                    if (DemoApplication.getInstance().nowSelectDevice.getNowBleDevType() == BleDevType.No_Receive_Old) {
                        rlCtrPwd.setVisibility(View.GONE);
                        radioButton02.setEnabled(false);
                        radioButton075.setEnabled(false);
                        radioButton02.setChecked(false);
                        radioButton075.setChecked(true);
                    } else if (DemoApplication.getInstance().nowSelectDevice.getNowBleDevType() == BleDevType.Haved_Ver_No_CheckPwd_No_Upgrade_Haved_SPI)
                    {
                        rlCtrPwd.setVisibility(View.GONE);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200AB0004030201");
                    } else {
                        rlCtrPwd.setVisibility(View.VISIBLE);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200AB0004030201");
                    }
                } else if (cmd2_code.equalsIgnoreCase("AB01")) {
                    DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // The device reports spacing as "0100" for 0.2 m. The buttons, label, juli and
                    // table follow that value, then the next query frame is sent. Because the tags
                    // are false, checking the buttons here sends nothing.
                    boolean value = nowDeviceState.getStrDoorDPI().equals("0100");
                    radioButton02.setChecked(value);
                    radioButton075.setChecked(!value);
                    tvchufajianju.setText(value ? "0.2m" : "0.75m");
                    if (value) {
                        juli = 0.20f;
                    } else {
                        juli = 0.75f;
                    }
                    setDataListAdapter.updateDataInfo(juli);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200AE0004030201");
                    if (radioButton02.isChecked()) {
                        tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.2)) + "m");
                        tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-1.6m");
                    } else {
                        tvtancedianshuliang.setText("0m-" + String.format("%.2f", (nowDeviceState.getISportDoorNum() * 0.75)) + "m");
                        tvzuidajiancefanwei.setText(getString(R.string.jiancejingdusmsg2) + "0m-6m");
                    }

                } else if (cmd2_code.equalsIgnoreCase("AE01")) {
                    DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // Mirrors the photosensitive mode by checking the matching button. The group
                    // listener sees the same state and returns without sending. States other than
                    // 0, 1 and 2 check nothing.
                    int state = nowDeviceState.getPhotosensitiveState();
                    switch (state) {
                        case 0:
                            rbPhotosensitiveClose.setChecked(true);
                            break;
                        case 1:
                            rbPhotosensitiveLow.setChecked(true);
                            break;
                        case 2:
                            rbPhotosensitiveHigh.setChecked(true);
                            break;
                    }

                    edPhotosensitive.setText("" + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue());
                    tvguangming.setText("" + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue());

                    // On devices that pass the version test, frequency "00" shows the high label
                    // and "01" the low label, each with its own tip. Any other value leaves both
                    // texts unchanged.
                    if (Utils.contrastVersion("2.01.23021610", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())) {
                        if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent().equals("00")) {
                            tvgaodidianpin.setText(getString(R.string.gao_ping));
                            tvFrequentTip.setText(getString(R.string.moren_diping_shuru_gaoping));
                        } else if (DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent().equals("01")) {
                            tvgaodidianpin.setText(getString(R.string.di_ping));
                            tvFrequentTip.setText(getString(R.string.moren_gaoping_shuru_diping));
                        }
                    }
                    // After the photosensitive and frequency values, the delay time is queried;
                    // its D301 reply shows it.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200D30004030201");

                } else if (cmd2_code.equals("D301")) {

                    DeviceState nowDeviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // Shows the delay the device reported, with an "s" suffix.
                    tvDelayTime.setText(nowDeviceState.getDelayTime2410() +"s");
                    Log.e(TAG, "onReceiveInfoMessage LD2410_GET_DELAY_TIME_REPLY: " + nowDeviceState.getDelayTime2410() );
                }
                break;
            default:
                break;
        }
    }


    /**
     * 按单个item的高度计算并设置recyclerView的总高度
     */
    private void editRvHeight(RecyclerView recyclerView) {
        int itemCount = 0;
        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
        itemCount = listAdapter.getItemCount();
        if (itemCount > 0) {
            // Position 1 is used as the sample row, so every row is assumed to be as tall as that
            // one.
            RecyclerView.ViewHolder holder = listAdapter.createViewHolder(recyclerView, listAdapter.getItemViewType(1));
            listAdapter.onBindViewHolder(holder, 1);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
            // 手工对 item 进行 layout
            holder.itemView.layout(1, 1,
                    holder.itemView.getMeasuredWidth(),
                    holder.itemView.getMeasuredHeight());

            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();

            final int h = holder.itemView.getMeasuredHeight();

            // New LinearLayout params replace the old ones, so the list's parent must be a
            // LinearLayout.
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * itemCount));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reply handling resumes before the first frame is sent, so its reply is not dropped.
        isShowTask = true;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
        // Three seconds after resuming, module information is uploaded at most once a day, tracked
        // by the "systemTime" preference in milliseconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String time = getStringBySharedPreferences("systemTime");
                if (time != null) {
                    // An empty preference counts as time 0, so the elapsed seconds exceed a day
                    // and the first run uploads.
                    long systemTime = time.isEmpty() ? 0 : Long.parseLong(time);
                    systemTime = systemTime / 1000;
                    int currentTime = (int) (System.currentTimeMillis() / 1000 - systemTime);
                    // The difference is in seconds. For example, a value saved 90000 s ago is more
                    // than 86400 s old, so it uploads and stores the current time.
                    if (currentTime > 86400) {
                        // 超过一天则上传模块信息
                        HttpVolume.getInstance().uploadModuleInfo(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac));
                        saveValueBySharedPreferences("systemTime", String.valueOf(System.currentTimeMillis()));
                    }
                    Log.e(TAG, "onResume run: " + currentTime);
                }
            }
        }, 3000);
    }

    /**
     * True only between onResume and onPause. It gates onReceiveInfoMessage.
     */
    private boolean isShowTask = false;

    /**
     * Refreshes the chart data from the device state. With isFirst set, both charts get fresh
     * sensitivities and are rebuilt and redrawn. Otherwise a chart is built and drawn only if its
     * model does not exist yet.
     */
    private void initData(boolean isFirst) {
        motionTarget.clear();
        motionTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        if (isFirst) {
            motionSensitivity.clear();
            motionSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getSportDoorSPLList());
            configureAAChartModel1();
            aaChartView1.aa_drawChartWithChartModel(aaChartModel1);
        } else if (aaChartModel1 == null) {
            // With no motion sensitivities, the method returns here and skips the static chart as
            // well.
            if (motionSensitivity.size() < 1) return;
            configureAAChartModel1();
            aaChartView1.aa_drawChartWithChartModel(aaChartModel1);
        }
        staticTarget.clear();
        staticTarget.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        if (isFirst) {
            staticSensitivity.clear();
            staticSensitivity.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getStaticDoorSPLList());
            configureAAChartModel2();
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
        } else if (aaChartModel2 == null) {
            if (staticSensitivity.size() < 1) return;
            configureAAChartModel2();
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2);
        }


    }

    /**
     * 更新工程数据
     */
    private void upProjectData() {

        // Replaces only the series data of both charts, keeping their other options. The target
        // lists are refilled inside configureSeriesDataArray before they are read.
        AASeriesElement[] tuneSeries = new AASeriesElement[]{
                new AASeriesElement().data(configureSeriesDataArray(motionTarget)),
        };
        Log.e("更新工程模式数据的方法", new Gson().toJson(motionTarget));
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(tuneSeries);

        AASeriesElement[] projectSeries = new AASeriesElement[]{
                new AASeriesElement().data(configureSeriesDataArray(staticTarget)),
        };
        aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(projectSeries);
    }

    /**
     * 更新工程模式的数据
     */
    private AADataElement[] configureSeriesDataArray(ArrayList<Integer> data) {
        // Calls initData(false) first, which refills the target lists. When this is given
        // motionTarget or staticTarget, the size and values read below are already fresh.
        initData(false);
        int listSize = data.size();
        AADataElement[] dataArray = new AADataElement[listSize];
        for (int i = 0; i < listSize; i++) {
            // Each value becomes a point with that y value. For example, [10, 20] gives two points
            // with y values 10.0 and 20.0.
            AADataElement dataElement = new AADataElement().y(Float.parseFloat(data.get(i) + ""));
            dataArray[i] = dataElement;
        }
        return dataArray;
    }


    /**
     * Builds the motion chart from the current targets and sensitivities and stores it in
     * aaChartModel1. The style and chart type are always spline, whatever the chartType extra
     * holds.
     */
    AAChartModel configureAAChartModel1() {
        chartType = getIntent().getStringExtra("chartType");
        String chartT = "spline";
        aaChartModel1 = BasicChartComposer.configureLineChartAndSplineChartStyle(
                chartT,
                motionTarget,
                motionSensitivity,
                getString(R.string.yundong_mubiao),
                getString(R.string.lingming_du)
        );
        aaChartModel1.chartType = "spline";
        return aaChartModel1;
    }

    AAChartModel configureAAChartModel2() {
        // Static version of configureAAChartModel1, built by the second style composer and stored
        // in aaChartModel2.
        chartType2 = getIntent().getStringExtra("chartType");
        String chartT = "spline";
        aaChartModel2 = BasicChartComposer.configureLineChartAndSplineChartStyle2(
                chartT,
                staticTarget,
                staticSensitivity,
                getString(R.string.jingzhi_mubiao),
                getString(R.string.lingming_du)
        );
        aaChartModel2.chartType = "spline";
        return aaChartModel2;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // From now on replies are ignored until onResume runs again.
        isShowTask = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onCreate: the broadcast receiver and the EventBus
        // subscription.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);

        Log.e(TAG, "onDestroy:关闭页面 查询失败");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Both chart callbacks are required by AAChartViewCallBack and do nothing here.
     */
    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {

    }

    @Override
    public void chartViewMoveOverEventMessage(AAChartView arg0, AAMoveOverEventMessageModel arg1) {

    }
}
