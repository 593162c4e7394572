/*
 * A settings screen for one device reached over Bluetooth LE: it takes the device address, a
 * version string and an axis count (shizhou) from the launching intent, hides or shows rows to
 * match, and asks the device for its current settings. Each row's click handler, some after a
 * choice dialog, sends a fixed frame string through the BLEListActivity singleton's sendDataByMAC
 * and usually shows loadingDialog. The broadcast receiver handles the answers: a configuration
 * reply fills the labels, peizhistr and isSwitch, and a settings reply shows a toast and asks for
 * the configuration again. The receiver is registered at the end of intview and unregistered in
 * onDestroy, so the two stay paired for each activity instance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.gl.MyGLScene;
import com.elvitix.hlkradartool.gl.MyGlSceneaxis;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.BotelvsetDailig;
import com.elvitix.hlkradartool.view.CichangjiaozhunDailog;
import com.elvitix.hlkradartool.view.CichangjiaozhuningDailog;
import com.elvitix.hlkradartool.view.DingyueDailog;
import com.elvitix.hlkradartool.view.FangxiangshezhiDailog;
import com.elvitix.hlkradartool.view.LanyaduandaiDailog;
import com.elvitix.hlkradartool.view.ShangBaosulvDailog;
import com.elvitix.hlkradartool.view.ShujushangbaoDailog;
import com.elvitix.hlkradartool.view.SwitchStringDailog;

public class TuoluoyiSetActivity extends BaseActivity {
    /**
     * Setting rows. onCreate changes the visibility of four of them according to shizhou; the rest
     * keep whatever visibility the layout gives them.
     */
    private RelativeLayout ryzhoujiaoguilin, ryjaioducankao, rysuanfa, ryanzhuangfangxiang, ryshangbaopinlv, rybotelv, rychongqi, ryhuifuchuchang, ryhuoquyici, ryjiasudujiaozhun, rycichangkaishi, rycichangwancheng, rydingyue;
    private ImageView imgshujushangbaokaiguan, back;
    private TextView tvshujushangbaokaiguan, tvsaunfaqiehuan, tvanzhuangfangxiang, tvshangbaopinlv, tvbotelv, tvversion, refresh;
    private BotelvsetDailig botelvsetDailig;
    private CichangjiaozhuningDailog cichangjiaozhuningDailog;
    private MyGLScene mGLSurfaceView;
    private MyGlSceneaxis myglaxis;
    /**
     * onCreate overwrites this with the intent's "version" extra before intview puts it on screen.
     */
    private String version = "V1.0";

    /**
     * Shared by four places: the switch image, the switch text dialog, the single-fetch guard and
     * configuration replies. Only the image toggle changes the image; the dialog and the replies
     * change only the text.
     */
    private boolean isSwitch = false;//数据上报开关是否打开
    /**
     * Limits the six-axis algorithm frame in the receiver to one send per activity instance.
     */
    private boolean isSuanfaSent = false;
    /**
     * Taken from the "shizhou" extra, falling back to 10 when it is missing. Only the value 6 is
     * treated differently, both in onCreate and in the receiver.
     */
    private int shizhou = 10;

    /**
     * Set from each configuration reply as Utils.hexToBinary of characters 8–10. It keeps "0"
     * until the first reply arrives, and is handed to DingyueDailog when the subscription row is
     * tapped.
     */
    String peizhistr = "0";//当前配置字
    /**
     * Target of every frame this screen sends. The listeners read it at click time, so it must be
     * set before any of them can fire.
     */
    private String strNowDevMac = "";

    /**
     * Order matters here. The extras are read first, because intview displays version. The layout
     * must be set before intview calls findViewById. The row visibility changes need the fields
     * that intview assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuoluoyiset);
        strNowDevMac = this.getIntent().getStringExtra("address");
        version = this.getIntent().getStringExtra("version");
        shizhou = this.getIntent().getIntExtra("shizhou", 10);
        intview();

        // With shizhou 6, the three six-axis rows are shown and the magnetic-calibration start row
        // is hidden. Any other value, including the default 10, does the reverse.
        if (shizhou == 6) {
            ryzhoujiaoguilin.setVisibility(View.VISIBLE);
            ryjaioducankao.setVisibility(View.VISIBLE);
            ryanzhuangfangxiang.setVisibility(View.VISIBLE);
            rycichangkaishi.setVisibility(View.GONE);
        } else {
            ryzhoujiaoguilin.setVisibility(View.GONE);
            ryjaioducankao.setVisibility(View.GONE);
            ryanzhuangfangxiang.setVisibility(View.GONE);
            rycichangkaishi.setVisibility(View.VISIBLE);
        }

        // Requests the device's current settings when the screen opens. The same frame is sent
        // again by the refresh button and after every settings reply, so the labels are refilled
        // from the device's answers.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0319011AFCFD");
    }


    /**
     * Binds the views and attaches one click listener per row. Then it registers mReceiver, which
     * is already non-null because it is assigned as a field initializer before onCreate runs.
     */
    private void intview() {
        ryzhoujiaoguilin = findViewById(R.id.ryzhoujiaoguilin);
        ryjaioducankao = findViewById(R.id.ryjaioducankao);
        rysuanfa = findViewById(R.id.rysuanfa);
        ryanzhuangfangxiang = findViewById(R.id.ryanzhuangfangxiang);
        ryshangbaopinlv = findViewById(R.id.ryshangbaopinlv);
        rybotelv = findViewById(R.id.rybotelv);
        rychongqi = findViewById(R.id.rychongqi);
        ryhuifuchuchang = findViewById(R.id.ryhuifuchuchang);
        ryhuoquyici = findViewById(R.id.ryhuoquyici);
        ryjiasudujiaozhun = findViewById(R.id.ryjiasudujiaozhun);
        rycichangkaishi = findViewById(R.id.rycichangkaishi);
        rycichangwancheng = findViewById(R.id.rycichangwancheng);
        imgshujushangbaokaiguan = findViewById(R.id.imgshujushangbaokaiguan);
        tvshujushangbaokaiguan = findViewById(R.id.tvshujushangbaokaiguan);
        tvsaunfaqiehuan = findViewById(R.id.tvsaunfaqiehuan);
        tvanzhuangfangxiang = findViewById(R.id.tvanzhuangfangxiang);
        tvshangbaopinlv = findViewById(R.id.tvshangbaopinlv);
        tvbotelv = findViewById(R.id.tvbotelv);

        tvversion = findViewById(R.id.tvversion);
        tvversion.setText(version);

        refresh = findViewById(R.id.refresh);
        back = findViewById(R.id.back);
        rydingyue = findViewById(R.id.rydingyue);

        // Sends the same request frame as onCreate. The loading dialog stays up until the receiver
        // gets a configuration or settings reply and dismisses it.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0319011AFCFD");
                loadingDialog.show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity leads to onDestroy, which unregisters the receiver.
                finish();
            }
        });

        //轴角归零
        ryzhoujiaoguilin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent directly, with no confirmation dialog. The row is only visible when shizhou
                // is 6.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03120113FCFD");
                loadingDialog.show();
            }
        });

        ryjaioducankao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03130114FCFD");
                loadingDialog.show();
            }
        });

        //算法切换
        rysuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog returns the chosen label as a string, and the listener matches it
                // against literal labels to pick the frame.
                SwitchStringDailog dailog = new SwitchStringDailog(TuoluoyiSetActivity.this, 0, new SwitchStringDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        loadingDialog.show();
                        // Choosing "10轴", or any label other than "9轴" and "6轴", sends no frame,
                        // although the loading dialog has already been shown.
                        if (!peroid.equals("10轴")) {
                            if (peroid.equals("9轴")) {
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03140014FCFD");
                            } else if (peroid.equals("6轴")) {
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03140115FCFD");
                            }
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        //安装方向
        ryanzhuangfangxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FangxiangshezhiDailog dailog = new FangxiangshezhiDailog(TuoluoyiSetActivity.this, 0, new FangxiangshezhiDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        loadingDialog.show();
                        // The labels are compared with string resources rather than literals, so
                        // the match follows the app's current language.
                        if (peroid.equals(getResources().getString(R.string.chuizhi))) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03150116FCFD");
                        } else if (peroid.equals(getResources().getString(R.string.shuiping))) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03150015FCFD");
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        //数据上报频率
        ryshangbaopinlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShangBaosulvDailog dailog = new ShangBaosulvDailog(TuoluoyiSetActivity.this, 0, new ShangBaosulvDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        loadingDialog.show();
                        // Each of the ten rate labels maps to its own fixed frame. A label outside
                        // this list sends nothing.
                        if (peroid.equals("0.1Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03160117FCFD");
                        } else if (peroid.equals("0.5Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03160218FCFD");
                        } else if (peroid.equals("1Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03160319FCFD");
                        } else if (peroid.equals("2Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316041AFCFD");
                        } else if (peroid.equals("5Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316051BFCFD");
                        } else if (peroid.equals("10Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316061CFCFD");
                        } else if (peroid.equals("20Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316071DFCFD");
                        } else if (peroid.equals("50Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316081EFCFD");
                        } else if (peroid.equals("100Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0316091FFCFD");
                        } else if (peroid.equals("200Hz")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03160B21FCFD");
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        //波特率
        rybotelv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotelvsetDailig dailig = new BotelvsetDailig(TuoluoyiSetActivity.this, 0, new BotelvsetDailig.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        loadingDialog.show();
                        // The baud-rate labels are matched without the "bps" suffix that the
                        // receiver adds when it displays the value read back from the device.
                        if (peroid.equals("4800")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03180119FCFD");
                        } else if (peroid.equals("9600")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318021AFCFD");
                        } else if (peroid.equals("19200")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318031BFCFD");
                        } else if (peroid.equals("38400")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318041CFCFD");
                        } else if (peroid.equals("57600")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318051DFCFD");
                        } else if (peroid.equals("115200")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318061EFCFD");
                        } else if (peroid.equals("230400")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0318071FFCFD");
                        } else if (peroid.equals("460800")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03180820FCFD");
                        } else if (peroid.equals("500000")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03180921FCFD");
                        } else if (peroid.equals("961200")) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03180A22FCFD");
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailig.show();
            }
        });

        //重启
        rychongqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown and the frame is sent before LanyaduandaiDailog
                // opens, so the dialog appears whether or not the device answers.
                loadingDialog.show();
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03170118FCFD");
                LanyaduandaiDailog dailog = new LanyaduandaiDailog(TuoluoyiSetActivity.this, R.style.dialog_style, new LanyaduandaiDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {

                    }

                    @Override
                    public void cancelListener() {

                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing BLEListActivity to the front
                        // and finishes the activities above it in the task, this one included,
                        // which then runs onDestroy.
                        Intent intent = new Intent();
                        intent.setClass(TuoluoyiSetActivity.this, BLEListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                dailog.show();
            }
        });

        //恢复出厂
        ryhuifuchuchang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                // Uses the same flow as restart: show the loading dialog, send the frame, then
                // offer a way back to the device list through the dialog's cancel callback.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03110112FCFD");
                LanyaduandaiDailog dailog = new LanyaduandaiDailog(TuoluoyiSetActivity.this, R.style.dialog_style, new LanyaduandaiDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {

                    }

                    @Override
                    public void cancelListener() {

                        Intent intent = new Intent();
                        intent.setClass(TuoluoyiSetActivity.this, BLEListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                dailog.show();
            }
        });

        //单次获取
        ryhuoquyici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single fetch is refused while reporting is on, judged by the local isSwitch.
                // That flag may lag behind the device until a configuration reply refreshes it.
                if (isSwitch) {
                    showToast("数据开关关闭时设置有效，请先关闭数据上报开关");
                    return;
                }
                loadingDialog.show();
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031B011CFCFD");
                // This toast appears as soon as the frame is handed to sendDataByMAC, without
                // waiting for any reply.
                showToast("获取数据一次成功");
            }
        });

        //加速度校准
        ryjiasudujiaozhun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                // The toast that confirms this comes from the receiver, when a settings reply
                // carries "1C" at characters 6–8.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031C011DFCFD");
            }
        });

        //磁场校准开始
        rycichangkaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms in CichangjiaozhunDailog through its
                // refreshListener. A settings reply with "1D" then opens the in-progress dialog
                // through shoecichangzhong.
                CichangjiaozhunDailog dailog = new CichangjiaozhunDailog(TuoluoyiSetActivity.this, R.style.dialog_style, new CichangjiaozhunDailog.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        loadingDialog.show();
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031D011EFCFD");
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        //磁场校准完成
        rycichangwancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                // Sends the same frame as cancelling the in-progress calibration dialog in
                // shoecichangzhong, so both routes end the calibration the same way.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031E011FFCFD");
            }
        });

        //数据上报开关
        imgshujushangbaokaiguan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips isSwitch and the image together and sends the matching on or off frame.
                // The text label is not touched here.
                loadingDialog.show();
                if (isSwitch) {
                    isSwitch = false;
                    imgshujushangbaokaiguan.setImageResource(R.drawable.img_switch_off);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031A001AFCFD");
                } else {
                    isSwitch = true;
                    imgshujushangbaokaiguan.setImageResource(R.drawable.img_switch_open);
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031A011BFCFD");
                }
            }
        });

        tvshujushangbaokaiguan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's result "0" means off and any other string means on. Unlike the
                // image toggle, this path shows no loading dialog and updates the text, not the
                // image.
                ShujushangbaoDailog dailog = new ShujushangbaoDailog(TuoluoyiSetActivity.this, R.style.dialog_style, new ShujushangbaoDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        if (peroid.equals("0")) {
                            isSwitch = false;
                            tvshujushangbaokaiguan.setText(mContext.getResources().getString(R.string.guanbi));
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031A001AFCFD");
                        } else {
                            isSwitch = true;
                            tvshujushangbaokaiguan.setText(mContext.getResources().getString(R.string.open));
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031A011BFCFD");
                        }
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        rydingyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the axis count and the last bit string read from the device
                // (peizhistr), and returns the user's choice as a string of bits.
                DingyueDailog dailog = new DingyueDailog(TuoluoyiSetActivity.this, R.style.dialog_style, shizhou, peizhistr, new DingyueDailog.PeriodListener() {
                    @Override
                    public void refreshListener(String peroid) {
                        loadingDialog.show();
                        Log.e("TAG", "refreshListener: " + peroid);
                        // The result is upper-cased so its letters match the upper-case letters
                        // used by the fixed frame strings.
                        String sendstr = Utils.binaryString2hexString(peroid).toUpperCase();

                        // checksum: low byte of 0x1F + data
                        String crc = Utils.addHexStrings("1F", sendstr);
                        // When the sum comes back as four characters, only the last two are kept.
                        // For example, "011E" becomes "1E". A result of any other length is used
                        // as it is.
                        if (crc.length() == 4) {
                            crc = crc.substring(2, 4);
                        }

                        // The frame keeps the same "FAFB03" start and "FCFD" end as the fixed
                        // frames, with the computed payload and checksum placed between "1F" and
                        // the trailer.
                        String sendstrall = "FAFB031F" + sendstr + crc + "FCFD";
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, sendstrall);
                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                dailog.show();
            }
        });

        // "GPSWIFIBLEListening" is added twice. An IntentFilter tolerates the repeat, and the
        // receiver still runs once per broadcast.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("GPSWIFIBLEListening");
        myIntentFilter.addAction("WT_DATA_55_61");
        myIntentFilter.addAction("WT_DATA_55_71");

        myIntentFilter.addAction("WT_DATA_HUOQUPEIZHI");
        myIntentFilter.addAction("WT_DATA_CANSHUSHEZHI");
        myIntentFilter.addAction("GPSWIFIBLEListening");
        myIntentFilter.addAction("WT_DATA_HUOQUanzhuangfangxiang");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Opens the "calibration in progress" dialog when the device acknowledges the start of
     * magnetic calibration. Closing that dialog sends the finish frame.
     */
    private void shoecichangzhong() {
        // If a second "1D" reply arrives while the dialog is still open, no second copy is stacked
        // on top.
        if (cichangjiaozhuningDailog != null && cichangjiaozhuningDailog.isShowing()) {
            return;
        }

        cichangjiaozhuningDailog = new CichangjiaozhuningDailog(TuoluoyiSetActivity.this, R.style.dialog_style, new CichangjiaozhuningDailog.PeriodListener() {
            @Override
            public void refreshListener() {

            }

            @Override
            public void cancelListener() {
                // Same frame as the "finish" row, so closing the dialog ends the calibration on
                // the device.
                loadingDialog.show();
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB031E011FFCFD");
            }
        });
        cichangjiaozhuningDailog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of intview, which runs once per
        // onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Dispatches on the broadcast action with independent if checks. It runs on the main thread,
     * so it can update views and show dialogs directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            String str = paramAnonymousIntent.getAction();

            // The configuration reply arrives as a character string. Index ranges count
            // characters, so substring(8, 10) is the fifth two-character pair, and the pairs that
            // follow give rate, baud rate and report switch in that order.
            if (str.equals("WT_DATA_HUOQUPEIZHI")) {
                loadingDialog.dismiss();
                String peizhi = paramAnonymousIntent.getStringExtra("WT_DATA_HUOQUPEIZHI");

                // Kept as bits for DingyueDailog, which receives it the next time the subscription
                // row is tapped.
                peizhistr = Utils.hexToBinary(peizhi.substring(8, 10));

                // A code that matches none of these branches leaves the rate label showing its
                // previous text.
                if (peizhi.substring(10, 12).equals("01")) {
                    //0.1HZ
                    tvshangbaopinlv.setText("0.1Hz");
                } else if (peizhi.substring(10, 12).equals("02")) {
                    //0.5HZ
                    tvshangbaopinlv.setText("0.5Hz");
                } else if (peizhi.substring(10, 12).equals("03")) {
                    //1HZ
                    tvshangbaopinlv.setText("1Hz");
                } else if (peizhi.substring(10, 12).equals("04")) {
                    //2HZ
                    tvshangbaopinlv.setText("2Hz");
                } else if (peizhi.substring(10, 12).equals("05")) {
                    //5HZ
                    tvshangbaopinlv.setText("5Hz");
                } else if (peizhi.substring(10, 12).equals("06")) {
                    //10HZ
                    tvshangbaopinlv.setText("10Hz");
                } else if (peizhi.substring(10, 12).equals("07")) {
                    //20HZ
                    tvshangbaopinlv.setText("20Hz");
                } else if (peizhi.substring(10, 12).equals("08")) {
                    //50HZ
                    tvshangbaopinlv.setText("50Hz");
                } else if (peizhi.substring(10, 12).equals("09")) {
                    //100HZ
                    tvshangbaopinlv.setText("100Hz");
                } else if (peizhi.substring(10, 12).equals("0B")) {
                    //200HZ
                    tvshangbaopinlv.setText("200Hz");
                }


                // Same rule as the rate: an unlisted code keeps the old baud-rate label.
                if (peizhi.substring(12, 14).equals("01")) {
                    tvbotelv.setText("4800bps");
                } else if (peizhi.substring(12, 14).equals("02")) {
                    tvbotelv.setText("9600bps");
                } else if (peizhi.substring(12, 14).equals("03")) {
                    tvbotelv.setText("19200bps");
                } else if (peizhi.substring(12, 14).equals("04")) {
                    tvbotelv.setText("38400bps");
                } else if (peizhi.substring(12, 14).equals("05")) {
                    tvbotelv.setText("57600bps");
                } else if (peizhi.substring(12, 14).equals("06")) {
                    tvbotelv.setText("115200bps");
                } else if (peizhi.substring(12, 14).equals("07")) {
                    tvbotelv.setText("230400bps");
                } else if (peizhi.substring(12, 14).equals("08")) {
                    tvbotelv.setText("460800bps");
                } else if (peizhi.substring(12, 14).equals("09")) {
                    tvbotelv.setText("500000bps");
                } else if (peizhi.substring(12, 14).equals("0A")) {
                    tvbotelv.setText("961200bps");
                }


                // Only "01" counts as on; every other pair, including "00", sets the switch off.
                // The text is updated but the switch image is not.
                if (peizhi.substring(14, 16).equals("01")) {
                    isSwitch = true;
                    tvshujushangbaokaiguan.setText(mContext.getResources().getString(R.string.open));
                } else {
                    isSwitch = false;
                    tvshujushangbaokaiguan.setText(mContext.getResources().getString(R.string.guanbi));
                }

                // On a six-axis device, the first config reply sends the same frame as choosing "6轴"
                // in the algorithm dialog.
                if (shizhou == 6 && !isSuanfaSent) {
                    // Because every settings reply asks for the configuration again, more
                    // configuration replies follow. This flag stops the algorithm frame from being
                    // re-sent on each of them.
                    isSuanfaSent = true;
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03140115FCFD");
                }
            }

            // This branch does not dismiss the loading dialog. Only configuration and settings
            // replies do that.
            if (str.equals("WT_DATA_HUOQUanzhuangfangxiang")) {
                String fangxiang = paramAnonymousIntent.getStringExtra("WT_DATA_HUOQUanzhuangfangxiang");
                // "00" shows the horizontal label, and any other pair shows the vertical one.
                if (fangxiang.substring(8, 10).equals("00")) {
                    tvanzhuangfangxiang.setText(getResources().getString(R.string.shuiping));
                } else {
                    tvanzhuangfangxiang.setText(getResources().getString(R.string.chuizhi));
                }
            }


            if (str.equals("WT_DATA_CANSHUSHEZHI")) {

                // Dismissed before the code is examined, so the loading dialog closes even for
                // codes that produce no toast.
                loadingDialog.dismiss();

                String shezhi = paramAnonymousIntent.getStringExtra("WT_DATA_CANSHUSHEZHI");

                // Characters 6–8 select the toast. "00", or any code not listed below, shows
                // nothing.
                if (!shezhi.substring(6, 8).equals("00")) {
                    if (shezhi.substring(6, 8).equals("1C")) {
                        showToast(mContext.getResources().getString(R.string.jiasudujiaozhunchenggong));
                    } else if (shezhi.substring(6, 8).equals("1D")) {
                        // "1D" opens the calibration-in-progress dialog instead of showing a
                        // toast.
                        shoecichangzhong();
                    } else if (shezhi.substring(6, 8).equals("1E")) {
                        showToast(mContext.getResources().getString(R.string.wanchengjiaozhun));
                    } else if (shezhi.substring(6, 8).equals("12")) {
                        showToast(mContext.getResources().getString(R.string.shezhi_chenggong));
                    } else if (shezhi.substring(6, 8).equals("13")) {
                        // For "13", the next pair decides the outcome: "01" shows the completed
                        // message and anything else shows the failure message.
                        if (shezhi.substring(8, 10).equals("01")) {
                            showToast(mContext.getResources().getString(R.string.wanchengjiaozhun));
                        } else {
                            showToast(mContext.getResources().getString(R.string.jiaozhunshibai));
                        }

                    } else if (shezhi.substring(6, 8).equals("1E")) {
                        showToast(mContext.getResources().getString(R.string.wanchengjiaozhun));
                    }
                }

                // Every settings reply, whatever its code, triggers a fresh configuration request.
                // That request's reply refreshes the labels and closes any loading dialog shown in
                // the meantime.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0319011AFCFD");
            }

            if (str.equals("GPSWIFIBLEListening")) {
                paramAnonymousIntent.getStringExtra("Listening");
            }
        }
    };

    /**
     * Works on the 16-bit two's-complement form, in which bit 15 is the sign bit. The casts keep
     * only the low 16 bits of the int arithmetic.
     */
    public short getSignInt16(short data) {

        short value = data;

        // For data 0x8001, the sign bit is set. The OR adds ones from bit 15 upward in the int,
        // and the cast back to short keeps 0x8001, which is -32767. Without the sign bit, only the
        // low 15 bits are kept.
        if ((data & (1 << 15)) != 0) {
            value = (short) (data | (0xffff << 15));
        } else {
            value = (short) (data & ((1 << 15) - 1));
        }

        return value;

    }


}
