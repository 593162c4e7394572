/*
 * Lets the user set the radar's area filter mode and up to three rectangular areas for one device,
 * picked by the MAC passed in the "address" extra, and sends them over BLE. The activity draws the
 * areas on a Drag2View, converts between view pixels and device units with an 8000/height factor,
 * and builds hex command frames. Each outgoing command is stored and sent in two steps: the fixed
 * FF frame goes first, and the stored command follows only when an "FF01" reply arrives. Replies
 * come through EventBus as ReceiveInfo on the main thread and are handled only while the activity
 * is resumed. Opening the screen sends the C1 query, and its "C101" reply selects the mode radio
 * button and redraws the areas from the DeviceState.
 */
package com.elvitix.hlkradartool.activity

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.callback.DrawViewCallback
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.presenter.SetParameter2450Presenter
import com.elvitix.hlkradartool.view.Drag2View
import com.elvitix.hlkradartool.view.MySwitch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Implements DrawViewCallback, but moveCallback is empty. Area text updates from dragging come
 * through ReceiveInfo events with iCode -1 instead.
 */
class SetParameter2450Activity : BaseActivity(), DrawViewCallback {

    private val TAG = "SetParameter2450Activity"

    /**
     * Set to true in onResume and to false in onPause. The MAC-matched reply handling in
     * onReceiveInfoMessage runs only while it is true, so replies that arrive while paused are
     * dropped.
     */
    private var isShowTask = false

    private var strNowDevMac = ""

    private lateinit var deviceState: DeviceState

    /**
     * Holds the command waiting to be sent. sendSetValue sets it, and the "FF01" reply sends it.
     * It is never cleared, so a later "FF01" reply sends the same command again.
     */
    private var strWillSendData = ""

    private lateinit var presenter: SetParameter2450Presenter

    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var CustomHalfCircleViewRelative: LinearLayout
    private lateinit var tvMac: TextView
    private lateinit var drag_view: Drag2View

    private lateinit var radioGroup: RadioGroup
    private lateinit var radioButton_1: RadioButton
    private lateinit var radioButton_2: RadioButton
    private lateinit var radioButton_3: RadioButton
    private lateinit var imgRedIcon: ImageView

    // 区域1
    private lateinit var area_switch_1: MySwitch
    private lateinit var area_text_1: TextView

    // 区域2
    private lateinit var area_switch_2: MySwitch
    private lateinit var area_text_2: TextView

    // 区域3
    private lateinit var area_switch_3: MySwitch
    private lateinit var area_text_3: TextView

    private lateinit var submit_text: TextView

    private lateinit var titleRelative: RelativeLayout

