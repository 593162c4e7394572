/*
 * Lists the saved LD2402 templates for one device, whose address comes from the "address" extra,
 * and lets the user rename, delete or apply a template. Rename and delete edit the adapter's bean
 * and save it back through LD2402Presenter. Applying a template starts a chain of BLE commands:
 * the first is sent through BLEListActivity, and each later one is sent from onReceiveInfoMessage
 * when the matching acknowledgement arrives. Progress is kept in the presenter's device state, in
 * configIndex and configCmdList2402. onCreate registers EventBus and a broadcast receiver, and
 * onDestroy must undo both.
 */
package com.elvitix.hlkradartool.activity.LD2402

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.BLEListActivity
import com.elvitix.hlkradartool.activity.BaseActivity
import com.elvitix.hlkradartool.adapter.Template2402Adapter
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.data.Template2402Bean
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.presenter.LD2402Presenter
import com.elvitix.hlkradartool.view.AddMenuWindowDialog
import com.elvitix.hlkradartool.view.AreaAddWindowAddDevice
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.AreaEditTemplateNameWindow

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Template2402Activity : BaseActivity(), View.OnClickListener {

    private val TAG = "Template2402Activity"
    private lateinit var presenter: LD2402Presenter
    private lateinit var tvBack: TextView
    private lateinit var gpswifibleListening: GPSWIFIBLEListening
    /**
     * Device address used both as the send target and as the filter for incoming ReceiveInfo
     * events, compared case-insensitively.
     */
    private var strNowDevMac = ""
    private lateinit var recyclerView: RecyclerView
    private lateinit var templateAdapter: Template2402Adapter
    private lateinit var areaConfirmWindowHint: AreaConfirmWindowHint
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_template_2402)
        // The !! makes the activity throw a NullPointerException at startup if it is launched
        // without an "address" extra.
        strNowDevMac = intent.getStringExtra("address")!!
        presenter = LD2402Presenter.getInstance()
        init()
        // Registration starts delivery of ReceiveInfo events to onReceiveInfoMessage on the main
        // thread. It is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        gpswifibleListening = GPSWIFIBLEListening(this)
        val filter = IntentFilter()
        filter.addAction("GPSWIFIBLEListening")
        filter.addAction("BLEDisconnect")
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these two actions to mReceiver.
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED)
        strNowDevMac.replace("&", ",")
    }

    private fun init() {
        tvBack = findViewById(R.id.tvBack)
        tvBack.setOnClickListener(this)
        // initAdapter must run before getHistoryTemplate, because that method calls
        // templateAdapter.setData. Reversing the order would throw
        // UninitializedPropertyAccessException on the lateinit field.
        initAdapter()
        getHistoryTemplate()
        recyclerView = findViewById(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = templateAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // On confirm, this dialog sends a fixed command string to the current device and shows the
        // loading dialog with the zhengzai_chongqi text. Cancel does nothing.
        areaConfirmWindowHint = AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), object : AreaConfirmWindowHint.PeriodListener {
            override fun refreshListener() {
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201")
                loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
            }

            override fun cancelListener() {

            }

        })
    }

    private fun initAdapter(){
        templateAdapter = Template2402Adapter(this, object : Template2402Adapter.OnItemClickListener {
            override fun onItemEditClick(position: Int) {
                Log.e(TAG, "onItemEditClick: 编辑按钮被点击")
                val list: MutableList<String> = ArrayList()
                list.add(getString(R.string.chong_mingming))
                list.add(getString(R.string.shanchu_moban))
                runOnUiThread {
                    val addMenuWindow = AddMenuWindowDialog(mContext, R.style.dialog_style, list, getString(R.string.moban_bianji))
                    addMenuWindow.setListener {
                        // The menu indexes follow the order of the list built above: 0 is
                        // chong_mingming, which renames, and 1 is shanchu_moban, which deletes.
                        when (it) {
                            0 -> {
                                Log.e(TAG, "refreshListener: 重命名按钮被点击$position")
                                changeNameWindow(position)
                            }
                            1 -> {
                                Log.e(TAG, "refreshListener: 删除模板按钮被点击$position")
                                deleteTemplateWindow(position)
                            }
                        }
                    }
                    addMenuWindow.show()
                }
            }

            override fun onItemSetClick(bean:Template2402Bean) {
                Log.e(TAG, "onItemSetClick: 设置按钮被点击")
                setTemplateWindow(bean)
            }

        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBack -> {
                finish()
            }
        }
    }

    private fun getHistoryTemplate(){
        // When the presenter returns null, setData is skipped and the adapter keeps the contents
        // it was created with.
        val template2402Bean=presenter.getTemplate()
        if (template2402Bean != null) {
            templateAdapter.setData(template2402Bean)
        }
    }

    private fun changeNameWindow(number:Int){
        val changeNameWindow=AreaEditTemplateNameWindow(this, R.style.dialog_style,object : AreaEditTemplateNameWindow.PeriodListener {
            override fun refreshListener(name: String) {
                changeName(number,name)
            }

            override fun cancelListener() {

            }

        })
        changeNameWindow.show()
    }

    private fun deleteTemplateWindow(number:Int){
        val deleteTemplateWindow=AreaAddWindowAddDevice(this,R.style.dialog_style,getString(R.string.queding_yao_shanchu_moban),object:AreaAddWindowAddDevice.PeriodListener{
            override fun refreshListener() {
               val template2402Bean=templateAdapter.templateList
                // The row position doubles as the index into beanList. The bean is then handed to
                // setData and saveTemplate, so the shown list and the saved templates change
                // together.
                template2402Bean.beanList.removeAt(number)
                templateAdapter.setData(template2402Bean)
                presenter.saveTemplate(template2402Bean)
            }

            override fun cancelListener() {

            }

        },false,"","")
        deleteTemplateWindow.show()
    }

    private fun setTemplateWindow(bean: Template2402Bean){
        val setTemplateWindow=AreaAddWindowAddDevice(this,R.style.dialog_style,getString(R.string.shifou_yingyong_gai_moban),object:AreaAddWindowAddDevice.PeriodListener{
            override fun refreshListener() {
                // The loading dialog stays open through the whole command chain. It is closed by
                // the last query acknowledgement, by a failure response, or by a disconnect
                // broadcast.
                loadingDialog.show()
                //应用模板
                presenter.useTemplate(bean)
                // Only the command at the current configIndex is sent here. For example, with
                // configIndex 0 the first entry of configCmdList2402 goes out. Every later entry
                // is sent from onReceiveInfoMessage as acknowledgements arrive.
                val deviceState=presenter.getDeviceStateByMAC()
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,deviceState.configCmdList2402[deviceState.configIndex])
            }

            override fun cancelListener() {

            }

        },false,"","")
        setTemplateWindow.show()
    }

    private fun changeName(number:Int,name:String){
        val template2402Bean=templateAdapter.templateList
        // beanList is indexed by the row position captured when the menu opened. The list is
        // refreshed and saved right after the rename.
        template2402Bean.beanList[number].templateName=name
        //刷新列表
        templateAdapter.setData(template2402Bean)
        presenter.saveTemplate(template2402Bean)
        showToast(getString(R.string.moban_mingcheng_xiugai_chenggong))
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Events for any other device are dropped, so several devices can report on the same bus
        // without disturbing this screen.
        if (!receiveInfo.strMac.equals(strNowDevMac, ignoreCase = true)) {
            return
        }
        when (receiveInfo.iCode) {
            // Code 1 carries responses to set commands. A failure shows strParam with
            // shezhi_shibai and closes the loading dialog.
            1 -> {
                //设置
                val blParam = receiveInfo.blParam
                val strParam = receiveInfo.strParam
                if (blParam) {
                    // Only the "0701" acknowledgement moves the chain forward. A successful
                    // response with any other strParam is ignored.
                    if (strParam.equals("0701", ignoreCase = true)) {
                        val deviceState = presenter.getDeviceStateByMAC()
                        // With four commands, the last index is 3. At configIndex 2 the index
                        // becomes 3 and the last command is sent. At configIndex 3 the else branch
                        // runs.
                        if (deviceState.configIndex < deviceState.configCmdList2402.size - 1) {
                            deviceState.configIndex++
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, deviceState.configCmdList2402[deviceState.configIndex])
                        } else {
                            presenter.initAllData()
                            // The index lookup runs after presenter.initAllData(), so the command
                            // sent here depends on the device state that call leaves behind.
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, deviceState.configCmdList2402[deviceState.configIndex])
                        }
                    }
                } else {
                    showToast(strParam + getString(R.string.shezhi_shibai))
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }
            }

            // Code 2 carries responses to query commands. It advances the chain the same way case
            // 1 does, but on "0801".
            2 -> {
                val blParam2 = receiveInfo.blParam
                val strParam2 = receiveInfo.strParam
                // A failed query shows a toast, closes the loading dialog and returns.
                if (!blParam2) {
                    showToast(strParam2 + getString(R.string.chaxun_shibai))
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    return
                }
                if (strParam2.equals("0801", ignoreCase = true)) {
                    val deviceState = presenter.getDeviceStateByMAC()
                    // The chain moves forward until configIndex reaches the last command. Only
                    // then are the collected distance results split and success reported.
                    if (deviceState.configIndex < deviceState.configCmdList2402.size - 1) {
                        deviceState.configIndex++
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, deviceState.configCmdList2402[deviceState.configIndex])
                    } else {
                        Log.e(TAG, "设置模板后查询结束: " + deviceState.configIndex)
                        // The first half of the combined list goes to the sport list and the rest
                        // to the static list. With 10 entries, indices 0–4 are sport and 5–9 are
                        // static. With 9 entries, 9/2 is 4, so 0–3 are sport and 4–8 are static.
                        // Entries are appended, not cleared first.
                        val lastList = deviceState.getCountDistanceDoorList2402
                        for (i in 0 until lastList.size / 2) {
                            deviceState.getSportDistanceDoorList2402.add(lastList[i])
                        }
                        for (i in lastList.size / 2 until lastList.size) {
                            deviceState.getStaticDistanceDoorList2402.add(lastList[i])
                        }
                        loadingDialog.dismiss()
                        showToast(getString(R.string.shezhichenggon))
                    }
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The receiver and the EventBus registration from onCreate are released here.
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        unregisterReceiver(mReceiver)
        EventBus.getDefault().unregister(this)
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        // areaConfirmWindowHint is assigned in init(), which onCreate calls, so it is set by the
        // time this runs after a normal create.
        if (areaConfirmWindowHint.isShowing){
            areaConfirmWindowHint.dismiss()
        }
    }

    /**
     * Both actions close any open loading dialog and show disconnectStatusHint. A Bluetooth change
     * does this only when the adapter is now disabled.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "GPSWIFIBLEListening") {
                //蓝牙状态改变
                if (intent.getStringExtra("Listening") == "BLUETOOTH") {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled) {
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        disconnectStatusHint.show()
                    }
                }
            }
            //BLE连接断开
            if (action == "BLEDisconnect") {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                disconnectStatusHint.show()
            }
        }
    }
}
