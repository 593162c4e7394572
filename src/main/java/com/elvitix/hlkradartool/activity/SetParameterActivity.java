/*
 * Lets the user read and change the settings of one radar device over BLE, addressing it by the
 * MAC passed in the "address" extra. Every change goes out as a command string through
 * BLEListActivity.sendDataByMAC. The device's answers come back as ReceiveInfo events on EventBus,
 * which onReceiveInfoMessage handles only for this MAC and only while the screen is resumed.
 * onResume sends a fixed command whose FF01 receipt starts a read chain: each successful query
 * receipt refreshes part of the UI from DataAnalysisHelper's DeviceState and sends the next query.
 * Setting receipts show a confirm dialog, trigger a re-read, advance a nine-command threshold
 * batch or arm a restart, and a broadcast receiver reports Bluetooth switching off or the link
 * dropping.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.smart.hlk_b50.adapter.SetDataListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2410单独的的参数配置页面
 */
public class SetParameterActivity extends BaseActivity implements  View.OnClickListener{
    private String TAG = "SetParameterActivity";
    //设备address 地址 用来标注唯一设备的   也是蓝牙MAC地址
    private String strNowDevMac = "";
    //门限配置列表
    private RecyclerView recyclerView;
    //门限值集合适配器
    private SetDataListAdapter setDataListAdapter;
    /**
     * Inputs for the shared motion and static values, the keep time (accepted from 0 to 65535),
     * the six-character control password and the light threshold (accepted from 0 to 255).
     */
    private EditText edSportSPL,edStaticSPL,edKeepTime,edCtrPwd,edPhotosensitive;
    /**
     * Only its mBluetoothAdapter is read here, by mReceiver, to tell whether Bluetooth is still on
     * when a listening broadcast arrives.
     */
    private GPSWIFIBLEListening gpswifibleListening;
    //显示距离选项 0.75/0.2 单位为米
    private RadioGroup radioGroup;
    //距离门间距 单位为米
    private float juli = 0.75F;
    //修改配置后需要重启设备 重启标记
   private boolean isRestart = false;
    /**
     * tvDoorNum mirrors the seek bar progress, and its text is what gets parsed as the door number
     * when the keep time is sent, so the two stay in step only through onProgressChanged.
     */
    private TextView tvVersionInfo,tvDoorNum,tvSaveTemplate;
    /**
     * Shared success dialog for setting receipts; its confirm callback sends the restart command
     * only when a receipt has set isRestart.
     */
    private AreaConfirmWindowHint areaConfirmWindowHint;
    /**
     * The two light-sensor rows are shown only when the version check in init passes; llVersion is
     * shown or hidden by the version test in the A001 receipt.
     */
    private RelativeLayout rlPhotosensitive1,rlPhotosensitive2,llVersion;
    private SeekBar seekBarNum;
    private Spinner spinnerBtl;
    private RelativeLayout rlCtrPwd,rlExperience;
    /**
     * These radio buttons carry a Boolean tag: true means the next checked change came from a user
     * tap and must be sent, and the change listeners reset it to false after sending, so
     * programmatic setChecked calls with the tag false send nothing.
     */
    private RadioButton radioButton02,radioButton075,rbPhotosensitiveClose,rbPhotosensitiveLow,rbPhotosensitiveHigh;
    private RadioGroup rgPhotosensitive;
    /**
     * The first three start a nine-gate batch in sendAverage with modes 1, 2 and 3; the last opens
     * the template screen for this MAC.
     */
    private Button butAverage,butMax,butSmart,butTemplateManage;
    /**
     * Shows the newest firmware details fetched by getFreshNewFirmwareInfo; its confirm button
     * opens the OTA screen.
     */
    private AreaExperienceWindowHint areaExperienceWindowHint;
    private RelativeLayout llGroundNoise;
    private LinearLayout llReference;
    /**
     * Tagged the same way as the distance radios, but their tags turn true after the AE01 receipt
     * has set them.
     */
    private RadioButton rbFrequentLow,rbFrequentHigh;
    private RelativeLayout rlFrequent;
    private RadioGroup rgFrequent;
    private TextView tvFrequentTip;
    /**
     * Reads the MAC before init, because init's listeners and its first updateReadInfo call
     * already use strNowDevMac; then registers for ReceiveInfo events and the two broadcast
     * actions, both of which onDestroy undoes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parameter);
        //获取设备MAC
        strNowDevMac = getIntent().getStringExtra("address");
        init();
        EventBus.getDefault().register(this);
        gpswifibleListening = new GPSWIFIBLEListening(this);
        //注册广播  监听蓝牙状态和断开连接
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSWIFIBLEListening");
        intentFilter.addAction("BLEDisconnect");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to mReceiver; it is
        // unregistered in onDestroy.
        SetParameterActivity.this.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        strNowDevMac.replaceAll("&",",");
    }


    /**
     * Binds the views, wires their listeners and fills the gate list from the DeviceState already
     * stored; each listener turns a user action into a command string for sendDataByMAC, while
     * results arrive later through onReceiveInfoMessage. The dialogs are built before any listener
     * that shows them.
     */
    private void init(){
        areaConfirmWindowHint = new AreaConfirmWindowHint(this, R.style.dialog_style,
                getString(R.string.cangshu_shezhi_chengong), new AreaConfirmWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                // isRestart is set only by the AA01, A101 and AD01 setting receipts; clearing it
                // here means later success dialogs for other settings do not send the restart
                // again.
                if(isRestart){
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A30004030201");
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
        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        spinnerBtl = findViewById(R.id.spinnerBtl);
        rlCtrPwd = findViewById(R.id.rlCtrPwd);
        edCtrPwd = findViewById(R.id.edCtrPwd);
        radioGroup = findViewById(R.id.radioGroup);
        radioButton02 = findViewById(R.id.radioButton02);
        radioButton075 = findViewById(R.id.radioButton075);
        // Tags start false so that checked changes made while loading the device's values are not
        // sent back to it.
        radioButton02.setTag(false);
        radioButton075.setTag(false);
        rgPhotosensitive = findViewById(R.id.rgPhotosensitive);
        rbPhotosensitiveClose = findViewById(R.id.rbPhotosensitiveClose);
        rbPhotosensitiveLow = findViewById(R.id.rbPhotosensitiveLow);
        rbPhotosensitiveHigh = findViewById(R.id.rbPhotosensitiveHigh);
        edPhotosensitive = findViewById(R.id.edPhotosensitive);
        rlExperience = findViewById(R.id.rlExperience);
        rlExperience.setOnClickListener(this);
        // Shows the password kept on the selected device object, which the A901 receipt updates
        // after a successful change.
        edCtrPwd.setText(DemoApplication.getInstance().nowSelectDevice.getStrCtrPwd());
        rlPhotosensitive1 = findViewById(R.id.rlPhotosensitive1);
        rlPhotosensitive2 = findViewById(R.id.rlPhotosensitive2);
        llVersion = findViewById(R.id.llVersion);

        // The light-sensor rows appear only when Utils.contrastVersion passes for the selected
        // device's version string against this fixed version.
        if(Utils.contrastVersion("2.01.23020208",DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())){
            rlPhotosensitive1.setVisibility(View.VISIBLE);
            rlPhotosensitive2.setVisibility(View.VISIBLE);
        }else{
            rlPhotosensitive1.setVisibility(View.GONE);
            rlPhotosensitive2.setVisibility(View.GONE);
        }

        rlFrequent = findViewById(R.id.rlFrequent);
        tvFrequentTip = findViewById(R.id.tvFrequentTip);
        rgFrequent = findViewById(R.id.rgFrequent);
        rbFrequentHigh = findViewById(R.id.rbFrequentHigh);
        rbFrequentLow = findViewById(R.id.rbFrequentLow);
        rbFrequentLow.setTag(false);
        rbFrequentHigh.setTag(false);
        // The frequency row uses a second fixed version; the same check also picks the light
        // command in onClick and gates the frequency radios in the AE01 receipt.
        if(Utils.contrastVersion("2.01.23021610",DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())){
            rlFrequent.setVisibility(View.VISIBLE);
        }else{
            rlFrequent.setVisibility(View.GONE);
        }
        findViewById(R.id.llVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the version list for this device with LD_TYPE "2410".
                startActivity(new Intent(mContext,VersionListActivity.class)
                        .putExtra("address",strNowDevMac).putExtra("LD_TYPE","2410"));
            }
        });

        // Positions 1 to 8 each send their own fixed command, and position 0 or any other position
        // sends nothing, so the spinner's initial selection at 0 writes nothing to the device. A
        // successful write answers A101, which asks for a restart.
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
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The touch listener marks a user tap; onCheckedChanged sends the distance setting only
        // for a marked button and clears the mark, so restoring the device's value in the AB01
        // receipt does not echo a command back.
        radioButton02.setOnTouchListener(onTouchListener);
        radioButton075.setOnTouchListener(onTouchListener);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "setOnCheckedChangeListener.onCheckedChanged!!!!!!!!!!!!!!!!");
                if (checkedId == R.id.radioButton02) {//0.2
                    if ((boolean) radioButton02.getTag()) {
                        radioButton02.setTag(false);
                        // On success the device answers AA01, which shows the success dialog with
                        // a restart button.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00010004030201");
                    }
                } else {//0.75
                    if ((boolean) radioButton075.getTag()) {
                        radioButton075.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00000004030201");
                    }
                }
            }
        });

        seekBarNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged!");
                // Only the label follows the drag; the command is sent once, when the drag ends.
                tvDoorNum.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch!");
                // Sends the door number together with the current keep time, the same command
                // btnKeepTime builds, so the keep-time field must hold a valid value for a drag to
                // take effect.
                String str_doorNum = tvDoorNum.getText().toString();
                String str_edKeepTime = edKeepTime.getText().toString();
                if(str_doorNum.equalsIgnoreCase("") || str_edKeepTime.equalsIgnoreCase("")){
                    return;
                }
                //维持时间的范围是： 0 - 65535
                try {
                    // Both bounds are inclusive: 65535 passes, while 65536 and -1 show the toast;
                    // text that is not a whole number, such as "1.5", lands in the catch and also
                    // shows it.
                    if(!(Integer.parseInt(edKeepTime.getText().toString())<=65535 && Integer.parseInt(edKeepTime.getText().toString())>=0)){
                        showToast(getString(R.string.chixu_shijian));
                        return;
                    }
                } catch (NumberFormatException e) {
                    showToast(getString(R.string.chixu_shijian));
                    return;
                }
                int intDoorNum = Integer.parseInt(str_doorNum);
                int intKeepTime = Integer.parseInt(str_edKeepTime);
                String strControl = CreateControlData.Companion.setFromDoorAndKeepTime(intDoorNum,intKeepTime);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
            }
        });

        // Built with the initial 0.75 spacing and this MAC; each row reports its gate index with
        // its motion and static text, and an empty field sends nothing.
        setDataListAdapter = new SetDataListAdapter(juli,strNowDevMac, mContext, new SetDataListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int Index, String strMotion, String strStatic) {
                if(strMotion.equalsIgnoreCase("") || strStatic.equalsIgnoreCase("")){
                    return;
                }
                int intDoorNum = Index;
                int intMotion = Integer.parseInt(strMotion);
                int intStatic = Integer.parseInt(strStatic);
                // A single-gate write answers 6401; with no batch running, that receipt only shows
                // the success dialog and re-reads.
                String strControl = CreateControlData.Companion.setFromDoorSPL(intDoorNum,intMotion,intStatic);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
            }
            @Override
            public void onEditWatchListener() {
                hideSoftInputFromWindow();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(setDataListAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Sizes the list to hold every row without inner scrolling; updateReadInfo calls it again
        // after each data refresh.
        editRvHeight(recyclerView);

        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.btnSetCtrPwd).setOnClickListener(this);
        findViewById(R.id.btnSetAllSPL).setOnClickListener(this);
        findViewById(R.id.btnKeepTime).setOnClickListener(this);
        findViewById(R.id.btnPhotosensitive).setOnClickListener(this);
        // Fills the seek bar, keep time and gate list from whatever DeviceState already holds for
        // this MAC, before any new read arrives.
        updateReadInfo();

        areaExperienceWindowHint = new AreaExperienceWindowHint(SetParameterActivity.this, R.style.dialog_style, new AreaExperienceWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                // Opens the OTA screen with the firmware version DeviceState holds for this MAC
                // and a firmwareCode of 0x37.
                DeviceState deviceByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                startActivity(new Intent(mContext, NewOTAInfoActivity.class)
                        .putExtra("address", strNowDevMac).putExtra("verInfo", deviceByMAC.getStrFirmwareVer())
                        .putExtra("firmwareCode", 0x37));
            }
            @Override
            public void cancelListener() {
            }
        });

        rbFrequentLow.setOnTouchListener(onTouchListener);
        rbFrequentHigh.setOnTouchListener(onTouchListener);
        rgFrequent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "setOnCheckedChangeListener.onCheckedChanged!!!!!!!!!!!!!!!!");
                // The branches mirror the distance group: a change is sent only for a tapped or
                // already tagged button, with "00" for the low button and "01" otherwise.
                if (checkedId == R.id.rbFrequentLow) {//00
                    if ((boolean) rbFrequentLow.getTag()) {
                        rbFrequentLow.setTag(false);
                        // The frequency command also carries the light-sensor mode and threshold
                        // read from DeviceState, so switching frequency re-sends the stored light
                        // settings unchanged.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(),DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(),"00"));
                    }
                } else {//01
                    if ((boolean) rbFrequentHigh.getTag()) {
                        rbFrequentHigh.setTag(false);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, CreateControlData.Companion.setFrequent(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveState(),DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue(),"01"));
                    }
                }
            }
        });
        // Both rows lead to the ground noise screen; llReference first asks for confirmation.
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

    }



    /**
     * Requests firmware information for type "2410B" through HttpVolume; a failure is only logged.
     */
    private void getDevFirmwareInfo() {
        HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object msg) {
                String strText = tvVersionInfo.getText().toString();
                tvVersionInfo.setText(strText);
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onError: 获取固件信息失败:"+msg );
            }
        }, "2410B");
    }

    /**
     * The loading dialog opens before the request and both callbacks close it. On success with a
     * non-null result, which is cast to NewAppInfoCache, version, size and remark become three
     * lines in the experience dialog; a null result closes the loading dialog and shows nothing.
     */
    private void getFreshNewFirmwareInfo(){
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou));
        HttpVolume.getInstance().getFreshNewFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack(){
            @Override
            public void onSuccess(int code, Object msg) {
                loadingDialog.dismiss();
                if(msg != null){
                    NewAppInfoCache newAppInfoCache = (NewAppInfoCache)msg;
                    String strMsg = getString(R.string.banben)+newAppInfoCache.getVersionInfo();
                    strMsg += "\n"+getString(R.string.daxiao)+newAppInfoCache.getFileSizeInfo();
                    strMsg += "\n"+getString(R.string.neirong)+newAppInfoCache.getRemark();
                    areaExperienceWindowHint.updateMsgAndShow(strMsg);
                }
            }
            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                Log.e(TAG, "onError: 获取固件信息失败:"+msg );
                // The toast carries the failure code and message after the fixed text.
                showToast(getString(R.string.gujian_huoqu_shibai)+code+":"+msg);
            }
        }, "2410B");
    }

    /**
     * Dispatches by view id; each branch either checks an input and sends one command, starts the
     * batch in sendAverage, or opens another screen or dialog. Results come back asynchronously
     * through onReceiveInfoMessage, not here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvBack){
            finish();
        } else if(v.getId() == R.id.tvReset){
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    // Sent only after the user confirms the dialog; cancelling sends nothing.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A20004030201");
                }
                @Override
                public void cancelListener() {
                }
            },false,getString(R.string.qu_xiao),getString(R.string.que_ding));
        } else if(v.getId() == R.id.btnSetAllSPL){
            // Any empty field sends nothing; non-empty text is parsed as a whole number.
            String str_sport_spl = edSportSPL.getText().toString();
            String str_static_spl = edStaticSPL.getText().toString();
            if(str_sport_spl.equalsIgnoreCase("") || str_static_spl.equalsIgnoreCase("")){
                return;
            }
            // Instead of a gate index from 0 to 8, this passes 0xffff (65535) as the door number,
            // with one motion and static pair.
            int intDoorNum = 0xffff;
            int intMotion =Integer.parseInt(str_sport_spl);
            int intStatic = Integer.parseInt(str_static_spl);
            String strControl = CreateControlData.Companion.setFromDoorSPL(intDoorNum,intMotion,intStatic);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
        }else if(v.getId() == R.id.btnSetCtrPwd){
            String strCtrPwd = edCtrPwd.getText().toString();
            // Only the length is checked: any six characters are accepted, and the A901 receipt
            // later stores the field's text on the selected device object.
            if (strCtrPwd.length() != 6) {
                showToast(getString(R.string.shuru_kongzhi_mima));
                return;
            }
            String strControl = CreateControlData.Companion.setCtrKeyByPwd(strCtrPwd);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
        }else if(v.getId() == R.id.btnKeepTime){
            // Same checks and command as the seek bar's drag end, using the door number currently
            // shown in tvDoorNum.
            String str_doorNum = tvDoorNum.getText().toString();
            String str_keepTime = edKeepTime.getText().toString();
            if(str_doorNum.equalsIgnoreCase("") || str_keepTime.equalsIgnoreCase("")){
                return;
            }
            //维持时间的范围是： 0 - 65535
            try {
                if(!(Integer.parseInt(edKeepTime.getText().toString())<=65535 && Integer.parseInt(edKeepTime.getText().toString())>=0)){
                    showToast(getString(R.string.chixu_shijian));
                    return;
                }
            } catch (NumberFormatException e) {
                showToast(getString(R.string.chixu_shijian));
                return;
            }
            int intDoorNum = Integer.parseInt(str_doorNum);
            int intKeepTime = Integer.parseInt(str_keepTime);
            String strControl = CreateControlData.Companion.setFromDoorAndKeepTime(intDoorNum,intKeepTime);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
        } else if (v.getId() == R.id.btnPhotosensitive) {
            if (edPhotosensitive.getText().toString().equals("")) {
                showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            // The accepted range is 0 to 255 inclusive; for example 256 or -1 show the toast and
            // send nothing.
            int intThreshold = Integer.parseInt(String.valueOf(edPhotosensitive.getText()));
            if (intThreshold < 0 || intThreshold > 255) {
                showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi));
                return;
            }
            //默认关闭光敏
            String strSign = "00";
            // A checked close button keeps "00"; otherwise low gives "01" and high "02", and with
            // none checked the value also stays "00".
            if (!rbPhotosensitiveClose.isChecked()) {
                if (rbPhotosensitiveLow.isChecked()) {
                    strSign = "01";
                } else if (rbPhotosensitiveHigh.isChecked()) {
                    strSign = "02";
                }
            }
            //如果版本号大于2.01.23021610 增加 高低频设置切换
            if(Utils.contrastVersion("2.01.23021610",DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())){
                // When the version check passes, light settings go out through the frequency
                // command, which also needs the current frequency; an empty stored value becomes
                // "00", and the sign goes in as the number 0, 1 or 2.
                String frequent = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent();
                if(frequent.equals("")){
                    frequent = "00"; //默认
                }
                String strControl = CreateControlData.Companion.setFrequent(Integer.parseInt(strSign),intThreshold,frequent);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
            }else{
                // Otherwise the light-only command takes the sign as its two-character string.
                String strControl = CreateControlData.Companion.setPhotosensitive(strSign,intThreshold);
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strControl);
            }
        } else if (v.getId() == R.id.rlExperience) {
            getFreshNewFirmwareInfo();
        } else if (v.getId() == R.id.llGroundNoise) {
            startActivity(new Intent(mContext,GroundNoiseActivity.class)
                    .putExtra("address",strNowDevMac));
        } else if (v.getId() == R.id.llReference) {
            // Confirming opens the same ground noise screen as llGroundNoise; runOnUiThread makes
            // startActivity run on the main thread whichever thread calls the listener.
            new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.cankao_zhi_laizi_dizao), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(mContext,GroundNoiseActivity.class)
                                    .putExtra("address",strNowDevMac));
                        }
                    });

                }

                @Override
                public void cancelListener() {}
            },"",false,getString(R.string.qu_xiao),getString(R.string.liji_jiance)).show();
        } else if (v.getId() == R.id.tvSaveTemplate) {
            // The typed name goes to saveTemplate, which rejects an empty name itself.
            new AreaEditTemplateNameWindow(this, R.style.dialog_style, new AreaEditTemplateNameWindow.PeriodListener() {
                @Override
                public void refreshListener(String templateName) {
                    if(templateName.equals("")&&templateName==null){
                        showToast(getString(R.string.template_name_not_null));
                    }else{
                        saveTemplate(templateName);
                    }
                }

                @Override
                public void cancelListener() {

                }
            }).show();
        } else if (v.getId() == R.id.butAverage) {
            // Mode 1 reads the stored averages, mode 2 the stored maxima, and mode 3 the maxima
            // scaled by 1.1 and capped at 100.
            sendAverage(1);
        } else if (v.getId() == R.id.butMax) {
            sendAverage(2);
        } else if (v.getId() == R.id.butSmart) {
            sendAverage(3);
        } else if (v.getId() == R.id.butTemplateManage) {
            // Template management opens for this MAC; stored templates are those saveTemplate
            // writes under "SAVE_TEMPLATE".
            startActivity(new Intent(mContext,SetTemplateActivity.class).putExtra("address",strNowDevMac));
        }
    }

    /**
     * Batch state shared by sendAverage and the 6401 receipt: the nine prepared commands, the
     * index of the one last sent, and whether a batch is running.
     */
    private List<String> sendList = new ArrayList<>();
    private int sendListNumber = 0;
    /**
     * Gates 0 to 8 are read from preferences keyed by the MAC, then
     * "MovementAverage"/"StaticAverage" or "MovementMax"/"StaticMax", then the gate index; any
     * mode other than 2 or 3 reads the averages.
     */
    private boolean sendListState = false;private void sendAverage(int movmentOrMaxOrSmart) {
        /*
            从SP读取门限0~8的均值或最大值(智能模式为最大值的1.1倍，上限100)，
            生成9条门限设置命令，先发送第一条，
            每收到一次'门限设置成功的回执'再发送下一条。
         */
        sendList.clear();
        for(int a=0;a<9;a++){
            String strMotion,strStatic;
            if(movmentOrMaxOrSmart != 2 && movmentOrMaxOrSmart != 3){
                strMotion = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"MovementAverage"+a);
                strStatic = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"StaticAverage"+a);
            }else{
                strMotion = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"MovementMax"+a);
                strStatic = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"StaticMax"+a);
            }
            // If any gate lacks a stored value the method returns before setting the batch state,
            // so no command is sent; the list has already been cleared and may hold the gates read
            // so far.
            if(strMotion.equalsIgnoreCase("") || strStatic.equalsIgnoreCase("")){
                return;
            }
            int intMotion;
            int intStatic;
            if(movmentOrMaxOrSmart==3){
                // Example: a stored maximum of "45.6" gives round(50.16) = 50, while "95" gives
                // round(104.5) = 105, which is capped to 100.
                intMotion = Math.round(Float.parseFloat(strMotion) * 1.1f);
                if(intMotion > 100){
                    intMotion = 100;
                }
                intStatic = Math.round(Float.parseFloat(strStatic)*1.1f);
                if(intStatic > 100){
                    intStatic = 100;
                }
            }else{
                // Modes 1 and 2 truncate toward zero instead, so "45.6" becomes 45.
                intMotion = (int)Float.parseFloat(strMotion);
                intStatic = (int)Float.parseFloat(strStatic);
            }
            String strControl = CreateControlData.Companion.setFromDoorSPL(a,intMotion,intStatic);
            sendList.add(strControl);
        }
            // The loading dialog stays up until the last receipt or a failure ends the batch.
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            // Only the first command is sent here; each later one is sent by onReceiveInfoMessage
            // when the previous gate's 6401 receipt arrives, so batch commands go out one at a
            // time.
            sendListState = true;
            sendListNumber = 0;
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,sendList.get(sendListNumber));
    }

    //保存到SP
    private void saveTemplate(String templateName) {
        // An empty name shows a toast and stores nothing; any other name, including one already
        // used, is appended as a new entry.
        if(templateName.equals("") || templateName==null){
            showToast(getString(R.string.template_name_not_null));
        }else{
            //保存到sp
            Template.TemplateItem templateItem = new Template.TemplateItem();
            //模板名字和设备类型
            templateItem.setTemplateName(templateName);
            // Device names longer than 11 characters are cut to their first 11; a 15-character
            // name keeps characters 0 to 10.
            if(DemoApplication.getInstance().nowSelectDevice.getDevName().length() > 11){
                templateItem.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName().substring(0,11));
            }else{
                templateItem.setDeviceType(DemoApplication.getInstance().nowSelectDevice.getDevName());
            }
            //距离门间距
            templateItem.setSpaceBetween(radioButton02.isChecked() ? "0100" : "0000");
            //保持时间
            templateItem.setKeepTime(""+DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIKeepTime());
            //感应点
            templateItem.setSensingPoint(""+seekBarNum.getProgress());
            // The spacing saved above is "0100" when 0.2 is checked, the code the AB01 receipt
            // compares against, while keep time comes from DeviceState rather than the edit field.
            // Gate values are taken as typed in the adapter's row views, so unsent edits are saved
            // too.
            HashMap<Integer, View> allItemViews = setDataListAdapter.getAllItemViews();
            List<Template.TemplateItem.EnergyValueBean> calibrationValueBeanArrayList = new ArrayList<>();
            //遍历所有的item
            for (Map.Entry<Integer, View> entry:allItemViews.entrySet()) {
                Template.TemplateItem.EnergyValueBean energyValue = new Template.TemplateItem.EnergyValueBean();
                View resultView = entry.getValue();//每个item的View
                EditText edMotion = resultView.findViewById(R.id.edMotion);
                EditText edStatic = resultView.findViewById(R.id.edStatic);
                //均设置默认值
                String motionText = edMotion.getText().toString();
                // Empty fields are stored as "0" so each saved gate has both values.
                if(motionText.equals("")){
                    motionText = "0";
                }
                energyValue.setMotion(motionText);
                String staticText = edStatic.getText().toString();
                if(staticText.equals("")){
                    staticText = "0";
                }
                energyValue.setStaticX(staticText);
                calibrationValueBeanArrayList.add(energyValue);
            }
            templateItem.setEnergyValue(calibrationValueBeanArrayList);
            //保存在sp
            String strTemplate = BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE");
            // All templates are kept as one JSON Template under "SAVE_TEMPLATE": with nothing
            // stored, a new Template holding a one-item list is written, otherwise the stored one
            // is parsed, the item appended and the whole object written back.
            Gson gson = new Gson();
            if(strTemplate.equalsIgnoreCase("")){
                Template template = new Template();
                List<Template.TemplateItem> templateItemList = new ArrayList<>();
                templateItemList.add(templateItem);
                template.setTemplateList(templateItemList);
                BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE",gson.toJson(template));
            }else{
                Template template = gson.fromJson(strTemplate, Template.class);
                template.getTemplateList().add(templateItem);
                BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE",gson.toJson(template));
            }
            Log.e(TAG, "saveTemplate: 保存模板的信息"+BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
            showToast(getString(R.string.baocun_chenggong));
        }
    }

    private Template getHistoryTemplate(){
        Log.e(TAG, "getHistoryTemplate: "+BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
        // Gson returns null for empty text, and null is also returned when the parsed object has
        // no list, so a caller gets either null or a Template with a non-null list.
        Template template = new Gson().fromJson(BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"), Template.class);
        if(template != null && template.getTemplateList() != null){
            return template;
        }else{
            return null;
        }
    }

    /**
     * 更新读取到的数据数据到对应的控件上
     * 读取到设备信息后调用
     * 更新dataListAdapter中的信息
     * 更新门限列表数据
     */
    private void updateReadInfo() {
        // Reads the stored DeviceState, not the device, so it shows whatever DataAnalysisHelper
        // last parsed for this MAC; init calls it once and each 6101 receipt calls it again.
        // setProgress triggers onProgressChanged, which refreshes tvDoorNum, but not
        // onStopTrackingTouch, so no command is sent.
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext)
                .getDeviceStateByMAC(strNowDevMac);
        //设置门限值显示感应点
        seekBarNum.setProgress(deviceState.getISportDoorNum());
        //设置维持时间
        edKeepTime.setText(""+deviceState.getIKeepTime());
        //更新门限数据
        setDataListAdapter.updateDataInfo(juli);
        // The list height is recomputed after the adapter update, as init does.
        editRvHeight(recyclerView);

    }
    /**
     * 接收EventBus消息
     * 处理当前设备的命令执行结果
     * @param receiveInfo 收到需要的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        // Events for other devices are dropped, and so is every event while the screen is paused,
        // including receipts that a running batch is waiting for.
        if(!receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac)){
            return;
        }
        if(!isShowTask){
            return;
        }
        // Code 1 carries setting receipts and code 2 query receipts; in both, getBlParam false
        // means the device reported failure, and getStrParam holds the receipt code that is
        // compared below and shown in the toast.
        switch (receiveInfo.getICode()){
            case 1:
                boolean blParam1 = receiveInfo.getBlParam();
                String strParam1 = receiveInfo.getStrParam();
                if(!blParam1){
                    //命令执行失败
                    showToast(strParam1+getString(R.string.shezhi_shibai));
                    // A failure during a batch ends it: the index resets, the loading dialog
                    // closes and the remaining gates are not sent.
                    if(sendListState){
                        sendListState = false;
                        sendListNumber = 0;
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    return;
                }
                // FF01 answers the command sent in onResume and starts the read chain: parameters
                // (6101), then version (A001), distance option (AB01) and light settings (AE01),
                // each receipt sending the next query.
                if(strParam1.equalsIgnoreCase("FF01")){
                    //发送读取参数命令
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200610004030201");
                } else if(strParam1.equalsIgnoreCase("FE01")){
                    //不处理
                } else if(strParam1.equalsIgnoreCase("6001")) {
                    //设置门限成功
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    //设置门限成功后 重新读取参数
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                } else if(strParam1.equalsIgnoreCase("6401")){
                    // Trace: sendAverage sends index 0, the next eight receipts send indexes 1 to
                    // 8, and the ninth receipt, with the index at 8, fails the bound and falls to
                    // the else branch, which ends the batch.
                    if(sendListState && sendListNumber < sendList.size() && sendListNumber < 8){
                        sendListNumber++;
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,sendList.get(sendListNumber));
                    }else{
                        // With no batch running the index is 0, so this resets state only when
                        // sendList is empty; after the ninth batch receipt the index is 8, which
                        // always resets it and closes the loading dialog.
                        if(!(sendListNumber < sendList.size() && sendListNumber < 8)){
                            sendListState = false;
                            sendListNumber = 0;
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // Every 6401 reaching here, batch end or single write, shows success and
                        // re-reads, which refreshes the gate list through the 6101 receipt.
                        areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                        //设置门限成功后 重新读取参数
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                    }
                } else if(strParam1.equalsIgnoreCase("A901")){
                    //修改控制密码成功  更新到设备类中
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    // The field is read when the receipt arrives, so it is stored as it reads at
                    // that moment.
                    String strCtrPwd = edCtrPwd.getText().toString();
                    DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd(strCtrPwd);
                } else if(strParam1.equalsIgnoreCase("AA01")){
                    //修改距离选项成功后要重启 才能生效
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),getString(R.string.liji_chongqi));
                    // Arms the restart that the dialog's confirm button sends; the same happens
                    // for A101 and AD01.
                    isRestart = true;
                }else if(strParam1.equalsIgnoreCase("A101")){
                    //修改波特率成功后要重启 才能生效
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),getString(R.string.liji_chongqi));
                    isRestart = true;
                }else if(strParam1.equalsIgnoreCase("AD01")){
                    //设置成功后要重启 才能生效
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),getString(R.string.liji_chongqi));
                    isRestart = true;
                }
                break;
            case 2:
                //查询 设备回执
                boolean blParam2 = receiveInfo.getBlParam();
                String strParam2 = receiveInfo.getStrParam();
                // A failed query only shows a toast and returns, so the read chain stops at that
                // step.
                if(!blParam2){
                    //命令执行失败
                    showToast(strParam2+getString(R.string.chaxun_shibai));
                    Log.e(TAG, "onReceiveInfoMessage: chaxun_shibai");

                    return;
                }
                if(strParam2.equalsIgnoreCase("6101")){
                    //读取门限值成功
                    //更新数据到UI
                    updateReadInfo();
                    //发送读取 版本号命令
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A00004030201");
                } else if(strParam2.equalsIgnoreCase("A001")){
                    //从设备状态中获取版本号
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // The label shows the version just parsed into DeviceState, while the
                    // show-or-hide test below uses the selected device object's version string.
                    tvVersionInfo.setText("V "+deviceState.getStrFirmwareVer());
                    Log.e(TAG, "init: 查出来的版本"+deviceState.getStrFirmwareVer());
                    if(!deviceState.getStrFirmwareVer().equals("")){
                        // Example: "2.01.23020208" splits into three parts; the third is longer
                        // than six characters, its first six give 230202, which exceeds 220914, so
                        // the version row is shown. With fewer parts or a shorter third part the
                        // row keeps its current visibility.
                        String[] vers = DemoApplication.getInstance().nowSelectDevice.getStrVerInfo().split("\\.");
                        if(vers!=null && vers.length>2){
                            if(vers[2].length()>6){
                                if(Integer.parseInt(vers[2].substring(0,6))> Integer.parseInt("220914")){
                                    //用户版本大于指定版本号 显示检测版本
                                    llVersion.setVisibility(View.VISIBLE);
                                }else{
                                    //否则不显示检测版本
                                    llVersion.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The distance radios are re-enabled first and disabled again only for the
                    // oldest device type.
                    radioButton02.setEnabled(true);
                    radioButton075.setEnabled(true);
                    // This branch sends no further query, so for these devices the chain stops
                    // here and the radios keep the forced 0.75 choice.
                    if(DemoApplication.getInstance().nowSelectDevice.getNowBleDevType()==BleDevType.No_Receive_Old){//旧版不支持打开 控制密码
                        rlCtrPwd.setVisibility(View.GONE);
                        radioButton02.setEnabled(false);
                        radioButton075.setEnabled(false);
                        radioButton02.setChecked(false);
                        radioButton075.setChecked(true);
                    }else if(DemoApplication.getInstance().nowSelectDevice.getNowBleDevType()==BleDevType.Haved_Ver_No_CheckPwd_No_Upgrade_Haved_SPI){
                        rlCtrPwd.setVisibility(View.GONE);
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200AB0004030201");
                    }else{
                        rlCtrPwd.setVisibility(View.VISIBLE);
                        //发送读取 距离选项命令
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200AB0004030201");
                    }
                } else if(strParam2.equalsIgnoreCase("AB01")){
                    //距离选项
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    // Any value other than "0100", including empty, selects 0.75; the tags are
                    // false unless a tap is pending, so these setChecked calls send nothing.
                    boolean blDPI = deviceState.getStrDoorDPI().equals("0100");
                    radioButton02.setChecked(blDPI);
                    radioButton075.setChecked(!blDPI);
                    if(blDPI){
                        juli = 0.2f;
                    }else {
                        juli = 0.75f;
                    }
                    // The adapter redraws the gates with the new spacing; the list height is not
                    // recomputed here.
                    setDataListAdapter.updateDataInfo(juli);
                    //查询光敏设置
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200AE0004030201");
                } else if(strParam2.equalsIgnoreCase("AE01")) {
                    DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                    int photosensitiveState = deviceState.getPhotosensitiveState();
                    // A state other than 0, 1 or 2 leaves the light-mode radios as they were.
                    switch (photosensitiveState) {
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
                    edPhotosensitive.setText(""+DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPhotosensitiveThresholdValue());
                    //判断是否大于判断版本号
                    if(Utils.contrastVersion("2.01.23021610",DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())){
                        // Only "00" and "01" change the frequency radios and tip. The tags become
                        // true after the radios are set, so setting them here sends nothing; from
                        // then on a checked change in rgFrequent sends the frequency command even
                        // without a touch.
                        if(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent().equals("00")){//默认低频
                            rbFrequentLow.setChecked(true);
                            rbFrequentHigh.setChecked(false);
                            tvFrequentTip.setText(getString(R.string.moren_diping_shuru_gaoping));
                        }else if(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getFrequent().equals("01")){//高频设置
                            rbFrequentLow.setChecked(false);
                            rbFrequentHigh.setChecked(true);
                            tvFrequentTip.setText(getString(R.string.moren_gaoping_shuru_diping));
                        }
                        rbFrequentLow.setTag(true);
                        rbFrequentHigh.setTag(true);
                    }
                }
                break;
        }
    }

    /**
     * 设置门限列表高度
     * @param rv RecyclerView
     */
    private void editRvHeight(RecyclerView rv) {
        // Measures one bound row and sets the list height to that row's height times the item
        // count; for example 9 rows of 120 px give 1080 px. An adapter with no items leaves the
        // layout params untouched.
        ViewGroup.LayoutParams layoutParams;
        RecyclerView.Adapter adapter = rv.getAdapter();
        int count = adapter.getItemCount();
        if (count > 0) {
            int vhHeight1 = 0;
            // 提前将item展开
            RecyclerView.ViewHolder holder1 = adapter.createViewHolder(rv, adapter.getItemViewType(1));
            // Position 1 is created and bound outside the list only to be measured; it is not
            // attached to the RecyclerView.
            adapter.onBindViewHolder(holder1, 1);

            // 指定宽高
            holder1.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
            holder1.itemView.layout(1, 1, holder1.itemView.getMeasuredWidth(), holder1.itemView.getMeasuredHeight());
            // 开启View缓存功能
            holder1.itemView.setDrawingCacheEnabled(true);
            holder1.itemView.buildDrawingCache();
            // 获取view的高度
            vhHeight1 = holder1.itemView.getMeasuredHeight();
            // The new params use MATCH_PARENT width and the computed height, replacing the list's
            // existing params.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vhHeight1 * count);
            rv.setLayoutParams(layoutParams);
        }

    }

    /**
     * 接收广播
     * 蓝牙关闭或BLE断开连接时提示
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches close the loading dialog and show disconnectStatusHint: the first only
            // when a GPSWIFIBLEListening broadcast names BLUETOOTH and the adapter reports
            // Bluetooth disabled, the second on every BLEDisconnect.
            String action = intent.getAction();

            // The action is compared first, so the Listening extra is read only for that action.
            if (action.equals("GPSWIFIBLEListening") && intent.getStringExtra("Listening").equals("BLUETOOTH")) {
                if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                  //蓝牙已关闭
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                        disconnectStatusHint.show();
                }
            }
            if(action.equals("BLEDisconnect")){
                    //连接断开
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    disconnectStatusHint.show();
            }
        }
    };

    /**
     * 单选按钮触摸监听 标记为用户手动点击
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN for an already checked button consumes the tap, so
            // re-tapping the current choice sends nothing. For an unchecked button the tag is set
            // before the group changes the check, which is the mark onCheckedChanged looks for;
            // the cast means this listener only suits RadioButtons.
            RadioButton rb = (RadioButton)v;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(rb.isChecked()) {
                    return true;
                }
                rb.setChecked(false);
                rb.setTag(true);//设置正在被用户手动点击
            }
            return false;
        }
    };

    /**
     * True only between onResume and onPause; onReceiveInfoMessage ignores receipts otherwise.
     */
    private boolean isShowTask = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Set before sending so the FF01 receipt for this command is not dropped.
        isShowTask = true;
        // Each resume sends this fixed command, and its FF01 receipt re-reads all parameters, so
        // returning from another screen refreshes the page.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
        //        判断是否需要上传模组状态
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The module state is uploaded at most once every 86400 seconds (one day). The
                // stored value is in milliseconds and is divided by 1000 before comparing. With
                // nothing stored, it uploads and saves the time. The check runs 3 s after
                // resuming.
                String dateString = getStringBySharedPreferences("systemTime");
                // A null from the preference getter skips both the check and the save.
                if (dateString != null) {
                    long longdate = (dateString.isEmpty() ? 0 : Long.parseLong(dateString)) / 1000;
                    // Example: a time stored 90000 seconds ago gives an interval of 90000, above
                    // 86400, so it uploads and stores the current time.
                    int intervalSecond = (int) (System.currentTimeMillis() / 1000 - longdate);
                    if (intervalSecond > 86400) {
                        HttpVolume.getInstance().uploadModuleInfo(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac));
                        saveValueBySharedPreferences("systemTime", String.valueOf(System.currentTimeMillis()));
                    }
                    Log.e(TAG, "onResume run: " + intervalSecond);
                }
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so receipts arriving while another screen is on top are ignored here.
        isShowTask = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "onDestroy:关闭页面 查询失败");
    }
}