    private var areaNowIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_parameter2450)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvMac = findViewById(R.id.tvMac)
        drag_view = findViewById(R.id.drag_view)

        radioGroup = findViewById(R.id.radioGroup)
        radioButton_1 = findViewById(R.id.radioButton_1)
        radioButton_2 = findViewById(R.id.radioButton_2)
        radioButton_3 = findViewById(R.id.radioButton_3)
        imgRedIcon = findViewById(R.id.imgRedIcon)

        // 区域1
        area_switch_1 = findViewById(R.id.area_switch_1)
        area_text_1 = findViewById(R.id.area_text_1)
        // 区域2
        area_switch_2 = findViewById(R.id.area_switch_2)
        area_text_2 = findViewById(R.id.area_text_2)
        // 区域3
        area_switch_3 = findViewById(R.id.area_switch_3)
        area_text_3 = findViewById(R.id.area_text_3)

        submit_text = findViewById(R.id.submit_text)

        titleRelative = findViewById(R.id.title_relative)
        // 半圆的父布局
        CustomHalfCircleViewRelative = findViewById(R.id.CustomHalfCircleView_relative)

        // The "!!" throws a NullPointerException if the activity is started without an "address"
        // extra.
        strNowDevMac = intent.getStringExtra("address")!!

        initView()
        // Registers for ReceiveInfo events; onDestroy unregisters. initView has already run, so
        // the click listeners exist before any event is delivered.
        EventBus.getDefault().register(this)

        // Read once here. The reply handler, initData and the mode-2 submit path all use this
        // object, while the submit listener fetches its own copy by MAC.
        deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)

        presenter = SetParameter2450Presenter(this)
    }

    fun initView(){
        tvBack.setOnClickListener {
            finish()
        }

        // Mode 0 unchecks all three switches and removes every drawn area. It does not reload
        // anything from the device state.
        radioButton_1.setOnClickListener {
            area_switch_1.isChecked = false
            area_switch_2.isChecked = false
            area_switch_3.isChecked = false
            drag_view.onDeleteMoveLayout()
        }
        // Modes 1 and 2 rebuild the areas from the device's stored filter map through initData,
        // which may instead send a new query if the view is not ready yet.
        radioButton_2.setOnClickListener {
            initData()
        }
        radioButton_3.setOnClickListener {
            initData()
        }

        // The switch state is set by hand here. Turning it off hides area 1's layout, and turning
        // it on shows the existing layout or creates a new one.
        area_switch_1.setOnClickListener {
            if (area_switch_1.isChecked) {
                area_switch_1.isChecked = false
                drag_view.dismissMoveLayout(1)
            } else {
                area_switch_1.isChecked = true
                // showMoveLayout returns false when area 1 has no layout yet, so a new draggable
                // view keyed 1 is added.
                if (!drag_view.showMoveLayout(1)){
                    drag_view.addDragView(R.layout.my_self_view, false, false, 1, true)
                }
            }
        }

        area_switch_2.setOnClickListener {
            if (area_switch_2.isChecked) {
                area_switch_2.isChecked = false
                drag_view.dismissMoveLayout(2)
            } else {
                area_switch_2.isChecked = true
                if (!drag_view.showMoveLayout(2)){
                    drag_view.addDragView(R.layout.my_self_view, false, false, 2, true)
                }
            }
        }

        area_switch_3.setOnClickListener {
            if (area_switch_3.isChecked) {
                area_switch_3.isChecked = false
                drag_view.dismissMoveLayout(3)
            } else {
                area_switch_3.isChecked = true
                if (!drag_view.showMoveLayout(3)){
                    drag_view.addDragView(R.layout.my_self_view, false, false, 3, true)
                }
            }
        }

        // Builds one frame from the selected mode and the areas, then sends it through
        // sendSetValue. Any enabled area without a drawn rectangle stops the submit with a toast,
        // and nothing is sent.
        submit_text.setOnClickListener {

            // 获取当前的设备
            val deviceState =
                DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)

            var strHead = ""
            var strAreaSetting = ""

            // 过滤模式(0～2)，后接三个区域的坐标
            when (radioGroup.checkedRadioButtonId) {
                R.id.radioButton_1 -> {
                    // Mode 0 sends 48 zero characters, which is three 16-character area blocks of
                    // zeros.
                    strHead = "0000"
                    strAreaSetting = "000000000000000000000000" +
                            "000000000000000000000000"
                }
                R.id.radioButton_2 -> {
                    // Before layout or before the origin is known, the ratio below would be
                    // infinite, so submit is dropped with no message.
                    if (drag_view.measuredHeight == 0 || drag_view.getOrigin() == 0) {
                        return@setOnClickListener
                    }
                    strHead = "0100"

                    var peakArrayMap : IntArray? = null

                    // A disabled area keeps this 16-zero block, so the three areas always keep
                    // their positions in the frame.
                    var str_1 = "0000000000000000"
                    if (area_switch_1.isChecked) { // 区域1
                        peakArrayMap = drag_view.getPeakArray(1)
                        // A null peak array means area 1 is switched on but has no rectangle, so
                        // the submit is dropped.
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_1))
                            return@setOnClickListener
                        }else{
                            // Pixels-to-units factor: 8000 spread over the view height, e.g.
                            // 8000/640 = 12.5, as the live screens scale zones and targets.
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_1 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }
                    var str_2 = "0000000000000000"
                    if (area_switch_2.isChecked) { // 区域2
                        peakArrayMap = drag_view.getPeakArray(2)
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_2))
                            return@setOnClickListener
                        }else{
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_2 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }

                    var str_3 = "0000000000000000"
                    if (area_switch_3.isChecked) { // 区域3
                        peakArrayMap = drag_view.getPeakArray(3)
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_3))
                            return@setOnClickListener
                        }else{
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_3 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }

                    // Area order is fixed as 1, 2, 3. For example, if only area 2 is enabled, the
                    // result is 16 zeros, area 2's string, then 16 zeros.
                    strAreaSetting = str_1 + str_2 + str_3
                }
                // Same area encoding as mode 1 but with mode word "0200". Unlike mode 1 there is
                // no check for zero height or origin, so the ratio can be infinite here.
                R.id.radioButton_3 -> {
                    strHead = "0200"

                    var peakArrayMap : IntArray? = null

                    var str_1 = "0000000000000000"
                    if (area_switch_1.isChecked) { // 区域1
                        peakArrayMap = drag_view.getPeakArray(1)
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_1))
                            return@setOnClickListener
                        }else{
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_1 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }
                    var str_2 = "0000000000000000"
                    if (area_switch_2.isChecked) { // 区域2
                        peakArrayMap = drag_view.getPeakArray(2)
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_2))
                            return@setOnClickListener
                        }else{
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_2 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }

                    var str_3 = "0000000000000000"
                    if (area_switch_3.isChecked) { // 区域3
                        peakArrayMap = drag_view.getPeakArray(3)
                        if (peakArrayMap == null){
                            showToast(getString(R.string.not_defined_area_3))
                            return@setOnClickListener
                        }else{
                            val ratios = (8000.0/drag_view.measuredHeight)
                            str_3 = deviceState.getSingleCoordinateFiltrationStringToModule(peakArrayMap, ratios, drag_view.getOrigin())
                        }
                    }

                    strAreaSetting = str_1 + str_2 + str_3
                }
            }
            // The frame is the fixed prefix, then the 4-character mode word, then the area blocks,
            // then the fixed suffix. A success reply comes back as strParam "C201".
            sendSetValue("FDFCFBFA1C00C200" + strHead + strAreaSetting + "04030201")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {

        val strMac = receiveInfo.strMac
        val iCode = receiveInfo.iCode
        // iCode -1 events carry an area key. They are handled before the MAC and isShowTask
        // checks, so they update the area text even while the activity is paused. The "!!" throws
        // if that area has no peak array.
        if (iCode == -1){
            val peakArray = drag_view.getPeakArray(receiveInfo.key)
            // This uses height, while the submit path uses measuredHeight; both divide 8000, e.g.
            // height 640 gives a ratio of 12.5.
            val ratios = (8000.0/drag_view.height)
            val string = deviceState.getSingleCoordinateFiltrationStringToView(
                peakArray!!, ratios, drag_view.getOrigin())
            // Turns the view-pixel string back into coordinates, and the presenter formats them in
            // metres relative to the drag view origin.
            val coordinate = deviceState.getCoordinateFiltration(string)
            val moveDataToActualData = presenter.getMoveDataToActualData(coordinate, drag_view.getOrigin())
            if (receiveInfo.key == 1){
                // Both of these strings are shown as the all-zero text, so an empty area always
                // displays the same way.
                if (moveDataToActualData.equals("(x:0.1m,y:0.0m,w:0.0m,h:0.0m)") ||
                    moveDataToActualData.equals("(x:0m,y:0m,w:0m,h:0m)")
                ){
                    area_text_1.text = "(x:0m,y:0m,w:0m,h:0m)"
                }else{
                    area_text_1.text = moveDataToActualData
                }
            }else if (receiveInfo.key == 2){
                if (moveDataToActualData.equals("(x:0.1m,y:0.0m,w:0.0m,h:0.0m)") ||
                    moveDataToActualData.equals("(x:0m,y:0m,w:0m,h:0m)")){
                    area_text_2.text = "(x:0m,y:0m,w:0m,h:0m)"
                }else{
                    area_text_2.text = moveDataToActualData
                }
            }else if (receiveInfo.key == 3){
                if (moveDataToActualData.equals("(x:0.1m,y:0.0m,w:0.0m,h:0.0m)") ||
                    moveDataToActualData.equals("(x:0m,y:0m,w:0m,h:0m)")){
                    area_text_3.text = "(x:0m,y:0m,w:0m,h:0m)"
                }else{
                    area_text_3.text = moveDataToActualData
                }
            }
        }
        // The MAC comparison ignores case. Events for other devices are ignored here.
        if (strMac.equals(strNowDevMac, ignoreCase = true)) {
            if (isShowTask) {
                when (iCode) {
                    1 -> {
                        val success: Boolean = receiveInfo.blParam
                        val strParam = receiveInfo.strParam
                        // A failed iCode 1 reply shows strParam followed by the failure text and
                        // stops, so no queued command is sent.
                        if (!success) {
                            showToast(strParam + getString(R.string.shezhi_shibai))
                            return
                        }
                        // "FF01" releases the command stored by sendSetValue. An empty stored
                        // command sends nothing.
                        if (strParam.equals("FF01", ignoreCase = true)) {
                            if (!strWillSendData.equals("", ignoreCase = true)) {
                                BLEListActivity.getInstance()
                                    .sendDataByMAC(strNowDevMac, strWillSendData)
                            }
                            // This checks the stored command against a literal that this activity
                            // never sends itself. On a match, the loading dialog shows
                            // R.string.zhengzai_chongqi.
                            if (strWillSendData.equals("FDFCFBFA0200A30004030201", ignoreCase = true)) {
                                loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                            }
                        } else if (strParam.equals("FE01", ignoreCase = true)) {

                        } else if (strParam.equals("C201", ignoreCase = true)) { // 设置区域过滤设置的返回
                            // After the area setting succeeds, a toast appears and the FE frame is
                            // sent.
                            Log.e(TAG, "收到设置区域过滤设置的回复: ")
                            showToast(getString(R.string.shezhi_chenggong))
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        }
                    }
                    // iCode 2 replies carry query results. Only "C101" updates this screen, but
                    // the FE frame is sent after every iCode 2 reply.
                    2 -> {
                        val blParam = receiveInfo.blParam
                        val strParam = receiveInfo.strParam

                        if (strParam.equals("C101", ignoreCase = true)) { // 当前的区域过滤配置
                            // 先清除所有选中
                            radioGroup.clearCheck()

                            Log.e(TAG, "收到查询当前的区域过滤配置的回复: ")

                            when (deviceState.getFiltrationMode()) {
                                0 -> {
                                    radioButton_1.isChecked = true
                                }
                                1 -> {
                                    radioButton_2.isChecked = true
                                }
                                2 -> {
                                    radioButton_3.isChecked = true
                                }
                            }
                            // initData redraws the areas for the restored mode. This also runs for
                            // mode 0, so mode 0 can still show stored areas, unlike clicking the
                            // mode 0 button.
                            initData()
                        }
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                    }
                }
            }
        }
    }

    /**
     * Removes all drawn areas, then redraws the non-empty ones from the device state's filter map,
     * keyed 1 to 3. Switches are only turned on here, never off.
     */
    private fun initData(){
        drag_view.onDeleteMoveLayout()

        // Before layout, or before the origin is known, pixel positions cannot be computed. So the
        // query is sent again, and its "C101" reply calls initData once more.
        if (drag_view.measuredHeight == 0 || drag_view.getOrigin() == 0){
            val CMD_COORDINATE_FILTER = "FDFCFBFA0200C10004030201"
            sendSetValue(CMD_COORDINATE_FILTER)
            return
        }
        // 解析数据，获取区域
        val map = deviceState.getCoordinateFiltrationMap()
        // The presenter gives one text per area; array indices 0 to 2 match map keys 1 to 3.
        val array = presenter.getOriginalDataToActualData(map, drag_view.getOrigin())
        if (array[0] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" || array[0] == "(x:0m,y:0m,w:0m,h:0m)" ) {
            area_text_1.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            // A non-empty area turns its switch on and draws its rectangle only if the map has an
            // entry for key 1.
            area_switch_1.isChecked = true
            area_text_1.text = array[0]

            // 需要在坐标系上把它画出来
            map[1]?.let { addDragView(it, 1) }
        }
        // Same handling as area 1, for area 2 using map key 2.
        if (array[1] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" || array[1] == "(x:0m,y:0m,w:0m,h:0m)" ) {
            area_text_2.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            area_text_2.text = array[1]
            area_switch_2.isChecked = true

            // 需要在坐标系上把它画出来
            map[2]?.let { addDragView(it, 2) }
        }
        // Same handling as area 1, for area 3 using map key 3.
        if (array[2] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" || array[2] == "(x:0m,y:0m,w:0m,h:0m)" ) {
            area_text_3.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            area_text_3.text = array[2]
            area_switch_3.isChecked = true

            // 需要在坐标系上把它画出来
            map[3]?.let { addDragView(it, 3) }
        }
    }

    private val peakMap = mutableMapOf<Int, IntArray>()

    override fun moveCallback(key: Int) {
    }

    override fun onResume() {
        super.onResume()
        // The query is sent each time the screen returns to the foreground. Its reply refreshes
        // the mode and the areas.
        isShowTask = true
        val CMD_COORDINATE_FILTER = "FDFCFBFA0200C10004030201"
        sendSetValue(CMD_COORDINATE_FILTER)
    }

    override fun onPause() {
        super.onPause()
        // After this, replies for the current device are ignored until the next onResume.
        isShowTask = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Converts stored coordinates back to pixels with the same 8000/measuredHeight factor as on
     * submit. x values are shifted by the origin; y values are taken as absolute values. This
     * assumes the array has at least 4 entries and a measured height above 0.
     */
    private fun addDragView(array: IntArray, key: Int) {
        drag_view.addDragView(R.layout.my_self_view,
            (array[0] / (8000.0 / drag_view.measuredHeight)).toInt() + drag_view.getOrigin(),
            abs((array[1] / (8000.0 / drag_view.measuredHeight)).toInt()),
            (array[2] / (8000.0 / drag_view.measuredHeight)).toInt() + drag_view.getOrigin(),
            abs((array[3] / (8000.0 / drag_view.measuredHeight)).toInt()),
            false, false, key, true)
        Log.e(TAG, "addDragView1: ")
    }

    /**
     * Stores the real command and sends only the fixed FF frame. The stored command goes out when
     * the matching "FF01" reply is handled, so replies must arrive while isShowTask is true.
     */
    private fun sendSetValue(strWillSend: String) {
        strWillSendData = strWillSend
        BLEListActivity.getInstance()
            .sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }
}
