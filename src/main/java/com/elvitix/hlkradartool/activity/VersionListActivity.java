/*
 * Shows the firmware versions the server offers for the connected device and opens an upgrade
 * screen for the chosen one. onCreate turns the LD_TYPE extra into the model string held in
 * zhengshi, builds the list, and asks the server for that model's firmware list; the reply fills
 * the adapter. A version is chosen either by tapping a row or by typing a firmware code, which
 * fetches one version and confirms it in a dialog. Both paths end in the same choice between two
 * upgrade activities. While the screen is open, a broadcast receiver shows a disconnect hint when
 * Bluetooth is turned off or the link drops.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.adapter.VersionListAdapter;
import com.elvitix.hlkradartool.http.FirmwareCodeBean;
import com.elvitix.hlkradartool.http.FirmwareInfoBean;
import com.elvitix.hlkradartool.http.FirmwareListBean;
import com.elvitix.hlkradartool.http.GetFirmwareInfoBean;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.view.FirmwareCodeDialog;
import com.elvitix.hlkradartool.view.FirmwareConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VersionListActivity extends BaseActivity implements View.OnClickListener {
    private final String  TAG = "VersionListActivity";
    // region 1.变量
    String LDType;// 模块类型
    private TextView tvBack; //回退键
    // 版本列表
    private RecyclerView rvVersionInfo;
    private VersionListAdapter versionListAdapter;
    /**
     * Null until a row is tapped or a firmware-code lookup succeeds; the Start button refuses to
     * go on while it is null.
     */
    public FirmwareInfoBean selectVersion;//用户选择的版本信息

    // 立即开始
    private Button btnStart;
    private TextView tvFirmwareCode;  //输入固件码
    private List<GetFirmwareInfoBean.ResultBean>firmwareList = new ArrayList<GetFirmwareInfoBean.ResultBean>();
    //设备MAC地址
    private  String strNowDevMac;
    private  String strNowDevName="";

    private GPSWIFIBLEListening gpswifibleListening;

    private             TextView                hint2450;
    /**
     * Set to the newest instance in onCreate and returned by getInstance, so it is null until the
     * first onCreate runs.
     */
    private static      VersionListActivity     versionListActivity;

    /**
     * Model string sent with both server requests and compared to pick the upgrade screen.
     * onCreate replaces it from LD_TYPE; an LD_TYPE that matches none of the branches leaves this
     * initial value in place.
     */
    private String zhengshi = "47";
    private String changxian="55";
    // endregion 1.变量

    static public VersionListActivity getInstance() {
        return versionListActivity;
    }

    //region 2.Activity主函数入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_list);
        versionListActivity = this;
        strNowDevMac = getIntent().getStringExtra("address");
        strNowDevName= getIntent().getStringExtra("devName");

        gpswifibleListening = new GPSWIFIBLEListening(this);//监听蓝牙变化

        LDType = getIntent().getStringExtra("LD_TYPE");
        // Every comparison ignores case, so the lowercase and uppercase forms of a type pick the
        // same model string.
        if (LDType.equalsIgnoreCase("2410B")) {
            zhengshi = "HLK-LD2410B";
        } else if (LDType.equalsIgnoreCase("2410")) {
            zhengshi = "HLK-LD2410";
        } else if (LDType.equalsIgnoreCase("2411")) {
            zhengshi = "HLK-LD2411";
        } else if (LDType.equalsIgnoreCase("2411-S")) {
            zhengshi = "HLK-LD2411-S";
        } else if (LDType.equalsIgnoreCase("2412")) {
            zhengshi = "HLK-LD2412";
        } else if (LDType.equalsIgnoreCase("2450")) {
            zhengshi = "HLK-LD2450";
        } else if (LDType.equalsIgnoreCase("2451")) {
            zhengshi = "HLK-LD2451";
        } else if (LDType.equalsIgnoreCase("2401")) {
            zhengshi = "HLK-LD2401";
        } else if (LDType.equalsIgnoreCase("2401C")) {
            zhengshi = "HLK-LD2401C";
        } else if (LDType.equalsIgnoreCase("2460")) {
            zhengshi = "HLK-LD2460";
        } else if (LDType.equalsIgnoreCase("2401F")) {
            zhengshi = "HLK-LD2401F";
        } else if (LDType.equalsIgnoreCase("LD6002")) {
            zhengshi = "HLK-6002B";
        } else if (LDType.equalsIgnoreCase("LD6004")) {
            zhengshi = "HLK-6004";
        } else if (LDType.equalsIgnoreCase("SW01S")) {
            zhengshi = "HLK-SW01S";
        }
        // init must run before the request below, because the success callback writes into
        // versionListAdapter.
        init();

        // The loading dialog closes on whichever comes first, the server reply or this 5000 ms
        // timer, so a request that never answers keeps it up for at most five seconds.
        loadingDialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);

        getFirmwareListInfo(zhengshi);
        IntentFilter intent = new IntentFilter();
        intent.addAction("GPSWIFIBLEListening");
        intent.addAction("BLEDisconnect");
        // Registered last in onCreate and unregistered in onDestroy; RECEIVER_NOT_EXPORTED means
        // broadcasts sent by other apps are not delivered to it.
        registerReceiver(mReceiver, intent, RECEIVER_NOT_EXPORTED);
    }
    //endregion 2.Activity主函数入口

    // region 3.组件初始化
    private void init(){
        hint2450 = findViewById(R.id.hint_2450);
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        rvVersionInfo = findViewById(R.id.rvVersionInfo);
        //输入固件码
        tvFirmwareCode = findViewById(R.id.tvFirmwareCode);
        tvFirmwareCode.setOnClickListener(this);

        // The adapter gets the version string of the application-wide nowSelectDevice, so that
        // device must already be set when this screen opens.
        versionListAdapter = new VersionListAdapter(DemoApplication.getInstance().nowSelectDevice.getStrVerInfo(), this, new VersionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirmwareInfoBean item) {
                Log.e(TAG, "onItemClick: 我被点了，我的ID是"+ item.name);
                // Stores the tapped version for the Start button, then notifyDataSetChanged
                // rebinds every row.
                selectVersion=item;
                versionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemMore(FirmwareInfoBean item) {
                // Opens the detail screen for this row's version, passing the item and the device
                // address.
                startActivity(new Intent(mContext,VersionInfoActivity.class)
                        .putExtra("selectVersion",item)
                        .putExtra("address",strNowDevMac));
            }
        });
        rvVersionInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvVersionInfo.setAdapter(versionListAdapter);
        rvVersionInfo.setItemAnimator(new DefaultItemAnimator());
        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
    }
    // endregion 3.组件初始化

    // region 4.按键识别
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvBack){
            finish();
        }else if(v.getId() == R.id.btnStart){ //点击开始升级
            // A version must come from a row tap or a firmware-code lookup before any upgrade
            // screen opens.
            if(selectVersion==null){
                showToast(getString(R.string.qing_xuanze_banben));
                return;
            }
            // The two model strings compared here go to OTAXMODEMUpgradeActivity with the chosen
            // FirmwareInfoBean. All other models open NewOTAInfoActivity, which gets the device
            // address, its version string and firmwareCode 2, but not selectVersion.
            if (zhengshi.equalsIgnoreCase("HLK-6002B") || zhengshi.equalsIgnoreCase("HLK-6004")) {
                startActivity(new Intent(this, OTAXMODEMUpgradeActivity.class)
                        .putExtra("strDevMac", strNowDevMac)
                        .putExtra("deviceName", DemoApplication.getInstance().nowSelectDevice.getDevName())
                        .putExtra("FirmwareInfoBean", selectVersion));
            } else {
                startActivity(new Intent(mContext, NewOTAInfoActivity.class)
                        .putExtra("address", strNowDevMac)
                        .putExtra("verInfo", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())
                        .putExtra("firmwareCode", 2));
            }
        }else if (v.getId()== R.id.tvFirmwareCode){
            // The dialog hands back the entered code, and getFirmwareCodeList looks it up for the
            // current zhengshi model.
            FirmwareCodeDialog   periodDialog = new FirmwareCodeDialog(this, R.style.DeviceDialog, new FirmwareCodeDialog.PeriodListener() {
                @Override
                public void refreshListener(String id) {
                    Log.e(TAG, "refreshListener 固件码为: "+id);
                   getFirmwareCodeList(id);
                }
            });
            periodDialog.show();

        }
    }
    // endregion 4.按键识别

    //region 5.通信函数
    private void getFirmwareListInfo(String firmwareName) {

        // 发送HTTP 请求到服务器
        HttpVolume.getInstance().getFirmwareListInfoByServer(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object response) {
                // Both outcomes close the loading dialog, so it does not wait for the 5000 ms
                // timer. On success the reply is cast to FirmwareListBean and its data replaces
                // the adapter's contents.
                loadingDialog.dismiss();
                FirmwareListBean tmp = (FirmwareListBean) response;
                versionListAdapter.setDate(tmp.data);
            }

            @Override
            public void onError(int statusCode, String message) {
                loadingDialog.dismiss();
                Log.e(TAG, "onError: 获取固件信息失败:" + message );
                // A failure is only logged and shown as a toast; setDate is not called, so the
                // list stays as it was.
                showToast(message);
            }
        },firmwareName);
    }
    //根据固件码获取固件信息
     void getFirmwareCodeList(String id) {
        // 发送HTTP 请求到服务器
        HttpVolume.getInstance().getFirmwareCodeList(id, zhengshi, new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                FirmwareCodeBean tmp = (FirmwareCodeBean) response;
                // fileSize is divided by 1024 twice and printed with two decimals. Locale.ENGLISH
                // forces a dot separator, so 1572864 gives "1.50M" in every device locale.
                String size_str = String.format(Locale.ENGLISH,"%.2f",tmp.data.fileSize / 1024.0 / 1024.0) + "M";
                // Builds a three-line numbered summary of name, size and remarks for the confirm
                // dialog.
                String message = "1."+getString(R.string.zuixing_banben) + tmp.data.name + "\n" +"2."+ getString(R.string.gujian_daxiao)
                        + size_str + "\n" +"3."+ getString(R.string.gengxin_neirong) + tmp.data.remarks;
                // selectVersion is replaced before the dialog appears, so after a cancel the Start
                // button still uses this looked-up version.
                selectVersion= tmp.data;
                FirmwareConfirmDialog firmwareConfirmDialog = new FirmwareConfirmDialog(VersionListActivity.this, R.style.DeviceDialog, message, new FirmwareConfirmDialog.PeriodListener() {
                    @Override
                    public void refreshListener() {
                        // Confirming repeats the Start button's branch, but it passes tmp.data
                        // directly instead of reading selectVersion.
                        if (zhengshi.equalsIgnoreCase("HLK-6002B") || zhengshi.equalsIgnoreCase("HLK-6004")) {
                            startActivity(new Intent(VersionListActivity.this, OTAXMODEMUpgradeActivity.class)
                                    .putExtra("strDevMac", strNowDevMac)
                                    .putExtra("deviceName", DemoApplication.getInstance().nowSelectDevice.getDevName())
                                    .putExtra("FirmwareInfoBean", tmp.data));
                        } else {
                            startActivity(new Intent(mContext, NewOTAInfoActivity.class)
                                    .putExtra("address", strNowDevMac)
                                    .putExtra("verInfo", DemoApplication.getInstance().nowSelectDevice.getStrVerInfo())
                                    .putExtra("firmwareCode", 2));
                        }


                    }

                    @Override
                    public void cancelListener() {

                    }
                });
                firmwareConfirmDialog.show();

            }

            @Override
            public void onError(int statusCode, String message) {
                // Unlike getFirmwareListInfo, this path never touches the loading dialog.
                Log.e(TAG, "onError: 获取固件信息失败:" + message);
                showToast(message);

            }
        });
    }
    //endregion 5.通信函数

    @Override
    protected void onResume() {
        super.onResume();
    }

    //region 6.ACTIVITY / app 退出管理
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate; Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        unregisterReceiver(mReceiver);
    }
    //endregion 6.ACTIVITY / app 退出管理

    // region 7.蓝牙广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //监听系统蓝牙开关
            if (action.equals("GPSWIFIBLEListening")) {
                // A listening broadcast only matters when its Listening extra is BLUETOOTH and the
                // adapter now reports disabled; other kinds are ignored.
                if (intent.getStringExtra("Listening").equals("BLUETOOTH")) {//监听蓝牙
                    //若系统蓝牙未开启
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        // Any open loading dialog is closed first, so it does not stay up next to
                        // the disconnect hint.
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        disconnectStatusHint.show();
                    }
                }
            }

            // A disconnect broadcast shows the hint with no further check. The two ifs are
            // separate, but an intent carries a single action, so at most one branch runs.
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                disconnectStatusHint.show();
            }

        }
    };

    // endregion 7.蓝牙广播
}
