/*
 * Shows and edits the settings of one radar device reached over Bluetooth LE, identified by the
 * "address" extra of the launching intent. On creation it fills the fields from the cached device
 * state, sends a fixed command frame through BLEListActivity, and starts listening for
 * Bluetooth-off and disconnect broadcasts and for ReceiveInfo events on the EventBus. Buttons and
 * the spinner check input and send command frames; the device's acknowledgements arrive as
 * ReceiveInfo events, which show result dialogs, reload the fields, or set isRestart so that
 * confirming the dialog sends the restart frame. Events are handled only while the screen is
 * resumed, as tracked by isShowTask.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint;
import com.elvitix.hlkradartool.view.AreaExperienceWindowHint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the back, reset, password and parameter buttons; the spinner,
 * version row and dialogs use their own anonymous listeners.
 */
public class SetParameter2411sActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "SetParameterActivity";
    private EditText edKeepTime,edMinRangeMotion,edMaxRangeMotion,edMinTinyMotion,edMaxTinyMotion;   //存在时间、最小距离、最大距离、最小微动、最大微动
    /**
     * Address of the device this screen talks to; every outgoing frame goes to it and incoming
     * events for any other address are ignored.
     */
    private String strNowDevMac = "";
    private TextView tvVersionInfo;
    private Spinner spinnerBtl;
    private AreaConfirmWindowHint areaConfirmWindowHint;
    /**
     * Set when a set-parameter acknowledgement says the device must restart; the confirm dialog's
     * callback reads it, sends the restart frame once and clears it.
     */
    private boolean isRestart = false;  /*用來判斷刷新的流程*/
    private GPSWIFIBLEListening gpswifibleListening;
    private AreaExperienceWindowHint areaExperienceWindowHint;
    private EditText edCtrPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parameter_2411s);
        // The address must be set before init, because init looks up the cached device state by
        // this address.
        strNowDevMac = getIntent().getStringExtra("address");
        init();
        // Lets onReceiveInfoMessage receive device replies; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Sends a fixed command frame as soon as the screen opens; the device's answer is handled
        // in onReceiveInfoMessage.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
        gpswifibleListening = new GPSWIFIBLEListening(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSWIFIBLEListening");
        intentFilter.addAction("BLEDisconnect");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
        // removed again in onDestroy.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        strNowDevMac.replaceAll("&",",");
    }

    /**
     * Reacts to a Bluetooth switch change that leaves the adapter off, or to a device disconnect;
     * either one closes any open loading dialog and shows the disconnect hint, so a pending
     * operation does not leave the spinner up.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("GPSWIFIBLEListening")){ /*監聽開關狀態*/
                // Every GPSWIFIBLEListening broadcast is expected to carry a Listening extra; only
                // the BLUETOOTH value is acted on.
                String gps_switch = intent.getStringExtra("Listening");
                if(gps_switch.equals("BLUETOOTH")){  /*藍芽開關的監聽*/
                    if(!gpswifibleListening.mBluetoothAdapter.isEnabled()){/*如果藍芽是關閉的*/
                        if(loadingDialog.isShowing()) loadingDialog.dismiss();
                        disconnectStatusHint.show();
                    }
                }
            }
            if(action.equals("BLEDisconnect")){ /*設備斷開連接*/
                if(loadingDialog.isShowing()) loadingDialog.dismiss();
                disconnectStatusHint.show();
            }
        }
    };

    /**
     * Binds the views, fills them from the cached state and wires the listeners; it needs
     * strNowDevMac already set and uses the inherited loadingDialog, mContext and dialog hint
     * fields.
     */
    private void init() {
        areaConfirmWindowHint = new AreaConfirmWindowHint(this,R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong),
                new AreaConfirmWindowHint.PeriodListener()
                {
                    @Override
                    public void refreshListener() {
                        // Only acknowledgements that need a restart set the flag, so a plain
                        // success dialog closes without sending anything; clearing it keeps a
                        // later confirm from restarting again.
                        if(isRestart){/*需要重启设备*/
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A30004030201");
                            loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
                            isRestart =false;
                        }
                    }

                    @Override
                    public void cancelListener() {
                    }
                });
        edMinRangeMotion = findViewById(R.id.edMinRangeMotion);
        edMaxRangeMotion = findViewById(R.id.edMaxRangeMotion);
        edMinTinyMotion = findViewById(R.id.edMinTinyMotion);
        edMaxTinyMotion = findViewById(R.id.edMaxTinyMotion);
        edKeepTime = findViewById(R.id.edKeepTime);
        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        spinnerBtl = findViewById(R.id.spinnerBtl);
        edCtrPwd = findViewById(R.id.edCtrPwd);

        // Version and control password come from the application-wide selected device, not from
        // the per-address DeviceState used for the other fields.
        tvVersionInfo.setText("V "+DemoApplication.getInstance().nowSelectDevice.getStrVerInfo());
        edCtrPwd.setText(DemoApplication.getInstance().nowSelectDevice.getStrCtrPwd());
        findViewById(R.id.llVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, VersionListActivity.class)
                        .putExtra("address", strNowDevMac)
                        .putExtra("LD_TYPE", "2411-S")
                );
            }
        });

        spinnerBtl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 8 send frames that differ only in the two hex digits holding the
                // position number (position 3 puts 03 there); position 0, which the spinner
                // reports when first laid out, sends nothing, so opening the screen does not write
                // to the device.
                switch (position){
                    case 1:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100010004030201");
                        break;
                    case 2:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100020004030201");
                        break;
                    case 3:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100030004030201");
                        break;
                    case 4:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100040004030201");
                        break;
                    case 5:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100050004030201");
                        break;
                    case 6:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100060004030201");
                        break;
                    case 7:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100070004030201");
                        break;
                    case 8:
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100080004030201");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.btnSetCtrPwd).setOnClickListener(this);
        findViewById(R.id.btnKeepTime).setOnClickListener(this);

        // Fills the fields from whatever is cached for this address before any reply arrives; a
        // later 6101 query reply fills them again.
        updateReadInfo();
        areaExperienceWindowHint = new AreaExperienceWindowHint(this,R.style.dialog_style,
                new AreaExperienceWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        // A cached state for this address is assumed here, as in updateReadInfo;
                        // the OTA screen gets its firmware version and a fixed firmware code of
                        // 55.
                        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
                        startActivity(new Intent(mContext, NewOTAInfoActivity.class)
                                .putExtra("address", strNowDevMac)
                                .putExtra("verInfo", deviceState.getStrFirmwareVer())
                                .putExtra("firmwareCode",  55)
                        );
                    }

                    @Override
                    public void cancelListener() {
                    }
                }
        );
    }

    /**
     * Asks the server for firmware info for the "2410B" type; on success the version label is
     * written back with its current text, and on failure the error is only logged.
     */
    private void getDevFirmwareInfo( ){
        HttpVolume.getInstance().getFirmwareInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int Code, Object objectInfo) {
                String strCurrentVer = tvVersionInfo.getText().toString();
                tvVersionInfo.setText(strCurrentVer);
            }

            @Override
            public void onError(int Code, String errorInfo) {
                Log.e(TAG, "onError: 获取固件信息失败:"+errorInfo );
            }
        },"2410B");

    }


    @Override
    public void onClick(View v) {
        // Reset asks for confirmation first, while the password and parameter buttons check input
        // and send at once, leaving the outcome to onReceiveInfoMessage.
        int id = v.getId();
        if (id == R.id.tvBack){
            finish();
        }else if( id == R.id.tvReset){
            areaAddWindowHint.setMsgAndShow(getString(R.string.queding_huifu_chuchang_shezhi),
                    new AreaAddWindowHint.PeriodListener(){
                        @Override
                        public void refreshListener() {
                            // Sent only if the user confirms; the A201 acknowledgement that
                            // follows asks for a restart.
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A20004030201");
                        }

                        @Override
                        public void cancelListener() {
                        }
                    },false,getString(R.string.qu_xiao),getString(R.string.que_ding));
        }else if( id == R.id.btnSetCtrPwd){
            String strCtrPwd = edCtrPwd.getText().toString();
            // Exactly six characters are required, whatever they are; CreateControlData builds the
            // frame from them.
            if (strCtrPwd.length() != 6 ){
                showToast(getString(R.string.shuru_kongzhi_mima));
                return;
            }
            String strSetPwd = CreateControlData.Companion.setCtrKeyByPwd(strCtrPwd);
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strSetPwd);
        } else if( id == R.id.btnKeepTime){
            String strMinRange = edMinRangeMotion.getText().toString();
            String strMaxRange = edMaxRangeMotion.getText().toString();
            String strMinTiny = edMinTinyMotion.getText().toString();
            String strMaxTiny = edMaxTinyMotion.getText().toString();
            String strKeepTime = edKeepTime.getText().toString();


            // An empty field stops here silently, with no toast, unlike the range checks below.
            if(strMinRange.equalsIgnoreCase("") || strMaxRange.equalsIgnoreCase("") ||
                    strMinTiny.equalsIgnoreCase("") || strMaxTiny.equalsIgnoreCase("") ||
                    strKeepTime.equalsIgnoreCase("")){
                return;
            }
            // A non-numeric entry, or one beyond int range, is reported as an invalid parameter.
            // Keep time must be 0 to 65535, which fits in 16 bits. Range
            // values must be 30 to 717 and micro-motion values 30 to 425, with both ends allowed.
            try {
            if( Integer.parseInt(strKeepTime) > 65535 || Integer.parseInt(strKeepTime) < 0 ||
                    Integer.parseInt(strMinRange) > 717 || Integer.parseInt(strMinRange) < 30 ||
                    Integer.parseInt(strMaxRange) > 717 || Integer.parseInt(strMaxRange) < 30 ||
                    Integer.parseInt(strMinTiny) > 425 || Integer.parseInt(strMinTiny) < 30 ||
                    Integer.parseInt(strMaxTiny) > 425 || Integer.parseInt(strMaxTiny) < 30 ){
                showToast(getString(R.string.canshu_bu_hefa));
                return;
            }
            } catch (NumberFormatException e) {
                showToast(getString(R.string.canshu_bu_hefa));
                return;
            }

            // Order is checked only after all ranges pass: a minimum above its maximum in either
            // pair is rejected, equal values pass. Example: min range 100 and max range 80 is
            // rejected, 80 and 80 is sent.
            if( Integer.parseInt(strMinRange) > Integer.parseInt(strMaxRange) ||
                    Integer.parseInt(strMinTiny) > Integer.parseInt(strMaxTiny)){
                showToast(getString(R.string.canshu_bu_hefa));
                return;
            }
            // Arguments go maximum before minimum for each pair, then keep time; min range 30, max
            // range 717, min tiny 30, max tiny 425 and keep time 5 are passed as (717, 30, 425,
            // 30, 5). The 6701 acknowledgement then offers a restart.
            String scopeTime = CreateControlData.Companion.setScopeTime2411s(
                    Integer.parseInt(strMaxRange),
                    Integer.parseInt(strMinRange),
                    Integer.parseInt(strMaxTiny),
                    Integer.parseInt(strMinTiny),
                    Integer.parseInt(strKeepTime)
            );
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,scopeTime);
        }
    }


    /**
     * Copies the five cached values for this address into the fields as decimal text, replacing
     * any unsent edits; it runs at startup and after a 6101 query reply.
     */
    private void updateReadInfo(){
        //读取设备运行状态
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);

        edMinRangeMotion.setText(""+deviceState.getMinRangeMotion());
        edMaxRangeMotion.setText(""+deviceState.getMaxRangeMotion());
        edMinTinyMotion.setText(""+deviceState.getMinTinyMotion());
        edMaxTinyMotion.setText(""+deviceState.getMaxTinyMotion());
        edKeepTime.setText(""+deviceState.getIKeepTime());
    }

    /**
     * True only between onResume and onPause, so replies arriving while another screen is in front
     * are dropped instead of opening dialogs here.
     */
    private boolean isShowTask = false; /*判斷頁面是否需要執行任務*/

    /**
     * Runs on the main thread because it touches views. Code 1 carries set-parameter results and
     * code 2 query results, and strParam tells which command answered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo info) {
        if(!info.getStrMac().equalsIgnoreCase(strNowDevMac)) return;
        if(!isShowTask) return;
        int iCode  = info.getICode();
        if(iCode == 1)/*收到设置参数反馈*/
        {
            boolean blParam  = info.getBlParam();
            String strParam  = info.getStrParam();
            if(!blParam){
                // A failure shows the reply parameter followed by the failure text.
                showToast(strParam+getString(R.string.shezhi_shibai));
            }else{
                if(strParam.equalsIgnoreCase("FF01")){
                    // An FF01 success is followed by sending another fixed frame; an FE01 success
                    // is accepted with no action.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200610004030201");
                }else if(strParam.equalsIgnoreCase("FE01"))
                {
                }
                else if(strParam.equalsIgnoreCase("A201")) /*微波恢復出廠設置*/{
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),
                            getString(R.string.liji_chongqi));
                    // Only sets the flag; the restart frame goes out when the user confirms the
                    // dialog.
                    isRestart = true;
                }else if(strParam.equalsIgnoreCase(("A901"))) /*設置控制密碼成功*/{
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong));
                    // The password is stored on the selected device only after the device confirms
                    // it, so the field shows it again the next time this screen opens.
                    String strCtrPwd = edCtrPwd.getText().toString();
                    DemoApplication.getInstance().nowSelectDevice.setStrCtrPwd(strCtrPwd);
                }else if(strParam.equalsIgnoreCase(("A101"))) /*波特率設置成功*/{
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),
                            getString(R.string.liji_chongqi));
                    // Same restart flow as the A201 case: the dialog is shown and the frame waits
                    // for confirmation.
                    isRestart = true;
                }else if(strParam.equalsIgnoreCase(("6701"))) /*參數設置成功 */{
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),
                            getString(R.string.liji_chongqi));
                    isRestart = true;
                }
            }

        }else if(iCode == 2) /*收到查询参数反馈*/
        {
            boolean blParam  = info.getBlParam();
            String strParam  = info.getStrParam();
            if(!blParam){
                showToast(strParam+getString(R.string.chaxun_shibai));
            }else{

                if(strParam.equalsIgnoreCase(("6101"))) /*查询参数成功*/{
                    // Reloads every field from the cached state for this address.
                    updateReadInfo();
                }else if(strParam.equalsIgnoreCase(("A001"))) /*固件信息*/{
                }

            }

        }

    }

    /**
     *   Sizes the list so that all items fit, using the measured height of one item.
     */
    private void editRvHeight(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        int itemCount = adapter.getItemCount();
        if (itemCount > 0) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(1));
            adapter.onBindViewHolder(holder, 1);
            // Width is fixed to the list's width so text wraps as it will on screen, while the
            // height spec is unspecified so the item reports its natural height.
            holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
            int left = 1, top = 1;
            holder.itemView.layout(left, top,
                    holder.itemView.getMeasuredWidth(),
                    holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            int height = holder.itemView.getMeasuredHeight();
            // Total height is one item's height times the item count, e.g. 48 px and 5 items give
            // 240 px; an empty adapter leaves the layout unchanged.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * itemCount);
            rv.setLayoutParams(layoutParams);
        }
    }


    /*接受用戶點出事件*/
    private View.OnTouchListener onTouchListener  = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RadioButton radioButton = (RadioButton) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                if (radioButton.isChecked()){
                    return true;
                }else {
                    radioButton.setChecked(false);
                    radioButton.setTag(true);
                }
            }
            return false;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        isShowTask =true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isShowTask =false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate so neither the receiver nor EventBus keeps a
        // reference to the finished activity.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "onDestroy:关闭页面 查询失败" );
    }
}
