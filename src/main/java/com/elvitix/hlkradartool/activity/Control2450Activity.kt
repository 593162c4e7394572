/*
 * Drives the live control screen for one radar module reached over Bluetooth, keyed by the MAC
 * passed in the "address" extra. Most settings go through sendSetValue, which first sends a fixed
 * FF frame and holds the real frame until the module's FF01 reply comes back through
 * onReceiveInfoMessage; most other acknowledgments are then followed by the FE00 frame. On resume
 * the screen asks for the firmware version and, a second later, for the filter zones; those
 * replies fill version_text and draw zones on drag_view. Raw notification bytes reach mReceiver,
 * which moves up to three target markers and fills their text rows. The same receiver handles
 * Bluetooth being switched off, disconnects and reconnect results, and the flags isShowTask,
 * isRestart and isNeedReconnect carry state between these paths.
 */
package com.elvitix.hlkradartool.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.BotelvDailog
import com.elvitix.hlkradartool.view.Drag2View
import com.elvitix.hlkradartool.view.MySwitch
import com.inuker.bluetooth.library.utils.ByteUtils

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onResume opens the reply gate and starts the read exchange, and onPause closes the gate, so
 * EventBus replies that arrive while another screen is on top are dropped.
 */
class Control2450Activity : BaseActivity() {
    private val TAG = "Control2450Activity"
    /**
     * Filled from the "address" extra; replies are matched against it ignoring case, and mac_text
     * shows it without colons.
     */
    private var strNowDevMac = ""
    /**
     * Frame held by sendSetValue until an FF01 acknowledgment releases it. Each call overwrites
     * it, and it keeps its value after being sent, so every later FF01 resends the last held frame
     * unless another call replaces it.
     */
    private var strWillSendData = ""

    // Consumes touches on an already checked RadioButton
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
    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var drag_view: Drag2View
    private lateinit var tvMac: TextView
    private lateinit var tvMore: TextView
    private lateinit var imgRedIcon: ImageView
    private lateinit var CustomHalfCircleViewRelative: LinearLayout

    private lateinit var move_image1: ImageView
    private lateinit var move_image2: ImageView
    private lateinit var move_image3: ImageView
    private lateinit var moveLayoutParams: ViewGroup.MarginLayoutParams

    private lateinit var paramLinear: LinearLayout
    private lateinit var target1: TextView
    private lateinit var target1Juli: TextView
    private lateinit var target1Jiaodu: TextView
    private lateinit var target1Sudu: TextView
    private lateinit var target_1_juli_param: TextView
    private lateinit var target_1_jiaodu_param: TextView
    private lateinit var target_1_sudu_param: TextView

    private lateinit var target2: TextView
    private lateinit var target2Juli: TextView
    private lateinit var target2Jiaodu: TextView
    private lateinit var target2Sudu: TextView
    private lateinit var target_2_juli_param: TextView
    private lateinit var target_2_jiaodu_param: TextView
    private lateinit var target_2_sudu_param: TextView

    private lateinit var target3: TextView
    private lateinit var target3Juli: TextView
    private lateinit var target3Jiaodu: TextView
    private lateinit var target3Sudu: TextView
    private lateinit var target_3_juli_param: TextView
    private lateinit var target_3_jiaodu_param: TextView
    private lateinit var target_3_sudu_param: TextView

    //串口波特率
    private lateinit var baudRelative: RelativeLayout
    private lateinit var imgRightImage: ImageView
    private lateinit var botelv_textview: TextView
    private lateinit var spinner: Spinner

    //上传方式
    private lateinit var radioGroupRelative: RelativeLayout

    //其他功能
    private lateinit var otherLinear: LinearLayout

    //多目标模式
    private lateinit var multiRelative: RelativeLayout
    private lateinit var multi_switch: MySwitch

    //重启
    private lateinit var restart_module_linear: LinearLayout

    //恢复出厂设置
    private lateinit var factory_reset_linear: LinearLayout

    //MAC地址
    private lateinit var macLinear: RelativeLayout
    private lateinit var mac_text: TextView

