/*
 * Reads and writes an LD2402 radar's settings over BLE and shows its motion and static per-door
 * energies as two charts. Every command is a fixed or formatted hex string sent with
 * BLEListActivity.sendDataByMAC to presenter.strNowDevMac. Replies come back as ReceiveInfo events
 * on EventBus and are handled only while the screen is resumed, matched by MAC. Multi-step reads
 * and writes walk DeviceState.configCmdList2402 by configIndex, with each success reply sending
 * the next entry. After the last read, the handler chains further fixed queries that fill the baud
 * and sensitivity views, while threshold generation is polled from a coroutine until progress
 * reaches 100.
 */
package com.elvitix.hlkradartool.activity.LD2402

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.BLEListActivity
import com.elvitix.hlkradartool.activity.BaseActivity
import com.elvitix.hlkradartool.activity.VersionListActivity
import com.elvitix.hlkradartool.curve.AAChartModel
import com.elvitix.hlkradartool.curve.AAChartView
import com.elvitix.hlkradartool.curve.AASeriesElement
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.presenter.LD2402Presenter
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.AreaEditTemplateNameWindow
import com.elvitix.hlkradartool.view.BottomDialog
import com.elvitix.hlkradartool.view.EditDialog
import com.elvitix.hlkradartool.view.EnergySet2402Dialog
import com.elvitix.hlkradartool.view.ThresholdCallback2401FDialog
import com.elvitix.hlkradartool.view.ThresholdCoefficient2401FDialog
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.RangeSeekBar

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onClick dispatches by view id for views registered with `this` in initView. The baud row and the
 * five sensitivity rows use their own lambdas and never reach onClick.
 */
class SetParameter2402Activity : BaseActivity(), View.OnClickListener {
    private val TAG = "SetParameter2402Activity"

    /**
     * Filled from the intent in onCreate before initView runs, because initView copies it into
     * tvVersionInfo.
     */
    private var firmwareVersion = ""

    /**
     * Shared singleton that supplies the current device MAC and the DeviceState that replies
     * update. Every read of device values on this screen goes through it.
     */
    private lateinit var presenter: LD2402Presenter

    /**
     * Created in onCreate before the receiver is registered, so mReceiver can always read its
     * mBluetoothAdapter.
     */
    private lateinit var gpswifibleListening: GPSWIFIBLEListening

    /**
     * Both actions end the same way: any showing loading dialog is dismissed and
     * disconnectStatusHint is shown. For "GPSWIFIBLEListening" this happens only when the extra is
     * "BLUETOOTH" and the adapter is now disabled. "BLEDisconnect" always triggers it.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()

            if (action == "GPSWIFIBLEListening") {
                val listening = intent.getStringExtra("Listening")

                if (listening == "BLUETOOTH") {
                    //蓝牙
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss()
                        }
                        disconnectStatusHint.show()
                    }
                }
            }
            if (action == "BLEDisconnect") {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss()
                }
                disconnectStatusHint.show()
            }
        }
    }

    private lateinit var seekBarNum: RangeSeekBar

    private lateinit var tvDoorNum: TextView

    private lateinit var tvSaveTemplate: TextView
    private lateinit var butTemplateManage: TextView
    /**
     * Chart 1 shows getSportDistanceDoorList2402 and chart 2 shows getStaticDistanceDoorList2402.
     * The two models are created lazily in initData, so code that touches them checks
     * isInitialized first.
     */
    lateinit var aaChartView1: AAChartView
    lateinit var aaChartView2: AAChartView
    lateinit var aaChartModel1: AAChartModel
    lateinit var aaChartModel2: AAChartModel

    private lateinit var generationTimeLayout: RelativeLayout
    private lateinit var generateThresholdLayout: RelativeLayout
    private lateinit var baudLayout: RelativeLayout
    private lateinit var tvBaud: TextView
    /**
     * Opens the 1–10 distance dialog. tvtancedianshuliang shows maxDistance2402 with an "m"
     * suffix.
     */
    private lateinit var tancejuliLayout: LinearLayout
    private lateinit var tvtancedianshuliang:TextView

    private lateinit var tvVersionInfo: TextView
    private lateinit var llVersion: RelativeLayout

