/*
 * Displays details of one firmware entry passed in the intent as a serialized FirmwareInfoBean,
 * together with the device address from the extra "address". init fills the text views once:
 * version, size converted from bytes to megabytes, and the remarks text when present. A receiver
 * registered in onCreate and released in onDestroy closes the loading dialog and shows the
 * disconnect hint when Bluetooth is switched off or the device disconnects.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.http.FirmwareInfoBean;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.util.Utils;

/**
 * 更新信息
 */
public class VersionInfoActivity extends BaseActivity  implements View.OnClickListener{
    private  String TAG="VersionInfoActivity";

    private      TextView tvBack ;
    private TextView  tvDevMac , tvNowVerInfo , tvNewFirmwareSize ,tvContent  ;
    public FirmwareInfoBean selectVersion ;
    private GPSWIFIBLEListening gpswifibleListening;
    private  String strNowDevMac="" ;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_lnfo);
        // Read before init, which formats its fields; the intent must carry this extra for the
        // version and size lines to be filled.
        selectVersion = (FirmwareInfoBean) getIntent().getSerializableExtra("selectVersion");
        strNowDevMac=  getIntent().getStringExtra("address");
        // Created before the receiver is registered, because the receiver reads its Bluetooth
        // adapter to check whether Bluetooth is still on.
        gpswifibleListening = new GPSWIFIBLEListening(this);
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    private  void  init(){
        tvBack=findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        tvDevMac=findViewById(R.id.tvDevMac);
        tvNowVerInfo=findViewById(R.id.tvNowVerInfo);
        tvNewFirmwareSize=findViewById(R.id.tvNewFirmwareSize);
        tvContent=findViewById(R.id.tvContent);

        tvDevMac.setText(getString(R.string.shebei_id)+strNowDevMac);
        tvNowVerInfo.setText(getString(R.string.gujian_banben)+selectVersion.sVersions);
        // The size is cast to float before dividing, so the fraction is kept: 1572864 bytes gives
        // 1.50 MB. String.format uses the default locale, so some locales show a comma as the
        // decimal mark.
        tvNewFirmwareSize.setText(getString(R.string.gujian_daxiao)+String.format("%.2f",(float)selectVersion.fileSize/1024/1024)+"MB");
        // Remarks are shown only when present and non-empty; otherwise tvContent keeps the text
        // from the layout.
        if(selectVersion!=null){
            if(selectVersion.remarks!=null){
                if(!selectVersion.remarks.equals("")){
                    tvContent.setText(""+  Utils.replaceString(selectVersion.remarks,"&","\n"));
                }

            }
        }
        Log.e("tvContent.setText",new Gson().toJson(selectVersion)) ;

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tvBack){
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    // 创建一个 BroadcastReceiver 用于接收广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                String activityName = intent.getStringExtra("Listening");
                if (activityName.equals("BLUETOOTH")) {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This screen registers only the receiver, so that is the only thing released here.
        unregisterReceiver(mReceiver);

    }
}
