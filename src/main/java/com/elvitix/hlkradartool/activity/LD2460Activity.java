/*
 * Runs the control screen for one radar device reached over Bluetooth LE. It sends hex command
 * frames to the device at strNowDevMac and updates its controls from the ReceiveInfo replies that
 * EventBus delivers on the main thread. Every frame goes through sendDate, which resends it every
 * 200 ms through BLEListActivity until a reply handler cancels it or 70 tries pass. While isredall
 * is true, each reply handler sends the next query, so opening the screen reads the version,
 * install mode, height and angle, sensitivity and detection range in turn. After the first "04"
 * reply, a 300 ms loop places a marker image for each target that DeviceState reports.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.ByteUtil;
import com.elvitix.hlkradartool.view.Anzhuanggaodu2460Dailog;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.BotelvDailog;
import com.elvitix.hlkradartool.view.Circleview;
import com.elvitix.hlkradartool.view.Jiancefanweiset2460Dailog;
import com.elvitix.hlkradartool.view.PiechartView;
import com.elvitix.hlkradartool.view.SystemDailog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The click listeners, the EventBus handler and the Handler runnables all share state through
 * these fields: install mode, reporting flag, the frame being resent and the read-chain flag.
 */
public class LD2460Activity extends BaseActivity implements View.OnClickListener {
    private String TAG = "LD2460Activity";
    private RadioGroup installation_group,sensitivity_group;
    private RadioButton installation_dingzhuang_radio,installation_cezhuang_radio,sensitivity_lower_radio,sensitivity_middle_radio,sensitivity_higher_radio;

    private TextView firmware_version_text,firmware_version_text_ble,tvTitle,xiugaibotelv,anzhuangjiaodu,anzhuanggaodu,tvjiancejuli,tvqishijiao,tvzhongzhijiao;
    private FrameLayout ryjiance2460;
    /**
     * Makes sure only the first "04" reply starts refreshBodyLayoutRunnable. Later "04" replies
     * only update the reporting toggle, so the loop is never posted twice.
     */
    private boolean isFirst=true;
    private RelativeLayout ryanzhuanggaodu,ryanzhuangjiaodu;
    private ImageView dingzhuang_image,cezhuang_image,kaiqiimg;
    private TextView kaiqitv;
    private Circleview circle_view;
    private PiechartView piechart_view;
    /**
     * Read by the receiver to check whether the Bluetooth adapter is still enabled after a
     * "BLUETOOTH" notice.
     */
    private GPSWIFIBLEListening gpswifibleListening;

    /**
     * Holds the MAC from the "address" extra. Every frame sent, the DeviceState lookup and the
     * disconnect check in onDestroy are keyed by it.
     */
    private String strNowDevMac="";
    private String devicename="";
    private String firmware_version="";
    private Timer timer;

    /**
     * Starts at 0, meaning unknown. It becomes 1 when the 0A reply checks
     * installation_dingzhuang_radio and 2 when it checks installation_cezhuang_radio. The height,
     * angle and range rows and both drawings branch on it.
     */
    private int isdingzhuang=0;

