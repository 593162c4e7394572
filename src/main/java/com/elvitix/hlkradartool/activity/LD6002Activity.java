/*
 * Runs the settings screen for one Bluetooth radar device. User input becomes command strings from
 * the presenter, which go out over BLE with a retry timer, and the screen is redrawn from the
 * shared DeviceState whenever EventBus delivers a ReceiveInfo report. After onResume, a report
 * that arrives while isQuery is true sends the next query command, so the screen fills in one
 * parameter at a time until an area report clears isQuery. While isQuery is true the control
 * listeners send nothing, so the setChecked and setProgress calls that fill the screen do not echo
 * back as commands. isSetting marks a user change waiting for its report, and a 100 ms loop
 * redraws detected targets over the installation image.
 */
package com.elvitix.hlkradartool.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.presenter.LD6002Presenter;
import com.elvitix.hlkradartool.util.AssetCopier;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.BottomDialog;
import com.elvitix.hlkradartool.view.EditDialog;
import com.elvitix.hlkradartool.view.LD6002SetAreaDialog;
import com.elvitix.hlkradartool.view.NoClickSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LD6002Activity extends BaseActivity {
    private final String TAG = LD6002Activity.class.getSimpleName();

    private TextView tvTitle, tvMore;

    /**
     * Taken from the "address" extra. It is the key for every DeviceState lookup, the target of
     * every BLE send and the device disconnected in onDestroy.
     */
    private String strNowDevMac;
    private TextView firmwareVersionText;
    private TextView delayValue;
    private RadioGroup installationGroup;
    private RadioButton installationDingzhuangRadio, installationCezhuangRadio;
    private RadioGroup lowerPowerGroup;
    private RadioButton lowerPowerOpen, lowerPowerClose;
    private NoClickSeekBar sleepTimeSeekbar;
    private TextView sleepTimeValue;
    private RadioGroup sensitivityGroup;
    private RadioButton sensitivityLower, sensitivityMiddle, sensitivityHigher;
    private RadioGroup triggerSpeedGroup;
    private RadioButton triggerSpeedFast, triggerSpeedMiddle, triggerSpeedSlow;
    private FrameLayout installationLayout;
    private ImageView cezhuangImage, dingzhuangImage;
    private RelativeLayout coordinateLayout;
    private TextView monitoringAreaView, interferenceAreaView;
    private LinearLayout firmwareVersionLinear;
    private LinearLayout delay_set_layout;
    /**
     * Filled from the "firmware_version" extra in onCreate. The version text on screen is set from
     * DeviceState when the FFFF report arrives, not from this field.
     */
    private String firmwareVersion = "";
    /**
     * Dropdown holding the clear-area and set-area actions. popupInit builds it, the More button
     * shows it, and onPause dismisses it if it is showing.
     */
    private PopupWindow popupWindow;
    private View popView;
    /**
     * True while a user-started change waits for its report. showLoadingDialog sets it and
     * dismissLoadingDialog clears it; several report branches also clear it after showing the
     * success toast.
     */
    private boolean isSetting = false;
    private RelativeLayout baudLayout;

    private GPSWIFIBLEListening gpswifibleListening;

    private LD6002Presenter presenter;

    /**
     * Pool of target marker ImageViews inside installationLayout. refreshBodyLayout reuses entries
     * and hides spare ones but never removes any, so the list only grows.
     */
    List<View> bodyViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ld6002);
        setStatusBar(true);

        strNowDevMac = getIntent().getStringExtra("address");
        firmwareVersion = getIntent().getStringExtra("firmware_version");


        // Created before initView and popupInit because the listeners they install call the
        // presenter to build every command.
        presenter = new LD6002Presenter();

        initView();
        // Runs after initView. The More button's listener checks popupWindow for null, so a tap
        // before this point does nothing.
        popupInit();

        //拷贝升级固件
        AssetCopier.copyAssets(this, "elevator_human_detection_V3.7.0_flash.bin");

        // mReceiver reads this object's mBluetoothAdapter when a BLUETOOTH broadcast arrives, so
        // it is created before the receiver is registered.
        gpswifibleListening = new GPSWIFIBLEListening(this);
        IntentFilter filter = new IntentFilter();
        //注册监听事件
        filter.addAction(GPSWIFIBLEListening);
        filter.addAction(BLEDisconnect);
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver. onDestroy
        // unregisters it.
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        // From here on, ReceiveInfo events reach onReceiveInfoMessage on the main thread.
        // onDestroy undoes this registration.
        EventBus.getDefault().register(this);
    }

    void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvMore = findViewById(R.id.tvMore);
        firmwareVersionText = findViewById(R.id.firmware_version_text);
        delayValue = findViewById(R.id.delay_set_value);
        installationGroup = findViewById(R.id.installation_group);
        installationDingzhuangRadio = findViewById(R.id.installation_dingzhuang_radio);
        installationCezhuangRadio = findViewById(R.id.installation_cezhuang_radio);
        lowerPowerGroup = findViewById(R.id.lower_power_group);
        lowerPowerOpen = findViewById(R.id.lower_power_open_radio);
        lowerPowerClose = findViewById(R.id.lower_power_close_radio);
        sleepTimeSeekbar = findViewById(R.id.sleep_time_seekbar);
        sleepTimeValue = findViewById(R.id.sleep_time_value);
        sensitivityGroup = findViewById(R.id.sensitivity_group);
        sensitivityLower = findViewById(R.id.sensitivity_lower_radio);
        sensitivityMiddle = findViewById(R.id.sensitivity_middle_radio);
        sensitivityHigher = findViewById(R.id.sensitivity_higher_radio);
        triggerSpeedGroup = findViewById(R.id.trigger_speed_group);
        triggerSpeedFast = findViewById(R.id.trigger_speed_fast_radio);
        triggerSpeedMiddle = findViewById(R.id.trigger_speed_middle_radio);
        triggerSpeedSlow = findViewById(R.id.trigger_speed_slow_radio);
        installationLayout = findViewById(R.id.installation_layout);
        cezhuangImage = findViewById(R.id.cezhuang_image);
        dingzhuangImage = findViewById(R.id.dingzhuang_image);
        coordinateLayout = findViewById(R.id.coordinate_layout);
        monitoringAreaView = findViewById(R.id.monitoring_area_text);
        interferenceAreaView = findViewById(R.id.interference_area_text);
        firmwareVersionLinear = findViewById(R.id.firmware_version_linear);
        delay_set_layout = findViewById(R.id.delay_set_layout);
        baudLayout = findViewById(R.id.baud_layout);

        // The custom title is stored under "EDIT_BLE_MAC" plus the MAC of the application's
        // nowSelectDevice, not strNowDevMac. When that stored value is empty, the device name is
        // shown instead.
        String stringBySharedPreferences = getStringBySharedPreferences("EDIT_BLE_MAC" + DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        if (stringBySharedPreferences.equals("")) {
            tvTitle.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        } else {
            tvTitle.setText(stringBySharedPreferences);
        }
        firmwareVersionLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the user confirms. Confirming opens VersionListActivity
                // with the MAC, and LD_TYPE is set to one of two model strings depending on what
                // the selected device's name contains.
                areaAddWindowHint.setMsgAndShow(getString(R.string.shifou_jinxin_gujian_shengji), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        Intent Intent = new Intent(LD6002Activity.this, VersionListActivity.class).putExtra("address", strNowDevMac);
                        if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("LD6004")) {
                            Intent.putExtra("LD_TYPE", "LD6004");
                        } else {
                            Intent.putExtra("LD_TYPE", "LD6002");
                        }
                        startActivity(Intent);
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
            }
        });

        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown only when it is not already showing, so repeated taps do not
                // show it again.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(tvMore);
                }
            }
        });

        //获取检测区域
        findViewById(R.id.get_area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent without a confirmation. The true flag shows the loading dialog, and the
                // command is resent until an acknowledgement report cancels the retry.
                sendDate(presenter.controlCommand("02000000"), true);
            }
        });

        //重置无人状态
        findViewById(R.id.reset_no_body_state_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is sent only from the confirm callback; cancel leaves the device
                // untouched.
                areaAddWindowHint.setMsgAndShow(getString(R.string.queding_shifou_chongzhi_wuren_zhuangtai), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        sendDate(presenter.controlCommand("1A000000"), true);
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
            }
        });

        //重置检测区域
        findViewById(R.id.reset_detection_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaAddWindowHint.setMsgAndShow(getString(R.string.queding_shifou_chongzhi_jiance_quyu), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        sendDate(presenter.controlCommand("04000000"), true);
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
            }
        });
        installationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Skipped while the screen is being filled from query reports, because the 0A11
                // branch checks these radios itself.
                if (!isQuery) {
                    areaAddWindowHint.setMsgAndShow(getString(R.string.queding_shifou_qiehuan_anzhuang_fangshi), new AreaAddWindowHint.PeriodListener() {
                        @Override
                        public void refreshListener() {
                            if (checkedId == R.id.installation_dingzhuang_radio) {
                                sendDate(presenter.controlCommand("13000000"), true);
                            } else {
                                sendDate(presenter.controlCommand("14000000"), true);
                            }
                        }

                        @Override
                        public void cancelListener() {
                            // Cancel puts back the radio that was checked before. There are only
                            // two radios, so the one not chosen was the previous state; for
                            // example, choosing the dingzhuang radio and cancelling rechecks the
                            // cezhuang one.
                            if (checkedId == R.id.installation_dingzhuang_radio) {
                                installationDingzhuangRadio.setChecked(false);
                                installationCezhuangRadio.setChecked(true);
                            } else {
                                installationDingzhuangRadio.setChecked(true);
                                installationCezhuangRadio.setChecked(false);
                            }
                        }
                    }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
                }
            }
        });
        lowerPowerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unlike the installation change, this sends at once with no confirmation dialog.
                if (!isQuery) {
                    if (checkedId == R.id.lower_power_open_radio) {
                        sendDate(presenter.controlCommand("16000000"), true);
                    } else {
                        sendDate(presenter.controlCommand("17000000"), true);
                    }
                }
            }
        });
        sleepTimeSeekbar.setProgressChangedCallback(new NoClickSeekBar.ValidateSeekBarCallBack() {
            // Holds the latest progress reported to this callback and keeps it between drags. The
            // stop callback sends this value.
            int time = 0;

            @Override
            public void onProgressChangedCallBack(SeekBar seekBar, int progress, boolean fromUser) {
                //拖动进度值变化回调
                time = progress;
                // The label follows the drag live, but nothing is sent until the finger lifts.
                sleepTimeValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouchCallBack(SeekBar seekBar) {
                //开始拖动回调
            }

            @Override
            public void onStopTrackingTouchCallBack(SeekBar seekBar) {
                // One command per drag, built from the last progress seen, and only outside the
                // query phase.
                if (!isQuery) {
                    String command = presenter.controlSleepTime(time);
                    sendDate(command, true);
                }
            }
        });
        delay_set_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is given the range 0 to 65535, and the result is checked against the
                // same bounds below.
                new EditDialog(LD6002Activity.this, R.style.dialog_style, getString(R.string.wuren_chixu_shijian1), 0, 65535, new EditDialog.PeriodListener() {
                    @Override
                    public void refreshListener(String strResult) {
                        // Empty input only shows a toast; no command is built.
                        if (strResult.equals("")) {
                            showToast(getString(R.string.qingshuru_neirong));
                            return;
                        }
                        // Fractional input is truncated toward zero, so "12.7" becomes 12. Results
                        // below 0 or above 65535 are rejected with a toast before anything is
                        // sent.
                        int distance = (int) Double.parseDouble(strResult);
                        if (distance < 0 || distance > 65535) {
                            showToast(getString(R.string.qingshuru_0dao65535_dezhi));
                            return;
                        }
                        // The label is updated before the send, so it shows the new value even if
                        // the send later times out.
                        delayValue.setText(distance + "");
                        if (!isQuery) {
                            // Marks the change as user-started, so the 0A0D report shows the
                            // success toast and clears the flag.
                            isSetting = true;
                            String command = presenter.controlDelayTime(distance);
                            sendDate(command, true);
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                }).show();
            }
        });
        sensitivityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isQuery) {
                    isSetting = true;
                    // The lower, middle and higher radios map to three distinct commands. The 0A0E
                    // report maps states 0, 1 and 2 back onto the same radios.
                    if (checkedId == R.id.sensitivity_lower_radio) {
                        sendDate(presenter.controlCommand("0A000000"), true);
                    } else if (checkedId == R.id.sensitivity_middle_radio) {
                        sendDate(presenter.controlCommand("0B000000"), true);
                    } else {
                        sendDate(presenter.controlCommand("0C000000"), true);
                    }
                }
            }
        });
        triggerSpeedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isQuery) {
                    isSetting = true;
                    // The fast radio sends 10000000 and slow sends 0E000000. The 0A0F report maps
                    // state 2 to fast and 0 to slow.
                    if (checkedId == R.id.trigger_speed_fast_radio) {
                        sendDate(presenter.controlCommand("10000000"), true);
                    } else if (checkedId == R.id.trigger_speed_middle_radio) {
                        sendDate(presenter.controlCommand("0F000000"), true);
                    } else {
                        sendDate(presenter.controlCommand("0E000000"), true);
                    }
                }
            }
        });
        // The seek bar is made non-clickable after its callback is installed.
        sleepTimeSeekbar.setClickable(false);

        // The baud row is shown, with a click handler, only when the selected device's name
        // contains this model string; otherwise it is hidden and has no handler.
        if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("LD6004")) {
            baudLayout.setVisibility(VISIBLE);
            baudLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> list = Arrays.asList(getResources().getStringArray(R.array.botelv_res2));
                    BottomDialog chooseTypeDialog = new BottomDialog(LD6002Activity.this, list,
                            new BottomDialog.PeriodListener() {
                                @Override
                                public void refreshListener(String strType, int index) {
                                    // The chosen list index becomes two lowercase hex digits, so
                                    // index 3 gives "03" and index 10 gives "0a".
                                    String itemString = String.format(Locale.ENGLISH, "%02x", index);
                                    String command = presenter.controlCommand("0F0F", itemString);
                                    Log.e(TAG, "onClick baudLinear: " + command);
                                    // This command is sent once through BLEListActivity directly,
                                    // outside the sendDate retry loop. The loading dialog shown
                                    // here is dismissed by the 0F0F report, and isSetting is not
                                    // touched.
                                    loadingDialog.show();
                                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, command);
                                }
                            });
                    chooseTypeDialog.show();
                }
            });
        } else {
            baudLayout.setVisibility(GONE);
        }
    }

    void popupInit() {
        popView = LayoutInflater.from(this).inflate(R.layout.ld6002_poper_window, null);
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        //参数设置
        popupWindow = new PopupWindow(popView, dip2px(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        //清除检测区域
        popView.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the detection area needs no confirmation; the popup closes first and
                // the command goes out through the retry loop.
                popupWindow.dismiss();
                isSetting = true;
                sendDate(presenter.controlCommand("01000000"), true);
            }
        });
        //清除干扰区域
        popView.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaAddWindowHint.setMsgAndShow(getString(R.string.queding_shifou_qingchu_ganran_quyu), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        // The popup is dismissed only on confirm, so cancelling leaves the menu
                        // open.
                        popupWindow.dismiss();
                        isSetting = true;
                        sendDate(presenter.controlCommand("03000000"), true);
                        loadingDialog.show();
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, false, getString(R.string.qu_xiao), getString(R.string.que_ding));
            }
        });
        //设置检测区域
        popView.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // DeviceState is looked up by MAC so the dialog can be given the current
                // installation mode.
                DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(LD6002Activity.this).getDeviceStateByMAC(strNowDevMac);
                new LD6002SetAreaDialog(LD6002Activity.this, R.style.dialog_style, deviceState.getInstallation(), new LD6002SetAreaDialog.PeriodListener() {
                    @Override
                    public void refreshListener(String a1, String a2, String a3, String b1, String b2, String c1, String c2) {
                        isSetting = true;
                        // Of the seven dialog values, a2, a3, b1 and b2 are parsed as floats and
                        // passed to presenter.setArea, with -6 and 6 as the fixed last pair.
                        sendDate(presenter.setArea("04000000", Float.parseFloat(a2), Float.parseFloat(a3), Float.parseFloat(b1), Float.parseFloat(b2), -6f, 6f), true);
                    }
                }).show();
            }
        });
        //设置干扰区域
        popView.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(LD6002Activity.this).getDeviceStateByMAC(strNowDevMac);
                new LD6002SetAreaDialog(LD6002Activity.this, R.style.dialog_style, deviceState.getInstallation(), new LD6002SetAreaDialog.PeriodListener() {
                    @Override
                    public void refreshListener(String a1, String a2, String a3, String b1, String b2, String c1, String c2) {
                        isSetting = true;
                        // Same dialog and value handling as the detection-area setter, but the
                        // area prefix passed to the presenter is 00000000.
                        sendDate(presenter.setArea("00000000", Float.parseFloat(a2), Float.parseFloat(a3), Float.parseFloat(b1), Float.parseFloat(b2), -6f, 6f), true);
                    }
                }).show();
            }
        });
        // Lets a touch outside the window dismiss the popup.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Number of times strNowDate has gone out in the current retry cycle; sendDate resets it to 0.
     */
    int repeatCount = 0;
    /**
     * Latest command given to sendDate. sendDateRunnable resends whatever this holds at the time
     * it runs.
     */
    String strNowDate = "";
    /**
     * Sends up to three times, one second apart, then reports a timeout. Run 1 sends and sets the
     * count to 1, run 2 one second later sets it to 2, run 3 sets it to 3, and run 4 at three
     * seconds shows the timeout toast and clears the loading state. Acknowledgement reports remove
     * the callback to end the cycle.
     */
    Runnable sendDateRunnable = new Runnable() {
        @Override
        public void run() {
            if (repeatCount < 3) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strNowDate);
                repeatCount++;
                mHandler.postDelayed(this, 1000);
            } else {
                showToast(getString(R.string.fasong_chaoshi));
                // dismissLoadingDialog also clears isSetting, so a late report for the timed-out
                // command shows no success toast.
                dismissLoadingDialog();
            }
        }
    };

    /**
     * Redraws the target markers and reposts itself every 100 ms. It is first posted by the 0A04
     * branch and removed in onDestroy.
     */
    Runnable refreshBodyLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBodyLayout();
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * True while the screen is being filled from query replies. Report handlers then send the next
     * query, and control listeners do not send. The area reports set it to false; onResume sets it
     * back to true.
     */
    boolean isQuery = true;
    /**
     * Gates one-time work: the first 0A04 report starts the marker loop, and the first "43" report
     * asks before opening the version list. onResume resets it.
     */
    boolean isFirst = true;
    /**
     * True between onResume and onStop. onReceiveInfoMessage drops every report while it is false.
     */
    boolean isVisibility = false;

    void refreshBodyLayout() {
        // DeviceState is read fresh on each tick, so marker positions follow the latest parsed
        // report.
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        int bodyCount = deviceState.getTargetNum();
        if (deviceState != null && bodyCount > 2) {
            Log.e(TAG, "refreshBodyLayout 排查数据: " + bodyCount);
        }
        // Markers are laid out on a 12-cell grid across installationLayout's width, centred
        // horizontally. A 600 px layout gives 50 px cells and a centre at 300 px.
        int centerX = installationLayout.getWidth() / 2;
        float cellWidth = installationLayout.getWidth() / 12f;
        int viewDip = dip2px(15);
        int textLayoutHeight = dip2px(8);
        // Example: with 2 pooled views and 3 targets, views 0 and 1 are repositioned from targets
        // 0 and 1, and one new view is created for target 2.
        if (bodyViewList.size() < bodyCount) {
            //1.之前存储的view数量比实际点的数量少
            //1.1先循环设置已有的view坐标
            int newViewIndex = 0;
            if (bodyViewList.size() != 0) {
                for (int i = 0; i < bodyViewList.size(); i++) {
                    bodyViewList.get(i).setVisibility(VISIBLE);
                    bodyViewList.get(i).getLayoutParams().width = viewDip;
                    // The target list is indexed up to bodyCount - 1, so it must hold at least
                    // getTargetNum() entries.
                    FrameLayout.LayoutParams params = presenter.setRefreshBodyLayoutParams(viewDip, textLayoutHeight, deviceState.getTargetLocateList().get(i).getX(), deviceState.getTargetLocateList().get(i).getY(), cellWidth, centerX, deviceState.getInstallation());
                    bodyViewList.get(i).setLayoutParams(params);
                    newViewIndex = i + 1;
                }
            }
            //1.2再给实际需要的view进行赋值
            for (int i = newViewIndex; i < bodyCount; i++) {
                // Each new marker gets its position before it is added to installationLayout and
                // appended to the pool, so pool index i always matches target index i.
                View newView = new ImageView(LD6002Activity.this);
                FrameLayout.LayoutParams params = presenter.setRefreshBodyLayoutParams(viewDip, textLayoutHeight, deviceState.getTargetLocateList().get(i).getX(), deviceState.getTargetLocateList().get(i).getY(), cellWidth, centerX, deviceState.getInstallation());
                newView.setLayoutParams(params);
                ((ImageView) newView).setImageDrawable(ContextCompat.getDrawable(LD6002Activity.this, R.drawable.ld6002_people_image));
                installationLayout.addView(newView);
                bodyViewList.add(newView);
            }
        } else {
            int refreshCount = 0;
            //2.之前存储的view数量比实际点的数量多
            //2.1先循环设置所需的范围内的view坐标
            for (int i = 0; i < bodyCount; i++) {
                bodyViewList.get(i).setVisibility(VISIBLE);
                FrameLayout.LayoutParams params = presenter.setRefreshBodyLayoutParams(viewDip, textLayoutHeight, deviceState.getTargetLocateList().get(i).getX(), deviceState.getTargetLocateList().get(i).getY(), cellWidth, centerX, deviceState.getInstallation());
                bodyViewList.get(i).setLayoutParams(params);
                refreshCount = i + 1;
            }
            //2.2多余的view隐藏起来
            for (int i = refreshCount; i < bodyViewList.size(); i++) {
                bodyViewList.get(i).setVisibility(GONE);
            }
        }
    }

    void refreshAreaLayout(DeviceState deviceState) {
        float cellWidth = 0f;
        float centerY = 0f;
        // Installation 0 (ceiling) uses 12 cells across the image height and centres the y axis in
        // the middle. Otherwise (side mounting) it uses 6 cells with y from the bottom edge and x
        // from the centre. For example, a 600 px image gives 50 px cells with the centre at 300 px
        // for mode 0, or 100 px cells with y from 600 px and x from 300 px for mode 1.
        if (deviceState.getInstallation() == 0) {
            cellWidth = dingzhuangImage.getHeight() / 12f;
            centerY = dingzhuangImage.getHeight() / 2f;
        } else {
            cellWidth = cezhuangImage.getHeight() / 6f;
            centerY = cezhuangImage.getHeight();
        }
        Log.e(TAG, "refreshAreaLayout: " + cellWidth + "," + centerY);
        // A null result from presenter.refreshArea hides the rectangle. Otherwise it is drawn with
        // the returned params in opaque green for monitoring and opaque red for interference.
        FrameLayout.LayoutParams monitoringParams = presenter.refreshArea(deviceState.getMonitoringAreaList(), centerY, cellWidth, deviceState.getInstallation());
        if (monitoringParams != null) {
            monitoringAreaView.setLayoutParams(monitoringParams);
            monitoringAreaView.setBackgroundColor(0xFF00FF00);
            monitoringAreaView.setVisibility(VISIBLE);
        } else {
            if (monitoringAreaView != null)
                monitoringAreaView.setVisibility(GONE);
        }
        FrameLayout.LayoutParams interferenceParams = presenter.refreshArea(deviceState.getInterferenceAreaList(), centerY, cellWidth, deviceState.getInstallation());
        if (interferenceParams != null) {
            interferenceAreaView.setLayoutParams(interferenceParams);
            interferenceAreaView.setBackgroundColor(0xFFFF0000);
            interferenceAreaView.setVisibility(VISIBLE);
        } else {
            if (interferenceAreaView != null)
                interferenceAreaView.setVisibility(GONE);
        }
    }

    /**
     * Pairs the loading dialog with isSetting, so a report that arrives while the dialog is up
     * knows a user change is pending.
     */
    void showLoadingDialog() {
        isSetting = true;
        loadingDialog.show();
    }

    void dismissLoadingDialog() {
        isSetting = false;
        loadingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        if (!isVisibility) return;
        DeviceState deviceState = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        // The FFFF report updates the version text only when DeviceState has a firmware version or
        // a project name. During the query phase it also starts the chain of parameter queries.
        if (receiveInfo.getStrParam().equals("FFFF")) {
            if (!deviceState.getFirmwareVersion().equals("") || !deviceState.getProjectName().equals("")) {
                firmwareVersionText.setText(deviceState.getFirmwareVersion());
                if (isQuery) {
                    sendDate(presenter.controlCommand("15000000"), false);
                }
            }
        } else if (receiveInfo.getStrParam().equals("0201") || receiveInfo.getStrParam().equals("0202") || receiveInfo.getStrParam().equals("0203") || receiveInfo.getStrParam().equals("0205")) {
            // These four reports acknowledge a sent command, so the retry loop stops before its
            // next resend.
            mHandler.removeCallbacks(sendDateRunnable);
            if (isSetting) {
                dismissLoadingDialog();
                showToast(getString(R.string.shezhi_chenggong));
            }
            // After the query phase, any acknowledgement closes the loading dialog, whether or not
            // isSetting was set.
            if (!isQuery) {
                Log.e(TAG, "onReceiveInfoMessage 控制指令: ");
                dismissLoadingDialog();
            }
            // The presenter may return a follow-up command. A non-empty result is sent through the
            // retry loop without showing the loading dialog.
            String result = presenter.recheckDate();
            if (!result.equals("")) {
                sendDate(result, false);
            }
        } else if (receiveInfo.getStrParam().equals("0A04")) {
            // Acts on the first 0A04 report after onResume: it sends a fixed command once and
            // schedules the marker loop to start one second later.
            if (isFirst) {
                //1s后开始定时刷新人体位置
                loadingDialog.show();
                sendDate("0100000000FFFFFE", false);
                mHandler.postDelayed(refreshBodyLayoutRunnable, 1000);
                isFirst = false;
            }
        } else if (receiveInfo.getStrParam().equals("0A0D")) {
            // Each parameter report below updates its control from DeviceState. While isQuery is
            // true it also sends the query for the next parameter, which chains 0A0D, 0A12, 0A13,
            // 0A0E and 0A0F.
            delayValue.setText(deviceState.getDelayTime() + "");
            if (isQuery) {
                sendDate(presenter.controlCommand("18000000"), false);
            }
            Log.e(TAG, "onReceiveInfoMessage 上报保持延时时间: " + isSetting);
            if (isSetting) {
                isSetting = false;
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0A12")) {
            // Both radios are set from the same value, so a low-power mode other than 0 or 1
            // leaves both unchecked.
            lowerPowerOpen.setChecked(deviceState.getLowPowerMode() == 1);
            lowerPowerClose.setChecked(deviceState.getLowPowerMode() == 0);
            if (isQuery) {
                sendDate(presenter.controlCommand("19000000"), false);
            }
            if (isSetting) {
                isSetting = false;
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0A13")) {
            sleepTimeSeekbar.setProgress(deviceState.getSleepTime());
            sleepTimeValue.setText(deviceState.getSleepTime() + "");
            if (isQuery) {
                sendDate(presenter.controlCommand("0D000000"), false);
            }
            if (isSetting) {
                isSetting = false;
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0A0E")) {
            sensitivityLower.setChecked(deviceState.getDetectionSensitivityState() == 0);
            sensitivityMiddle.setChecked(deviceState.getDetectionSensitivityState() == 1);
            sensitivityHigher.setChecked(deviceState.getDetectionSensitivityState() == 2);
            if (isQuery) {
                sendDate(presenter.controlCommand("11000000"), false);
            }
            if (isSetting) {
                isSetting = false;
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0A0F")) {
            // The speed values map in reverse order of the radios' commands: 0 checks slow, 1
            // middle and 2 fast.
            triggerSpeedSlow.setChecked(deviceState.getTriggerSpeed() == 0);
            triggerSpeedMiddle.setChecked(deviceState.getTriggerSpeed() == 1);
            triggerSpeedFast.setChecked(deviceState.getTriggerSpeed() == 2);
            if (isQuery) {
                sendDate(presenter.controlCommand("02000000"), false);
            }
            if (isSetting) {
                isSetting = false;
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0A0B") || receiveInfo.getStrParam().equals("0A0C")) {
            // During a pending user change, the area report only toasts. The area is redrawn and
            // the query phase ended here only when 0A0C arrives while isQuery is still true.
            // Without a pending change, either area report redraws and ends the query phase.
            if (isSetting) {
                showToast(getString(R.string.shezhi_chenggong));
                if (isQuery && receiveInfo.getStrParam().equals("0A0C")) {
                    Log.e(TAG, "onReceiveInfoMessage: 这里要求干扰区域在前边");
                    refreshAreaLayout(deviceState);
                    isQuery = false;
                }
            } else {
                Log.e(TAG, "onReceiveInfoMessage 上报干扰和检测区域: " + receiveInfo.getStrParam());
                refreshAreaLayout(deviceState);
                isQuery = false;
            }
            // The dialog is closed directly rather than through dismissLoadingDialog, so isSetting
            // keeps its value.
            loadingDialog.dismiss();
        } else if (receiveInfo.getStrParam().equals("0A11")) {
            if (isSetting) {
                showToast(getString(R.string.shezhi_chenggong));
            }
            // Markers are hidden because the installation mode may have changed. The next tick of
            // the marker loop shows and repositions those that still have targets.
            if (!bodyViewList.isEmpty()) {
                for (int i = 0; i < bodyViewList.size(); i++) {
                    bodyViewList.get(i).setVisibility(GONE);
                }
            }
            // Installation 1 shows the cezhuang image and 0 shows the dingzhuang image; any other
            // value hides both and unchecks both radios.
            cezhuangImage.setVisibility(deviceState.getInstallation() == 1 ? VISIBLE : GONE);
            dingzhuangImage.setVisibility(deviceState.getInstallation() == 0 ? VISIBLE : GONE);
            installationCezhuangRadio.setChecked(deviceState.getInstallation() == 1);
            installationDingzhuangRadio.setChecked(deviceState.getInstallation() == 0);
            //延时500ms刷新区域
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAreaLayout(deviceState);
                }
            }, 500);
            // During the query phase the next query is sent; otherwise the report is taken as
            // confirming a user change.
            if (isQuery) {
                sendDate(presenter.controlCommand("05000000"), false);
            } else {
                showToast(getString(R.string.shezhi_chenggong));
            }
        } else if (receiveInfo.getStrParam().equals("0F0F")) {
            // Answers the baud command sent outside the retry loop, closing the dialog that
            // command opened.
            loadingDialog.dismiss();
            showToast(getString(R.string.shezhi_chenggong));
        } else if (receiveInfo.getStrParam().equals("3000")) {
            // This report only stops the retry loop; it changes nothing on screen.
            mHandler.removeCallbacks(sendDateRunnable);
        } else if (receiveInfo.getStrParam().equals("0A0A")) {
            // Only the first entry of getHasBodyList is checked. The view's tag caches the colour
            // currently shown, as the string "true" or "false", so the background is set only on a
            // change; the tag must be non-null because toString() is called on it.
            boolean isHuman = deviceState.getHasBodyList().get(0);
            if (isHuman) {
                if (coordinateLayout.getTag().toString().equals("false")) {
                    coordinateLayout.setBackgroundColor(getColor(R.color.ld6002_fc9403));
                    coordinateLayout.setTag("true");
                }
            } else {
                if (coordinateLayout.getTag().toString().equals("true")) {
                    coordinateLayout.setBackgroundColor(getColor(R.color.ld6002_blue));
                    coordinateLayout.setTag("false");
                }
            }
        } else if (receiveInfo.getStrParam().equals("43")) {
            // On the first "43" report after onResume the user is asked before VersionListActivity
            // opens. Later "43" reports close the loading state and open it at once.
            if (isFirst) {
                new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.shengji_weiwancheng), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        Intent Intent = new Intent(LD6002Activity.this, VersionListActivity.class).putExtra("address", strNowDevMac);
                        if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("LD6004")) {
                            Intent.putExtra("LD_TYPE", "LD6004");
                        } else {
                            Intent.putExtra("LD_TYPE", "LD6002");
                        }
                        startActivity(Intent);
                    }

                    @Override
                    public void cancelListener() {
                    }
                }, "", true, getString(R.string.qu_xiao), getString(R.string.que_ding)).show();
                isFirst = false;
            } else {
                dismissLoadingDialog();
                Intent Intent = new Intent(LD6002Activity.this, VersionListActivity.class).putExtra("address", strNowDevMac);
                if (DemoApplication.getInstance().nowSelectDevice.getDevName().contains("LD6004")) {
                    Intent.putExtra("LD_TYPE", "LD6004");
                } else {
                    Intent.putExtra("LD_TYPE", "LD6002");
                }
                startActivity(Intent);
            }
        }
    }

    /**
     * Single entry point for retried sends. isShow also marks the change as user-started through
     * showLoadingDialog.
     */
    void sendDate(String sendDate, boolean isShow) {
        if (isShow) {
            showLoadingDialog();
        }
        this.strNowDate = sendDate;
        // A pending retry for an older command is cancelled and the count reset, so only the
        // newest command is retried. Sending B one second after A stops A's retries and gives B a
        // full three attempts.
        mHandler.removeCallbacks(sendDateRunnable);
        repeatCount = 0;
        // Posted rather than run directly, so the first send happens on the handler's next turn.
        mHandler.post(sendDateRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground restarts the query phase and re-arms the one-time 0A04
        // and "43" handling.
        isQuery = true;
        isFirst = true;
        isVisibility = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, EventBus reports are ignored.
        isVisibility = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate and stops both repeating runnables so neither
        // runs after the activity is gone.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(refreshBodyLayoutRunnable);
        mHandler.removeCallbacks(sendDateRunnable);
        // The device is disconnected only when the client reports status 2 for this MAC.
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        // Closes the disconnect hint if mReceiver left it showing.
        if (disconnectStatusHint.isShowing()) disconnectStatusHint.dismiss();
    }

    /**
     * Action names used both in the IntentFilter built in onCreate and in the checks in onReceive;
     * they must match the actions that the broadcasts carry.
     */
    private final String GPSWIFIBLEListening = "GPSWIFIBLEListening";
    private final String BLEDisconnect = "BLEDisconnect";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();

            if (actionName.equals(GPSWIFIBLEListening)) {
                String type = intent.getStringExtra("Listening");
                // Only the BLUETOOTH type is handled, and only when the adapter is off. The
                // loading dialog is closed first so the disconnect hint is not stacked on it.
                if (type.equals("BLUETOOTH")) {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }
            //蓝牙已断开
            if (actionName.equals(BLEDisconnect)) {
                // A BLE disconnect always shows the hint, closing any loading dialog first.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };
}
