/*
 * Drives one connected device through three control commands (on, off and a mode command), each
 * built by the presenter from a fixed hex argument and sent over BLE by address. sendDate stores
 * the frame and restarts sendDateRunnable, which repeats the send until a reply arrives through
 * EventBus or three attempts have passed. onReceiveInfoMessage cancels the pending retry on either
 * accepted reply code. onDestroy stops retries, unregisters from EventBus and drops the
 * connection.
 */
package com.elvitix.hlkradartool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.presenter.LD6002Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//人体运动
public class HMD02Activity extends BaseActivity {
    LD6002Presenter presenter;
    String strNowDevMac = "";//当前连接设备Mac
    TextView titleText,openText,closeText,modeText;
    ImageView openImage;
    int repeatCount = 0;
    String strNowDate = "";
    /**
     * Each run sends strNowDate and schedules itself again. With repeatCount reset to 0 by
     * sendDate, sends go out at 0, 2.5 and 5 seconds, and the run at 7.5 seconds shows the timeout
     * toast and closes the dialog instead of sending.
     */
    Runnable sendDateRunnable = new Runnable() {
        @Override
        public void run() {
            if (repeatCount < 3) {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strNowDate);
                repeatCount++;
                mHandler.postDelayed(this, 2500);
            } else {
                showToast(getString(R.string.fasong_chaoshi));
                dismissLoadingDialog();
            }
        }
    };
    boolean isInitData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hmd02);
        // The device address comes from the launching Intent and is used for every send and for
        // the disconnect in onDestroy.
        strNowDevMac = getIntent().getStringExtra("address");
        titleText = findViewById(R.id.tvTitle);
        openImage = findViewById(R.id.open_image);
        openText = findViewById(R.id.open_text);
        closeText = findViewById(R.id.close_text);
        modeText = findViewById(R.id.mode_text);
        titleText.setText(DemoApplication.getInstance().nowSelectDevice.getDevName());
        presenter = new LD6002Presenter();
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EventBus.getDefault().register(this);
        // The image's tag holds the last state chosen here as the text "true" or "false", so each
        // tap sends the opposite command and flips the tag.
        openImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag().toString().equals("false")) {
                    sendDate(presenter.controlCommand("1B000000"), true);
                    isInitData = true;
                    view.setTag("true");
                }else{
                    sendDate(presenter.controlCommand("1C000000"), true);
                    isInitData = true;
                    view.setTag("false");
                }
            }
        });
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDate(presenter.controlCommand("1B000000"), true);
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDate(presenter.controlCommand("1C000000"), true);
            }
        });
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInitData = true;
                sendDate(presenter.controlCommand("17000000"), true);
            }
        });
    }

    /**
     * Removing the pending callback before resetting the counter makes a new command replace any
     * retry still running for an older one, so only the latest frame is resent.
     */
    void sendDate(String strDate, boolean isLoading) {
        if (isLoading)
            showLoadingDialog();
        strNowDate = strDate;
        mHandler.removeCallbacks(sendDateRunnable);
        repeatCount = 0;
        mHandler.post(sendDateRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac);
        // Replies "0201" and "0A14" both stop the retries, close the dialog and report success.
        if (receiveInfo.getStrParam().equals("0201")) {
            mHandler.removeCallbacks(sendDateRunnable);
            dismissLoadingDialog();
            showToast(getString(R.string.shezhi_chenggong));
        }else if (receiveInfo.getStrParam().equals("0A14")) {
            mHandler.removeCallbacks(sendDateRunnable);
            dismissLoadingDialog();
            showToast(getString(R.string.shezhi_chenggong));
        }
    }

    void showLoadingDialog() {
        loadingDialog.show();
    }

    void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, and removing the callback keeps
        // the runnable from sending after the page is gone.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(sendDateRunnable);
        // The link is closed only when the client reports status 2 for this address.
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            ClientManager.getClient().disconnect(strNowDevMac);
        }
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss();
        }
    }

}
