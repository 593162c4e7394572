/*
 * Collects per-gate minimum, maximum and running-sum statistics of the motion and static values
 * that a BLE device streams, shows them in a list, copies them to the clipboard and writes rounded
 * averages back to the device. onCreate reads the device address, restores saved statistics from
 * shared preferences and asks the user to turn on the device's project mode when its cached state
 * reports it off. The start button runs a one-second countdown in delayedRunnable, then clears the
 * lists and hands over to checkTimeRunnable. While that runs, isChecking lets code-0 ReceiveInfo
 * events arriving through EventBus feed calculateMovementValue and calculateStaticValue. The six
 * lists and sumReceive are the state shared by sampling, display, copying and writing.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.LoadingDialog;
import com.smart.hlk_b50.adapter.GroudNoiseAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Button clicks are dispatched by view id in onClick, and device replies arrive through the
 * EventBus subscriber below.
 */
public class GroundNoiseActivity extends BaseActivity  implements View.OnClickListener {

    private String TAG = "GroundNoiseActivity";
    /**
     * Set to the latest created activity in onCreate and returned by getInstance.
     */
    private static GroundNoiseActivity groundNoiseActivity;

    /**
     * Device address from the "address" extra, used to filter ReceiveInfo events, to address
     * outgoing frames and as the prefix of every preference key.
     */
    private String strNowDevMac = "";
    private TextView tvBack;
    private Button butyijianshezhi;
    /**
     * Number of frames accumulated into the sum lists and the divisor for every average. It starts
     * at 1 so that averages restored from preferences divide to themselves. It is reset to 0
     * before sampling and incremented once per accepted frame, so sums of 30 after 3 frames give
     * an average of 10.
     */
    public int sumReceive = 1;

    private RecyclerView recyclerView;
    private GroudNoiseAdapter groudNoiseAdapter;

    /**
     * Seconds to wait before sampling starts.
     */
    private EditText etDelayed;
    /**
     * Seconds to sample; each second is one tick of checkTimeRunnable.
     */
    private EditText etCheckTime;
    private Button butStart;
    private Button butCopy;

    private LoadingDialog loadingDialog;
    private AreaAddWindowHint areaAddWindowHint;

    public static GroundNoiseActivity getInstance(){
        return groundNoiseActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_noise);

        groundNoiseActivity = this;

        strNowDevMac = getIntent().getStringExtra("address");
        loadingDialog = new LoadingDialog(mContext,R.style.dialog_style);
        // The dialog's visibility also gates sampling in onReceiveInfoMessage, so frames are
        // ignored once it is dismissed.
        loadingDialog.setCancelable(false);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
        // Without reference counting, the acquire made on every onResume is undone by the single
        // release in onDestroy.
        wakeLock.setReferenceCounted(false);

        // init runs before EventBus registration, so device replies to frames sent from its dialog
        // can only arrive once registration has completed.
        init();

        //注册
        EventBus.getDefault().register(this);

        gpswifibleListening = new GPSWIFIBLEListening(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");
        // One receiver handles both the Bluetooth state broadcast and the disconnect broadcast.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        strNowDevMac.replaceAll("&", ",");
    }