    private lateinit var tvSwitch1: TextView
    private lateinit var tvSwitch2: TextView
    private lateinit var tvSet1: TextView
    private lateinit var tvSet2: TextView
    /**
     * Shows targetDelayTime2402 with an "s" suffix, both from the cached state in initView and
     * again after a full read completes.
     */
    private lateinit var targetDelayTime: TextView

    /**
     * Built once in initView and reused; the "0A01" and "1401" replies drive its progress and
     * close it.
     */
    private lateinit var thresholdDialog: ThresholdCoefficient2401FDialog
    /**
     * Replaced on every configParamDialog call, so the long-click editor always writes into the
     * dialog that is currently open.
     */
    lateinit var dialog: EnergySet2402Dialog
    /**
     * Built lazily by showSetCallback and rebuilt only when the result it must show changes.
     */
    lateinit var thresholdCoefficient2401FDialog: ThresholdCallback2401FDialog
    private lateinit var areaConfirmWindowHint: AreaConfirmWindowHint

    /**
     * True only between onResume and onPause. onReceiveInfoMessage ignores every reply while it is
     * false, so a read or write chain stops where it is when the screen pauses, and onResume
     * starts a fresh read.
     */
    private var isShowTask = false

    /**
     * The five sensitivity images are redrawn by changeSensitivity, where index 1 to 5 selects
     * them in this order.
     */
    private lateinit var imgSoLow: ImageView
    private lateinit var imgLow: ImageView
    private lateinit var imgMedium: ImageView
    private lateinit var imgHigh: ImageView
    private lateinit var imgSoHigh: ImageView

