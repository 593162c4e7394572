/*
 * Shows a device's log entries for the MAC from the "address" intent extra. On creation it sends a
 * log-length request built by CreateControlData, then listens on EventBus for ReceiveInfo replies
 * from that MAC. A "B501" reply triggers a read request sized from the length kept in
 * DataAnalysisHelper's device state. An "AA55" reply loads that state's log strings into
 * LogAdapter. Tapping an entry opens Logdailog with the entry's two integer lists, and the clear
 * button sends a clear command and closes the screen.
 */
package com.elvitix.hlkradartool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.adapter.LogAdapter;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.view.Logdailog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RizhiActivity extends BaseActivity{
    private String strNowDevMac = "";
    private TextView tvBack;

    /**
     * Starts empty and is replaced by the device state's list when an "AA55" reply arrives.
     */
    private ArrayList<String> logList = new ArrayList<String>();
    private LogAdapter logAdapter;
    private RecyclerView recyclerView;
    private TextView tvclearlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rizhi);
        strNowDevMac = getIntent().getStringExtra("address");

        // The reply to this request arrives as a ReceiveInfo event handled by
        // onReceiveInfoMessage.
        String strRizhisending = CreateControlData.Companion.setRizhichangdu();
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strRizhisending);   //请求查看日志

        EventBus.getDefault().register(this);   //注册事件接收

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        logAdapter = new LogAdapter(logList, mContext);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));   //竖直方向，不反向排列
        recyclerView.setAdapter(logAdapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());   //添加默认的动画

        // The position is not used. The dialog gets mode 0, an empty string and listeners that do
        // nothing, plus the two integer lists the adapter supplies for the tapped entry.
        logAdapter.onItemClickListener = new LogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position,ArrayList<Integer> logsending ,ArrayList<Integer> rdadata) {

                Logdailog als=new Logdailog(mContext, 0, "", new Logdailog.PeriodListener() {
                    @Override
                    public void refreshListener() {

                    }

                    @Override
                    public void cancelListener() {

                    }
                },logsending,rdadata);
                als.show();
            }
        };//点击日志条目
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvclearlog = (TextView) findViewById(R.id.tvclearlog);
        tvclearlog. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes right after sending, without waiting for the device's reply.
                String strClearRizhi = CreateControlData.Companion.setRizhiqingchu();
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strClearRizhi); //发送清除日志
                finish();
            }
        });    //清除日志
    }

    /**
     * Delivered on the main thread, so the adapter and toasts can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {   //收到新的蓝牙数据
        String strMac = receiveInfo.getStrMac();

        if (!strMac.equalsIgnoreCase(strNowDevMac)){    //不是同一个设备，不进行处理
            return;
        }

        int iCode = receiveInfo.getICode();

        // Code 1 carries a command string in getStrParam; code 2 also carries a success flag in
        // getBlParam. Other codes fall through.
        switch (iCode){
            case 1:
                String strInputCommand = receiveInfo.getStrParam();

                // Each branch matches a reply code case-insensitively; only "FF01", "B501" and
                // "AA55" trigger any action.
                if (strInputCommand.equalsIgnoreCase("FF01")){
                    //查询最新的版本号
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200610004030201");
                }else if (strInputCommand.equalsIgnoreCase("FE01")){
                } else if (strInputCommand.equalsIgnoreCase("6001")) {
                } else if (strInputCommand.equalsIgnoreCase("6401")) {
                } else if (strInputCommand.equalsIgnoreCase("A901")) {
                } else if (strInputCommand.equalsIgnoreCase("AA01")) {
                } else if (strInputCommand.equalsIgnoreCase("A101")) {
                } else if (strInputCommand.equalsIgnoreCase("AD01")) {
                } else if (strInputCommand.equalsIgnoreCase("B801")) {
                } else if (strInputCommand.equalsIgnoreCase("B501")) {     //日志长度 收到返回
                    // The read frame uses the log length already held in this MAC's device state,
                    // so that state must be updated before this event arrives.
                    String strRizhiDuqu =CreateControlData.Companion.setRizhiduqu(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIsrizhilengh());
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strRizhiDuqu);     //要读取的data长度
                }else if (strInputCommand.equalsIgnoreCase("AA55")){   //日志数据
                    // The field now points at the state's list, and setdata hands that same list
                    // to the adapter.
                    logList=DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getIsrizhidata();
                    logAdapter.setdata(logList);

                }


                break;
            case 2:
                boolean b = receiveInfo.getBlParam();
                String strInputCommand_ = receiveInfo.getStrParam();

                // A failed reply shows a toast made of the command code plus localized failure
                // text, then stops.
                if(!b){
                    showToast(strInputCommand_ + getString(R.string.chaxun_shibai));
                    return;
                }
                if (strInputCommand_.equalsIgnoreCase("6101")) {
                } else if (strInputCommand_.equalsIgnoreCase("A001")) {
                } else if (strInputCommand_.equalsIgnoreCase("AB01")) {
                } else if (strInputCommand_.equalsIgnoreCase("AE01")) {
                }


                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops replies from being delivered to the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