    private void init(){
        //返回
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        etDelayed = findViewById(R.id.etDelayed);
        etCheckTime = findViewById(R.id.etCheckTime);

        butStart = findViewById(R.id.butStart);
        butStart.setOnClickListener(this);

        butCopy = findViewById(R.id.butCopy);
        butCopy.setOnClickListener(this);

        butyijianshezhi = findViewById(R.id.butyijianshezhi);
        butyijianshezhi.setOnClickListener(this);

        groudNoiseAdapter = new GroudNoiseAdapter(strNowDevMac, mContext, new GroudNoiseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String strParamMax, String strParamStatic) {
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(groudNoiseAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Called after the adapter is set, because editRvHeight reads the item count and binds a
        // row from it.
        editRvHeight(recyclerView);

        // Restores up to nine gates. Keys are the address plus a name plus the gate index, and an
        // empty string means nothing was saved, so that list stays shorter. add(i, ...) requires
        // every earlier gate of the same list to have been restored. Averages are stored as float
        // text and rounded, so "12.6" becomes 13 and then divides by the initial sumReceive of 1
        // unchanged.
        for(int i = 0; i < 9; i++){
            String strMin = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementMin"+i);
            String strMax = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementMax"+i);
            String strAverage = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementAverage"+i);

            if(!strMin.equals("")){
                movementMin.add(i,Integer.parseInt(strMin));
            }

            if(!strMax.equals("")){
                movementMax.add(i,Integer.parseInt(strMax));
            }

            if(!strAverage.equals("")){
                movementSum.add(i, Math.round(Float.parseFloat(strAverage)));
            }

            String strStaticMin = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticMin"+i);
            String strStaticMax = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticMax"+i);
            String strStaticAverage = BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticAverage"+i);

            if(!strStaticMin.equals("")){
                staticMin.add(i,Integer.parseInt(strStaticMin));
            }

            if(!strStaticMax.equals("")){
                staticMax.add(i,Integer.parseInt(strStaticMax));
            }

            if(!strStaticAverage.equals("")){
                staticSum.add(i, Math.round(Float.parseFloat(strStaticAverage)));
            }

        }

        // Redraws the list after the restored values are in place.
        groudNoiseAdapter.updateDataInfo();
        isOpenProjectEnable();
    }

    /**
     * 判断是否打开工程模式
     */
    private void isOpenProjectEnable(){
        // Reads the flag from the cached device state for this address.
        boolean isProjectEnable = DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).isProjectEnable();
        if(!isProjectEnable){
            // Cancel closes the activity. Confirm sends the frame through sendSetValue, which
            // first sends a preface frame and sends this one only after the FF01 reply.
            areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.jiance_dakai_gongcheng_moshi), new AreaAddWindowHint.PeriodListener() {
                @Override
                public void cancelListener() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

                @Override
                public void refreshListener() {
                    // 手动打开工程模式
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendSetValue("FDFCFBFA0200620004030201");
                        }
                    });
                }
            }, "",false, getString(R.string.qu_xiao), getString(R.string.liji_dakai));
            areaAddWindowHint.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tvBack){
            finish();
        } else if(id == R.id.butStart){
            isOpenProjectEnable();
            // A visible dialog means project mode is off, so sampling does not start.
            if(null != areaAddWindowHint && areaAddWindowHint.isShowing()){
                return ;
            }
            startCheck();
        } else if(id == R.id.butCopy){
            copyData();
        } else if(id == R.id.butyijianshezhi){
            yijianshezhi();
        }
    }

    /**
     * Writes each gate's rounded averages to the device as setFromDoorSPL frames, one per gate,
     * then sends a closing frame. Math.rint rounds half to even, so a movement sum of 45 over 4
     * frames gives 11.25 → 11, and 21 over 2 gives 10.5 → 10.
     */
    private void yijianshezhi() {
        // With no statistics there is nothing to write and no success toast.
        if(movementSum.size() == 0){
            return;
        }

        for(int i = 0; i < movementSum.size(); i++){
            // staticSum must be at least as long as movementSum, since it is read at the same
            // index.
            String data = CreateControlData.Companion.setFromDoorSPL(i,(int) Math.rint((double) movementSum.get(i)/sumReceive),(int) Math.rint((double) staticSum.get(i)/sumReceive));
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, data);
            try {
                // A 20 ms pause between frames, taken on the main thread, so the UI does not
                // respond while the loop runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The same fixed frame is sent on every onResume and after a 6201 reply.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
        Toast.makeText(mContext,getString(R.string.shezhi_chenggong),Toast.LENGTH_SHORT).show();
    }

    /**
     * Both counters are decremented by one per second by the runnables below.
     */
    private int delayed = 0;
    private int checkTime = 0;
    private void startCheck() {
        // Both fields must be filled; non-numeric text makes parseInt throw.
        if(etDelayed.getText().toString().equals("")||etCheckTime.getText().toString().equals("")){
            showToast(getString(R.string.shuru_yanshijiance_dizaoshijian));
            return;
        }
        delayed = Integer.parseInt(etDelayed.getText().toString());
        checkTime = Integer.parseInt(etCheckTime.getText().toString());

        mHandler.post(delayedRunnable);
    }

    Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the remaining seconds, decrements and reposts itself after 1000 ms. A delay of
            // 3 shows 3, 2 and 1, and the fourth run takes the else branch.
            if(delayed > 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.showAndMsg(getString(R.string.yanshi_jiance) + delayed);
                        delayed--;
                        mHandler.postDelayed(delayedRunnable, 1000);
                    }
                });
            }else{
                // Discards earlier results, including values restored from preferences, so the
                // first sampled frame seeds the lists through the empty-list branch of the
                // calculate methods. Frames of 5 and then 7 leave a sum of 12 and a count of 2,
                // giving an average of 6.
                movementMin.clear();
                movementMax.clear();
                movementSum.clear();

                staticMin.clear();
                staticMax.clear();
                staticSum.clear();
                sumReceive = 0;

                // Sampling starts only after the delay has reached zero, because isChecking is
                // first set inside checkTimeRunnable.
                mHandler.post(checkTimeRunnable);
            }
        }
    };

    boolean isChecking = false;
    Runnable checkTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick keeps isChecking true so incoming frames are accumulated, then reposts
            // after one second.
            if(checkTime > 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isChecking = true;
                        loadingDialog.showAndMsg(getString(R.string.dizao_jiance) + checkTime);
                        checkTime--;
                        mHandler.postDelayed(checkTimeRunnable, 1000);
                    }
                });
            }else{
                // Once the window ends, the list is redrawn from the new statistics, and
                // dismissing the dialog stops further accumulation.
                groudNoiseAdapter.updateDataInfo();
                loadingDialog.dismiss();
                isChecking = false;
            }
        }
    };

    /**
     * Builds one object per gate from 0 to getISportDoorNum inclusive, skipping gates missing from
     * any of the six lists. Averages are the sum divided by sumReceive and passed through
     * Math.rint as a double, so they print like "6.0". Labels come from string resources.
     */
    private void copyData(){
        String strData = "";
        for(int i = 0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getISportDoorNum()+1; i++){
            if(i < movementMin.size() && i < movementMax.size() && i < movementSum.size() && i < staticMin.size() && i < staticMax.size() && i < staticSum.size()){
                strData = strData + "{\"" + getString(R.string.juli_men) + "\":\"" + i + "\",\"" + getString(R.string.yundong_zuixiao_zhi) + "\":\"" + String.valueOf(movementMin.get(i)) +
                        "\",\"" + getString(R.string.yundong_zuida_zhi) + "\":\"" + String.valueOf(movementMax.get(i)) +
                        "\",\"" + getString(R.string.yundong_pingjun_zhi) + "\":\"" + Math.rint((new Double(movementSum.get(i))/sumReceive)) +
                        "\",\"" + getString(R.string.jingzhi_zuixiao_zhi) + "\":\"" + String.valueOf(staticMin.get(i)) +
                        "\",\"" + getString(R.string.jingzhi_zuida_zhi) + "\":\"" + String.valueOf(staticMax.get(i)) +
                        "\",\"" + getString(R.string.jingzhi_pingjun_zhi) + "\":\"" + Math.rint((new Double(staticSum.get(i))/sumReceive)) +
                        "\"},";
            }
        }

        // A length above 1 means at least one entry was built; otherwise only the no-data toast is
        // shown.
        if(strData.length() > 1){
            // Drops the comma left after the last entry before wrapping the entries in data=[...].
            strData = strData.substring(0,strData.length() - 1);
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText("data=[" + strData + "]");
            showToast(getString(R.string.fuzhi_chenggong));
            Log.e(TAG, "copyData: 复制出来的数据data=[" + strData + "]");

        } else {
            showToast(getString(R.string.meiyoushujubunengfuzhi));
        }

    }

    /*-----------------------------------------------设置参数-------------------------------*/
    private String strWillSendData = "";
    /**
     * Stores the frame as pending and sends a fixed preface frame first. onReceiveInfoMessage
     * sends the pending frame when a successful FF01 reply arrives. The stored frame is kept, so
     * any later FF01 reply sends it again.
     */
    private void sendSetValue(String strData){
        strWillSendData = strData;
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201");
    }

    /**
     * Runs on the main thread, so the statistic lists are only touched from the main thread
     * alongside the runnables.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo){
        // Events from other devices are ignored; addresses are compared case-insensitively.
        if(!receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac)){
            return;
        }

        // Code 0 carries a data frame. It is counted only while the loading dialog is up and
        // isChecking is set, so frames during the delay countdown are dropped.
        if(receiveInfo.getICode() == 0){

            if(!loadingDialog.isShowing()){
                return;
            }

            if(isChecking){
                calculateMovementValue();
                calculateStaticValue();
                sumReceive++;
            }

        }

        // Code 1 is a reply to a sent frame; blParam tells success from failure and strParam names
        // the reply.
        if(receiveInfo.getICode() == 1){
            boolean blParam = receiveInfo.getBlParam();
            String strParam = receiveInfo.getStrParam();
            if(blParam){
                // FF01 answers the preface frame from sendSetValue and triggers sending the
                // pending frame.
                if(strParam.equalsIgnoreCase("FF01")){
                    Log.e(TAG, "onReceiveInfoMessage: 1");
                    if(!strWillSendData.equalsIgnoreCase("")){
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                        Log.e(TAG, "onReceiveInfoMessage: 2");
                    }
                } else if(strParam.equalsIgnoreCase("6201")){
                    showToast(getString(R.string.gongcheng_moshi_yi_dakai));
                    Log.e(TAG, "onReceiveInfoMessage: 3");
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
                }
            }else{
                // A failed reply shows its parameter in front of the failure text.
                showToast(strParam + getString(R.string.shezhi_shibai));
            }
        }

    }

    /**
     * Lists indexed by gate holding the minimum, maximum and running sum. They are filled from
     * preferences in init or seeded by the first sampled frame, and read by the adapter, copyData
     * and yijianshezhi.
     */
    public ArrayList<Integer> movementMin = new ArrayList<>();
    public ArrayList<Integer> movementMax = new ArrayList<>();
    public ArrayList<Integer> movementSum = new ArrayList<>();

    public ArrayList<Integer> staticMin = new ArrayList<>();
    public ArrayList<Integer> staticMax = new ArrayList<>();
    public ArrayList<Integer> staticSum = new ArrayList<>();

    /**
     * 计算动的各个门的最大，最小和平均值
     */
    private void calculateMovementValue() {
        // If any list is empty, all three receive a copy of the current reading, so min, max and
        // sum each equal the first frame. If only one list was empty, the others grow past the
        // gate count.
        if(movementMin.size() == 0 || movementMax.size() == 0 || movementSum.size() == 0){
            movementMin.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementMax.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementSum.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        }else{
            // Loops over the size of the current reading, so each stored list must be at least
            // that long. With a min of 4, a max of 9, a sum of 20 and a new value of 3, the gate
            // becomes min 3, max 9, sum 23.
            for(int i=0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().size(); i++){
                if(movementMin.get(i) > DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)){
                    movementMin.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }

                if(movementMax.get(i) < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)){
                    movementMax.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }

                // The sum is an int, so it grows by one reading per accepted frame until the
                // divisor in copyData or yijianshezhi is applied.
                int strSum = movementSum.get(i) + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i);
                movementSum.set(i, strSum);
            }

        }
    }

    /**
     * 计算静止各个门的最大，最小和平均值
     */
    private void calculateStaticValue() {

        // Same seeding rule as calculateMovementValue, applied to the static readings.
        if(staticMin.size() == 0 || staticMax.size() == 0 || staticSum.size() == 0){
            staticMin.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticMax.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticSum.addAll(DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        }else{
            for(int i=0; i < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().size(); i++){
                if(staticMin.get(i) > DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)){
                    staticMin.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }

                if(staticMax.get(i) < DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)){
                    staticMax.set(i, DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }

                int strSum = staticSum.get(i) + DataAnalysisHelper.Companion.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i);
                staticSum.set(i, strSum);
            }

        }
    }

    /**
     * 蓝牙和GPS状态广播
     */
    private GPSWIFIBLEListening gpswifibleListening;
    /**
     * On a Bluetooth-off broadcast or a disconnect broadcast, dismisses the loading dialog, which
     * also stops sampling through the isShowing check, and shows disconnectStatusHint.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                if(intent.getStringExtra("Listening").equals("BLUETOOTH")) {
                    if(!gpswifibleListening.mBluetoothAdapter.isEnabled()) {
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        disconnectStatusHint.show();
                    }
                }
            }
            if (action.equals("BLEDisconnect")) {
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                disconnectStatusHint.show();
            }
        }
    };

    /**
     * Measures one bound row at exact width and unspecified height, then fixes the list height to
     * that row height times the item count, so every row is laid out at once. This assumes all
     * rows share that height.
     */
    private void editRvHeight(RecyclerView recyclerView){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        // With no items, the layout parameters are left as they were.
        if(itemCount > 0){
            //创建ViewHolder,进行测量
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView,
                    adapter.getItemViewType(1));
            adapter.onBindViewHolder(holder,1);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1,View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(1,1,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight());

            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            //获取测量高度
            int mHight = holder.itemView.getMeasuredHeight();
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHight * itemCount));
        }
    }


    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock ;
    /**
     * Each return to the activity re-sends the fixed closing frame and keeps the screen awake with
     * the full wake lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201");
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消注册
        EventBus.getDefault().unregister(this);

        // Removes pending ticks so the countdowns do not run against a destroyed activity.
        mHandler.removeCallbacks(delayedRunnable);
        mHandler.removeCallbacks(checkTimeRunnable);

        // One release is enough because the lock is not reference counted.
        wakeLock.release();

        unregisterReceiver(mReceiver);

    }

}
