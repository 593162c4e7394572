/*
 * Runs the control screen for one BLE device: it shows live targets, stored filter zones and
 * firmware info, and sends configuration frames through BLEListActivity. A setting is sent in two
 * steps: sendSetValue parks the wanted frame in strWillSendData and sends a fixed opening frame,
 * then onReceiveInfoMessage sends the parked frame once the FF01 reply reports success, and later
 * successful replies are followed by the FE frame. Replies arrive as ReceiveInfo events on the
 * main thread and are handled only while the screen is resumed (isShowTask). Live data and link
 * events arrive as broadcasts to mReceiver, which turns hex frames into target markers, a list and
 * a warning colour picked from the nearest target's juli. onCreate registers the receiver and
 * EventBus, and onDestroy releases both and drops a link that is still connected.
 */
package com.elvitix.hlkradartool.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.adapter.Mubiao2410Adapter
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.MubiaoInfo
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.Drag2View
import com.inuker.bluetooth.library.utils.ByteUtils

import java.time.LocalDateTime
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Control2451Activity : BaseActivity() {
    internal val TAG = "Control2451Activity"

    /**
     * MAC of the device this screen controls, taken from the "address" extra. Replies and
     * connection calls are matched against it without regard to case.
     */
    private var strNowDevMac = ""
    /**
     * Frame parked by sendSetValue until the FF01 reply arrives. A new call overwrites it, so when
     * two settings are sent before that reply, only the later one goes out.
     */
    private var strWillSendData = ""
    /**
     * Set once an 8001 or 9001 reply succeeds. The next BLEDisconnect broadcast then asks
     * BLEListActivity to reconnect instead of showing disconnectStatusHint.
     */
    private var isNeedReconnect = false
    /**
     * Targets from the latest live frame. The character_changed branch replaces it with a new list
     * for each frame and hands that list to mubiao2410Adapter.
     */
    private var mubiaoInfolist: ArrayList<MubiaoInfo> = ArrayList()

    private lateinit var deviceState: DeviceState //设备数据
    private lateinit var moveLayoutParams: ViewGroup.MarginLayoutParams //移动控件参数信息

    /**
     * Parsed from "AAAA06" frames in the ACTION2451 branch and only stored here.
     */
    private var yanshi = 0
    /**
     * Smallest juli among the current targets. It selects the warning images in the
     * character_changed branch.
     */
    private var gaojingtag: Double=0.0

    private lateinit var tvBack: TextView
    private lateinit var tvMore: TextView
    private lateinit var tvTitle: TextView
    private lateinit var versionLinear: RelativeLayout
    private lateinit var version_text: TextView
    private lateinit var version_title: TextView
    private lateinit var paramLinear: LinearLayout
    private lateinit var baudRelative: RelativeLayout
    private lateinit var imgRightImage: ImageView
    private lateinit var radioGroupRelative: RelativeLayout
    private lateinit var otherLinear: LinearLayout
    private lateinit var multiRelative: RelativeLayout
    private lateinit var factoryResetLinear: LinearLayout
    private lateinit var macLinear: RelativeLayout
    private lateinit var macText: TextView


    private lateinit var drag_view: Drag2View//运动控件
    private lateinit var move_image1: ImageView//靶标图片
    private lateinit var move_image2: ImageView//靶标图片
    private lateinit var move_image3: ImageView//靶标图片
    private lateinit var move_image4: ImageView//靶标图片
    private lateinit var move_image5: ImageView//靶标图片
    private lateinit var multiSwitch: Switch //多目标追踪开关
    private lateinit var restartModuleLinear:LinearLayout //重启模块线性布局
    private lateinit var spinner:Spinner


    private lateinit var target1JiaoduParam:TextView    //角度（度）数值显示
    private lateinit var target1JuliParam:TextView     //距离(cm)数值显示
    private lateinit var target1SuduParam:TextView    //速度（cm/s）数值显示

    private lateinit var target1: TextView
    private lateinit var target2: TextView
    private lateinit var target3: TextView

    private lateinit var target2JiaoduParam:TextView //角度（度）数值显示
    private lateinit var target2JuliParam:TextView //距离(cm)数值显示
    private lateinit var target2SuduParam:TextView //速度（cm/s）数值显示
    private lateinit var target3JiaoduParam:TextView //角度（度）数值显示
    private lateinit var target3JuliParam:TextView //距离(cm)数值显示
    private lateinit var target3SuduParam:TextView //速度（cm/s）数值显示
    private lateinit var target1Juli: TextView
    private lateinit var target1Jiaodu: TextView
    private lateinit var target1Sudu: TextView
    private lateinit var target2Juli: TextView
    private lateinit var target2Jiaodu: TextView
    private lateinit var target2Sudu: TextView
    private lateinit var target3Juli: TextView
    private lateinit var target3Jiaodu: TextView
    private lateinit var target3Sudu: TextView


    /**
     * Set by the A201 and A301 replies. The confirm callback of areaConfirmWindowHint sends the
     * restart frame only while this flag is true, then clears it.
     */
    private var isRestart = false //是否重启
    /**
     * True between onResume and onPause. While it is false, onReceiveInfoMessage ignores every
     * reply.
     */
    private var isShowTask = false //是否在当前Acticivy
    private lateinit var timejiance:TextView //时间
    private lateinit var jianceshuju:TextView  //数据
    private lateinit var recyclerViewmubiao: RecyclerView
    internal lateinit var imggaojing:ImageView
    private lateinit var pingmu: TextView
    private lateinit var shijix: TextView
    private var areaConfirmWindowHint: AreaConfirmWindowHint? = null
    private lateinit var tvMac:TextView
    private lateinit var tvVersion:TextView
    private var isshowgaojing: Boolean = false
    private lateinit var imgbeijing: ImageView
    private var gpswifibleListening: GPSWIFIBLEListening? = null
    private var mubiao2410Adapter: Mubiao2410Adapter? = null
    private lateinit var imgRedIcon: ImageView
    private lateinit var CustomHalfCircleViewRelative:LinearLayout

    private val onTouchListener = View.OnTouchListener { view, event ->
        val button = view as RadioButton
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (button.isChecked) {
                return@OnTouchListener true
            }
            button.isChecked = false
            button.tag = true
        }
        false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control2451)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvMore = findViewById(R.id.tvMore)

        drag_view=findViewById(R.id.drag_view)
        factoryResetLinear=findViewById(R.id.factory_reset_linear)
        macText=findViewById(R.id.mac_text)
        move_image1=findViewById(R.id.move_image1)
        move_image2=findViewById(R.id.move_image2)
        move_image3=findViewById(R.id.move_image3)
        move_image4=findViewById(R.id.move_image4)
        move_image5=findViewById(R.id.move_image5)

        multiSwitch=findViewById(R.id.multi_switch)
        restartModuleLinear=findViewById(R.id.restart_module_linear)

        spinner=findViewById(R.id.spinner)


        target1JiaoduParam=findViewById(R.id.target_1_jiaodu_param)
        target1JuliParam=findViewById(R.id.target_1_juli_param)
        target1SuduParam=findViewById(R.id.target_1_sudu_param)

        target1= findViewById(R.id.target_1)

        target2JiaoduParam=findViewById(R.id.target_2_jiaodu_param)
        target2JuliParam=findViewById(R.id.target_2_juli_param)
        target2SuduParam=findViewById(R.id.target_2_sudu_param)

        target2= findViewById(R.id.target_2)

        target3JiaoduParam=findViewById(R.id.target_3_jiaodu_param)
        target3JuliParam=findViewById(R.id.target_3_juli_param)
        target3SuduParam=findViewById(R.id.target_3_sudu_param)

        target3= findViewById(R.id.target_3)


        target1Juli=findViewById(R.id.target_1_juli)
        target1Jiaodu=findViewById(R.id.target_1_jiaodu)
        target1Sudu=findViewById(R.id.target_1_sudu)

        target2Juli=findViewById(R.id.target_2_juli)
        target2Jiaodu=findViewById(R.id.target_2_jiaodu)
        target2Sudu=findViewById(R.id.target_2_sudu)

        target3Juli=findViewById(R.id.target_3_juli)
        target3Jiaodu=findViewById(R.id.target_3_jiaodu)
        target3Sudu=findViewById(R.id.target_3_sudu)
        target1JuliParam=findViewById(R.id.target_1_juli_param)
        target2JuliParam=findViewById(R.id.target_2_juli_param)
        target3JuliParam=findViewById(R.id.target_3_juli_param)

        target1SuduParam=findViewById(R.id.target_1_sudu_param)
        target2SuduParam=findViewById(R.id.target_2_sudu_param)
        target3SuduParam=findViewById(R.id.target_3_sudu_param)
        versionLinear = findViewById(R.id.version_linear)
        version_text = findViewById(R.id.version_text)
        version_title = findViewById(R.id.version_title)
        paramLinear = findViewById(R.id.param_linear)
        baudRelative = findViewById(R.id.baud_relative)
        imgRightImage = findViewById(R.id.img_right_image)
        radioGroupRelative = findViewById(R.id.radioGroup_relative)
        otherLinear = findViewById(R.id.other_linear)
        multiRelative = findViewById(R.id.multi_relative)
        restartModuleLinear = findViewById(R.id.restart_module_linear)
        factoryResetLinear = findViewById(R.id.factory_reset_linear)
        macLinear = findViewById(R.id.mac_linear)
        macText = findViewById(R.id.mac_text)
        timejiance = findViewById(R.id.timejiance)
        jianceshuju = findViewById(R.id.jianceshuju)

        recyclerViewmubiao=findViewById(R.id.recyclerViewmubiao)
        pingmu=findViewById(R.id.pingmu)
        shijix=findViewById(R.id.shijix)
        imgbeijing=findViewById(R.id.imgbeijing)
        imggaojing=findViewById(R.id.imggaojing)
        tvMac=findViewById(R.id.tvMac)
        tvVersion=findViewById(R.id.tvVersion)
        imgRedIcon = findViewById(R.id.imgRedIcon)
        CustomHalfCircleViewRelative = findViewById(R.id.CustomHalfCircleView_relative)

        // The launching intent must carry an "address" extra; without it, !! throws and the screen
        // fails to open.
        strNowDevMac = intent.getStringExtra("address")!!
        gpswifibleListening = GPSWIFIBLEListening(this)
        // initView comes after every findViewById above, because the listeners and the adapter it
        // sets up use those lateinit views.
        initView()

        val filter = IntentFilter()
        filter.addAction("GPSWIFIBLEListening")
        filter.addAction("BLEDisconnect")
        filter.addAction("ReconnectFailure")
        filter.addAction("ReconnectSuccess")
        filter.addAction("ACTION2451")
        filter.addAction("ACTION2451GAOJING")
        filter.addAction("ACTION2451GUJIANBANBEN")
        filter.addAction("action.character_changed")

        // Not exported, so only broadcasts sent from this app reach mReceiver. onDestroy
        // unregisters it.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED) //广播
        EventBus.getDefault().register(this)
        // Read once here. initMoveView and the live-frame parser use this instance, while
        // onReceiveInfoMessage looks the state up again for each reply.
        deviceState = DataAnalysisHelper.getInstance(getMContext()).getDeviceStateByMAC(strNowDevMac)

    }

    fun initView() {
        tvBack.setOnClickListener {
            finish()
        }
        // The title comes from the device selected in DemoApplication, not from the MAC passed to
        // this screen.
        tvTitle.text = DemoApplication.getInstance().nowSelectDevice.devName
        tvMore.setOnClickListener {
            // Opens the parameter screen for the same MAC with LD_TYPE "2451". Replies that arrive
            // while that screen is on top are ignored here, because onPause has cleared
            // isShowTask.
            startActivity(Intent(this, SetParameter2451Activity::class.java).putExtra("address", strNowDevMac).putExtra("LD_TYPE", "2451"))
        }
        restartModuleLinear.setOnClickListener {
            /*发送重启模块*/
            getLoadingDialog().showAndMsg(getString(R.string.qing_shaohou))
            // Goes through sendSetValue, so the frame is sent only after the FF01 reply. The A301
            // reply dismisses this loading dialog and sets isRestart.
            sendSetValue("FDFCFBFA0200A30004030201")
        }
        factoryResetLinear.setOnClickListener {
            /*恢复出厂设置*/
            getLoadingDialog().showAndMsg(getString(R.string.qing_shaohou))
            // Also goes through the parked two-step send. The A201 reply dismisses the dialog and
            // opens the confirm window that offers a restart.
            sendSetValue("FDFCFBFA0200A20004030201")
        }
        versionLinear.setOnClickListener {
            /*  点击版本跳转到 版本列表界面*/
            startActivity(
                Intent(getMContext(), VersionListActivity::class.java).putExtra("address", strNowDevMac).putExtra("LD_TYPE", "2450")
            )

        }

        // Positions 1 to 8 each send their own fixed frame through sendSetValue. Position 0,
        // including a first callback for that position, sends nothing.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    1 -> {
                        sendSetValue("FDFCFBFA0400A100010004030201")
                    }
                    2 -> {
                        sendSetValue("FDFCFBFA0400A100020004030201")
                    }
                    3 -> {
                        sendSetValue("FDFCFBFA0400A100030004030201")
                    }
                    4-> {
                        sendSetValue("FDFCFBFA0400A100040004030201")
                    }
                    5-> {
                        sendSetValue("FDFCFBFA0400A100050004030201")
                    }
                    6-> {
                        sendSetValue("FDFCFBFA0400A100060004030201")
                    }
                    7-> {
                        sendSetValue("FDFCFBFA0400A100070004030201")
                    }
                    8-> {
                        sendSetValue("FDFCFBFA0400A100080004030201")
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        multiSwitch.setOnClickListener {
            // The frame is chosen from the switch state after the click. A successful 8001 or 9001
            // reply later resets the switch from the stored device state.
            if (multiSwitch.isChecked) sendSetValue("FDFCFBFA0200800004030201") // 打开
            else sendSetValue("FDFCFBFA0200900004030201") // 关闭
            getLoadingDialog().showAndMsg(getString(R.string.qing_shaohou))
        }

        // refreshListener runs when the user confirms the window. It sends the restart frame
        // straight to the device, skipping the opening frame that sendSetValue uses, and clears
        // isRestart so a second confirm sends nothing.
        areaConfirmWindowHint = AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), object : AreaConfirmWindowHint.PeriodListener {
            override fun refreshListener() {
                if (isRestart) {
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201")
                    getLoadingDialog().showAndMsg(getString(R.string.zhengzai_chongqi))
                    isRestart = false
                }
            }
            override fun cancelListener() {}
        })

        // Shows the MAC with its colons removed, e.g. "AA:BB:CC" becomes "AABBCC".
        macText.setText(strNowDevMac.replace(":", ""))
        /******************************上下左右***************************************/
        moveLayoutParams = move_image1.layoutParams as ViewGroup.MarginLayoutParams//初始化参数
        // Copies drag_view.origin into the margin params object of the first marker image.
        moveLayoutParams.marginStart=drag_view.origin
        version_title.text=getString(R.string.version_number) +getString(R.string.perform_click_to_OTA)
        // The adapter starts with the list held at this moment. Each later frame passes its new
        // list to the adapter through setdata.
        mubiao2410Adapter = Mubiao2410Adapter(mubiaoInfolist, getMContext())
        recyclerViewmubiao.adapter = mubiao2410Adapter
        recyclerViewmubiao.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)


        // 设置默认的项目动画
        recyclerViewmubiao.itemAnimator = DefaultItemAnimator()
    }


    /**
     * Parks the real command and sends only the fixed opening frame. onReceiveInfoMessage sends
     * the parked frame when the FF01 reply succeeds, and the reply to that frame drives the UI.
     */
    private fun sendSetValue(strWillSend: String) {
        strWillSendData = strWillSend
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }

    val countDownInterval: Long = 1000   //固定，不可变   间隔时间
    var countDownTimer: CountDownTimer? = null


    private fun gaojingxuanshi(shijian:Long) {
        if (countDownTimer != null) {
            countDownTimer?.cancel() // 在这里取消 Timer
        }
        countDownTimer = object : CountDownTimer(shijian, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }
        countDownTimer?.start()
    }


    /**
     * Runs on the main thread, so views can be updated directly. Events for other MACs and events
     * that arrive while the screen is paused are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        if (receiveInfo.strMac.equals(strNowDevMac, ignoreCase = true)) {
            if (isShowTask) {
                val iCode = receiveInfo.iCode
                // Fetched again for each event, so the branches below read the values the helper
                // holds at that moment, such as isMultipleTarget and strFirmwareVer.
                val deviceStateParam = DataAnalysisHelper.getInstance(
                    getMContext()
                ).getDeviceStateByMAC(strNowDevMac)
                // Code 1 replies carry a success flag in blParam and are handled as setting
                // replies. Code 2 replies use only strParam and are handled as query results.
                when (iCode) {
                    1 -> {
                        val result = receiveInfo.blParam
                        val param: String = receiveInfo.strParam

                        // On failure the toast shows the reply code, e.g. "8001" followed by the
                        // failure text, and no FE frame is sent.
                        if (!result) {
                            showToast(param + getString(R.string.shezhi_shibai))
                            return
                        }
                        if (param.equals("FF01", ignoreCase = true)) {
                            // When a frame is parked, the FF01 reply is the point where it finally
                            // goes out. This branch returns early, so no FE frame is sent here.
                            if (!strWillSendData.equals("", ignoreCase = true)) {
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData)
                                return
                            }
                            if (strWillSendData.equals("FDFCFBFA0200A30004030201", ignoreCase = true)) {
                                getLoadingDialog().showAndMsg(getString(R.string.zhengzai_chongqi))
                            }
                        } else if (param.equals("FE01", ignoreCase = true)) {
                            // config mode has ended; FE00 again would only be acknowledged again
                            return
                        } else if (param.equals("A201", ignoreCase = true)) {
                            // The factory reset has succeeded: the loading dialog closes and the
                            // confirm window offers to restart now. Accepting it sends the restart
                            // frame through refreshListener.
                            getLoadingDialog().dismiss()
                            areaConfirmWindowHint?.setMsgAndShow(
                                getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi),
                                getString(R.string.liji_chongqi)
                            )
                            showToast(getString(R.string.shezhi_chenggong))
                            // Overwrites nowSelectDevice.strCtrPwd with a fixed value after the
                            // reset. The A301 branch does the same.
                            DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                            isRestart = true
                            return
                        } else if (param.equals("8001", ignoreCase = true) || param.equals(
                                "9001",
                                ignoreCase = true
                            )
                        ) {
                            // Arms the reconnect path in mReceiver, so a disconnect that follows
                            // this reply leads to a reconnect attempt instead of the hint.
                            isNeedReconnect = true
                            // Shows the stored tracking mode, which may differ from what the user
                            // just clicked.
                            multiSwitch.isChecked = deviceStateParam.isMultipleTarget
                        } else if (param.equals("A301", ignoreCase = true)) {
                            // The restart reply closes the loading dialog, shows success and sets
                            // isRestart, then falls through to send the FE frame.
                            getLoadingDialog().dismiss()
                            showToast(getString(R.string.shezhi_chenggong))
                            DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                            isRestart = true
                        } else if (param.equals("A101", ignoreCase = true)) {
                        }
                        // Every successful case-1 reply that does not return early sends the FE
                        // frame. Replies FE01, A201 and FF01 with a parked command return before
                        // this line.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")

                    }
                    2 -> {
                        val param: String = receiveInfo.strParam
                        if ( param.equals("A501", ignoreCase = true)) {
                        }else if ( param.equals("A001", ignoreCase = true)) {
                            //查询版本号
                            val firmwareVer = deviceStateParam.strFirmwareVer
                            // The C101 branch compares against this text. So when A001 has not
                            // arrived first, that comparison uses whatever the view held before.
                            version_text.text=firmwareVer

                        }else if ( param.equals("C101", ignoreCase = true)) {
                            //抗干扰过滤模式
                            initMoveView()
                            // Utils.contrastVersion is given the fixed string and the shown
                            // version. When it returns true, the tracking-mode query is sent; its
                            // 9101 reply then sends the FE frame. When it returns false, the FE
                            // frame is sent at once.
                            if (Utils.contrastVersion("2.04.23101914",version_text.text.toString())){
                                //查询目标追踪模式
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200910004030201")
                            }else{
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                            }

                        }else if ( param.equals("9101", ignoreCase = true)) {
                            //查询目标追踪模式
                            Log.e(TAG, "查询目标追踪模式: ${deviceStateParam.isMultipleTarget}", )
                            // Sets the switch from the queried state. Only the click listener
                            // sends frames, so setting isChecked here sends nothing.
                            multiSwitch.isChecked = deviceStateParam.isMultipleTarget //查询目标追踪模式
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        }

                    }

                }

            }


        }

    }

    private fun initMoveView() {
        // Before layout, measuredHeight or origin is 0 and the zones cannot be scaled. A one-shot
        // task then re-sends the zone query after 1000 ms, and its C101 reply calls this method
        // again. This repeats until drag_view has been measured.
        if (drag_view.measuredHeight == 0 || drag_view.origin == 0) {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    showToast(getString(R.string.qing_shaohou))
                    sendSetValue("FDFCFBFA0200C10004030201")
                    cancel()
                }
            }, 1000)
            return
        }
        // Mode 0: no zone to draw.
        if(deviceState.filtrationMode==0){
            return
        }
        // Zones are stored under keys 1 to 3. Each value holds four ints, read here in the order
        // left, right, upper, lower.
        val array = deviceState.coordinateFiltrationMap

//         坐标1
        val targetfiltr1_left = array[1]?.get(0)
        val targetfiltr1_right = array[1]?.get(1)
        val targetfiltr1_upper = array[1]?.get(2)
        val targetfiltr1_lower = array[1]?.get(3)
        // Turned into text only to test whether all four values are 0. A missing key gives
        // "(null,null,null,null)", which passes that test, but the let below then skips it.
        val coordArray1 = "($targetfiltr1_left,$targetfiltr1_right,$targetfiltr1_upper,$targetfiltr1_lower)"

        // 坐标2
        val targetfiltr2_left = array[2]?.get(0)
        val targetfiltr2_right = array[2]?.get(1)
        val targetfiltr2_upper = array[2]?.get(2)
        val targetfiltr2_lower = array[2]?.get(3)
        val coordArray2 = "($targetfiltr2_left,$targetfiltr2_right,$targetfiltr2_upper,$targetfiltr2_lower)"

        // 坐标3
        val targetfiltr3_left = array[3]?.get(0)
        val targetfiltr3_right = array[3]?.get(1)
        val targetfiltr3_upper = array[3]?.get(2)
        val targetfiltr3_lower = array[3]?.get(3)
        val coordArray3 = "($targetfiltr3_left,$targetfiltr3_right,$targetfiltr3_upper,$targetfiltr3_lower)"
        Log.e(TAG, "initMoveView: $targetfiltr1_left,$targetfiltr1_right,$targetfiltr1_upper,$targetfiltr1_lower" )

       // A zone whose four values are all 0 is not drawn. Each non-zero zone is added with its key
       // (1, 2 or 3) as the label shown on the view.
       if(coordArray1!="(0,0,0,0)"){
           val value =  array[1]
           value?.let { addDragView(it,1) }
       }
        if(coordArray2!="(0,0,0,0)"){
            val value =  array[2]
            value?.let { addDragView(it,2) }
        }
        if(coordArray3!="(0,0,0,0)"){
            val value =  array[3]
            value?.let { addDragView(it,3) }
        }




    }
    /**
     * Width in pixels of the default display. The live-frame parser receives it as a double.
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * Each value is divided by 8000.0 / measuredHeight. Indexes 0 and 2 are then shifted by
     * origin, and indexes 1 and 3 are made positive. Example: height 800 gives a divisor of 10, so
     * [-1000, 2000, 1000, 4000] with origin 400 becomes 300, 200, 500, 400. Callers reach this
     * only after initMoveView has checked that measuredHeight is not 0.
     */
    private fun addDragView(coordArray:IntArray, text:Int) {
        drag_view.addDragView(
            R.layout.my_self_view,  //控件里布局的id
            (coordArray[0] / (8000.0 /drag_view.measuredHeight)).toInt()+ drag_view.origin, abs((coordArray[1] / (8000.0 /drag_view.measuredHeight)).toInt()), (coordArray[2] / (8000.0 /drag_view.measuredHeight)).toInt() + drag_view.origin,
            abs((coordArray[3] / (8000.0 /drag_view.measuredHeight)).toInt()),
            false,
            false,
            text,  //控件里图片上要显示的内容
            false
        )
        Log.e(TAG, "addDragView1: ", )
    }

    override fun onResume() {
        super.onResume()
        // Set before the redraw, so the replies that arrive next are handled again.
        isShowTask = true
        // Before the first layout, drawing is left to the retry path in initMoveView, which starts
        // from the C101 reply.
        if (drag_view.measuredHeight != 0 && drag_view.origin != 0) {
            initMoveView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Zone views are removed when the screen leaves the foreground. They are redrawn in
        // onResume from the stored device state.
        drag_view.onDeleteMoveLayout()
        isShowTask = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus and the receiver here, matching the register calls in
        // onCreate, so neither calls into the destroyed screen.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)

        // 2: device connected
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------")
            // Leaving this screen closes a link that is still connected, so the device is not left
            // connected in the background.
            ClientManager.getClient().disconnect(strNowDevMac)
        }
        // Closes the hint if it is still showing when the screen is destroyed.
        if (disconnectStatusHint.isShowing) {
            disconnectStatusHint.dismiss()
        }
    }


    /**
     * All branches run on the main thread and update views directly. The actions match the filter
     * built in onCreate.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "BLEDisconnect" -> {
                    // A disconnect closes any pending loading dialog first. Whether to reconnect
                    // or show the hint then depends on isNeedReconnect.
                    if (loadingDialog.isShowing) loadingDialog.dismiss()
                    if (isNeedReconnect) {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        BLEListActivity.getInstance().reConnectDevice(true)
                    } else {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        disconnectStatusHint.show()
                    }
                }

                "ReconnectFailure" -> {
                    Log.e(TAG, "ReconnectFailure: $isNeedReconnect")
                    // A failed reconnect always shows the hint, whatever isNeedReconnect holds.
                    disconnectStatusHint.show()
                }

                "ReconnectSuccess" -> {
                    // The reconnect after a mode change has finished, so the waiting dialog closes
                    // and success is shown.
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))
                }

                "ACTION2451" -> {
                    val stringExtra = intent.getStringExtra("LD2451_DATA")

                    // Only frames that begin with "AAAA06" are read.
                    if (stringExtra!!.substring(0, 6) == "AAAA06") {


                        // Characters 14 to 16 are read as one hex byte, e.g. "1E" gives 30.
                        yanshi=stringExtra.substring(14, 16).toInt(16)

                    }
                }

                "ACTION2451GAOJING" -> {
                    intent.getStringExtra("LD2451_DATAGAOJING")

                    // Clears the whole target display: all five markers and the warning icon are
                    // hidden, the plain background is restored and the list is emptied. The extra
                    // read above is not used.
                    move_image1.visibility= View.GONE
                    move_image2.visibility= View.GONE
                    move_image3.visibility= View.GONE
                    move_image4.visibility= View.GONE
                    move_image5.visibility= View.GONE
                    imggaojing.visibility=View.GONE
                    imgbeijing.setImageResource(R.drawable.beijing)
                    mubiaoInfolist.clear()
                    mubiao2410Adapter!!.setdata(mubiaoInfolist)


                }

                "action.character_changed" -> {
                    val stringExtra = intent.getByteArrayExtra("extra.byte.value")
                    if(stringExtra!=null){
                        // Shows every frame in raw hex with a timestamp, including frames that are
                        // then rejected below.
                        val jianceshuju = ByteUtils.byteToString(stringExtra)
                        this@Control2451Activity.jianceshuju.text = jianceshuju
                        timejiance.text = LocalDateTime.now().toString()
                        // Frames must start with "F4F3F2F1". Characters 8 to 12 are then read as a
                        // hex count, and values below 7 are dropped, e.g. "0006" gives 6 and is
                        // skipped, while "0007" gives 7 and passes.
                        if (!jianceshuju.startsWith("F4F3F2F1")) {
                            return
                        }
                        var zhenshu: String = jianceshuju.substring(8, 12)
                        if (zhenshu.toInt(16)<7) return
                        // Without a measured height the scale cannot be built, so frames are
                        // skipped until layout.
                        if (drag_view.measuredHeight==0) return
                        // The scale is passed as a double, 8000.0 / height, as in addDragView.
                        mubiaoInfolist = deviceState.analysisAreaCoordinate2451new(8000.0 / drag_view.measuredHeight, drag_view.origin, jianceshuju, getScreenWidth(getMContext()).toDouble(), drag_view.height)
                        mubiao2410Adapter!!.setdata(mubiaoInfolist)
                        // The first N markers, up to five, move to targetx and targety, and the
                        // rest are hidden. With more than five targets, all five become visible
                        // but stay where they were last placed.
                        when (mubiaoInfolist.size) {
                            0 -> {
                                move_image1.visibility= View.GONE
                                move_image2.visibility= View.GONE
                                move_image3.visibility= View.GONE
                                move_image4.visibility= View.GONE
                                move_image5.visibility= View.GONE
                            }


                            1 -> {
                                move_image1.visibility= View.VISIBLE
                                move_image1.x=mubiaoInfolist[0].targetx.toFloat()
                                move_image1.y=mubiaoInfolist[0].targety.toFloat()
                                move_image2.visibility= View.GONE
                                move_image3.visibility= View.GONE
                                move_image4.visibility= View.GONE
                                move_image5.visibility= View.GONE
                            }

                            2 -> {
                                move_image1.visibility= View.VISIBLE
                                move_image1.x=mubiaoInfolist[0].targetx.toFloat()
                                move_image1.y=mubiaoInfolist[0].targety.toFloat()
                                move_image2.visibility= View.VISIBLE
                                move_image2.x=mubiaoInfolist[1].targetx.toFloat()
                                move_image2.y=mubiaoInfolist[1].targety.toFloat()
                                move_image3.visibility= View.GONE
                                move_image4.visibility= View.GONE
                                move_image5.visibility= View.GONE
                            }

                            3 -> {
                                move_image1.visibility= View.VISIBLE
                                move_image1.x=mubiaoInfolist[0].targetx.toFloat()
                                move_image1.y=mubiaoInfolist[0].targety.toFloat()
                                move_image2.visibility= View.VISIBLE
                                move_image2.x=mubiaoInfolist[1].targetx.toFloat()
                                move_image2.y=mubiaoInfolist[1].targety.toFloat()
                                move_image3.visibility= View.VISIBLE
                                move_image3.x=mubiaoInfolist[2].targetx.toFloat()
                                move_image3.y=mubiaoInfolist[2].targety.toFloat()
                                move_image4.visibility= View.GONE
                                move_image5.visibility= View.GONE
                            }

                            4 -> {
                                move_image1.visibility= View.VISIBLE
                                move_image1.x=mubiaoInfolist[0].targetx.toFloat()
                                move_image1.y=mubiaoInfolist[0].targety.toFloat()
                                move_image2.visibility= View.VISIBLE
                                move_image2.x=mubiaoInfolist[1].targetx.toFloat()
                                move_image2.y=mubiaoInfolist[1].targety.toFloat()
                                move_image3.visibility= View.VISIBLE
                                move_image3.x=mubiaoInfolist[2].targetx.toFloat()
                                move_image3.y=mubiaoInfolist[2].targety.toFloat()
                                move_image4.visibility= View.VISIBLE
                                move_image4.x=mubiaoInfolist[3].targetx.toFloat()
                                move_image4.y=mubiaoInfolist[3].targety.toFloat()
                                move_image5.visibility= View.GONE
                            }

                            5 -> {
                                move_image1.visibility= View.VISIBLE
                                move_image1.x=mubiaoInfolist[0].targetx.toFloat()
                                move_image1.y=mubiaoInfolist[0].targety.toFloat()
                                move_image2.visibility= View.VISIBLE
                                move_image2.x=mubiaoInfolist[1].targetx.toFloat()
                                move_image2.y=mubiaoInfolist[1].targety.toFloat()
                                move_image3.visibility= View.VISIBLE
                                move_image3.x=mubiaoInfolist[2].targetx.toFloat()
                                move_image3.y=mubiaoInfolist[2].targety.toFloat()
                                move_image4.visibility= View.VISIBLE
                                move_image4.x=mubiaoInfolist[3].targetx.toFloat()
                                move_image4.y=mubiaoInfolist[3].targety.toFloat()
                                move_image5.visibility= View.VISIBLE
                                move_image5.x=mubiaoInfolist[4].targetx.toFloat()
                                move_image5.y=mubiaoInfolist[4].targety.toFloat()
                            }

                            else -> {
                                move_image1.visibility= View.VISIBLE
                                move_image2.visibility= View.VISIBLE

                                move_image3.visibility= View.VISIBLE

                                move_image4.visibility= View.VISIBLE

                                move_image5.visibility= View.VISIBLE
                            }
                        }

                        // gaojingtag becomes the smallest juli in the list. With an empty list it
                        // is 0.0.
                        gaojingtag = 0.0
                        for (i in 0 until mubiaoInfolist.size) {
                            if (i == 0) {
                                gaojingtag = mubiaoInfolist[0].juli
                            }
                            else{
                                if (gaojingtag>mubiaoInfolist[i].juli){
                                    gaojingtag=mubiaoInfolist[i].juli
                                }
                            }
                        }
                        // Shown by default, then hidden below when gaojingtag is 0.0. That is the
                        // case with no targets, and also when the nearest target's juli is exactly
                        // 0.
                        imggaojing.visibility=View.VISIBLE
                        if (gaojingtag==0.0){
                            imggaojing.visibility=View.GONE
                            imgbeijing.setImageResource(R.drawable.beijing)
                        }
                        else if (gaojingtag<30.0){
                            imggaojing.setImageResource(R.drawable.hongsegaojing)
                            imgbeijing.setImageResource(R.drawable.hongsegaojing_beijing)
                        }
                        else if (gaojingtag>=30.0&&gaojingtag<50.0){
                            imggaojing.setImageResource(R.drawable.chengsegaojing)
                            imgbeijing.setImageResource(R.drawable.chengsegaojing_beijing)
                        }
                        else {
                            imggaojing.setImageResource(R.drawable.huangsegaojing)
                            imgbeijing.setImageResource(R.drawable.huangsegaojing_beijing)
                        }







                    }
                }



                "ACTION2451GUJIANBANBEN" -> {
                    val stringExtra = intent.getStringExtra("LD2451_ACTION2451GUJIANBANBEN")
                    // Characters 8 to 14 are read as three hex bytes, e.g. "01", "02", "0A" give
                    // "V1.2.10".
                    val num1 = stringExtra!!.substring(8, 10).toInt(16)
                    val num2 = stringExtra.substring(10, 12).toInt(16)
                    val num3 = stringExtra.substring(12, 14).toInt(16)
                    tvVersion.text = "V$num1.$num2.$num3"

                }

                "GPSWIFIBLEListening" -> {
                    val action = intent.getStringExtra("Listening")
                    // Reacts only when the listener reports the "BLUETOOTH" source while the
                    // adapter is disabled: the loading dialog is closed and the disconnect hint is
                    // shown.
                    if (action == "BLUETOOTH"
                        && !gpswifibleListening?.mBluetoothAdapter?.isEnabled!!
                    ) {
                        if (getLoadingDialog().isShowing) {
                            getLoadingDialog().dismiss()
                        }
                        getDisconnectStatusHint().show()
                    }
                }
            }
        }
    }

}