    /**
     * Tapping one of these rows sends a fixed command. The five commands differ only in one pair
     * of digits, 01 to 05 in row order, which matches the index changeSensitivity uses for the
     * same row.
     */
    private lateinit var llSoLow: LinearLayout
    private lateinit var llLow: LinearLayout
    private lateinit var llMedium: LinearLayout
    private lateinit var llHigh: LinearLayout
    private lateinit var llSoHigh: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_parameter_2402)
        // The !! throws if the caller did not put "firmwareVersion" in the intent.
        firmwareVersion = intent.getStringExtra("firmwareVersion")!!
        presenter = LD2402Presenter.getInstance()
        initView()

        // Registered here for the activity's whole life and unregistered in onDestroy; isShowTask,
        // not registration, decides whether events are acted on.
        EventBus.getDefault().register(this)

        gpswifibleListening = GPSWIFIBLEListening(this)

        val mFilter = IntentFilter()
        mFilter.addAction("GPSWIFIBLEListening")
        mFilter.addAction("BLEDisconnect")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of mReceiver.
        registerReceiver(mReceiver, mFilter, RECEIVER_NOT_EXPORTED)
    }

    /**
     * Binds views and installs listeners, builds the reusable threshold and restart dialogs, and
     * shows cached delay and distance values until the first read finishes.
     */
    private fun initView() {
        seekBarNum = findViewById(R.id.seekBarNum)
        tvDoorNum = findViewById(R.id.tvDoorNum)
        tancejuliLayout = findViewById(R.id.tancejuli_layout)
        tancejuliLayout.setOnClickListener(this)
        tvVersionInfo = findViewById(R.id.tvVersionInfo)
        tvVersionInfo.setText(firmwareVersion)
        llVersion = findViewById(R.id.llVersion)
        // Passes the current MAC and the fixed LD_TYPE "2401F" to VersionListActivity.
        llVersion.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, VersionListActivity::class.java).
            putExtra("address", presenter.strNowDevMac).putExtra("LD_TYPE", "2401F"))
        })
        targetDelayTime = findViewById(R.id.target_delay_time_text)
        findViewById<View>(R.id.tvBack).setOnClickListener(this)

        tvSaveTemplate = findViewById(R.id.tvSaveTemplate)
        tvSaveTemplate.setOnClickListener(this)
        butTemplateManage = findViewById(R.id.butTemplateManage)
        butTemplateManage.setOnClickListener(this)
        aaChartView1 = findViewById(R.id.aaChartView1)
        aaChartView2 = findViewById(R.id.aaChartView2)

        generationTimeLayout = findViewById(R.id.generation_time_layout)
        generateThresholdLayout = findViewById(R.id.generate_threshold_layout)

        tvSwitch1 = findViewById(R.id.tvSwitch1)
        tvSwitch1.setOnClickListener(this)
        tvSwitch2 = findViewById(R.id.tvSwitch2)
        tvSwitch2.setOnClickListener(this)
        tvtancedianshuliang = findViewById(R.id.tvtancedianshuliang)
        tvSet1 = findViewById(R.id.tvSet1)
        tvSet1.setOnClickListener(this)
        tvSet2 = findViewById(R.id.tvSet2)
        tvSet2.setOnClickListener(this)

        generationTimeLayout.setOnClickListener(this)
        generateThresholdLayout.setOnClickListener(this)
        findViewById<View>(R.id.rlTargetDelayTime).setOnClickListener(this)

        baudLayout = findViewById(R.id.baud_layout)
        tvBaud = findViewById(R.id.tvBaud)

        llSoLow = findViewById(R.id.llSoLow)
        imgSoLow = findViewById(R.id.imgSoLow)
        llLow = findViewById(R.id.llLow)
        imgLow = findViewById(R.id.imgLow)
        llMedium = findViewById(R.id.llMedium)
        imgMedium = findViewById(R.id.imgMedium)
        llHigh = findViewById(R.id.llHigh)
        imgHigh = findViewById(R.id.imgHigh)
        llSoHigh = findViewById(R.id.llSoHigh)
        imgSoHigh = findViewById(R.id.imgSoHigh)
        // The chosen list index plus one is formatted as four hex digits and passed through
        // Utils.reversalHex between a fixed prefix and suffix. Picking the third entry (select 2)
        // formats 3 as "0003". A success reply "A101" then opens the restart prompt.
        baudLayout.setOnClickListener {
            // The picker lists botelv_res1, while the "D301" branch shows the baud from botelv_res
            // indexed by baud2410D_B.
            val botelv_res1 = resources.getStringArray(R.array.botelv_res1).toList()
            BottomDialog(this, botelv_res1) { name, select ->
                var s1 = String.format(Locale.ENGLISH,"%04x", select + 1)
                var s2 = "FDFCFBFA0400A100" + Utils.reversalHex(s1) + "04030201"
                Log.e(TAG, "initView baudLayout: $s2", )
                BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, s2)

            }.show()
        }
        llSoLow.setOnClickListener {
            BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400C400010004030201")
        }
        llLow.setOnClickListener {
            BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400C400020004030201")
        }
        llMedium.setOnClickListener {
            BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400C400030004030201")
        }
        llHigh.setOnClickListener {
            BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400C400040004030201")
        }
        llSoHigh.setOnClickListener {
            BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400C400050004030201")
        }

        // On confirm, both values are multiplied by ten and formatted as four hex digits. For
        // example, sportValue 3 gives "001e" and staticValue 4 gives "0028", each then passed
        // through Utils.reversalHex. A success reply "0901" starts the progress polling in
        // startGenerating.
        thresholdDialog = ThresholdCoefficient2401FDialog(
            this, R.style.dialog_style,
            object : ThresholdCoefficient2401FDialog.OnClickListener {
                override fun confirm(sportValue: Int, staticValue: Int) {
                    var value = String.format(Locale.ENGLISH,"%04x", sportValue.times(10))

                    // Payload is the scaled sportValue, the word "1400", then the scaled
                    // staticValue.
                    var value1 = Utils.reversalHex(value) + "1400" + Utils.reversalHex(String.format(Locale.ENGLISH,"%04x", staticValue.times(10)))

                    BLEListActivity.getInstance()
                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA08000900" + value1 + "04030201")

                    hideSoftInputFromWindow()
                }
            })
        // Cached state from the presenter; these texts are overwritten when the "0801" read chain
        // finishes.
        val deviceState = presenter.getDeviceStateByMAC()

        targetDelayTime.text = "${deviceState.targetDelayTime2402}s"
        tvtancedianshuliang.text = "${deviceState.maxDistance2402}m"

        areaConfirmWindowHint = AreaConfirmWindowHint(
            this,
            R.style.dialog_style, resources.getString(R.string.cangshu_shezhi_chengong),
            object : AreaConfirmWindowHint.PeriodListener {
                // Confirming sends a fixed command and keeps the loading dialog up with the
                // zhengzai_chongqi message; no reply in onReceiveInfoMessage dismisses it.
                override fun refreshListener() {
                    BLEListActivity.getInstance()
                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200A30004030201")

                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                }

                override fun cancelListener() {
                }
            })
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvBack -> {
                finish()
            }

            R.id.tvSaveTemplate -> {
                AreaEditTemplateNameWindow(this@SetParameter2402Activity,
                    R.style.dialog_style,
                    object : AreaEditTemplateNameWindow.PeriodListener {
                        override fun refreshListener(name: String) {
                            // The name is passed to presenter.addTemplate unchecked, and the
                            // success toast is shown right after the call returns.
                            presenter.addTemplate(name)

                            showToast(getString(R.string.baocun_chenggong))
                        }

                        override fun cancelListener() {
                        }
                    }).show()
            }

            R.id.butTemplateManage -> {
                startActivity(Intent(this, Template2402Activity::class.java).putExtra("address", presenter.strNowDevMac))
            }

            R.id.tvSwitch1 -> {
                // Before initData has built the model, the tap is ignored.
                if (!this::aaChartModel1.isInitialized) return
                // Any chart type other than "column" switches to "column", so the toggle settles
                // on the column/spline pair. The whole model is redrawn, not just the series data.
                if (aaChartModel1.chartType == "column") {
                    aaChartModel1.chartType = "spline"
                } else {
                    aaChartModel1.chartType = "column"
                }
                aaChartView1.aa_drawChartWithChartModel(aaChartModel1)
            }

            R.id.tvSwitch2 -> {
                if (!this::aaChartModel2.isInitialized) return
                if (aaChartModel2.chartType == "column") {
                    aaChartModel2.chartType = "spline"
                } else {
                    aaChartModel2.chartType = "column"
                }
                aaChartView2.aa_drawChartWithChartModel(aaChartModel2)
            }

            R.id.tvSet1 -> {
                // The motion door list is copied and handed to the dialog. The title passed along
                // is what configParamDialog later compares to choose the parameter group.
                val energyValue = presenter.getDeviceStateByMAC()!!.getSportDistanceDoorList2402.toList()
                val title = getString(R.string.yundongnengliang)
                configParamDialog(energyValue, title)
            }

            R.id.tvSet2 -> {
                val energyValue = presenter.getDeviceStateByMAC()!!.getStaticDistanceDoorList2402.toList()
                val title = getString(R.string.jingzhinengliang)
                configParamDialog(energyValue, title)
            }

            R.id.rlTargetDelayTime -> {
                // Accepts 1 to 300. The input goes through Float to Int, so "12.7" becomes 12 and
                // 12 is what presenter.setTargetDelayTime gets.
                EditDialog(this, R.style.dialog_style,
                    resources.getString(R.string.mubiao_xiaoshi_yanchi_shijian),
                    1, 300, object : EditDialog.PeriodListener {
                        override fun refreshListener(Pass: String) {
                            if (Pass == "")
                                return
                            val count = Pass.toFloat().toInt()
                            if (count >= 1 && count <= 300) {
                                targetDelayTime.text = Pass + "s"

                                val s = presenter.setTargetDelayTime(count)
                                // distanceCmdType is recorded before sending; the "0701" branch
                                // later hands it to presenter.initSensorParameters.
                                distanceCmdType = presenter.getHelp()!!.getTargetDelayTime()
                                BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, s)
                            } else {
                                showToast(getString(R.string.qingshuru_1_300_zhijian))
                            }
                        }

                        override fun cancelListener() {
                        }
                    }).show()
            }

            R.id.generation_time_layout -> {
                EditDialog(this, R.style.dialog_style,
                    resources.getString(R.string.menxian_shengcheng_shijian),
                    0, 65535, object : EditDialog.PeriodListener {
                        override fun refreshListener(Pass: String) {
                            if (Pass == "") {
                                showToast(getString(R.string.qingshuru_neirong))
                                return
                            }
                            // Parsing through Float accepts decimal input, which is truncated.
                            // Non-numeric text throws NumberFormatException.
                            val i = Pass.toFloat().toInt()
                            // Example: input "300" gives 300, formatted as "012c", then reordered
                            // by Utils.reversalHex and sent. A success reply "B701" toasts and
                            // sends another fixed command.
                            if (i >= 0 && i <= 65535) {
                                var strV = String.format(Locale.ENGLISH,"%04x", i)
                                val v = Utils.reversalHex(strV)

                                BLEListActivity.getInstance()
                                    .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400B700" + v + "04030201")
                            } else {
                                showToast(getString(R.string.qingshuru_0dao65535_dezhi))
                            }
                        }

                        override fun cancelListener() {
                        }
                    }).show()
            }

            R.id.generate_threshold_layout -> {
                thresholdDialog.show()
            }

            R.id.tancejuli_layout -> {
                // The distance is taken in the 1–10 range shown with "m". It is multiplied by ten
                // and truncated, so "2.55" becomes 25 before
                // presenter.setMaxDistanceSeekBarStopTouch builds the command.
                EditDialog(
                    this, R.style.dialog_style,
                    resources.getString(R.string.tance_juli),
                    1, 10, object : EditDialog.PeriodListener {
                        override fun refreshListener(Pass: String) {
                            if (Pass == "")
                                return
                            var i = Pass.toFloat()
                            if (i < 1 || i > 10) {
                                showToast(getString(R.string.qingshuru_1dao10_dezhi))
                            } else {
                                distanceCmdType = presenter.getHelp()!!.getMaxDistance()
                                val setMaxDistanceSeekBarStopTouch = presenter.setMaxDistanceSeekBarStopTouch((i * 10).toInt())
                                BLEListActivity.getInstance()
                                    .sendDataByMAC(presenter.strNowDevMac, setMaxDistanceSeekBarStopTouch)
                            }
                        }

                        override fun cancelListener() {
                        }
                    }).show()
            }
        }
    }

    /**
     * Opens the energy editor on a list of door values. On refresh, it sets distanceCmdType from
     * the title, calls presenter.configParamDialogData, and sends the configCmdList2402 entry at
     * the current configIndex. The "0701" success replies then step through the rest of the list.
     */
    private fun configParamDialog(powerValueList: List<Double>, title: String) {
        dialog = EnergySet2402Dialog(
            this, R.style.dialog_style, title,
            powerValueList,
            object : EnergySet2402Dialog.ClickListener {
                override fun refresh(distanceValueList: List<Double>) {

                    val deviceStateByMAC: DeviceState =
                        presenter.getDeviceStateByMAC()!!

                    distanceCmdType =
                        if (title == getString(R.string.yundongnengliang)) {
                            presenter.getHelp()!!.getSportSensorParameters()
                        } else {
                            presenter.getHelp()!!.getStaticSensorParameters()
                        }
                    // Shown before the first command goes out; the last "0701" reply or a failed
                    // reply with code 1 dismisses it.
                    loadingDialog.show()

                    presenter.configParamDialogData(
                        title,
                        getString(R.string.yundongnengliang),
                        distanceValueList
                    )
                    BLEListActivity.getInstance()
                        .sendDataByMAC(
                            presenter.strNowDevMac, deviceStateByMAC.configCmdList2402[deviceStateByMAC.configIndex]!!
                        )
                }

                override fun onLongClick(index: Int) {
                    // Edits a single door from 1 to 100. The value stays a Float, so "45.5" is
                    // passed to setRangeBarValue unchanged.
                    EditDialog(
                        this@SetParameter2402Activity,
                        R.style.dialog_style,
                        getString(R.string.julimen) + index,
                        1,
                        100,
                        object : EditDialog.PeriodListener {
                            override fun refreshListener(pass: String) {
                                if (pass == "")
                                    return
                                var i = pass.toFloat()
                                if (i < 1 || i > 100) {
                                    showToast(getString(R.string.qingshuru_1dao100_dezhi))
                                } else {
                                    dialog.setRangeBarValue(index, i)
                                }
                            }

                            override fun cancelListener() {
                            }
                        }).show()
                }
            }
        )
        dialog.show()
    }

    /**
     * Runs on the main thread. The MAC is compared ignoring case, so replies from other devices
     * are dropped. Only iCode 0, 1 and 2 are handled; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        if (receiveInfo.strMac.equals(presenter.strNowDevMac, true)) {
            if (isShowTask) {
                val code = receiveInfo.iCode
                when (code) {
                    // Code 0 only refreshes chart data from the current DeviceState.
                    0 -> {
                        upProjectData(false)
                    }

                    2 -> {
                        val bl = receiveInfo.blParam
                        val strParam = receiveInfo.strParam
                        // "1401" is let through even when blParam is false, because that flag is
                        // the result to show. All other code 2 replies need blParam true.
                        if (bl || strParam.equals("1401", ignoreCase = true)) {
                            if (strParam.equals("0A01", ignoreCase = true)) {
                                // Progress 100 ends polling and sends a fixed command. Any lower
                                // value only updates the threshold dialog's progress.
                                if (receiveInfo.iParam == 100) {
                                    // cancelChildren stops the running poll loops but leaves the
                                    // scope usable for the next startGenerating; only onDestroy
                                    // cancels the scope itself.
                                    coroutineScope.coroutineContext.cancelChildren()
                                    BLEListActivity.getInstance()
                                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200140004030201")
                                }else{
                                    thresholdDialog.startGenerating(receiveInfo.iParam)
                                }
                            } else if (strParam.equals("1401", ignoreCase = true)) {
                                // Polling progress is stopped and the dialog closed before the
                                // result dialog opens with blParam as its state.
                                val b = receiveInfo.blParam
                                thresholdDialog.stopGenerating()
                                thresholdDialog.dismiss()
                                showSetCallback(b)
                            } else if (strParam.equals("0801", ignoreCase = true)) {
                                val deviceStateByMAC: DeviceState =
                                    presenter.getDeviceStateByMAC()!!
                                // Read chain: with a list of size 3, replies to entries 0 and 1
                                // send entries 1 and 2. The reply to entry 2 reaches the else
                                // branch and ends the chain.
                                if (deviceStateByMAC.configIndex
                                    < deviceStateByMAC.configCmdList2402.size - 1
                                ) {
                                    deviceStateByMAC.configIndex += 1
                                    BLEListActivity.getInstance()
                                        .sendDataByMAC(
                                            presenter.strNowDevMac, deviceStateByMAC
                                                .configCmdList2402[deviceStateByMAC.configIndex]!!
                                        )
                                } else {
                                    loadingDialog.dismiss()
                                    Log.e(TAG, "获取传感器配置 onReceiveInfoMessage: " + deviceStateByMAC.configIndex)

                                    targetDelayTime.text = "${deviceStateByMAC.targetDelayTime2402}s"
                                    tvtancedianshuliang.text = "${deviceStateByMAC.maxDistance2402}m"
                                    loadingDialog.dismiss()

                                    // After the display refresh, a further fixed query is sent;
                                    // the "D301" and "D401" branches continue this chain one step
                                    // each.
                                    upProjectData(false)
                                    BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200D30004030201")
                                }
                            }else if (strParam.equals("D301", ignoreCase = true)) {
                                val deviceStateByMAC: DeviceState = presenter.getDeviceStateByMAC()!!
                                var botelv_res = resources.getStringArray(R.array.botelv_res)
                                // baud2410D_B is used directly as an index into botelv_res.
                                tvBaud.text = botelv_res[deviceStateByMAC.baud2410D_B]
                                BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200D40004030201")
                            } else if (strParam.equals("D401", ignoreCase = true)) {
                                val deviceStateByMAC: DeviceState = presenter.getDeviceStateByMAC()!!
                                // Redraws the five sensitivity images. The fixed command sent next
                                // is answered by "FD01" in code 1, which dismisses the loading
                                // dialog.
                                changeSensitivity(deviceStateByMAC.sensitivity2410D_B)
                                Log.e(TAG, "onReceiveInfoMessage LD2410D_B_GET_SENSITIVITY_REPLY: " + deviceStateByMAC.sensitivity2410D_B)

                                BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200FD0004030201")
                            }
                        } else {
                            // The failure toast is prefixed with the reply's strParam.
                            showToast(strParam + getString(R.string.chaxun_shibai))
                            Log.e(TAG, "onReceiveInfoMessage: 查询失败")
                        }
                    }

                    1 -> {
                        val bl2 = receiveInfo.blParam
                        val strParam2 = receiveInfo.strParam
                        // With blParam false, code 1 only shows a failure toast and closes any
                        // loading dialog; no chain advances.
                        if (bl2) {
                            when {
                                strParam2.equals("FF01", ignoreCase = true) -> {
                                    // strWillSendData is stored by sendSetValue and never cleared
                                    // here, so every "FF01" success sends the last stored data
                                    // again.
                                    if (strWillSendData != "") BLEListActivity.getInstance().sendDataByMAC(
                                        presenter.strNowDevMac, strWillSendData
                                    )
                                }

                                strParam2.equals("FE01", ignoreCase = true) -> {}
                                strParam2.equals("0701", ignoreCase = true) -> {
                                    val deviceStateByMAC: DeviceState = presenter.getDeviceStateByMAC()!!
                                    // Write chain: it advances the same way as the "0801" read
                                    // chain, one entry per success reply.
                                    if (deviceStateByMAC.configIndex
                                        < deviceStateByMAC.configCmdList2402.size - 1
                                    ) {
                                        deviceStateByMAC.configIndex = deviceStateByMAC.configIndex + 1
                                        BLEListActivity.getInstance()
                                            .sendDataByMAC(
                                                presenter.strNowDevMac, deviceStateByMAC
                                                    .configCmdList2402[deviceStateByMAC.configIndex]!!
                                            )
                                    } else {
                                        loadingDialog.dismiss()
                                        // presenter.initSensorParameters receives the group
                                        // recorded in distanceCmdType. The entry configIndex
                                        // points to after that call is then sent, so another
                                        // command follows the finished write.
                                        presenter.initSensorParameters(distanceCmdType)
                                        BLEListActivity.getInstance()
                                            .sendDataByMAC(
                                                presenter.strNowDevMac, deviceStateByMAC
                                                    .configCmdList2402[deviceStateByMAC.configIndex]!!
                                            )
                                    }
                                }

                                strParam2.equals("FD01", ignoreCase = true) -> loadingDialog.dismiss()
                                strParam2.equals("B701", ignoreCase = true) -> {
                                    // The toast is shown, then a fixed command is sent; the
                                    // matching "FE01" branch above does nothing.
                                    showToast(getString(R.string.shezhichenggon))

                                    BLEListActivity.getInstance()
                                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200FE0004030201")
                                }

                                strParam2.equals("0901", ignoreCase = true) -> {
                                    // Each "0901" success launches another poll loop. All of them
                                    // stop together when a "0A01" reply reports 100.
                                    startGenerating()
                                }

                                strParam2.equals("A101", ignoreCase = true) -> {
                                    areaConfirmWindowHint.setMsgAndShow(
                                        getString(R.string.shezhi_chenggong) +
                                                getString(R.string.shebei_xuyao_chongqi),
                                        getString(R.string.liji_chongqi)
                                    )
                                }
                                strParam2.equals("C401", ignoreCase = true) -> {
                                    // After a sensitivity write succeeds, a fixed query is sent so
                                    // the "D401" branch redraws the images.
                                    showToast(getString(R.string.shezhichenggon))

                                    BLEListActivity.getInstance()
                                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200D40004030201")
                                }
                            }
                        } else {
                            showToast(strParam2 + getString(R.string.shezhi_shibai))
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exactly one image is shown selected for 1 to 5. Any other value, such as 0, leaves all five
     * unselected.
     */
    fun changeSensitivity(selectIndex: Int){
        imgSoLow.setImageResource(if(selectIndex == 1) R.drawable.so_low_select_image else R.drawable.so_low_image)
        imgLow.setImageResource(if(selectIndex == 2) R.drawable.low_select_image else R.drawable.low_image)
        imgMedium.setImageResource(if(selectIndex == 3) R.drawable.medium_select_image else R.drawable.medium_image)
        imgHigh.setImageResource(if(selectIndex == 4) R.drawable.high_select_image else R.drawable.high_image)
        imgSoHigh.setImageResource(if(selectIndex == 5) R.drawable.so_high_select_image else R.drawable.so_high_image)
    }

    /**
     * Scope runs on the IO dispatcher. Its children are cancelled when a "0A01" reply reports
     * progress 100, the whole scope when the screen closes.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Sends a fixed query every 600 ms on the IO dispatcher until cancelled. Both the isActive
     * check and delay end the loop on cancellation, and sendDataByMAC is therefore called off the
     * main thread.
     */
    fun startGenerating() {
        // 启动一个协程
        coroutineScope.launch {
            while (isActive) {
                BLEListActivity.getInstance().sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA02000A0004030201")

                // 等待600ms
                delay(600)
            }
        }
    }


    /**
     * b is the result from the "1401" reply. Confirming the result dialog starts a read of all
     * sensor parameters: initSensorParameters takes getAllSensorParameters, and the entry at
     * configIndex is sent so the reply chain can step through the list.
     */
    fun showSetCallback(b: Boolean) {
        // The callback dialog is built again when the result differs from the one it shows.
        if (!this::thresholdCoefficient2401FDialog.isInitialized || thresholdCoefficient2401FDialog.state != b) {
            thresholdCoefficient2401FDialog = ThresholdCallback2401FDialog(this,
                R.style.dialog_style, b,
                object : ThresholdCallback2401FDialog.OnClickListener {
                    override fun confirm() {
                        loadingDialog.show()
                        distanceCmdType = presenter.getHelp()!!.getAllSensorParameters()
                        presenter.initSensorParameters(distanceCmdType)

                        var deviceStateByMAC: DeviceState = presenter.getDeviceStateByMAC()

                        BLEListActivity.getInstance()
                            .sendDataByMAC(
                                presenter.strNowDevMac, deviceStateByMAC
                                    .configCmdList2402[deviceStateByMAC.configIndex]!!
                            )
                    }
                })
        }
        thresholdCoefficient2401FDialog.show()
    }


    /**
     * initData runs first so a chart model exists where data allows, then both charts get only
     * their series data replaced. Every call shown passes false, so models are built once and
     * later calls refresh data only.
     */
    private fun upProjectData(dataInit: Boolean) {

        val device = presenter.getDeviceStateByMAC()

        initData(dataInit)

        var chartOptionsSeriesJO:AASeriesElement = AASeriesElement().data(presenter.configureSeriesDataArray(device!!.getSportDistanceDoorList2402))
        val chartOptionsSeriesArr1: Array<AASeriesElement> = arrayOf(chartOptionsSeriesJO)
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(chartOptionsSeriesArr1)


        chartOptionsSeriesJO = AASeriesElement().data(presenter.configureSeriesDataArray(device.getStaticDistanceDoorList2402))
        val chartOptionsSeriesArr2: Array<AASeriesElement> = arrayOf(chartOptionsSeriesJO)
        aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(chartOptionsSeriesArr2)
    }

    private fun initData(dataInit: Boolean) {
        val device = presenter.getDeviceStateByMAC()

        // Returns early, without building the chart, while the door lists are empty. aaChartModel1
        // and aaChartModel2 then stay uninitialised. Tapping tvSwitch1 or tvSwitch2 before data
        // arrives does nothing.
        if( dataInit || !this::aaChartModel1.isInitialized ) {
            // Returning here also skips the static chart, even when the static list already has
            // data.
            if (device!!.getSportDistanceDoorList2402.size <= 0) {
                return
            }
            aaChartModel1 = presenter.configureAAChartSingleModel(device.getSportDistanceDoorList2402,
                getString(R.string.yundongnengliangmenxian)
            )
            aaChartView1.aa_drawChartWithChartModel(aaChartModel1)
        }
        if( dataInit || !this::aaChartModel2.isInitialized ) {
            if (device!!.getStaticDistanceDoorList2402.size <= 0) {
                return
            }
            aaChartModel2 = presenter.configureAAChartSingleModel(
                device.getStaticDistanceDoorList2402,
                getString(R.string.jingzhinengliangmenxian)
            )
            aaChartView2.aa_drawChartWithChartModel(aaChartModel2)
        }
    }

    /**
     * distanceCmdType is set before write chains and consumed when the "0701" chain ends.
     * strWillSendData is held until the "FF01" reply arrives.
     */
    var distanceCmdType = ""
    var strWillSendData = ""

    // 先发送使能配置命令，收到 FF01 回复后再发送 data
    private fun sendSetValue(data: String) {
        strWillSendData = data
        BLEListActivity.getInstance()
            .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }

    /**
     * isShowTask is set first so replies to the commands sent below are handled. upProjectData
     * then draws whatever DeviceState holds now, before any reply arrives.
     */
    override fun onResume() {
        super.onResume()
        isShowTask = true

        // Each resume reads all parameters again, behind the enable command; the last read goes on
        // to D3.
        presenter.initAllData()
        // configCmdList2402 is read after presenter.initAllData. Entry 0 is stored by sendSetValue
        // and goes out only when "FF01" succeeds.
        sendSetValue(presenter.getDeviceStateByMAC().configCmdList2402[0])
        upProjectData(false)
    }

    override fun onPause() {
        super.onPause()
        // From here, replies are ignored until the next onResume.
        isShowTask = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver and EventBus were registered in onCreate, so they are released here.
        // Cancelling the scope ends any poll loop for good.
        unregisterReceiver(mReceiver)
        EventBus.getDefault().unregister(this);
        coroutineScope.cancel()
        Log.e(TAG, "onDestroy:关闭页面 查询失败")
    }
}
