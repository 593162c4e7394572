/*
 * Drives a control screen for one Bluetooth radar device, identified by the MAC address passed in
 * the launching Intent. It shows live presence, distance and light-sensor data, and lets the user
 * write the sensitivity level, hold time, light-sensor mode and threshold, and maximum distance.
 * Every write goes through sendSetValue. It stores the payload, sends a fixed lead-in frame, and
 * onReceiveInfoMessage sends the stored payload once the FF01 response arrives. Further response
 * codes then step through the presenter's DeviceState command list using configIndex, and finally
 * refresh the UI. Events are handled only between onResume and onPause, and onResume restarts the
 * read sequence each time.
 */
package com.elvitix.hlkradartool.activity.SW01S

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.BLEListActivity
import com.elvitix.hlkradartool.activity.BaseActivity
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.activity.VersionListActivity
import com.elvitix.hlkradartool.curve.AAChartModel
import com.elvitix.hlkradartool.curve.AAChartView
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement
import com.elvitix.hlkradartool.curve.AASeriesElement
import com.elvitix.hlkradartool.curve.BasicChartComposer
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.presenter.LD2402Presenter
import com.elvitix.hlkradartool.view.EditDialog

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SW01SActivity : BaseActivity() {
    /**
     * Log tag used by the Log.e calls in updateAutoPushInfo, onReceiveInfoMessage and onDestroy.
     */
    private val TAG: String = SW01SActivity::class.java.getSimpleName()
    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvMac: TextView

    private lateinit var tvLengthValue: TextView // 人体距离
    private lateinit var rbSport: RadioButton // 运动
    private lateinit var rbStatic: RadioButton // 静止
    private lateinit var radioGroup: RadioGroup // 运动静止
    private lateinit var imgRedIcon: ImageView
    private lateinit var imgState: ImageView
    private lateinit var tvMaxDistance: TextView // 最大距离
    private lateinit var tvPhotosensitiveValue: TextView // 光敏值
    private lateinit var miTip: TextView // 有人/无人提示

    private lateinit var tvVersionInfo: TextView // 版本信息
    private lateinit var tvUpVersion: TextView // 升级
    lateinit var tvTargetDelayTime: TextView
    lateinit var target_delay_time_text: TextView
    private lateinit var targetDelayTimeView: ImageView
    private lateinit var tvPhotosensitiveTip: TextView
    private lateinit var rgPhotosensitive: RadioGroup // 光敏联动
    lateinit var rbPhotosensitiveClose: RadioButton // 关闭
    lateinit var rbPhotosensitiveLow: RadioButton // 低阈值
    lateinit var rbPhotosensitiveHigh: RadioButton // 高阈值
    private lateinit var llPhotosensitiveTitle: LinearLayout
    lateinit var tvguangming: TextView //光敏阈值
    private lateinit var tvSensitivityTitle: TextView
    private lateinit var llSensitivity: LinearLayout
    private lateinit var llLowSensitivity: LinearLayout            // 低灵敏度布局
    private lateinit var llMediumSensitivity: LinearLayout         // 中灵敏度布局
    private lateinit var llHighSensitivity: LinearLayout           // 高灵敏度布局
    private lateinit var imgLowSensitivity: ImageView              // 低灵敏度图标
    private lateinit var imgMediumSensitivity: ImageView           // 中灵敏度图标
    private lateinit var imgHighSensitivity: ImageView             // 高灵敏度图标
    private lateinit var tvLowSensitivity: TextView                // 低灵敏度文本
    private lateinit var tvMediumSensitivity: TextView             // 中灵敏度文本
    private lateinit var tvHighSensitivity: TextView               // 高灵敏度文本
    private lateinit var llguangming: LinearLayout// 光敏阈值UI
    private lateinit var rltancedianshuliang: RelativeLayout // 最大探测距离
    private lateinit var tvDoorNumTitle: TextView
    private lateinit var tvtancedianshuliang: TextView
    private lateinit var tvDoorNum: TextView

    private lateinit var rlTargetDelayTime: RelativeLayout //无人持续时间
    private lateinit var llVersion: RelativeLayout // 版本信息
    private lateinit var versionFirm: TextView

    private lateinit var tvSet1: TextView
    private lateinit var llChartView: RelativeLayout
    private lateinit var aaChartView1: AAChartView
    private lateinit var aaChartModel: AAChartModel

    /**
     * Set true in onResume and false in onPause; onReceiveInfoMessage drops every event while it
     * is false, so device replies arriving in the background are not acted on.
     */
    private var isShowTask = false

    /**
     * Shared presenter obtained with getInstance(); onCreate points it at this screen's MAC, and
     * its getDeviceStateByMAC() supplies the state that every handler reads and mutates.
     */
    lateinit var presenter: LD2402Presenter
    private lateinit var gpswifibleListening: GPSWIFIBLEListening

    /**
     * Copied from the Intent in onCreate; compared case-insensitively with each ReceiveInfo.strMac
     * and used as the target of every sendDataByMAC call.
     */
    private var strNowDevMac: String = ""
    private var strNowDevName: String = ""
    private var firmwareVersion: String = ""

    // 配置默认轻敏
    private val lowSportDistanceValueList = arrayListOf(50.0,47.0,38.0,34.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0)
    /**
     * Together with the sport list above, this is the 16-entry pair written by the low-sensitivity
     * option through configParamData; entries 0–7 of the sport list are also compared against the
     * device's values to decide which level to highlight.
     */
    private val lowStaticDistanceValueList = arrayListOf(52.0,48.0,40.0,35.0,35.0,34.0,34.0,34.0,34.0,34.0,34.0,34.0,34.0,34.0,34.0,34.0)
    // 配置中灵敏
    private val mediumSportDistanceValueList = arrayListOf(50.0,47.0,38.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0,30.0)
    /**
     * Medium pair; it shares its first three sport values with the low and high lists and differs
     * at index 3 (30 versus 34 and 29), which is where detection tells the levels apart.
     */
    private val mediumStaticDistanceValueList = arrayListOf(52.0,48.0,40.0,35.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0,33.0)
    // 配置默认高灵敏
    private val highSportDistanceValueList = arrayListOf(50.0,47.0,38.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0,29.0)
    /**
     * High pair; it is matched only after the low comparison fails.
     */
    private val highStaticDistanceValueList = arrayListOf(52.0,48.0,40.0,32.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0,31.0)

    /**
     * Payload waiting for the FF01 response; sendSetValue overwrites it, so if two writes are
     * issued before a reply, only the latest is sent.
     */
    private var strWillSendData = ""



    /**
     * Binds every view, copies the Intent extras, points the shared presenter at this device,
     * wires the listeners through init, and only then registers for EventBus events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control_sw01s)

        tvBack = findViewById<View>(R.id.tvBack) as TextView
        tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        tvMac = findViewById<View>(R.id.tvMac) as TextView
        tvLengthValue = findViewById<View>(R.id.tvLengthValue) as TextView
        rbSport = findViewById<View>(R.id.rbSport) as RadioButton
        rbStatic = findViewById<View>(R.id.rbStatic) as RadioButton
        radioGroup = findViewById<View>(R.id.radioGroup) as RadioGroup
        imgRedIcon = findViewById<View>(R.id.imgRedIcon) as ImageView
        imgState = findViewById<View>(R.id.imgState) as ImageView
        tvMaxDistance = findViewById<View>(R.id.tvMaxDistance) as TextView // 最大距离
        tvPhotosensitiveValue = findViewById<View>(R.id.tvPhotosensitiveValue) as TextView // 光敏值
        miTip = findViewById<View>(R.id.mi_tip) as TextView // 有人/无人提示
        tvVersionInfo = findViewById<View>(R.id.tvVersionInfo) as TextView // 版本信息
        tvUpVersion = findViewById<View>(R.id.tvUpVersion) as TextView // 升级
        tvTargetDelayTime = findViewById<View>(R.id.tvTargetDelayTime) as TextView
        target_delay_time_text = findViewById<View>(R.id.target_delay_time_text) as TextView
        targetDelayTimeView = findViewById<View>(R.id.target_delay_time_view) as ImageView
        tvPhotosensitiveTip = findViewById<View>(R.id.tvPhotosensitiveTip) as TextView
        rgPhotosensitive = findViewById<View>(R.id.rgPhotosensitive) as RadioGroup // 光敏联动
        rbPhotosensitiveClose =
            findViewById<View>(R.id.rbPhotosensitiveClose) as RadioButton // 关闭
        rbPhotosensitiveLow =
            findViewById<View>(R.id.rbPhotosensitiveLow) as RadioButton // 低阈值
        rbPhotosensitiveHigh =
            findViewById<View>(R.id.rbPhotosensitiveHigh) as RadioButton // 高阈值
        llPhotosensitiveTitle = findViewById(R.id.llPhotosensitiveTitle)
        tvguangming = findViewById(R.id.tvguangming)
        tvSensitivityTitle = findViewById(R.id.tvSensitivityTitle)
        llSensitivity = findViewById(R.id.llSensitivity)
        llLowSensitivity = findViewById(R.id.llLowSensitivity)
        llMediumSensitivity = findViewById(R.id.llMediumSensitivity)
        llHighSensitivity= findViewById(R.id.llHighSensitivity)
        imgLowSensitivity = findViewById(R.id.imgLowSensitivity)
        imgMediumSensitivity = findViewById(R.id.imgMediumSensitivity)
        imgHighSensitivity = findViewById(R.id.imgHighSensitivity)
        tvLowSensitivity = findViewById(R.id.tvLowSensitivity)
        tvMediumSensitivity = findViewById(R.id.tvMediumSensitivity)
        tvHighSensitivity = findViewById(R.id.tvHighSensitivity)
        llguangming = findViewById<LinearLayout>(R.id.llguangming)
        rltancedianshuliang = findViewById(R.id.rltancedianshuliang)
        tvDoorNumTitle = findViewById(R.id.tvDoorNumTitle)
        tvDoorNum = findViewById(R.id.tvDoorNum)
        tvtancedianshuliang = findViewById(R.id.tvtancedianshuliang)

        llVersion = findViewById(R.id.llVersion)
        versionFirm = findViewById(R.id.version_firm)


        rlTargetDelayTime = findViewById(R.id.rlTargetDelayTime)

        tvSet1 = findViewById(R.id.tvSet1)
        aaChartView1 = findViewById<View>(R.id.aaChartView1) as AAChartView
        llChartView = findViewById<View>(R.id.llChartView) as RelativeLayout

        // The launching Intent must carry address, devName and firmwareVersion; each is asserted
        // with !!, so a missing extra throws a NullPointerException here.
        strNowDevMac = intent.getStringExtra("address")!!
        strNowDevName = intent.getStringExtra("devName")!!
        firmwareVersion = intent.getStringExtra("firmwareVersion")!!

        presenter = LD2402Presenter.getInstance()

        // Must be set before init(), because the click handlers and chart setup in init call
        // getDeviceStateByMAC() on the presenter.
        presenter.strNowDevMac = strNowDevMac

        init()
        EventBus.getDefault().register(this)
    }

    /**
     * Installs all click and check listeners, draws the initial chart, and registers mReceiver; it
     * runs once, from onCreate.
     */
    fun init() {
        gpswifibleListening = GPSWIFIBLEListening(this)

        // 返回键
        tvBack.setOnClickListener(View.OnClickListener {
            finish()
        })

        // 设备名称
        tvMac.text = DemoApplication.getInstance().nowSelectDevice.MACAddress
        // This local shadows the field of the same name, so the field keeps the Intent value; the
        // title uses the saved custom name and falls back to the device name when the stored
        // string is empty.
        val strNowDevName = getStringBySharedPreferences(
            "EDIT_BLE_MAC" + DemoApplication
                .getInstance().nowSelectDevice.MACAddress
        )
        if (strNowDevName == "") {
            tvTitle.text = DemoApplication.getInstance().nowSelectDevice.devName
        } else {
            tvTitle.text = strNowDevName
        }

        // 无人持续时间
        rlTargetDelayTime.setOnClickListener(
            View.OnClickListener {
                // Dialog limited to 0–65535. Input is rejected when empty, when it has decimals,
                // or when it is out of range. For example, "12.5" has a BigDecimal scale of 1 and
                // shows the integer-only toast, while "30" sets both labels to "30s" and writes
                // 30.
                val editDialog = EditDialog(
                    this@SW01SActivity, R.style.dialog_style,
                    getString(R.string.wuren_chixu_shijian_3), 0, 65535,
                    object : EditDialog.PeriodListener {
                        override fun refreshListener(pass: String) {
                            if (pass == "") {
                                showToast(getString(R.string.qingshuru_neirong))
                            } else if (BigDecimal(pass).scale() > 0) {
                                showToast(getString(R.string.qingshuru_zhengshu_shuzhi))
                            } else if (pass.toInt() < 0 || pass.toInt() > 65535) {
                                showToast(getString(R.string.qingshuru_0dao65535_dezhi))
                            } else {

                                tvTargetDelayTime.text = "${pass}s"
                                target_delay_time_text.text = "${pass}s"
                                val send = presenter.setTargetDelayTime(
                                    pass
                                        .toInt()
                                )
                                // distanceCmdType is recorded before the write so that, when the
                                // command list finishes in the 0701 branch,
                                // initSW01SSensorParameters receives the type of the last setting.
                                distanceCmdType = presenter.getHelp().getTargetDelayTime()
                                sendSetValue(send)
                            }
                        }

                        override fun cancelListener() {}
                    })
                editDialog.show()
            })

        // Each of the three sensitivity options follows the same steps. configParamData loads the
        // gate values, the loading dialog opens, and the command at the current configIndex
        // becomes the pending payload. The 1201, 0701 and 0801 responses then walk the rest of the
        // list.
        llLowSensitivity.setOnClickListener(View.OnClickListener {
            presenter.configParamData(lowSportDistanceValueList, lowStaticDistanceValueList)
            val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
            distanceCmdType = presenter.getHelp().getAllSensorParameters()
            loadingDialog.show()
            // The cast assumes configCmdList2402 holds strings at configIndex; the entry is kept
            // in strWillSendData so the FF01 reply can send it.
            strWillSendData = mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
            sendSetValue(strWillSendData)
        })


        llMediumSensitivity.setOnClickListener(View.OnClickListener {
            presenter.configParamData(mediumSportDistanceValueList, mediumStaticDistanceValueList)
            val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
            distanceCmdType = presenter.getHelp().getAllSensorParameters()
            loadingDialog.show()
            strWillSendData = mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
            sendSetValue(strWillSendData)
        })


        llHighSensitivity.setOnClickListener(View.OnClickListener {
            presenter.configParamData(highSportDistanceValueList, highStaticDistanceValueList)
            val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
            distanceCmdType = presenter.getHelp().getAllSensorParameters()
            loadingDialog.show()
            strWillSendData = mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
            sendSetValue(strWillSendData)
        })

        // 版本信息
        tvVersionInfo.text = firmwareVersion
        // Opens the version list for this device, passing the presenter's MAC and the fixed type
        // tag SW01S.
        llVersion.setOnClickListener(View.OnClickListener {
            val intent2 = Intent(this, VersionListActivity::class.java)
            startActivity(
                intent2.putExtra("address", presenter.strNowDevMac).putExtra("LD_TYPE", "SW01S")
            )
        })


        // 光敏联动
        rgPhotosensitive.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            //防止有数据上报，设置UI反应问题
            var threshold = 0
            // Checking a button from code in the AE01 branch also fires this listener; since that
            // branch checks the button matching photosensitiveState, the early returns below stop
            // the value from being written straight back to the device.
            val mDeviceState = presenter.getDeviceStateByMAC()
            val oldState = mDeviceState.photosensitiveState
            // The three buttons map to modes 0, 1 and 2; any id other than Close or Low is treated
            // as High.
            if (checkedId == R.id.rbPhotosensitiveClose) {
                threshold = 0x00
                if (oldState == 0) {
                    return@setOnCheckedChangeListener
                }
            } else if (checkedId == R.id.rbPhotosensitiveLow) {
                threshold = 0x01
                if (oldState == 1) {
                    return@setOnCheckedChangeListener
                }
            } else {
                threshold = 0x02
                if (oldState == 2) {
                    return@setOnCheckedChangeListener
                }
            }
            // A mode change re-sends the threshold already stored in the device state, so only the
            // mode differs from what the device reported.
            val sensitivityValue: Int = presenter.getDeviceStateByMAC().photosensitiveThresholdValue
            val send = presenter.setPhotosensitive(threshold, sensitivityValue)
            distanceCmdType = presenter.getHelp().getGuangminState()
            sendSetValue(send)
        }

        // 光敏阈值
        llguangming.setOnClickListener(View.OnClickListener {
            // Accepts whole numbers from 0 to 255. The write pairs the new threshold with
            // whichever mode button is checked, or mode 0 when none is.
            val mDialog1 = EditDialog(
                this@SW01SActivity, R.style.dialog_style,
                getString(R.string.guangmin_liandong1), 0, 255,
                object : EditDialog.PeriodListener {
                    override fun refreshListener(pass: String) {
                        if (pass == "") {
                            showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi))
                        } else if (BigDecimal(pass).scale() > 0) {
                            showToast(getString(R.string.qingshuru_zhengshu_shuzhi))
                        } else if (pass.toInt() < 0 || pass.toInt() > 255) {
                            showToast(getString(R.string.qing_shuru_0_255_zhijian_dezhi))
                        } else {
                            tvguangming.text = pass
                            //光敏联动联动
                            var threshold = 0x00
                            if (rbPhotosensitiveClose.isChecked) {
                                //关闭
                                threshold = 0x00
                            } else if (rbPhotosensitiveLow.isChecked) {
                                //低阈值
                                threshold = 0x01
                            } else if (rbPhotosensitiveHigh.isChecked) {
                                //高阈值
                                threshold = 0x02
                            }
                            // The threshold and mode travel together in one setPhotosensitive
                            // command, the same call the mode listener uses.
                            val sensitiveValue=pass.toInt()
                            val send = presenter.setPhotosensitive(threshold, sensitiveValue)
                            distanceCmdType = presenter.getHelp().getGuangminState()
                            sendSetValue(send)
                        }
                    }

                    override fun cancelListener() {
                    }
                })
            mDialog1.show()
        })

        //            最大探测距离
        rltancedianshuliang.setOnClickListener(View.OnClickListener {
            // Maximum distance accepts any number from 0 to 10, parsed as a Double, and the dialog
            // is given the same 0 and 10 limits.
            val cedianshuliang1 = EditDialog(
                this@SW01SActivity, R.style.dialog_style,
                getString(R.string.tance_juli), 0, 10,
                object : EditDialog.PeriodListener {
                    override fun refreshListener(pass: String) {
                        if (pass == "") {
                            showToast(getString(R.string.qing_shuru_0_10_zhijian_dezhi))
                        } else if (pass.toDouble() < 0 || pass.toDouble() > 10) {
                            showToast(getString(R.string.qing_shuru_0_10_zhijian_dezhi))
                        } else {
                            if (BigDecimal(pass).scale() > 1) {
                                showToast(getString(R.string.zuiduo_zhichi_yiwei_xiaoshu))
                            }
                            // The parsed distance is turned into a command by
                            // setMaxDistanceSeekBarStopTouch and sent through the same two-step
                            // write path.
                            distanceCmdType = presenter.getHelp().getMaxDistance()
                            sendSetValue(presenter.setMaxDistanceSeekBarStopTouch(pass.toDouble()))
                        }
                    }

                    override fun cancelListener() {
                    }
                })
            cedianshuliang1.show()
        })

        // 折线图
        aaChartModel = configureAAChartModel()
        // The chart is drawn once here; later updates replace only the series data through
        // upDataPhotosensitiveData.
        aaChartView1.aa_drawChartWithChartModel(aaChartModel)



        // Listens for the Bluetooth-state and disconnect broadcasts handled by mReceiver; it is
        // unregistered in onDestroy.
        val filter = IntentFilter()
        filter.addAction("GPSWIFIBLEListening")
        filter.addAction("BLEDisconnect")
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Resets all three options to their closed icon and grey text, then highlights one. Any type
     * other than LOW or MEDIUM highlights HIGH.
     */
    fun setSensitivityState(type: String) {
        imgLowSensitivity.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.low_sensitivity_close)
        )
        tvLowSensitivity.setTextColor(getColor(R.color.hui_7A7A7A))
        imgMediumSensitivity.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.medium_sensitivity_close)
        )
        tvMediumSensitivity.setTextColor(getColor(R.color.hui_7A7A7A))
        imgHighSensitivity.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.high_sensitivity_close)
        )
        tvHighSensitivity.setTextColor(getColor(R.color.hui_7A7A7A))
        if (type == "LOW") {
            imgLowSensitivity.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.low_sensitivity_open)
            )
            tvLowSensitivity.setTextColor(getColor(R.color.text_blue))
        } else if (type == "MEDIUM") {
            imgMediumSensitivity.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.medium_sensitivity_open)
            )
            tvMediumSensitivity.setTextColor(getColor(R.color.text_blue))
        } else {
            imgHighSensitivity.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.high_sensitivity_open)
            )
            tvHighSensitivity.setTextColor(getColor(R.color.text_blue))
        }
    }

    /**
     * Shows the presence value pushed by the device. 0 shows the empty icon and "--". 1 checks
     * Sport and shows the distance. 2 checks Static and shows the distance. Any other value leaves
     * the screen as it was.
     */
    private fun updateAutoPushInfo() {
        val mDeviceState = presenter.getDeviceStateByMAC()
        when (mDeviceState.hadBody2402) {
            0 -> {
                if (!rbSport.isChecked || !rbStatic.isChecked) {
                    rbSport.isChecked = false
                    rbStatic.isChecked = false
                }

                imgState.setImageResource(R.drawable.img_human_nobody)
                miTip.visibility = View.VISIBLE
                tvLengthValue.textSize = 30.0f
                tvLengthValue.text = "--"
                Log.e(TAG, "updateAutoPushInfo: 绿色图片")
            }

            1 -> {
                if (!rbSport.isChecked || rbStatic.isChecked) {
                    rbSport.isChecked = true
                    rbStatic.isChecked = false
                }

                imgState.setImageResource(R.drawable.img_human_motion)
                miTip.visibility = View.VISIBLE
                tvLengthValue.textSize = 30.0f
                tvLengthValue.text = mDeviceState.bodyDistance2402.toString()
                Log.e(TAG, "updateAutoPushInfo: 红色图片")
            }

            2 -> {
                if (rbSport.isChecked || !rbStatic.isChecked) {
                    rbSport.isChecked = false
                    rbStatic.isChecked = true
                }

                imgState.setImageResource(R.drawable.img_human_motion_less)
                miTip.visibility = View.VISIBLE
                tvLengthValue.textSize = 30.0f
                tvLengthValue.text = mDeviceState.bodyDistance2402.toString()
                Log.e(TAG, "updateAutoPushInfo: 粉色图片")
            }
        }
    }

    /**
     * Set by each write handler just before sendSetValue and read by initSW01SSensorParameters
     * when the 0701 sequence reaches the last command.
     */
    var distanceCmdType: String = ""

    /**
     * Delivered on the main thread, so the view updates below are made on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Events for other devices are ignored, so several screens or background connections do
        // not cross-update.
        if (!receiveInfo.strMac.equals(strNowDevMac, ignoreCase = true)) return
        // Until onResume runs, every event is dropped, including the replies to the initial read.
        if (!isShowTask) return

        when (receiveInfo.iCode) {
            1 // 配置响应
            -> {
                val blParam = receiveInfo.blParam
                val strParam = receiveInfo.strParam
                // A failed response ends the chain: the code in strParam is shown with the failure
                // text and the loading dialog is closed, so no further command is sent.
                if (blParam == false) {
                    showToast(strParam + getString(R.string.shezhi_shibai))
                    // 隐藏等待框
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    return
                }

                /*
                 * 写数据通知
                 */
                if (strParam.equals("FF01", ignoreCase = true)) {
                    // The FF01 reply to the lead-in frame from sendSetValue releases the stored
                    // payload; an empty payload sends nothing.
                    if (!strWillSendData.equals("", ignoreCase = true)) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData)
                    }
                } else if (strParam.equals("FE01", ignoreCase = true)) {
                    // 无需处理
                } else if (strParam.equals("1201", ignoreCase = true)) {
                    // After a 1201 reply, the command at the current configIndex is sent, which
                    // starts the walk through configCmdList2402.
                    val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
                    BLEListActivity.getInstance().sendDataByMAC(
                        strNowDevMac,
                        mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
                    )
                } else if (strParam.equals("0701", ignoreCase = true)) {
                    // Each 0701 reply is handled after a 50 ms delay and either advances to the
                    // next command or, at the last index, calls initSW01SSensorParameters and
                    // sends the entry at configIndex again.
                    mHandler.postDelayed({
                        val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
                        // The index moves only while another entry remains. For example, with 5
                        // commands, replies move it from 0 up to 4, and the reply at 4 takes the
                        // else branch.
                        if (mDeviceState.configIndex < mDeviceState.configCmdList2402.size - 1) {
                            mDeviceState.configIndex++
                            BLEListActivity.getInstance().sendDataByMAC(
                                strNowDevMac,
                                mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
                            )
                        } else {
                            // Built from distanceCmdType, set by the handler that started the
                            // write; the command then sent is the entry at configIndex after this
                            // call.
                            presenter.initSW01SSensorParameters(distanceCmdType)
                            BLEListActivity.getInstance().sendDataByMAC(
                                strNowDevMac,
                                mDeviceState.configCmdList2402[mDeviceState.configIndex] as String
                            )
                            showToast(getString(R.string.shezhichenggon))
                        }
                    }, 50)
                } else if (strParam.equals("AD01", ignoreCase = true)) {
                    // After an AD01 reply, success is shown and a fixed read frame is sent; its
                    // reply is handled in the AE01 branch below.
                    showToast("${getString(R.string.shezhichenggon)}")
                    BLEListActivity.getInstance()
                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200AE0004030201")
                } else if (strParam.equals("FD01", ignoreCase = true)) {
                    // The FD01 reply closes the loading dialog and sends one more fixed frame;
                    // nothing in this class reacts to that frame's reply.
                    loadingDialog.dismiss()
                    BLEListActivity.getInstance()
                        .sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                }
            }

            // 自动上报信息
            0 // 上报
            -> {
                // Each pushed report refreshes both the presence display and the light-sensor
                // chart.
                updateAutoPushInfo() // 针对2系自动上报信息
                upDataPhotosensitiveData()
            }

            2 // 读响应
            -> {

                val strParam = receiveInfo.strParam
                // 0801 read replies walk the same command list as writes. While entries remain,
                // the index advances and the next one is sent; at the last entry, the gathered
                // data is applied to the screen.
                if (strParam.equals("0801", ignoreCase = true)) {
                    val mDeviceState: DeviceState = presenter.getDeviceStateByMAC()
                    // The combined gate list is split in half and appended to the sport and static
                    // lists. With 32 values, indices 0–15 go to sport and 16–31 to static. If the
                    // count is odd, the extra value goes to static.
                    if (mDeviceState.configIndex >= mDeviceState.configCmdList2402.size - 1) {
                        val tmp = mDeviceState.getCountDistanceDoorList2402

                        for (i in 0..<tmp.size / 2) {
                            mDeviceState.getSportDistanceDoorList2402.add(tmp[i])
                        }
                        for (i in tmp.size / 2..<tmp.size) {
                            mDeviceState.getStaticDistanceDoorList2402.add(tmp[i])
                        }

                        // Fills both distance labels and both hold-time labels from the values
                        // read into the device state.
                        tvMaxDistance.text = mDeviceState.maxDistance2402.toString()
                        tvtancedianshuliang.text = "${mDeviceState.maxDistance2402.toString()}m"
                        tvTargetDelayTime.text = mDeviceState.targetDelayTime2402.toString()
                        target_delay_time_text.text = "${mDeviceState.targetDelayTime2402.toString()}s"

                        loadingDialog.dismiss()

                        // Closes the loading dialog and then sends a fixed frame whose reply is
                        // handled in the AE01 branch, chaining the light-sensor read after the
                        // gate read.
                        BLEListActivity.getInstance()
                            .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200AE0004030201")

                        // 按前8个运动门限判断当前灵敏度档位
                        var islow = false
                        // A level counts as matched only if all of sport gates 0–7 equal its list.
                        // A device with 34 at index 3 and 33 at indices 4–7 matches low. One with
                        // 30 fails low and high and shows MEDIUM. Medium is the fallback, so any
                        // non-matching values also show as MEDIUM.
                        for (i in 0..7) {
                            if (mDeviceState.getSportDistanceDoorList2402[i] != lowSportDistanceValueList[i]) {
                                islow = false
                                break
                            }
                            islow = true
                        }
                        if (islow) {
                            setSensitivityState("LOW")
                            return
                        } else {
                            var ishigh = false
                            for (i in 0..7) {
                                if (mDeviceState.getSportDistanceDoorList2402[i] != highSportDistanceValueList[i]) {
                                    ishigh = false
                                    break
                                }
                                ishigh = true
                            }
                            if (ishigh) {
                                setSensitivityState("HIGH")
                                return
                            } else {
                                setSensitivityState("MEDIUM")
                                return
                            }
                        }
                    } else {
                        // configIndex is advanced without a bound check in this branch; the check
                        // above routes the last index to the UI update.
                        mDeviceState.configIndex++
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac
                            , mDeviceState.configCmdList2402[mDeviceState.configIndex] as String)
                    }
                } else if (strParam.equals("AE01", ignoreCase = true)) {
                    // Reads the device state through DataAnalysisHelper rather than the presenter.
                    // Checking a radio button here fires rgPhotosensitive's listener, which sends
                    // nothing because the stored state already matches.
                    val mDeviceStateByMAC: DeviceState =
                        DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
                    when (mDeviceStateByMAC.photosensitiveState) {
                        0 -> {
                            rbPhotosensitiveClose.isChecked = true
                            tvPhotosensitiveTip.text = getString(R.string.guanbi_guangminliandong)
                        }

                        1 -> {
                            //低阈值
                            rbPhotosensitiveLow.isChecked = true
                            tvPhotosensitiveTip.text = getString(R.string.diyu_gaungminzhi_chufa)
                        }

                        2 -> {
                            //高阈值
                            rbPhotosensitiveHigh.isChecked = true
                            tvPhotosensitiveTip.text = getString(R.string.gaoyu_gaungminzhi_chufa)
                        }
                    }

                    // Shows the stored threshold whatever the mode, including mode 0.
                    tvguangming.text = "${presenter.getDeviceStateByMAC().photosensitiveThresholdValue}"
                    Log.e(
                        TAG,
                        "onReceiveInfo Messagephoto sensitiveThresholdValue: " + presenter.getDeviceStateByMAC().photosensitiveThresholdValue
                    )
                    // Ends the light-sensor read with a fixed frame; the FD01 branch above is the
                    // one that closes the loading dialog.
                    BLEListActivity.getInstance()
                        .sendDataByMAC(presenter.strNowDevMac, "FDFCFBFA0200FD0004030201")
                }
            }
        }
    }

    // 设置默认折线图
    fun configureAAChartModel(): AAChartModel {
        // Builds a spline chart from the device's current light-sensor samples. Both init and the
        // lazy path in upDataPhotosensitiveData call this, and each call replaces aaChartModel.
        aaChartModel = BasicChartComposer.configureLineChartAndSplineChartStyle3(
            "spline",
            presenter.getDeviceStateByMAC().photosensitiveList2402,
            getString(R.string.guang_min)
        )
        aaChartModel.chartType = "spline"
        return aaChartModel
    }

    //    更新折线图
    private fun upDataPhotosensitiveData() {
        // Guards the case where a report is handled before aaChartModel has been built.
        if (!::aaChartModel.isInitialized)
            configureAAChartModel()
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(
            arrayOf(
                AASeriesElement().data(photosensitiveArray())
            )
        )
        return
    }

    //    获取折线图数据
    private fun photosensitiveArray(): Array<AADataElement?> {
        // The label shows the newest sample as an integer. The list is the device state's own
        // list, so the trim below shortens it in place.
        val list = presenter.getDeviceStateByMAC().photosensitiveList2402
        tvPhotosensitiveValue.text = list[list.size - 1].toInt().toString()
        // At most one oldest sample is removed per call once the list exceeds 120, so each report
        // keeps the chart near 120 points.
        if (presenter.getDeviceStateByMAC().photosensitiveList2402.size > 120) {
            list.removeAt(0)
        }
        // Each sample is truncated to an Int and then stored as a Float y value.
        val datas = arrayOfNulls<AADataElement>(list.size)
        for (i in list.indices) {
            datas[i] = AADataElement().y(list[i].toInt().toFloat())
        }
        return datas
    }

    /**
     * The first step of every write: the payload is kept and a fixed frame is sent, and the FF01
     * branch of onReceiveInfoMessage sends the payload once the device replies.
     */
    fun sendSetValue(strWillSendData: String) {
        this.strWillSendData = strWillSendData
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }

    /**
     * Each return to this screen opens the loading dialog, resets the presenter's data and starts
     * the read chain again; isShowTask is set first so the replies are not dropped.
     */
    override fun onResume() {
        super.onResume()
        isShowTask = true
        //设置等待框
        loadingDialog.show()
        presenter.initAllData()
        // This payload reaches the device after FF01, and its 1201 reply starts the command-list
        // walk.
        val strWillSendData = "FDFCFBFA0800120000000400000004030201"
        sendSetValue(strWillSendData)
    }

    override fun onPause() {
        super.onPause()
        // Once false, all later EventBus events are ignored until onResume.
        isShowTask = false
    }

    /**
     * Releases both registrations made in onCreate and init, then disconnects the device if the
     * client reports status 2.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
        // 2: 已连接
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            // This log is followed by disconnect, so leaving this screen drops the Bluetooth link.
            Log.e(TAG, "$strNowDevMac,控制页面即将关闭，主动断开连接-----------")
            ClientManager.getClient().disconnect(strNowDevMac)
        }
        if (disconnectStatusHint.isShowing) {
            disconnectStatusHint.dismiss()
        }
    }

    /**
     * When Bluetooth is switched off, or a BLEDisconnect broadcast arrives, the loading dialog
     * closes and disconnectStatusHint is shown; this happens whether or not the screen is resumed.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The Listening extra must be BLUETOOTH and the adapter must be disabled; other
            // messages from this action are ignored.
            if (action == "GPSWIFIBLEListening") {
                val msg = intent.getStringExtra("Listening")
                if (msg == "BLUETOOTH") {
                    if (!gpswifibleListening.mBluetoothAdapter.isEnabled) {
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        disconnectStatusHint.show()
                    }
                }
            }
            // A disconnect broadcast shows the hint without checking which device disconnected.
            if (action == "BLEDisconnect") {
                if (loadingDialog.isShowing) loadingDialog.dismiss()
                disconnectStatusHint.show()
            }
        }
    }
}