    //模组版本
    private lateinit var version_linear: RelativeLayout
    private lateinit var version_text: TextView
    private lateinit var version_title: TextView
    /**
     * Built once in initView; its confirm button restarts the module only while isRestart is set.
     */
    private var areaConfirmWindowHint: AreaConfirmWindowHint? = null
    private var gpswifibleListening: GPSWIFIBLEListening? = null
    private lateinit var deviceState: DeviceState
    /**
     * Set by the A201, A301 and A101 acknowledgments; only the confirm dialog's refreshListener
     * clears it, after it sends the restart frame.
     */
    private var isRestart = false
    /**
     * True between onResume and onPause; onReceiveInfoMessage drops every reply while it is false,
     * but the byte notifications handled in mReceiver are not gated by it.
     */
    private var isShowTask = false

    //是否需要重连
    private var isNeedReconnect = false
    /**
     * Binds every view first, because initView and the listeners it sets use these lateinit
     * fields, then wires listeners, registers mReceiver and EventBus, and looks up deviceState
     * last; initView does not touch deviceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control2450)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        drag_view = findViewById(R.id.drag_view)
        tvMac = findViewById(R.id.tvMac)
        tvMore = findViewById(R.id.tvMore)
        imgRedIcon = findViewById(R.id.imgRedIcon)
        CustomHalfCircleViewRelative = findViewById(R.id.CustomHalfCircleView_relative)

        move_image1 = findViewById(R.id.move_image1)
        move_image2 = findViewById(R.id.move_image2)
        move_image3 = findViewById(R.id.move_image3)

        paramLinear = findViewById(R.id.param_linear)
        target1 = findViewById(R.id.target_1)
        target1Juli = findViewById(R.id.target_1_juli)
        target1Jiaodu = findViewById(R.id.target_1_jiaodu)
        target1Sudu = findViewById(R.id.target_1_sudu)
        target_1_juli_param = findViewById(R.id.target_1_juli_param)
        target_1_jiaodu_param = findViewById(R.id.target_1_jiaodu_param)
        target_1_sudu_param = findViewById(R.id.target_1_sudu_param)

        target2 = findViewById(R.id.target_2)
        target2Juli = findViewById(R.id.target_2_juli)
        target2Jiaodu = findViewById(R.id.target_2_jiaodu)
        target2Sudu = findViewById(R.id.target_2_sudu)
        target_2_juli_param = findViewById(R.id.target_2_juli_param)
        target_2_jiaodu_param = findViewById(R.id.target_2_jiaodu_param)
        target_2_sudu_param = findViewById(R.id.target_2_sudu_param)

        target3 = findViewById(R.id.target_3)
        target3Juli = findViewById(R.id.target_3_juli)
        target3Jiaodu = findViewById(R.id.target_3_jiaodu)
        target3Sudu = findViewById(R.id.target_3_sudu)
        target_3_juli_param = findViewById(R.id.target_3_juli_param)
        target_3_jiaodu_param = findViewById(R.id.target_3_jiaodu_param)
        target_3_sudu_param = findViewById(R.id.target_3_sudu_param)

        //串口波特率
        baudRelative = findViewById(R.id.baud_relative)
        imgRightImage = findViewById(R.id.img_right_image)
        botelv_textview = findViewById(R.id.botelv_textview)
        spinner = findViewById(R.id.spinner)

        //上传方式
        radioGroupRelative = findViewById(R.id.radioGroup_relative)

        //其他功能
        otherLinear = findViewById(R.id.other_linear)

        //多目标模式
        multiRelative = findViewById(R.id.multi_relative)
        multi_switch = findViewById(R.id.multi_switch)

        //重启
        restart_module_linear = findViewById(R.id.restart_module_linear)

        //恢复出厂设置
        factory_reset_linear = findViewById(R.id.factory_reset_linear)

        //MAC地址
        macLinear = findViewById(R.id.mac_linear)
        mac_text = findViewById(R.id.mac_text)

        //模组版本
        version_linear = findViewById(R.id.version_linear)
        version_text = findViewById(R.id.version_text)
        version_title = findViewById(R.id.version_title)
        // getStringExtra returns null when the extra is absent, and the !! then throws, so this
        // screen must be started with "address".
        strNowDevMac = intent.getStringExtra("address")!!
        //蓝牙，GPS，wifi监听开启，关闭回调
        gpswifibleListening = GPSWIFIBLEListening(this)
        initView()
        val mFilter = IntentFilter()
        mFilter.addAction("GPSWIFIBLEListening")
        mFilter.addAction("BLEDisconnect")
        mFilter.addAction("ReconnectFailure")
        mFilter.addAction("ReconnectSuccess")
        mFilter.addAction("action.character_changed")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the five actions listed are
        // the only ones onReceive handles.
        registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
        // Paired with the unregister in onDestroy; ThreadMode.MAIN makes onReceiveInfoMessage run
        // on the main thread, where it touches views.
        EventBus.getDefault().register(this)
        // This field copy is what initMoveView and the byte notifications use;
        // onReceiveInfoMessage looks the state up again for each message.
        deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
    }

    /**
     * Sets the click and selection listeners and the static texts; each setting sent from here
     * goes through sendSetValue and is finished by the acknowledgments handled in
     * onReceiveInfoMessage.
     */
    fun initView() {
        tvBack.setOnClickListener { finish() }
        // The title comes from the application-wide selected device, not from strNowDevMac.
        tvTitle.text = DemoApplication.getInstance().nowSelectDevice.devName
        //高级设置
        tvMore.setOnClickListener {
            // Passes the same MAC and the "2450" LD_TYPE on to the settings screen.
            this.startActivity(Intent(this, SetParameter2450Activity::class.java)
                .putExtra("address", strNowDevMac)
                .putExtra("LD_TYPE", "2450")
            )
        }
        // Sends the same frame the confirm dialog sends for a restart; its A301 acknowledgment
        // disconnects the client.
        restart_module_linear.setOnClickListener {
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            sendSetValue("FDFCFBFA0200A30004030201")
        }
        // Its A201 acknowledgment opens the confirm dialog with isRestart set, so confirming it
        // then sends the restart frame.
        factory_reset_linear.setOnClickListener {
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            sendSetValue("FDFCFBFA0200A20004030201")
        }
        version_linear.setOnClickListener {
            startActivity(Intent(mContext, VersionListActivity::class.java)
                .putExtra("address", strNowDevMac)
                .putExtra("LD_TYPE", "2450"))
        }
        botelv_textview.setOnClickListener {
            showbotelvdailog()
        }
        // Positions 1 to 8 each send their own frame; position 0 and any position past 8 send
        // nothing, so leaving the first item selected sends no frame.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                when (position) {
                    1 -> sendSetValue("FDFCFBFA0400A100010004030201")
                    2 -> sendSetValue("FDFCFBFA0400A100020004030201")
                    3 -> sendSetValue("FDFCFBFA0400A100030004030201")
                    4 -> sendSetValue("FDFCFBFA0400A100040004030201")
                    5 -> sendSetValue("FDFCFBFA0400A100050004030201")
                    6 -> sendSetValue("FDFCFBFA0400A100060004030201")
                    7 -> sendSetValue("FDFCFBFA0400A100070004030201")
                    8 -> sendSetValue("FDFCFBFA0400A100080004030201")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        multi_switch.setOnClickListener {
            // The switch shows the mode the module reports (9101); a tap asks for the other mode.
            if (!multi_switch.isChecked) {
                sendSetValue("FDFCFBFA0200800004030201")
            } else {
                sendSetValue("FDFCFBFA0200900004030201")
            }
            // Only this call passes 15000L to showAndMsg. FE01 dismisses the dialog unless
            // isNeedReconnect was set, and in that case ReconnectSuccess or the Bluetooth path
            // dismisses it.
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou), 15000L)
        }
        areaConfirmWindowHint = AreaConfirmWindowHint(this@Control2450Activity,
            R.style.dialog_style,
            getString(R.string.cangshu_shezhi_chengong),
            object : AreaConfirmWindowHint.PeriodListener {
                // Does nothing unless an acknowledgment set isRestart, so the same dialog can be
                // shown without restarting.
                override fun refreshListener() {
                    if (isRestart) {
                        sendSetValue("FDFCFBFA0200A30004030201")
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                        isRestart = false
                    }
                }

                // Leaves isRestart set, so confirming the dialog later still restarts the module.
                override fun cancelListener() {

                }
            })
        // Strips every colon, so "12:34" shows as "1234".
        mac_text.text = strNowDevMac.replace(":", "")
        // Starts the first marker at the view's origin; later the notifications set its x
        // directly.
        moveLayoutParams = move_image1.layoutParams as ViewGroup.MarginLayoutParams
        moveLayoutParams.marginStart = drag_view.origin
        // The version title and the OTA hint are joined with no separator.
        version_title.text =
            getString(R.string.version_number) + getString(R.string.perform_click_to_OTA)
    }


    /**
     * Offers the same eight choices as the spinner: pass "1" to "8" send the frames of spinner
     * positions 1 to 8, and any other string sends nothing.
     */
    private fun showbotelvdailog() {
        BotelvDailog(this, 0, 0, object : BotelvDailog.PeriodListener {
            override fun refreshListener(pass: String) {
                //发送设置指令
                when (pass) {
                    "1" -> sendSetValue("FDFCFBFA0400A100010004030201")
                    "2" -> sendSetValue("FDFCFBFA0400A100020004030201")
                    "3" -> sendSetValue("FDFCFBFA0400A100030004030201")
                    "4" -> sendSetValue("FDFCFBFA0400A100040004030201")
                    "5" -> sendSetValue("FDFCFBFA0400A100050004030201")
                    "6" -> sendSetValue("FDFCFBFA0400A100060004030201")
                    "7" -> sendSetValue("FDFCFBFA0400A100070004030201")
                    "8" -> sendSetValue("FDFCFBFA0400A100080004030201")
                }
            }

            override fun cancelListener() {

            }
        }).show()
    }

    /**
     * Two-step send: the target frame is only stored here, and the fixed FF frame goes out at
     * once. The stored frame is sent when iCode 1 with "FF01" arrives, so a second call before
     * that reply replaces the first frame.
     */
    private fun sendSetValue(strWillSend: String) {
        strWillSendData = strWillSend
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }

    /**
     * Handles acknowledgments for this device only while the screen is shown. iCode 1 answers
     * written settings, and iCode 2 answers reads, whose values come from the DeviceState that
     * DataAnalysisHelper keeps for the MAC.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Replies for other devices share the bus, so the MAC is compared ignoring case before
        // anything else.
        if (!receiveInfo.strMac.equals(strNowDevMac, true)) {
            return
        }
        if (!isShowTask) {
            return
        }
        val iCode = receiveInfo.iCode
        // Shadows the deviceState field with a fresh lookup, so the branches below read the state
        // as it stands for this reply.
        val deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
        when (iCode) {
            1 -> {//发送指令成功与否校验-----------
                val blParam = receiveInfo.blParam
                val strParam = receiveInfo.strParam
                // A failed reply shows its own code before the failure text and returns, so no
                // FE00 frame follows.
                if (!blParam) {
                    showToast(strParam + getString(R.string.shezhi_shibai))
                    return
                }
                // FF01 releases the held frame and returns. With nothing held, control falls to
                // the FE00 send at the end of this branch.
                if (strParam.equals("FF01", true)) {
                    if (!strWillSendData.equals("", true)) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData)
                        return
                    }
                    //返回请不要操作设备
                    if (strWillSendData.equals("FDFCFBFA0200A30004030201", true)) {
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                    }
                } else if (strParam.equals("FE01", true)) {
                    // While isNeedReconnect is set, the loading dialog stays up so the reconnect
                    // broadcasts can close it.
                    if (!isNeedReconnect) loadingDialog.dismiss()
                    // config mode has ended; FE00 again would only be acknowledged again
                    return

                } else if (strParam.equals("A201", true)) {
                    // A201 returns early, so no FE00 is sent; the dialog asks the user to restart,
                    // and isRestart lets its confirm button do so.
                    loadingDialog.dismiss()
                    areaConfirmWindowHint?.setMsgAndShow(
                        getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi),
                        getString(R.string.liji_chongqi)
                    )
                    showToast(getString(R.string.shezhi_chenggong))
                    // A201 and A301 both write this literal into the shared selected device, so
                    // other screens reading nowSelectDevice see it.
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                    isRestart = true
                    return
                } else if (strParam.equals("8001", true) || strParam.equals("9001", true)) {
                    // When Utils.contrastVersion returns true for the fixed version string and the
                    // displayed version, the disconnect that follows is handled as a reconnect
                    // instead of a hint.
                    if (Utils.contrastVersion("2.04.23101914", version_text.text.toString())) {
                        isNeedReconnect = true
                    }
                    // Its 9101 reply arrives as iCode 2 and sets multi_switch; this branch also
                    // falls through to the FE00 send below.
                    BLEListActivity.getInstance().sendDataByMAC(
                        strNowDevMac,
                        "FDFCFBFA0200910004030201"
                    )
                } else if (strParam.equals("A301", true)) {
                    // A301 does not return, so the FE00 send below goes out after the disconnect
                    // call.
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                    isRestart = true
                    ClientManager.getClient().disconnect(strNowDevMac)
                } else if (strParam.equals("A101", true)) {
                    // Same dialog as A201, but the selected device's strCtrPwd is left alone and
                    // the branch falls through to the FE00 send.
                    loadingDialog.dismiss()
                    areaConfirmWindowHint?.setMsgAndShow(
                        getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi),
                        getString(R.string.liji_chongqi)
                    )
                    showToast(getString(R.string.shezhi_chenggong))
                    isRestart = true
                }
                // Every other code-1 reply that reaches this point is followed by the FE00 frame.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
            }

            // Each read reply updates one part of the screen; 9101 and the C101 branches end with
            // the FE00 frame.
            2 -> {//读取指令成功与否校验---------
                val strParam = receiveInfo.strParam

                if (strParam.equals("A501", true)) {

                } else if (strParam.equals("A001", true)) {
                    // version_text filled here is what the C101 and 8001/9001 version checks
                    // compare, which is why onResume queues the A0 read before the C1 read.
                    var strFirmwareVer = deviceState!!.strFirmwareVer
                    version_text.setText(strFirmwareVer);
                } else if (strParam.equals("C101", true)) {
                    // The zones are drawn before the version check, whatever the result of that
                    // check.
                    initMoveView()
                    val abc = Utils.contrastVersion("2.04.23101914",version_text.text.toString())
                    if (abc){
                        BLEListActivity.getInstance().sendDataByMAC(
                            strNowDevMac,
                            "FDFCFBFA0200910004030201"
                        )
                    } else {
                        // Without the version match the mode query is skipped, so the loading
                        // dialog is dismissed here rather than after a 9101 reply.
                        loadingDialog.dismiss()
                        BLEListActivity.getInstance().sendDataByMAC(
                            strNowDevMac,
                            "FDFCFBFA0200FE0004030201"
                        )
                    }

                } else if (strParam.equals("9101", true)) {
                    Log.e(TAG, "查询目标追踪模式: " + deviceState!!.isMultipleTarget)
                    // Setting isChecked does not fire the OnClickListener, so updating the switch
                    // here sends no mode frame.
                    multi_switch.isChecked = deviceState!!.isMultipleTarget
                    BLEListActivity.getInstance().sendDataByMAC(
                        strNowDevMac,
                        "FDFCFBFA0200FE0004030201"
                    )
                }
            }
        }
    }

    /**
     * 初始化移动跟踪的View
     */
    private fun initMoveView() {
        // Until drag_view is laid out, the scale in addDragView would divide by zero height. The
        // C1 read is then resent after one second, and its C101 reply calls this method again
        // until the view is measured.
        if (drag_view.measuredHeight == 0 || drag_view.origin == 0) {
            // The TimerTask runs on the Timer's own thread, and cancel() stops only this task.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    showToast(getString(R.string.qing_shaohou))
                    sendSetValue("FDFCFBFA0200C10004030201")
                    cancel()
                }

            }, 1000)
            return
        }
        // filtrationMode 0: no zone to draw.
        if (deviceState.filtrationMode == 0) {
            return
        } else {
            // Keys 1 to 3 hold one zone each as four device coordinates. A missing key builds
            // "(null,null,null,null)", which passes the zero check, but the ?.let then skips it.
            val map = deviceState.getCoordinateFiltrationMap() as MutableMap<Int, IntArray>
            val str1 =
                "(" + map[1]?.get(0) + "," + map[1]?.get(1) + "," + map[1]?.get(2) + "," + map[1]?.get(3) + ")"
            val str2 =
                "(" + map[2]?.get(0) + "," + map[2]?.get(1) + "," + map[2]?.get(2) + "," + map[2]?.get(3) + ")"
            val str3 =
                "(" + map[3]?.get(0) + "," + map[3]?.get(1) + "," + map[3]?.get(2) + "," + map[3]?.get(3) + ")"
            Log.e(TAG, "initMoveView: " + map[1]?.get(0) + "," + map[1]?.get(1) + "," + map[1]?.get(2) + "," + map[1]?.get(3))
            // A zone whose four values are all zero is not drawn.
            if (str1 != "(0,0,0,0)") {
                map[1]?.let { addDragView(it, 1) }
            }
            if (str2 != "(0,0,0,0)") {
                map[2]?.let { addDragView(it, 2) }
            }
            if (str3 != "(0,0,0,0)") {
                map[3]?.let { addDragView(it, 3) }
            }
        }
    }

    /**
     * Converts one zone's corners from device units to pixels and adds it to drag_view under the
     * zone number as key.
     */
    private fun addDragView(array: IntArray, key: Int) {
        val layoutId = R.layout.my_self_view
        // Device coordinates span 8000 units across the view height, so one pixel covers 8000 /
        // measuredHeight units, using floating-point division. For example, with height 800 the
        // divisor is 10.0, and x = -1500 lands at origin - 150. The results are truncated to
        // whole pixels.
        val left = (drag_view.origin + array[0] / (8000.0 / drag_view.measuredHeight)).toInt()
        // The y values use the same scale with no origin offset, and abs turns negative values
        // into distances down from the top: with height 800, y = -2000 gives 200 pixels.
        val top = abs((array[1] / (8000.0 / drag_view.measuredHeight)).toInt())
        val right = (array[2] / (8000.0 / drag_view.measuredHeight) + drag_view.origin).toInt()
        val bottom = abs((array[3] / (8000.0 / drag_view.measuredHeight)).toInt())
        // The layout id and zone key are passed together with fixed false flags.
        drag_view.addDragView(layoutId, left, top, right, bottom, false, false, key, false)
        Log.e(TAG, "addDragView1: ")
    }

    /**
     * Shows the loading dialog, opens the reply gate, and starts the version read. The zone read
     * follows through mHandler a second later, so the version text is usually in place before C101
     * checks it.
     */
    override fun onResume() {
        super.onResume()
        loadingDialog.show()
        isShowTask = true
        sendSetValue("FDFCFBFA0200A00004030201")
        // Because sendSetValue keeps only one held frame, this call replaces the A0 frame if FF01
        // for it has not arrived within the second.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                sendSetValue("FDFCFBFA0200C10004030201")
            }

        }, 1000)
    }

    /**
     * Clears the drawn move layout, which initMoveView rebuilds on the next resume, and closes the
     * reply gate.
     */
    override fun onPause() {
        super.onPause()
        drag_view.onDeleteMoveLayout()
        isShowTask = false
    }

    //蓝牙，GPS，WIFI，开关广播
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // All five actions arrive on the main thread, so the view updates below need no posting.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                "GPSWIFIBLEListening" -> {
                    val message = intent.getStringExtra("Listening")
                    if (message == "BLUETOOTH") {
                        // The adapter comes from the listening helper created in onCreate.
                        val isBluetoothEnabled = gpswifibleListening?.mBluetoothAdapter?.isEnabled
                        if (!isBluetoothEnabled!!) {
                            if (loadingDialog.isShowing){
                                loadingDialog.dismiss()
                            }
                            disconnectStatusHint.show()
                        }
                        // Any Bluetooth state message clears the reconnect flag, whether the
                        // adapter is on or off.
                        isNeedReconnect = false
                    }
                }

                "BLEDisconnect" -> {
                    // A disconnect after a version-matched mode switch starts a reconnect and
                    // keeps the loading dialog up; any other disconnect shows the hint.
                    if (isNeedReconnect) {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        BLEListActivity.getInstance().reConnectDevice(true)
                        loadingDialog.show()
                    } else {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        disconnectStatusHint.show()
                        loadingDialog.dismiss()
                    }
                }

                "ReconnectFailure" -> {
                    // After a failed reconnect the flag is cleared, so the next disconnect only
                    // shows the hint.
                    Log.e(TAG, "ReconnectFailure: $isNeedReconnect")
                    disconnectStatusHint.show()
                    isNeedReconnect = false
                }

                "ReconnectSuccess" -> {
                    // A successful reconnect ends the mode-switch wait started by the switch tap.
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))
                    isNeedReconnect = false
                }
                "action.character_changed" -> {
                    // Notification bytes become a hex string, two characters per byte.
                    val byteExtra = intent.getByteArrayExtra("extra.byte.value")
                    if (byteExtra != null) {
                        val stringByByte = ByteUtils.byteToString(byteExtra)
                        // Fewer than 56 hex characters is fewer than 28 bytes; such frames, and
                        // frames without the expected header, are ignored.
                        if (stringByByte.length < 56) {
                            return
                        }
                        if (!stringByByte.startsWith("AAFF0300")) {
                            return
                        }
                        // An unmeasured view would make the scale infinite and put the markers
                        // off-screen.
                        if (drag_view.measuredHeight == 0) {
                            return
                        }
                        // The scale is computed in floating point here, as in addDragView. The
                        // same 800-pixel view gives 10.0 units per pixel.
                        val scale = 8000.0 / drag_view.measuredHeight
                        // Each target present maps to a list read as distance, angle, speed, then
                        // x offset and y in pixels; a target left out of the map shows
                        // placeholders.
                        val targetCoordinateMap: Map<Int, List<Double>> =
                            deviceState.analysisAreaCoordinate(
                                scale,
                                drag_view.origin,
                                stringByByte
                            )
                        // Only key presence is checked, so each list needs at least five values.
                        if (targetCoordinateMap[1] != null) {
                            target_1_juli_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[1]!![0]) + "m"
                            target_1_jiaodu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[1]!![1]) + "°"
                            target_1_sudu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[1]!![2]) + "m/s°"
                            move_image1.visibility = View.VISIBLE
                            // Centers the marker on the target: with origin 400, a 40-pixel-wide
                            // image and an offset of -50, x is 400 - 20 - 50 = 330. The half width
                            // uses integer division.
                            move_image1.x =
                                drag_view.origin - move_image1.width / 2 + targetCoordinateMap[1]!![3].toFloat()
                            move_image1.y =
                                targetCoordinateMap[1]!![4].toFloat() - move_image1.height / 2
                        } else {
                            // The dashes keep the units visible, and GONE hides the marker.
                            target_1_juli_param.text = "--m"
                            target_1_jiaodu_param.text = "--°"
                            target_1_sudu_param.text = "--m/s°"
                            move_image1.visibility = View.GONE
                        }
                        // Targets 2 and 3 use the same list layout and placeholders as target 1.
                        if (targetCoordinateMap[2] != null) {
                            target_2_juli_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[2]!![0]) + "m"
                            target_2_jiaodu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[2]!![1]) + "°"
                            target_2_sudu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[2]!![2]) + "m/s°"
                            move_image2.visibility = View.VISIBLE
                            move_image2.x =
                                drag_view.origin - move_image2.width / 2 + targetCoordinateMap[2]!![3].toFloat()
                            move_image2.y =
                                targetCoordinateMap[2]!![4].toFloat() - move_image2.height / 2
                        } else {
                            target_2_juli_param.text = "--m"
                            target_2_jiaodu_param.text = "--°"
                            target_2_sudu_param.text = "--m/s°"
                            move_image2.visibility = View.GONE
                        }
                        if (targetCoordinateMap[3] != null) {
                            target_3_juli_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[3]!![0]) + "m"
                            target_3_jiaodu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[3]!![1]) + "°"
                            target_3_sudu_param.text =
                                DemoApplication.getInstance()
                                    .decimalFormat(targetCoordinateMap[3]!![2]) + "m/s°"
                            move_image3.visibility = View.VISIBLE
                            move_image3.x =
                                drag_view.origin - move_image3.width / 2 + targetCoordinateMap[3]!![3].toFloat()
                            move_image3.y =
                                (targetCoordinateMap[3]!![4].toFloat() - move_image3.height / 2)
                        } else {
                            target_3_juli_param.text = "--m"
                            target_3_jiaodu_param.text = "--°"
                            target_3_sudu_param.text = "--m/s°"
                            move_image3.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes both registrations from onCreate, then drops the link only when the client reports
     * status 2, so closing this screen ends the session it used.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(TAG, "$strNowDevMac,控制页面即将关闭，主动断开连接-----------")
            ClientManager.getClient().disconnect(strNowDevMac)
        }
        // The hint belongs to this activity's window, so it is closed before the activity goes
        // away.
        if (disconnectStatusHint.isShowing()) {
            disconnectStatusHint.dismiss()
        }
    }
}
