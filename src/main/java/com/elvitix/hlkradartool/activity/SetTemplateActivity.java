/*
 * Shows the templates stored as JSON under the shared-preferences key "SAVE_TEMPLATE", lets the
 * user rename or delete them, and applies a chosen one to the device whose address came in the
 * intent. Renames and deletions go through changeName or deleteTemplate, which rewrite storage
 * with upDateTemplate, reload the list through getHistoryTemplate and refresh the adapter.
 * Applying starts in setTemplate; after that, each successful reply delivered by EventBus to
 * onReceiveInfoMessage picks the next command, including the per-entry series built by
 * sendAverage. Templates are addressed by list position throughout, and templateNumber and the
 * sendList fields carry state from one reply to the next.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.dao.Template;
import com.elvitix.hlkradartool.data.BleDevType;
import com.elvitix.hlkradartool.data.CreateControlData;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening;
import com.elvitix.hlkradartool.view.AddMenuWindowDialog;
import com.elvitix.hlkradartool.view.AreaAddWindowAddDevice;
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint;
import com.elvitix.hlkradartool.view.AreaEditTemplateNameWindow;
import com.smart.hlk_b50.adapter.TemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板设置界面
 */
public class SetTemplateActivity extends BaseActivity implements View.OnClickListener {
    private String TAG="SetTemplateActivity";
    private TextView tvBack;
    private RecyclerView recyclerView ;
    private  TemplateAdapter templateAdapter ;
    private GPSWIFIBLEListening gpswifibleListening;
    private  Template templateList=new Template() ;
    /**
     * Device address taken from the intent extra "address"; it is both the target of every command
     * and the filter that drops replies from other devices.
     */
    private  String strNowDevMac="" ;
    /**
     * Shown after a successful final step; confirming it sends one more fixed command and shows
     * the loading dialog with a restart message.
     */
    private  AreaConfirmWindowHint areaConfirmWindowHint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template);
        // Read before init so that the dialog callbacks created there use this address when they
        // fire.
        strNowDevMac=  getIntent().getStringExtra("address");
        init();

        // Registered so that onReceiveInfoMessage gets device replies on the main thread;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        gpswifibleListening = new GPSWIFIBLEListening(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSWIFIBLEListening");
        filter.addAction("BLEDisconnect");
        // Not exported, so the receiver takes broadcasts sent from within the app, such as the
        // Bluetooth-state and disconnect actions added above.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        strNowDevMac.replaceAll("&",",");
    }
    /**
     * 初始化
     */
    private void init(){
        tvBack=findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        // Loads the stored templates into templateList before initAdapter hands that object to the
        // adapter, so the first display already has the saved rows.
        getHistoryTemplate() ;
        initAdapter();
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(templateAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run after setAdapter, because it reads the adapter's item count. Posted so the
        // list has been laid out and its width is known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                editRvHeight(recyclerView);
            }
        });
        areaConfirmWindowHint = new AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), new AreaConfirmWindowHint.PeriodListener() {
            @Override
            public void refreshListener() {
                // Fixed command sent to the current device when the user confirms the prompt; the
                // loading dialog stays up until a reply, a disconnect or onDestroy dismisses it.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201");
                loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi));
            }

            @Override
            public void cancelListener() {

            }
        });
    }
    /**
     * 初始化列表
     */
    private void initAdapter(){
        // Both callbacks get the row position, which later indexes templateList directly, so the
        // adapter order must match the stored list order.
        templateAdapter = new TemplateAdapter(templateList, SetTemplateActivity.this, new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemEditClick(int position) {
                Log.e(TAG, "onItemEditClick: 编辑按钮被点击");

                List<String> stringList = new ArrayList<>();
                stringList.add(getString(R.string.chong_mingming));
                stringList.add(getString(R.string.shanchu_moban));
                // The menu is built on the UI thread; entry 0 opens the rename dialog and entry 1
                // the delete confirmation, and any other index does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddMenuWindowDialog addMenuWindowDialog = new AddMenuWindowDialog(getMContext(), R.style.dialog_style, stringList, getString(R.string.moban_bianji));
                        addMenuWindowDialog.setListener(new AddMenuWindowDialog.PeriodListener() {
                            @Override
                            public void refreshListener(int index) {
                                if (index == 0) {
                                    Log.e(TAG, "refreshListener: 重命名按钮被点击" + position);
                                    changeNameWindow(position);
                                } else if (index == 1) {
                                    Log.e(TAG, "refreshListener: 删除模板按钮被点击" + position);
                                    deleteTemplateWindow(position);
                                }
                            }
                        });
                        addMenuWindowDialog.show();
                    }
                });
            }

            @Override
            public void onItemSetClick(int position) {
                Log.e(TAG, "onItemSetClick: 设置按钮被点击");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTemplateWindow(position);
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tvBack){
            finish();
        }
    }

    /**
     * 获取模板数据
     */
    private  void getHistoryTemplate(){
        Log.e(TAG, "getHistoryTemplate: "+BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE"));
        Template templateList  = new Gson().fromJson(BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE") , Template.class);
        if(templateList!=null){
            if(templateList.getTemplateList().size()!=0){
                this.templateList.setTemplateList(templateList.getTemplateList());
            }
        }



    }

    /**
     * Position of the template being applied; set by setTemplate and read by onReceiveInfoMessage
     * when later replies arrive.
     */
    private int templateNumber=0 ;
    /**
     * 更改模板名字
     */
    private void changeNameWindow(int number){
        AreaEditTemplateNameWindow dialog= new AreaEditTemplateNameWindow(this, R.style.dialog_style, new AreaEditTemplateNameWindow.PeriodListener() {
            @Override
            public void refreshListener(String name) {
                changeName(number,name);
            }

            @Override
            public void cancelListener() {

            }
        });
        dialog.show();
    }

    /**
     * 删除模板
     */
    private void deleteTemplateWindow(int number){
        AreaAddWindowAddDevice areaAddWindowAddDevice = new AreaAddWindowAddDevice(SetTemplateActivity.this, R.style.dialog_style, getString(R.string.queding_yao_shanchu_moban), new AreaAddWindowAddDevice.PeriodListener() {
            @Override
            public void refreshListener() {
                deleteTemplate(number);

            }
            @Override
            public void cancelListener() {

            }
        }, false,"","");
        areaAddWindowAddDevice.show();
    }

    /**
     * 设置模板
     */
    private void setTemplateWindow(int number){
        AreaAddWindowAddDevice areaAddWindowAddDevice = new AreaAddWindowAddDevice(SetTemplateActivity.this, R.style.dialog_style, getString(R.string.shifou_yingyong_gai_moban), new AreaAddWindowAddDevice.PeriodListener() {
            @Override
            public void refreshListener() {
                setTemplate(number);
            }
            @Override
            public void cancelListener() {

            }
        }, false,"","");
        areaAddWindowAddDevice.show();
    }

    /**
     * 更改名字
     */
    private void changeName(int number, String name){

        // Any existing name equal to the new one rejects the rename, including the row being
        // renamed. With names ["A","B"], renaming row 0 to "B" or to "A" shows the duplicate toast
        // and changes nothing.
        for (int i = 0; i <  templateList.getTemplateList().size(); i++) {
            if( templateList.getTemplateList().get(i).getTemplateName().equals(name)){
                showToast(getString(R.string.gai_moban_mingcheng_chongfu));
                return;
            }
        }
            // The save reloads the list from storage, so the adapter is refreshed only after
            // upDateTemplate has run.
            templateList.getTemplateList().get(number).setTemplateName(name) ;
            upDateTemplate() ;
            templateAdapter.notifyDataSetChanged();
            showToast(getString(R.string.moban_mingcheng_xiugai_chenggong));
    }

    /**
     * 删除模板
     */
    private void deleteTemplate(int number){
        templateList.getTemplateList().remove(number) ;
        upDateTemplate() ;
        // The list is handed back to the adapter because the reload in upDateTemplate can swap in
        // a newly parsed list.
        templateAdapter.upList(templateList);
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * 更新模板
     */
    private void  upDateTemplate(){
        // 保存数据
        Gson gson = new Gson();
        // An empty list is stored as an empty string instead of "[]" JSON, which
        // getHistoryTemplate then leaves unapplied, so the in-memory list stays empty.
        if(templateList.getTemplateList().size()==0){
            BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", "");
        }else {
            BaseActivity.Companion.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", gson.toJson(templateList));
        }
        // Reloads from what was just saved, so the in-memory list matches storage after every
        // edit.
        getHistoryTemplate();
    }

    /**
     * 设置全部参数
     */
    private  void  setTemplate(int number){
        // Stored so the reply handler knows which template's entries and spacing flag to send
        // next.
        templateNumber=number ;
        // The sensing point and keep time must be integer text; Integer.parseInt throws on
        // anything else before a command is sent.
        int farestRange=  Integer.parseInt(templateList.getTemplateList().get(number).getSensingPoint());
        Log.e(TAG, "setTemplate: "+ new Gson().toJson(templateList.getTemplateList().get(number)) );
        int delaytime  = Integer.parseInt(templateList.getTemplateList().get(number).getKeepTime());
        String   strValue= CreateControlData.Companion.setFromDoorAndKeepTime(farestRange,delaytime);
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strValue);
    }

    private List<String> sendList = new ArrayList<>() ;
    private  int sendListNumber =0 ;
    private  boolean sendListState =false ;
    /**
     * Builds one command per energy entry of the template and sends the first; the rest are sent
     * one at a time as "6401" replies arrive. If any entry has an empty motion or static value, it
     * returns before anything is sent, with no loading dialog and sendListState unchanged.
     */
    private void sendAverage(int number){
        sendList.clear();
        for (int i = 0; i < templateList.getTemplateList().get(number).getEnergyValue().size(); i++) {
            String motion = templateList.getTemplateList().get(number).getEnergyValue().get(i).getMotion() ;
            String staticX = templateList.getTemplateList().get(number).getEnergyValue().get(i).getStaticX() ;
            if(motion.equalsIgnoreCase("")||staticX.equalsIgnoreCase("")){

                return;
            }else {
                // Values are parsed as floats and truncated toward zero, so "35.7" becomes 35 and
                // "-2.9" becomes -2.
                int Motion = (int)Float.parseFloat(motion);
                int Static =  (int)Float.parseFloat(staticX);

                String   strValue= CreateControlData.Companion.setFromDoorSPL(i,Motion,Static);
                sendList.add(strValue) ;
            }


        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        sendListState=true ;
        sendListNumber=0 ;
        // Starts the series at index 0; sendListState marks that later "6401" replies belong to
        // this series.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,sendList.get(sendListNumber));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInfoMessage(ReceiveInfo receiveInfo) {
        // Replies for other devices are ignored, so several connected devices do not disturb this
        // screen.
        if (!receiveInfo.getStrMac().equalsIgnoreCase(strNowDevMac)) return;
        int code = receiveInfo.getICode();
        if (code==1) {
            boolean bl = receiveInfo.getBlParam();
            String strMsg = receiveInfo.getStrParam();
            // Any failed set aborts the whole series by resetting the index and flag, and closes
            // the loading dialog.
            if (!bl) {
                sendListState=false ;
                sendListNumber=0 ;
                showToast(strMsg+getString(R.string.shezhi_shibai));
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }else {
                // Each recognized success string starts the next command of the apply chain;
                // strings not listed here do nothing.
                if(strMsg.equalsIgnoreCase("FF01")){
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200610004030201");
                }else  if(strMsg.equalsIgnoreCase("6001")){
                    sendAverage(templateNumber);
                }else  if(strMsg.equalsIgnoreCase("6401")){
                    if(sendListState){ // AverageList
                        // With three entries, sends index 0 first, index 1 on the first "6401",
                        // index 2 on the second, and on the third falls through to reset and the
                        // spacing command.
                        if(sendListNumber<sendList.size()-1){
                            sendListNumber++ ;
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,sendList.get(sendListNumber));
                            return;
                        }
                    }
                    sendListState=false ;
                    sendListNumber=0 ;
                    // Devices of type No_Receive_Old get no spacing command; for others, a spacing
                    // value of "0100" picks the first fixed command and any other value the
                    // second.
                    if(DemoApplication.getInstance().nowSelectDevice.getNowBleDevType() !=BleDevType.No_Receive_Old){
                        if(  templateList.getTemplateList().get(templateNumber).getSpaceBetween().equals("0100")){
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00010004030201");
                        }else {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400AA00000004030201");
                        }
                    }

                } else  if(strMsg.equalsIgnoreCase("AA01")){
                    // Shows the restart prompt; confirming it runs the listener set up in init.
                    areaConfirmWindowHint.setMsgAndShow(getString(R.string.shezhi_chenggong)+getString(R.string.shebei_xuyao_chongqi),getString(R.string.liji_chongqi));
                }else  if(strMsg.equalsIgnoreCase("A101")){

                } else  if(strMsg.equalsIgnoreCase("AD01")){

                }
            }
        }else if(code==2){
//            获取
            boolean bl = receiveInfo.getBlParam();
            String strMsg = receiveInfo.getStrParam();
            if (!bl) {
                // Only failed queries are reported; successful query replies are not handled on
                // this screen.
                showToast(strMsg+getString(R.string.chaxun_shibai));

            }
        }
    }
    /**
     * Sets the list height to one measured row times the row count, so all rows are assumed to be
     * the same height as the row bound at position 0. Nothing changes when the count is 0.
     */
    private void editRvHeight(RecyclerView mRecyclerView) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count > 0) {
            int finalHeight = 0;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(mRecyclerView, adapter.getItemViewType(0));
            adapter.onBindViewHolder(holder, 0);
            // The width is exact so text wraps as it will on screen, while the height is
            // unspecified so the row takes its natural height.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(mRecyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(1, 1, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            finalHeight =  holder.itemView.getMeasuredHeight() ;

            mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight * count));
        }
    }
    // 创建一个 BroadcastReceiver 用于接收广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GPSWIFIBLEListening")) {
                String activityName = intent.getStringExtra("Listening");
                // Only the "BLUETOOTH" source is acted on, and only when the adapter is now
                // disabled; other sources of this action are ignored.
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
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (areaConfirmWindowHint.isShowing()) {
            areaConfirmWindowHint.dismiss();
        }
    }
}