    private TimerTask timerTask;
    /**
     * Mirrors whether the device is reporting, as set by the 04 and 06 replies. The
     * reset_no_body_state_layout tap reads it to choose which frame to send.
     */
    private boolean shujushangbao=false;
    /**
     * Is true only while the 0A and 14 handlers call setChecked. Those calls fire the radio
     * listeners, and this flag makes the listeners return instead of writing the same value back
     * to the device.
     */
    private boolean isqurea=false;
    private RelativeLayout firmware_version_layout;
    /**
     * Reads the extras before init, because init writes the name and the BLE firmware version into
     * the views. The receiver is registered as not exported to other apps. The first frame is sent
     * with the loading dialog shown, and the 0B branch of onReceiveInfoMessage handles the reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ld2460activity);
        timer = new Timer();
        strNowDevMac = getIntent().getStringExtra("address");
        devicename = getIntent().getStringExtra("name");
        firmware_version = getIntent().getStringExtra("firmware_version");
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");//断开连接
        filter.addAction("04");
        gpswifibleListening = new GPSWIFIBLEListening(this);
        mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Because isredall starts true, this version query begins the chain 0B, 0A, 08, 14, 12
        // that the reply handlers carry forward one frame at a time.
        sendDate("FDFCFBFA0B0C000104030201",true);
    }


    /**
     * Binds the views and wires every listener. EventBus registration comes last, so a sticky
     * ReceiveInfo that is delivered at once on registering finds every view it touches already
     * bound.
     */
    private void init() {
        {
            ryjiance2460=(FrameLayout)findViewById(R.id.ryjiance2460);
            tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText(devicename);

            firmware_version_text_ble=findViewById(R.id.firmware_version_text_ble);
            firmware_version_text_ble.setText(firmware_version);
            firmware_version_text=findViewById(R.id.firmware_version_text);
            installation_dingzhuang_radio=findViewById(R.id.installation_dingzhuang_radio);
            installation_cezhuang_radio=findViewById(R.id.installation_cezhuang_radio);
            anzhuangjiaodu=findViewById(R.id.anzhuangjiaodu);
            anzhuanggaodu=findViewById(R.id.anzhuanggaodu);

            sensitivity_lower_radio=findViewById(R.id.sensitivity_lower_radio);
            sensitivity_middle_radio=findViewById(R.id.sensitivity_middle_radio);
            sensitivity_higher_radio=findViewById(R.id.sensitivity_higher_radio);
            tvjiancejuli=findViewById(R.id.tvjiancejuli);
            tvqishijiao=findViewById(R.id.tvqishijiao);
            tvzhongzhijiao=findViewById(R.id.tvzhongzhijiao);

            installation_group=(RadioGroup) findViewById(R.id.installation_group);
            sensitivity_group=(RadioGroup) findViewById(R.id.sensitivity_group);
            xiugaibotelv=findViewById(R.id.xiugaibotelv);

            cezhuang_image=findViewById(R.id.cezhuang_image);
            dingzhuang_image=findViewById(R.id.dingzhuang_image);

            circle_view=findViewById(R.id.circle_view);
            piechart_view=findViewById(R.id.piechart_view);


            kaiqiimg=findViewById(R.id.kaiqiimg);
            kaiqitv=findViewById(R.id.kaiqitv);

            //固件升级
            firmware_version_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent here. Only confirming the prompt opens the upgrade screen,
                    // and the MAC and name are passed so that screen reaches the same device.
                    areaAddWindowHint.setMsgAndShow(
                            getString(R.string.shifou_jinxin_gujian_shengji), new AreaAddWindowHint.PeriodListener() {
                                @Override
                                public void refreshListener() {
                                    //固件升级
                                    startActivity(new Intent(LD2460Activity.this, LD2460OTAXMODEMUpgradeActivity.class)
                                            .putExtra("strDevMac", strNowDevMac).putExtra("deviceName", devicename));
                                }

                                @Override
                                public void cancelListener() {

                                }
                            },false, getString(R.string.qu_xiao), getString(R.string.que_ding));
                }
            });

            // The baud dialog builds and sends its own frame, whose reply is handled in the 0E
            // branch.
            xiugaibotelv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    showbotelvdailog();
                }
            });

            //安装方式选择
            installation_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // A user change sends an install-mode frame that the 09 branch answers. That
                // branch then re-reads the mode, and the 0A branch sets the radios back with
                // isqurea raised, so this listener does not fire a second write.
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.installation_dingzhuang_radio) {
                        if(isqurea){
                            return;
                        }
                        sendDate("FDFCFBFA090C000204030201",true);
                    } else if (checkedId == R.id.installation_cezhuang_radio) {
                        if(isqurea){
                            return;
                        }
                        sendDate("FDFCFBFA090C000104030201",true);
                    }
                }
            });

            //灵敏度选择
            sensitivity_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Uses the same isqurea guard as the install group. Lower, middle and higher put
                // 03, 02 and 01 in the frame, and the 14 branch reads 01 back as higher and 02 as
                // middle.
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.sensitivity_lower_radio) {
                        if(isqurea){
                            return;
                        }
                        sendDate("FDFCFBFA130C000304030201",true);
                    } else if (checkedId == R.id.sensitivity_middle_radio) {
                        if(isqurea){
                            return;
                        }
                        sendDate("FDFCFBFA130C000204030201",true);
                    }else if (checkedId == R.id.sensitivity_higher_radio){
                        if(isqurea){
                            return;
                        }
                        sendDate("FDFCFBFA130C000104030201",true);
                    }
                }
            });

            findViewById(R.id.reset_detection_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The frame goes out only from the confirm callback, and its time argument
                        // is ignored. The 0D branch handles the reply and ends the resend.
                        new SystemDailog(LD2460Activity.this.mContext, R.style.dialog_style,
                                mContext.getResources().getString(R.string.xitong_tishi), new SystemDailog.PeriodListener() {
                            @Override
                            public void refreshListener(String time) {
                                sendDate("FDFCFBFA0D0C000104030201",true);
                            }

                            @Override
                            public void cancelListener() {

                            }
                        },mContext.getResources().getString(R.string.chongqitishi)).show();

                }
            });

            findViewById(R.id.get_area_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works like the reset row, with a different prompt. The 10 branch handles the
                    // reply, dismisses the dialog and ends the resend.
                    new SystemDailog(LD2460Activity.this.mContext, R.style.dialog_style,
                            mContext.getResources().getString(R.string.xitong_tishi), new SystemDailog.PeriodListener() {
                        @Override
                        public void refreshListener(String time) {
                            sendDate("FDFCFBFA100C000104030201",true);
                        }

                        @Override
                        public void cancelListener() {

                        }
                    },mContext.getResources().getString(R.string.huifuchuchangtishi)).show();

                }
            });

            findViewById(R.id.reset_no_body_state_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the opposite of the current state: 00 when reporting is on and 01
                    // when it is off. shujushangbao is not changed here; the 06 branch sets it
                    // from the device's answer.
                    if(shujushangbao){
                            sendDate("FDFCFBFA060C000004030201",true);
                    }else {
                        sendDate("FDFCFBFA060C000104030201",true);
                    }
                }
            });

            findViewById(R.id.ryanzhuangjiaodu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isdingzhuang stays 0 until a 0A reply arrives, so a tap before then only
                    // logs. In mode 1 a toast refuses the change, and only mode 2 opens the height
                    // and angle dialog.
                    if(isdingzhuang==0){
                        Log.e(TAG, "onClick: 获取安装方式" );
                    }else{
                        if(isdingzhuang==1){
                            Toast.makeText(mContext,mContext.getResources().getString(R.string.dimgzhuangmoshixibukeshezhi),Toast.LENGTH_SHORT).show();
                        }else {
                            showanzhuanggaodudailog();
                        }

                    }
                }
            });
            findViewById(R.id.ryanzhuanggaodu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same gate as the angle row and opens the same dialog, so either row
                    // writes height and angle together in one frame.
                    if(isdingzhuang==0){
                        Log.e(TAG, "onClick: 获取安装方式" );
                    }else{
                        if(isdingzhuang==1){
                            Toast.makeText(mContext,mContext.getResources().getString(R.string.dimgzhuangmoshixibukeshezhi),Toast.LENGTH_SHORT).show();
                        }else {
                            showanzhuanggaodudailog();
                        }

                    }
                }
            });

            findViewById(R.id.btseting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 0 only logs. Otherwise the current mode is handed to the range dialog.
                    if(isdingzhuang==0){
                        Log.e(TAG, "onClick: 获取安装方式" );
                    }else {
                        showjiancefanweidailog(isdingzhuang);
                    }
                }
            });



            findViewById(R.id.firmware_version_layout_ble).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the version list for this MAC with LD_TYPE "2460".
                    startActivity(new Intent(mContext, VersionListActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE","2460"));
                }
            });

            findViewById(R.id.ryback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            EventBus.getDefault().register(LD2460Activity.this);
        }
    }

    /**
     * Maps the dialog's choice "1" to "8" onto the byte 00 to 07 of the frame, so "3" sends
     * FDFCFBFA0E0C000204030201. Any other string sends nothing and opens no loading dialog.
     */
    private void showbotelvdailog() {

        new BotelvDailog(this, 0,0, new BotelvDailog.PeriodListener() {
            @Override
            public void refreshListener(String time) {
                if(time.equals("1")){
                    sendDate("FDFCFBFA0E0C000004030201",true);
                }else if(time.equals("2")){
                    sendDate("FDFCFBFA0E0C000104030201",true);
                }else if(time.equals("3")){
                    sendDate("FDFCFBFA0E0C000204030201",true);
                }else if(time.equals("4")){
                    sendDate("FDFCFBFA0E0C000304030201",true);
                }else if(time.equals("5")){
                    sendDate("FDFCFBFA0E0C000404030201",true);
                }else if(time.equals("6")){
                    sendDate("FDFCFBFA0E0C000504030201",true);
                }else if(time.equals("7")){
                    sendDate("FDFCFBFA0E0C000604030201",true);
                }else if(time.equals("8")){
                    sendDate("FDFCFBFA0E0C000704030201",true);
                }
            }

            @Override
            public void cancelListener() {

            }
        }).show();
    }

    /**
     * Turns the dialog's distance and two angles into one frame. The distance fills one byte in
     * tenths, and each angle fills two bytes in tenths, low byte first. The 11 branch handles the
     * reply and then re-reads the range.
     */
    private void showjiancefanweidailog(int isdingzhuang) {
        new Jiancefanweiset2460Dailog(this, 0,isdingzhuang, new Jiancefanweiset2460Dailog.PeriodListener() {
            @Override
            public void refreshListener(float juli,float qishijiao,float zhongzhijiao) {
                // 对值进行扩大10倍并转为16进制格式，保留两位
                juli *= 10;
                // A distance of 6.0 becomes 60, hex 3C. The field is two digits only while the
                // scaled value stays within 0 to 255, because %02X pads but never truncates.
                String Distance = String.format("%02X", Math.round(juli));

                // 对qishijiao进行处理
                String StartAngle;
                // Both branches do the same work. For a negative angle, %04X prints the 32-bit
                // two's complement: -60.0 gives -600, which prints as FFFFFDA8. Keeping the last
                // four digits leaves FDA8, and swapping the bytes gives A8FD.
                if (qishijiao < 0) {
                    qishijiao *= 10;
                    String StartAngle1 = String.format("%04X", Math.round(qishijiao));
                    StartAngle = StartAngle1.substring(StartAngle1.length() - 2, StartAngle1.length()) + StartAngle1.substring(StartAngle1.length() - 4, StartAngle1.length() - 2);
                } else {
                    qishijiao *= 10;
                    String StartAngle1 = String.format("%04X", Math.round(qishijiao));
                    StartAngle = StartAngle1.substring(StartAngle1.length() - 2, StartAngle1.length()) + StartAngle1.substring(StartAngle1.length() - 4, StartAngle1.length() - 2);
                }

                // 对zhongzhijiao进行处理
                zhongzhijiao *= 10;
                // A stop angle of 60.0 gives 600, which prints as 0258 and is sent low byte first
                // as 5802.
                String StopAngle1 = String.format("%04X", Math.round(zhongzhijiao));
                String StopAngle = StopAngle1.substring(StopAngle1.length() - 2, StopAngle1.length()) + StopAngle1.substring(StopAngle1.length() - 4, StopAngle1.length() - 2);

                // 构建最终的命令
                String command = "FDFCFBFA111000" + Distance + StartAngle + StopAngle + "04030201";

                Log.e(TAG, "refreshListener: 检测设置数据 "+command );
                // With distance 6.0, start -60.0 and stop 60.0, the frame is
                // FDFCFBFA1110003CA8FD580204030201.
                sendDate(command,true);
            }
        }).show();
    }

    /**
     * Scales height and angle by 100 and sends each as two bytes, low byte first. For example, 2.5
     * becomes 250, printed 00FA and sent FA00, and 15 becomes 1500, printed 05DC and sent DC05.
     * Negative angles keep their 16-bit two's complement through the last-four-digit cut. Values
     * above 0xFFFF lose their high digits.
     */
    private void showanzhuanggaodudailog() {
        new Anzhuanggaodu2460Dailog(this, 0,0, new Anzhuanggaodu2460Dailog.PeriodListener() {
            @Override
            public void refreshListener(float gaodu,float angle) {
                // 将安装高度扩大100倍
                gaodu *= 100;
                // 将扩大100倍后的值转为4位16进制格式的字符串
                String anzhuanggaodu1 = String.format("%04X", Math.round(gaodu));

                // 取16进制表示的最后4位，低字节在前
                String anzhuanggaodu2 = anzhuanggaodu1.substring(anzhuanggaodu1.length() - 2, anzhuanggaodu1.length()) + anzhuanggaodu1.substring(anzhuanggaodu1.length() - 4, anzhuanggaodu1.length() - 2);

                // 将安装角度扩大100倍
                angle *= 100;

                // 将扩大100倍后的值转为4位16进制格式的字符串
                String AngleOfInstallation1 = String.format("%04X", Math.round(angle));

                // 取16进制表示的最后4位，低字节在前
                String AngleOfInstallation2 = AngleOfInstallation1.substring(AngleOfInstallation1.length() - 2, AngleOfInstallation1.length()) + AngleOfInstallation1.substring(AngleOfInstallation1.length() - 4, AngleOfInstallation1.length() - 2);

                // 合并两个参数，并添加FDFCFBFA070F00前缀和04030201后缀
                String 检测设置数据 = "FDFCFBFA070F00" +anzhuanggaodu2+AngleOfInstallation2+ "04030201";

                // 打印结果
                Log.e(TAG, "refreshListener: 检测设置数据 "+检测设置数据 );
                // For the example values the frame is FDFCFBFA070F00FA00DC0504030201. The reply
                // arrives in the 07 branch, which re-reads height and angle.
                sendDate(检测设置数据,true);
            }
        }).show();
    }

    /**
     * Routes taps by view id. Each case ends with break, so a back tap does not also open the
     * version list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack: {
                finish();
            }
            break;
            case R.id.rlVersion: {
                startActivity(new Intent(mContext, VersionListActivity.class).putExtra("address", strNowDevMac).putExtra("LD_TYPE","2411"));
            }
            break;
        }
    }

    /**
     * Turns Bluetooth-off and disconnect broadcasts into the disconnect hint, closing any loading
     * dialog first so the two do not overlap.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the screen is paused are dropped, because isShowTask is
            // true only between onResume and onPause.
            if (!isShowTask) return;
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                String strListening = intent.getStringExtra("Listening");
                //蓝牙状态 - 没打开
                if (strListening.equals("BLUETOOTH") && !gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    disconnectStatusHint.show();
                }
            }
            // Every BLEDisconnect broadcast shows the hint while the screen is in front.
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                disconnectStatusHint.show();
            }
        }
    };

    /**
     * Pool of marker ImageViews added to ryjiance2460. refreshBodyLayout grows it to the largest
     * target count seen and hides the unused ones, but never removes any.
     */
    List<View> bodyViewList = new ArrayList<>();

    /**
     * Counts the sends of the current frame; sendDate resets it to 0.
     */
    int repeatCount = 0;
    /**
     * The frame the runnable keeps resending; sendDate replaces it.
     */
    String strNowDate = "";
    /**
     * Resends strNowDate until a reply handler removes this runnable.
     */
    Runnable sendDateRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends go out at 0, 200, … up to 13,800 ms, 70 in all. The run at about 14 s finds
            // the count at 70, shows the timeout toast and closes the dialog.
            if (repeatCount < 70) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strNowDate);
                repeatCount++;
                mHandler.postDelayed(this, 200);
            } else {
                showToast(getString(R.string.fasong_chaoshi));
                loadingDialog.dismiss();
            }


        }
    };

    /**
     * Only one resend loop ever runs. Removing the pending runnable and zeroing repeatCount before
     * posting makes the new frame take over with a fresh 70-try budget. With isshow false the
     * dialog is left as it is, so a chained query keeps the dialog opened by an earlier call.
     */
    void sendDate(String str,boolean isshow) {
        if(isshow){
            loadingDialog.show();
        }
        strNowDate = str;
        mHandler.removeCallbacks(sendDateRunnable);
        repeatCount = 0;
        mHandler.post(sendDateRunnable);
    }

    /**
     * Stays true until the first 12 reply. While it is true, the 0B, 0A, 08 and 14 branches send
     * the next query instead of ending the exchange.
     */
    private boolean isredall=true;
    /**
     * Runs on the main thread, so every branch may touch views, and being sticky it also receives
     * the last ReceiveInfo posted before registration. A branch that ends with sendDate hands the
     * resend loop to the next frame, and one that calls removeCallbacks stops it. A branch that
     * does neither, such as 04, leaves the earlier frame resending.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo info) {
        info.getStrMac();
        DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        // A 04 message means the device is reporting, so the toggle is shown as on.
        if (info.getStrParam().equals("04")) {
            shujushangbao=true;
            kaiqiimg.setImageResource(R.drawable.shujushangbao_gaoliang);
            kaiqitv.setText(mContext.getResources().getString(R.string.guanbishangbao));
            if(isFirst){
                // The 500 ms delay comes only before the first refresh; after that the runnable
                // repeats itself every 300 ms.
                mHandler.postDelayed(refreshBodyLayoutRunnable, 500);
                isFirst=false;
            }

        }

        if (info.getStrParam().equals("06")) {
            String SetUploadData = info.getDataParam();
            // Maps each answer code to a toast and a state. 00 and 11 leave reporting marked on,
            // while 10 and 01 leave it marked off. Any other code changes nothing but still ends
            // the exchange.
            if (SetUploadData.equals("00")){
                showToast(mContext.getResources().getString(R.string.guanbishibai));
                shujushangbao=true;
                kaiqiimg.setImageResource(R.drawable.shujushangbao_gaoliang);
                kaiqitv.setText(mContext.getResources().getString(R.string.guanbishangbao));

            }else if(SetUploadData.equals("10")){
                showToast(mContext.getResources().getString(R.string.guanbichenggong));
                shujushangbao=false;
                kaiqiimg.setImageResource(R.drawable.shujushangbao_moren);
                kaiqitv.setText(mContext.getResources().getString(R.string.kaiqishangbao));

            }else if(SetUploadData.equals("01")){
                showToast(mContext.getResources().getString(R.string.kaiqishibai));
                shujushangbao=false;
                kaiqiimg.setImageResource(R.drawable.shujushangbao_moren);
                kaiqitv.setText(mContext.getResources().getString(R.string.kaiqishangbao));
            }else if(SetUploadData.equals("11")){
                showToast(mContext.getResources().getString(R.string.kaiqichenggong));
                shujushangbao=true;
                kaiqiimg.setImageResource(R.drawable.shujushangbao_gaoliang);
                kaiqitv.setText(mContext.getResources().getString(R.string.guanbishangbao));
            }
            loadingDialog.dismiss();
            mHandler.removeCallbacks(sendDateRunnable);
        }

        if (info.getStrParam().equals("07")) {
            String ResetDetectionData = info.getDataParam();
            if (ResetDetectionData.equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(ResetDetectionData.equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            // After a height and angle write, re-reads them without the dialog so the labels show
            // what the device holds.
            sendDate("FDFCFBFA080C000104030201",false);
        }

        // Decodes the first four hex digits as height and the next four as angle, each as a 16-bit
        // value divided by 100. For example, 250 shows as 2.50m and 1500 as 15.00°.
        if (info.getStrParam().equals("08")) {
            String SetRadarParamData = info.getDataParam();
            String AnzhuangGaodu=SetRadarParamData;
            AnzhuangGaodu=AnzhuangGaodu.substring(0,4);
            byte[] endecBytes = ByteUtil.hex2byte(AnzhuangGaodu);
            int top22 = ByteUtil.bytesToInt16(endecBytes[0], endecBytes[1], false);
            float ipow=(float)top22/100;
            String strtop1=String.format("%.2f",ipow);
            anzhuanggaodu.setText(strtop1+"m");

            String AnzhuangJiaoDu=SetRadarParamData;
            AnzhuangJiaoDu=AnzhuangJiaoDu.substring(4,8);
            byte[] endecBytes1 = ByteUtil.hex2byte(AnzhuangJiaoDu);
            float top1 = ByteUtil.bytesToInt16(endecBytes1[0], endecBytes1[1], false);
            top1=top1/100;
            String strtop=String.format("%.2f",top1);
            anzhuangjiaodu.setText(strtop+"°");
            // During the first read, moves on to the sensitivity query. Afterwards, for example
            // after the 07 re-read, the exchange ends here.
            if(isredall){
                sendDate("FDFCFBFA140C000104030201",false);
            }else {
                loadingDialog.dismiss();
                mHandler.removeCallbacks(sendDateRunnable);
            }
        }
        if (info.getStrParam().equals("09")) {
            String SetAreaData = info.getDataParam();
            // 11, 02 and 12 all count as success and 00 as failure. Whatever the code, the mode is
            // re-read with the 0A query so the radios match the device.
            if (SetAreaData.equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(SetAreaData.equals("11")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }else if(SetAreaData.equals("02")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }else if(SetAreaData.equals("12")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            sendDate("FDFCFBFA0A0C000104030201",false);
        }
        if (info.getStrParam().equals("0A")) {
            String SetInstallationParametersData = info.getDataParam();
            // Raised before setChecked so the install listener ignores these changes and sends no
            // frame.
            isqurea=true ;
            if(SetInstallationParametersData.equals("01")){
                installation_cezhuang_radio.setChecked(true);
                cezhuang_image.setVisibility(View.VISIBLE);
                dingzhuang_image.setVisibility(View.GONE);
                // The side-mount state enables the height and angle dialog. The other state, 1,
                // makes those rows show a refusal toast.
                isdingzhuang=2;
            }else {
                installation_dingzhuang_radio.setChecked(true);
                cezhuang_image.setVisibility(View.GONE);
                dingzhuang_image.setVisibility(View.VISIBLE);
                isdingzhuang=1;
            }
            isqurea=false;
            // During the first read, continues to the height query. Afterwards, such as after a
            // user changes the mode, it re-reads the range so the 12 branch redraws the area for
            // the new mode.
            if(isredall){
                sendDate("FDFCFBFA080C000104030201",false);
            }else {
                sendDate("FDFCFBFA120C000104030201",false);
            }
        }
        // Drops the first two hex digits and reads four bytes. For the digits 0A050102, i4 is 10,
        // i1 is 5, i2 is 1 and i3 is 2, which shows "  V1.2.1005".
        if (info.getStrParam().equals("0B")) {
            String GetMainModuleVersion = info.getDataParam();
            GetMainModuleVersion = GetMainModuleVersion.substring(2, 10);
            int i1 = Integer.parseInt(GetMainModuleVersion.substring(2, 4), 16);
            int i2 = Integer.parseInt(GetMainModuleVersion.substring(4, 6), 16);
            int i3 = Integer.parseInt(GetMainModuleVersion.substring(6, 8), 16);
            int i4 = Integer.parseInt(GetMainModuleVersion.substring(0, 2), 16);

            String str="";

            // Pads i1 to two digits so 5 reads as 05, while 12 stays 12.
            if((i1<10)) {
                str = "  V" + i2 + "." + i3 + "." + i4 + "0" + i1;
            }else{
                str = "  V" + i2 + "." + i3 + "." + i4 + i1;
            }
            firmware_version_text.setText(str);
            // During the first read, continues to the install-mode query.
            if(isredall){
                sendDate("FDFCFBFA0A0C000104030201",false);
            }
        }

        if (info.getStrParam().equals("0E")) {
            String RestoreLevelData =  info.getDataParam();
            if (RestoreLevelData.equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(RestoreLevelData.equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            // The rate reply stops the resend and closes the loading dialog shown by showbotelvdailog.
            loadingDialog.dismiss();
            mHandler.removeCallbacks(sendDateRunnable);
        }

        // Answers the frame sent from reset_detection_layout. Only 00 and 01 show a toast, and any
        // code ends the exchange.
        if (info.getStrParam().equals("0D")) {
            if (info.getDataParam().equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(info.getDataParam().equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            loadingDialog.dismiss();
            mHandler.removeCallbacks(sendDateRunnable);
        }

        // Answers the frame sent from get_area_layout and ends the exchange in the same way.
        if (info.getStrParam().equals("10")) {
            String NotTriggerTimeData = info.getDataParam();
            if (NotTriggerTimeData.equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(NotTriggerTimeData.equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            loadingDialog.dismiss();
            mHandler.removeCallbacks(sendDateRunnable);
        }

        // After a range write, re-reads the range so the labels and the drawing show the values
        // the device now holds.
        if (info.getStrParam().equals("11")) {
            String SetDelayTime = info.getDataParam();
            if (SetDelayTime.equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(SetDelayTime.equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            sendDate("FDFCFBFA120C000104030201",false);
        }
        // Reads distance as one byte in tenths, then start and stop angles as 16-bit values in
        // tenths. For example, digits 3C give 6.0, and decoded angles of -600 and 600 give -60.0
        // and 60.0.
        if (info.getStrParam().equals("12")) {
            String SetUploadLeportData = info.getDataParam();
            float top1 = (float) Integer.parseInt(SetUploadLeportData.substring(0, 2), 16) / 10;
            byte[] startBytes = ByteUtil.hex2byte(SetUploadLeportData.substring(2, 6));
            float top2 = (float) ByteUtil.bytesToInt16(startBytes[0], startBytes[1], false) / 10;
            byte[] stopBytes = ByteUtil.hex2byte(SetUploadLeportData.substring(6, 10));
            float top3 = (float) ByteUtil.bytesToInt16(stopBytes[0], stopBytes[1], false) / 10;
            //检测距离
            tvjiancejuli.setText(mContext.getResources().getString(R.string.jiancejulim) + String.format("%.1f", top1));
            tvqishijiao.setText(mContext.getResources().getString(R.string.qishijiaoi) + String.format("%.1f", top2));
            tvzhongzhijiao.setText(mContext.getResources().getString(R.string.zhongzhijiao) + String.format("%.1f", top3));


            // Mode 1 draws a circle scaled at width/12 per unit. In a 1200 px wide frame, 6.0
            // gives a radius of 600, and a start of -60 with a stop of 60 passes -60 as the start
            // and 120 as the sweep.
            if (isdingzhuang == 1) {
                circle_view.setVisibility(View.VISIBLE);
                float width = (float) ryjiance2460.getWidth() / 12;
                float juli = width * top1;

                float X1 = top2;
                float X2 = top3;
                float zhongjian = Math.abs(X2 - X1);
                if (zhongjian == 360) {
                    zhongjian = zhongjian - 0.001f;
                }
                circle_view.setdate(juli, -X2, zhongjian);
                piechart_view.setVisibility(View.GONE);
            } else {
                // Mode 2 draws a sector at width/8 per unit and turns the start by -90. With the
                // same angles, the start is -150 and the sweep is 120.
                if (isdingzhuang == 2) {
                    piechart_view.setVisibility(View.VISIBLE);
                    float width = (float) ryjiance2460.getWidth() / 8;
                    float juli = width * top1;

                    float X1 = top2;
                    float X2 = top3;
                    float zhongjian = Math.abs(X2 - X1);
                    piechart_view.setdate(juli, X1 - 90, zhongjian);
                    circle_view.setVisibility(View.GONE);
                } else {
                    // While the mode is still 0, neither drawing is shown.
                    piechart_view.setVisibility(View.GONE);
                    circle_view.setVisibility(View.GONE);
                }
            }
            mHandler.removeCallbacks(sendDateRunnable);
            loadingDialog.dismiss();
            // Ends the first read. From now on the 08, 0A, 0B and 14 replies no longer chain to
            // the next query.
            isredall=false;
        }
        // After a sensitivity write, re-reads it so the radios show the value the device holds.
        if(info.getStrParam().equals("13")){
            if(info.getDataParam().equals("00")){
                showToast(mContext.getResources().getString(R.string.shezhi_shibai));
            }else if(info.getDataParam().equals("01")){
                showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
            }
            sendDate("FDFCFBFA140C000104030201",false);
        }
        if(info.getStrParam().equals("14")){
            // Raised so the sensitivity listener ignores these setChecked calls. Any code other
            // than 01 or 02 is shown as lower.
            isqurea=true ;
            if(info.getDataParam().equals("01")){
                sensitivity_higher_radio.setChecked(true);
            }else if(info.getDataParam().equals("02")){
                sensitivity_middle_radio.setChecked(true);
            }else{
                sensitivity_lower_radio.setChecked(true);
            }
            isqurea=false;
            loadingDialog.dismiss();
            // During the first read, goes on to the range query, which completes the chain.
            // Otherwise the exchange ends here.
            if(isredall){
                sendDate("FDFCFBFA120C000104030201",false);
            }else{
                mHandler.removeCallbacks(sendDateRunnable);
            }
        }

    }

    /**
     * Has no stop condition of its own; only onDestroy removes it.
     */
    Runnable refreshBodyLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBodyLayout();
            mHandler.postDelayed(this,300);
        }
    };

    /**
     * 刷新人体布局
     */
    void refreshBodyLayout() {
        // Hides every marker when there is no DeviceState or no target. Otherwise it places one 15
        // dp marker per target, so the target list must hold at least targetNum entries.
        DeviceState deviceStateByMAC = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        int targetNum = deviceStateByMAC == null ? 0 : deviceStateByMAC.getTargetNum();
        if (!(deviceStateByMAC != null && targetNum != 0)) {
            bodyViewList.forEach(new Consumer<View>() {
                @Override
                public void accept(View view) {
                    view.setVisibility(View.GONE);
                }
            });
            return;
        }

        // In top mode the origin is the frame's centre, with width/12 pixels per unit. For a 1200
        // by 1200 frame, a target at (1.5, -2) gets a left margin of 600+150 and a top margin of
        // 600+200, each minus 5 dp.
        int h = ryjiance2460.getWidth() / 2;
        int h1 = ryjiance2460.getHeight() / 2;
        float p1 = (float) ryjiance2460.getWidth() / 12;
        // In side mode the origin moves to the bottom edge, with height/8 pixels per unit, so
        // positive y always draws upward from the bottom.
        if (isdingzhuang == 2) {
            p1 = (float) ryjiance2460.getHeight() / 8;
            h1 = ryjiance2460.getHeight();
        }
        int index = 0;
        // With 1 pooled view and 3 targets, view 0 is repositioned and shown, then views for
        // targets 1 and 2 are created, added to the frame and pooled.
        if (bodyViewList.size() < targetNum) {

            if (bodyViewList.size() != 0) {
                for (int i = 0; i < bodyViewList.size(); i++) {
                    bodyViewList.get(i).setVisibility(View.VISIBLE);

                    bodyViewList.get(i).getLayoutParams().width = dip2px(15);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(15), dip2px(15));

                    params.setMargins((int) (h + deviceStateByMAC.getTargetLocateList().get(i).getX() * p1 - dip2px(5)),
                            (int) (h1 - deviceStateByMAC.getTargetLocateList().get(i).getY() * p1 - dip2px(5)), 0, 0);
                    bodyViewList.get(i).getLayoutParams().width = dip2px(15);
                    bodyViewList.get(i).setLayoutParams(params);
                }
                index = bodyViewList.size();
            }
            for (int i = index; i < targetNum; i++) {
                ImageView bodyView = new ImageView(LD2460Activity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(15), dip2px(15));
                params.setMargins((int) (h + deviceStateByMAC.getTargetLocateList().get(i).getX() * p1 - dip2px(5)),
                        (int) (h1 - deviceStateByMAC.getTargetLocateList().get(i).getY() * p1 - dip2px(5)), 0, 0);
                bodyView.setLayoutParams(params);
                bodyView.setImageDrawable(ContextCompat.getDrawable(LD2460Activity.this, R.drawable.ld6002_people_image));
                ryjiance2460.addView(bodyView);
                bodyViewList.add(bodyView);
            }
        } else {
            // When the pool is large enough, the first targetNum views are repositioned, and index
            // ends at targetNum for the hiding loop.
            for (int i = 0; i < targetNum; i++) {
                bodyViewList.get(i).setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(15), dip2px(15));
                params.setMargins((int) (h + deviceStateByMAC.getTargetLocateList().get(i).getX() * p1 - dip2px(5)),
                        (int) (h1 - deviceStateByMAC.getTargetLocateList().get(i).getY() * p1 - dip2px(5)), 0, 0);
                bodyViewList.get(i).setLayoutParams(params);
                index++;
            }
            // Hides the leftover views so a drop from 3 targets to 1 leaves only one marker
            // visible.
            for (int i = index; i < bodyViewList.size(); i++) {
                bodyViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gates mReceiver so disconnect hints show only while this screen is in front.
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

    /**
     * Stops everything that could touch this screen after it closes: the receiver, the marker
     * loop, EventBus delivery and the resend loop. The link is dropped only when getConnectStatus
     * reports 2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(refreshBodyLayoutRunnable);//停止刷新人体布局
        EventBus.getDefault().unregister(LD2460Activity.this);
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------");
            /** 断开连接 */
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        mHandler.removeCallbacks(sendDateRunnable);
        if (disconnectStatusHint.isShowing()) disconnectStatusHint.dismiss();
        if (timer != null) {
            timer.cancel();
        }

    }
}
