/*
 * Runs the control screen for one radar device reached over BLE. It shows live targets on a drag
 * view and in a five-row list, and it reads and writes six numeric parameters, the baud rate and
 * the version. It does this by sending hex frames through BLEListActivity.sendDataByMAC. Replies
 * arrive two ways: LD2417DATA broadcasts, which this class parses by character position, and
 * ReceiveInfo EventBus messages, whose values are already stored in DeviceState. Each write sets
 * issetvalue and sends the same opening frame; the reply whose characters 12–20 are FF010000 then
 * selects the follow-up frame. Live target frames are throttled, parsed on dataParseThread and
 * drawn on the main thread, while the receiver, EventBus and parse thread live from onCreate to
 * onDestroy.
 */
package com.elvitix.hlkradartool.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.adapter.Mubiao2417Adapter
import com.elvitix.hlkradartool.adapter.MyPagerAdapter
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.MubiaoInfo
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.SoftKeyBoardListener
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.BotelvDailog
import com.elvitix.hlkradartool.view.Drag2View
import com.elvitix.hlkradartool.view.MySwitch
import com.elvitix.hlkradartool.view.SystemDailog

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Control2417Activity : BaseActivity() {
    /**
     * Used as the log tag, and with ":DeviceList" appended as the wake lock tag in initWakeLock.
     */
    internal val TAG = "Control2451Activity"

    //设备MAC
    private var strNowDevMac = ""
    /**
     * Looked up once in onCreate by MAC. initMoveView reads its zone map and the background parse
     * in updataui calls its analysis method, while onReceiveInfoMessage fetches its own copy for
     * every message.
     */
    private lateinit var deviceState: DeviceState
    /**
     * True only between onResume and onPause. onReceiveInfoMessage drops every EventBus message
     * while it is false, but mReceiver still handles broadcasts for as long as it is registered.
     */
    private var isShowTask= false

    lateinit var mac_text : TextView
    lateinit var tvMore : TextView
    lateinit var multi_switch : MySwitch
    lateinit var version_title : TextView
    lateinit var version_text : TextView
    lateinit var tvVersion : TextView
    lateinit var imggaojing : ImageView
    lateinit var imgbeijing : ImageView
    lateinit var drag_view : Drag2View
    lateinit var tvTitle : TextView
    /**
     * When not empty, an FF01 set result in onReceiveInfoMessage sends this frame and returns, so
     * the closing FE frame at the end of that branch is skipped.
     */
    private var strWillSendData = ""
    lateinit var tvBack : TextView
    lateinit var tvreset : TextView
    /**
     * Shown after an A201 set result. Its confirm callback sends the restart frame only while
     * isRestart is true, then clears the flag, so a second confirm sends nothing.
     */
    private var areaConfirmWindowHint : AreaConfirmWindowHint? = null
    /**
     * Set to true by the 8001 and 9001 set results; while true, a BLEDisconnect broadcast triggers
     * reConnectDevice instead of showing disconnectStatusHint.
     */
    private var isNeedReconnect = false // 是否需要重连
    /**
     * The five move_image views are the target markers. updateUiViews hides all of them, then
     * shows and positions one per parsed target, in list order, up to five.
     */
    lateinit var move_image1 : AppCompatImageView
    lateinit var move_image2 : AppCompatImageView
    lateinit var move_image3 : AppCompatImageView
    lateinit var move_image4 : AppCompatImageView
    lateinit var move_image5 : AppCompatImageView
    /**
     * Raised by the A201 and A301 set results and consumed by areaConfirmWindowHint's confirm
     * callback.
     */
    private var isRestart = false

    private lateinit var moveLayoutParams:ViewGroup.MarginLayoutParams
    /**
     * Bound to mubiaoInfolist. The ACTION2451GAOJING broadcast clears that list and hands it back
     * through updateData.
     */
    private var mubiao2410Adapter : Mubiao2417Adapter? = null
    lateinit var recyclerViewmubiao : RecyclerView

    // 更新设备列表
    private var mubiaoInfolist = ArrayList<MubiaoInfo>()
    /**
     * Set in updataui just before a parse is queued. It is cleared on the main thread after the
     * views are updated, or on a parse error, so at most one parse is queued or running at a time.
     */
    private var isUiUpdating = false // 控制UI更新的标志位
    /**
     * Frames that arrive 50 ms or less after the last accepted one are dropped. With frames at 0,
     * 30 and 60 ms, only 0 and 60 are parsed, and 60 only if the first parse has finished.
     */
    private val MIN_UI_UPDATE_INTERVAL = 50L // 最小UI更新间隔（毫秒）
    /**
     * Time of the last frame accepted by updataui; it is updated before the parse starts, not when
     * the parse ends.
     */
    private var lastUiUpdateTime = 0L

    /**
     * Row containers for the five target rows on the first page. The tvjiaodu, tvjuli, tvsudu and
     * tvfudu views with the same digit belong to the same row, and all are found in view1 by
     * intui2.
     */
    lateinit var lymb1: LinearLayout
    lateinit var lymb2: LinearLayout
    lateinit var lymb3: LinearLayout
    lateinit var lymb4: LinearLayout
    lateinit var lymb5: LinearLayout

    lateinit var tvjiaodu1: TextView
    lateinit var tvjiaodu2: TextView
    lateinit var tvjiaodu3: TextView
    lateinit var tvjiaodu4: TextView
    lateinit var tvjiaodu5: TextView

    lateinit var tvjuli1: TextView
    lateinit var tvjuli2: TextView
    lateinit var tvjuli3: TextView
    lateinit var tvjuli4: TextView
    lateinit var tvjuli5: TextView

    lateinit var tvsudu1: TextView
    lateinit var tvsudu2: TextView
    lateinit var tvsudu3: TextView
    lateinit var tvsudu4: TextView
    lateinit var tvsudu5: TextView

    lateinit var tvfudu1: TextView
    lateinit var tvfudu2: TextView
    lateinit var tvfudu3: TextView
    lateinit var tvfudu4: TextView
    lateinit var tvfudu5: TextView

    /**
     * Holds two pages: view1 with the target list and rows, and view2 with the parameter editors,
     * baud rate and version.
     */
    lateinit var viewPager : ViewPager
    private var pagerList = ArrayList<View>()
    private lateinit var view1: View
    private lateinit var view2: View
    lateinit var tvmubiaoleibiao : TextView
    lateinit var tvcanshushezhi : TextView
    /**
     * Holds the two tab headers. Their backgrounds are swapped by the tab click handlers and by
     * pageChange.
     */
    private  var titleList= ArrayList<TextView>()

    lateinit var tvsetxishu1: TextView
    lateinit var tvsetxishu2: TextView
    lateinit var tvsetxishu3: TextView
    lateinit var tvsetxishu4: TextView
    lateinit var tvsetzuixiaosudu: TextView
    lateinit var tvsetzuiyuanjuli: TextView
    lateinit var tvyijanshezhi: TextView
    /**
     * Shows the raw text of the last live frame, and timejiance shows the HH:mm:ss time it was
     * received.
     */
    lateinit var jianceshuju: TextView
    lateinit var timejiance: TextView
    lateinit var tvbotelvtext: TextView
    lateinit var tvradaversion: TextView
    lateinit var tvbotelv: RelativeLayout

    /**
     * The six parameter editors. They are filled from the 71010000 reply, range-checked by
     * sendSetValue and encoded by sendeditdata; each holds a whole number that goes over the wire
     * multiplied by 100.
     */
    lateinit var edzuiyuanjuli : EditText
    lateinit var edzuixiaosudu : EditText
    lateinit var edxishu1 : EditText
    lateinit var edxishu2 : EditText
    lateinit var edxishu3 : EditText
    lateinit var edxishu4 : EditText

    /**
     * Filled in initView in the same order as the editors appear in the frame; the focus
     * listener's scroll offsets follow this order.
     */
    private var editList= ArrayList<EditText>()



    var oldstr = ""

    /* 定时器启动 */
    var countDownTimer: CountDownTimer? = null
    /* 定时器间隔 1000 毫秒即一秒*/
    val countDownInterval = 1000L
    private var gaojingtag = 0.0
    /**
     * Set to false when the alert countdown in gaojingxuanshi finishes.
     */
    private var isshowgaojing = false


    /**
     * Main-thread handler. The background parse posts its results here, and releaseResources
     * clears its queue.
     */
    private val UI_HANDLER = Handler(Looper.getMainLooper())

    // 数据解析后台线程
    private val dataParseThread = HandlerThread("DataParseThread").apply { start() }
    /**
     * Handler on dataParseThread, which is started when the activity object is built. Live-frame
     * parsing runs here, and releaseResources quits the thread in onDestroy.
     */
    private val dataParseHandler = Handler(dataParseThread.looper)



    /**
     * Its mBluetoothAdapter is read by the GPSWIFIBLEListening broadcast branch to check whether
     * Bluetooth is enabled.
     */
    private var gpswifibleListening: GPSWIFIBLEListening? = null
    private var powerManager: PowerManager? = null
    /**
     * Replaced by initWakeLock in both onCreate and onResume; acquireWakeLock and releaseWakeLock
     * only act on the current instance.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Startup order matters. Views must exist before the receiver and EventBus are registered,
     * because their handlers write to those views. The first frames are sent only after both
     * listeners are in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control2417)
        // The caller must pass the device MAC as the "address" extra; without it the !! throws and
        // the screen does not open.
        this.strNowDevMac = intent.getStringExtra("address")!!
        gpswifibleListening = GPSWIFIBLEListening(this)
        initView()
        // 初始化 WakeLock（使用 ApplicationContext）
        val app = DemoApplication.getInstance()!!
        // Builds the wake lock from the application context; onResume builds a new one from the
        // activity and replaces it.
        initWakeLock(app)


        val intentFilter = IntentFilter()
        intentFilter.addAction("GPSWIFIBLEListening")
        intentFilter.addAction("BLEDisconnect")
        intentFilter.addAction("ReconnectFailure") //重连失败
        intentFilter.addAction("ReconnectSuccess") //重连成功
        intentFilter.addAction("ACTION2451")
        intentFilter.addAction("ACTION2451GAOJING")
        intentFilter.addAction("ACTION2451GUJIANBANBEN")
        intentFilter.addAction("LD2417DATA")


        // Not exported, so only broadcasts from inside the app reach mReceiver.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)

        // Registered here but unregistered in onDestroy. Messages that arrive before onResume are
        // still dropped by the isShowTask check.
        EventBus.getDefault().register(this)
        deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)

        // Dismissed when the 71010000 reply to doorSetRunnable's frame is parsed in mReceiver.
        loadingDialog.show()
        // Opening frame. Its FF010000 reply arrives while issetvalue is still 0, so none of the
        // follow-up branches in mReceiver fire for it.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00030004030201")
        // The 200 ms delay gives the opening frame time to go out before the read frame in
        // doorSetRunnable. onDestroy removes the runnable if it has not run.
        mHandler.postDelayed(doorSetRunnable,200)

    }
    /**
     * Sends the read frame. Its 71010000 reply fills the editors and starts a chain in mReceiver:
     * a version request, then a baud request, then the closing FE frame.
     */
    var doorSetRunnable = Runnable {
        BLEListActivity.getInstance()
            .sendDataByMAC(strNowDevMac, "FDFCFBFA0E00710000000100020003000400050004030201")
    }
    /**
     * Posted 300 ms after an FF010000 reply when issetvalue is 1, so the parameter frame follows
     * the opening frame; onDestroy removes it if it is still pending.
     */
    var SetRunnable = Runnable {
        sendeditdata()
    }




    /**
     * Binds the five target rows from view1, the inflated first page, because those views are not
     * part of the activity's own layout.
     */
    private fun intui2(){
        this.lymb1 = view1.findViewById(R.id.lymb1)
        this.tvjiaodu1 = view1.findViewById(R.id.tvjiaodu1)
        this.tvjuli1 = view1.findViewById(R.id.tvjuli1)
        this.tvsudu1 = view1.findViewById(R.id.tvsudu1)
        this.tvfudu1 = view1.findViewById(R.id.tvfudu1)

        this.lymb2 = view1.findViewById(R.id.lymb2)
        this.tvjiaodu2 = view1.findViewById(R.id.tvjiaodu2)
        this.tvjuli2 = view1.findViewById(R.id.tvjuli2)
        this.tvsudu2 = view1.findViewById(R.id.tvsudu2)
        this.tvfudu2 = view1.findViewById(R.id.tvfudu2)

        this.lymb3 = view1.findViewById(R.id.lymb3)
        this.tvjiaodu3 = view1.findViewById(R.id.tvjiaodu3)
        this.tvjuli3 = view1.findViewById(R.id.tvjuli3)
        this.tvsudu3 = view1.findViewById(R.id.tvsudu3)
        this.tvfudu3 = view1.findViewById(R.id.tvfudu3)

        this.lymb4 = view1.findViewById(R.id.lymb4)
        this.tvjiaodu4 = view1.findViewById(R.id.tvjiaodu4)
        this.tvjuli4 = view1.findViewById(R.id.tvjuli4)
        this.tvsudu4 = view1.findViewById(R.id.tvsudu4)
        this.tvfudu4 = view1.findViewById(R.id.tvfudu4)

        this.lymb5 = view1.findViewById(R.id.lymb5)
        this.tvjiaodu5 = view1.findViewById(R.id.tvjiaodu5)
        this.tvjuli5 = view1.findViewById(R.id.tvjuli5)
        this.tvsudu5 = view1.findViewById(R.id.tvsudu5)
        this.tvfudu5 = view1.findViewById(R.id.tvfudu5)

    }
    private lateinit var scrollview :ScrollView
    /**
     * Must run before anything that touches views. view1 and view2 are inflated by hand, and their
     * children are found on them rather than on the activity.
     */
    fun initView() {
        this.scrollview = findViewById(R.id.scrollview)
        this.tvmubiaoleibiao = findViewById(R.id.tvmubiaoleibiao)
        this.tvcanshushezhi = findViewById(R.id.tvcanshushezhi)


        titleList.add(this.tvmubiaoleibiao)
        titleList.add(this.tvcanshushezhi)

        this.viewPager = findViewById(R.id.viewPager)
        // Inflated without a parent, so these pages are attached only when MyPagerAdapter adds
        // them to the pager.
        view1 = layoutInflater.inflate(R.layout.pager2417_1, null)
        view2 = layoutInflater.inflate(R.layout.pager2417_2, null)

        tvreset= findViewById(R.id.tvreset)


        tvBack= findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvMore = findViewById(R.id.tvMore)
        mac_text = findViewById(R.id.mac_text)
        version_title = findViewById(R.id.version_title)
        jianceshuju = findViewById(R.id.jianceshuju)
        timejiance = findViewById(R.id.timejiance)
        tvVersion = findViewById(R.id.tvVersion)
        version_text = findViewById(R.id.version_text)
        imggaojing= findViewById(R.id.imggaojing)
        imgbeijing= findViewById(R.id.imgbeijing)
        multi_switch= findViewById(R.id.multi_switch)
        recyclerViewmubiao = view1.findViewById(R.id.recyclerViewmubiao)
        tvyijanshezhi = view2.findViewById(R.id.tvyijanshezhi)
        tvbotelvtext = view2.findViewById(R.id.tvbotelvtext)


        drag_view = findViewById(R.id.drag_view)
        move_image1 = findViewById(R.id.move_image1)
        move_image2 = findViewById(R.id.move_image2)
        move_image3 = findViewById(R.id.move_image3)
        move_image4 = findViewById(R.id.move_image4)
        move_image5 = findViewById(R.id.move_image5)

        edzuiyuanjuli = view2.findViewById(R.id.edzuiyuanjuli)
        edzuixiaosudu = view2.findViewById(R.id.edzuixiaosudu)
        edxishu1 = view2.findViewById(R.id.edxishu1)
        edxishu2 = view2.findViewById(R.id.edxishu2)
        edxishu3 = view2.findViewById(R.id.edxishu3)
        edxishu4 = view2.findViewById(R.id.edxishu4)

        tvbotelv  = view2.findViewById(R.id.tvbotelv)
        tvradaversion = view2.findViewById(R.id.tvradaversion)


        editList.add(edzuiyuanjuli)
        editList.add(edzuixiaosudu)
        editList.add(edxishu1)
        editList.add(edxishu2)
        editList.add(edxishu3)
        editList.add(edxishu4)

        intui2()

        // On focus, the scroll view's touch listener is detached and, after 50 ms, the scroll view
        // jumps to a fixed offset for that editor: 120 for the first, then 100 more for each one
        // after it, up to 620. The delay gives the keyboard time to start opening.
        editList.forEach {
            it.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    scrollview.setOnTouchListener(null)
                    scrollview.postDelayed(Runnable {
                        if (it.id == R.id.edzuiyuanjuli) {
                            scrollview.scrollTo(0,120)
                        }else if (it.id == R.id.edzuixiaosudu) {
                            scrollview.scrollTo(0,220)
                        }else if (it.id == R.id.edxishu1) {
                            scrollview.scrollTo(0,320)
                        }else if (it.id == R.id.edxishu2) {
                            scrollview.scrollTo(0,420)
                        }else if (it.id  == R.id.edxishu3) {
                            scrollview.scrollTo(0,520)
                        }else if (it.id  == R.id.edxishu4) {
                            scrollview.scrollTo(0,620)
                        }
                    }, 50)
                } else {
                    // Losing focus scrolls back to the top; keyBoardHide does the same for all
                    // editors at once.
                    Log.e(TAG, "initView:jianpanguanbi ")
                    scrollview.scrollTo(0, 0)

                }
            }

        }

        // Asks for confirmation first; the reset frames are sent only from the dialog's confirm
        // callback in setchongzhi.
        tvreset.setOnClickListener {
            setchongzhi()
        }

        tvyijanshezhi.setOnClickListener {
            sendSetValue()
        }

        tvbotelv.setOnClickListener {
            showbotelvdailog()
        }

        tvBack.setOnClickListener {
            finish()
        }
        // The title comes from the device currently selected in DemoApplication, not from the MAC
        // passed in the intent.
        tvTitle.text = DemoApplication.getInstance().nowSelectDevice.devName
        tvMore.setOnClickListener {
            // Opens SetParameter2451Activity with the same MAC and the LD_TYPE extra "2451".
            startActivity(Intent(this, SetParameter2451Activity::class.java).putExtra("address", strNowDevMac).putExtra("LD_TYPE", "2451"))
        }
        areaConfirmWindowHint = AreaConfirmWindowHint(this, R.style.dialog_style, getString(R.string.cangshu_shezhi_chengong), object :
            AreaConfirmWindowHint.PeriodListener {
            // Sends the restart frame and changes the loading text only when an A201 or A301
            // result has set isRestart.
            override fun refreshListener() {
                if (isRestart){
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201")
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                    isRestart = false
                }
            }
            override fun cancelListener() {
            }
        })
        // Shows the MAC without separators, so "AA:BB:CC" is shown as "AABBCC".
        mac_text.text = strNowDevMac.replace(":", "")
        // Moves the first marker's start margin to the drag view's origin.
        moveLayoutParams = move_image1.layoutParams as ViewGroup.MarginLayoutParams
        moveLayoutParams.marginStart = drag_view.origin
        version_title.text = getString(R.string.version_number)+getString(R.string.perform_click_to_OTA)
        mubiao2410Adapter = Mubiao2417Adapter(mubiaoInfolist, mContext)
        recyclerViewmubiao.adapter = mubiao2410Adapter

        recyclerViewmubiao.layoutManager = LinearLayoutManager(  this, RecyclerView.VERTICAL, false)

        recyclerViewmubiao.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )

        recyclerViewmubiao.adapter = mubiao2410Adapter
        recyclerViewmubiao.itemAnimator = DefaultItemAnimator()

        pagerList.add(view1)
        pagerList.add(view2)

        viewPager.adapter = MyPagerAdapter(pagerList)
        viewPager.setOnPageChangeListener(pageChange)
        viewPager.setCurrentItem(0)

        // Both tab clicks and pageChange set the same pair of backgrounds, so tabs and pager stay
        // in step whichever one the user uses.
        tvmubiaoleibiao.setOnClickListener {

            viewPager.setCurrentItem(0)
            tvmubiaoleibiao.setBackgroundResource(R.drawable.shape_white_12_bg)
            tvcanshushezhi.setBackgroundResource(R.drawable.huiseqiahuanshape)
        }

        tvcanshushezhi.setOnClickListener {
            viewPager.setCurrentItem(1)
            tvcanshushezhi.setBackgroundResource(R.drawable.shape_white_12_bg)
            tvmubiaoleibiao.setBackgroundResource(R.drawable.huiseqiahuanshape)
        }

        // When the keyboard closes, all editors lose focus, which also triggers their focus
        // listeners, and the page scrolls back to the top.
        SoftKeyBoardListener.setListener(
            this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                }

                override fun keyBoardHide(height: Int) {
                    editList.forEach {
                        it.clearFocus()
                    }

                    scrollview.scrollTo(0,0)
                }
            })


    }



    /**
     * Acts only on ACTION_DOWN and always returns false, so the touch still reaches the view that
     * was touched.
     */
    var onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (MotionEvent.ACTION_DOWN == event.action) {
                // An EditText outside editList hides the keyboard and detaches this listener from
                // the scroll view; any other touched view attaches this listener to the scroll
                // view again.
                if (v is EditText && v !in editList) {
                    // 点击了布局中非给定EditText的点，隐藏掉键盘
                    hideKeyboard(this@Control2417Activity)
                    scrollview.setOnTouchListener(null)
                } else {
                    scrollview.setOnTouchListener(onTouchListener)
                }
            }
            return false
        }

    }

    /**
     * Digit string chosen in BotelvDailog; sendbotelv reads it after the opening frame is
     * acknowledged.
     */
    var sendpass = ""
    /**
     * The dialog callback only stores the choice and sends the opening frame with issetvalue set
     * to 3. The baud frame itself goes out from mReceiver after the FF010000 reply.
     */
    private fun showbotelvdailog() {
        val warnDailog = BotelvDailog(this, 0, 1, object : BotelvDailog.PeriodListener {
            override fun refreshListener(b:String) {
                sendpass = b

                issetvalue = 3
                // Same opening frame used by every write; the FF010000 reply routes to sendbotelv
                // because issetvalue is 3.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00030004030201")

                loadingDialog.show()

            }

            override fun cancelListener() {

            }
        })
        warnDailog.show()
    }

    /**
     * Sends the frame matching sendpass, with the digit in the frame, so "4" sends the frame
     * containing A10004. Values outside "1" to "9" send nothing, and the loading dialog shown by
     * the dialog callback stays up.
     */
    private fun sendbotelv() {
        when {
            sendpass.equals("1") -> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100010004030201")
            }

            sendpass.equals("2")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100020004030201")

            }
            sendpass.equals("3")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100030004030201")

            }
            sendpass.equals("4")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100040004030201")
            }

            sendpass.equals("5")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100050004030201")
            }
            sendpass.equals("6")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100060004030201")
            }
            sendpass.equals("7")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100070004030201")
            }
            sendpass.equals("8")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100080004030201")
            }
            sendpass.equals("9")-> {

                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400A100090004030201")
            }
        }

    }


    /**
     * Selects the step that follows an FF010000 reply in mReceiver: 1 sends the editor values, 2
     * sends the reset frame, 3 sends the baud frame, and 0 does nothing. The value stays set after
     * the write finishes.
     */
    var issetvalue  = 0
    var edittag = 0

    /**
     * Shows the loading dialog and sets issetvalue to 1 before checking input, so issetvalue stays
     * 1 even when a check fails. Checks run in editor order and stop at the first failure, which
     * shows its own toast and dismisses the dialog.
     */
    private fun sendSetValue(){
            loadingDialog.show()
        issetvalue = 1

        // The empty check comes first so that the toInt calls in the later branches run only on
        // non-empty text.
        if (edzuixiaosudu.text.toString() == "" || edzuiyuanjuli.text.toString() == "" || edxishu1.text.toString() == ""||edxishu2.text.toString() == ""
            || edxishu3.text.toString() == "" || edxishu4.text.toString() == ""){
            Log.e(TAG, "xiafacanshuyichang: " )
            showToast(getString(R.string.canshushezhichaofanwei0))
            loadingDialog.dismiss()
        }
        else if (edzuiyuanjuli.text.toString().toInt() > 100|| edzuiyuanjuli.text.toString().toInt() < 2){
            // edzuiyuanjuli must be between 2 and 100 inclusive.
            showToast(getString(R.string.canshushezhichaofanwei1))

            loadingDialog.dismiss()

        }else if (edzuixiaosudu.text.toString().toInt() > 175|| edzuixiaosudu.text.toString().toInt() < 1){
            // edzuixiaosudu must be between 1 and 175 inclusive; each of edxishu1 to edxishu4
            // below must be between 1 and 100 inclusive.
            showToast(getString(R.string.canshushezhichaofanwei2))

            loadingDialog.dismiss()

        }else if (edxishu1.text.toString().toInt() > 100|| edxishu1.text.toString().toInt() < 1){
            showToast(getString(R.string.canshushezhichaofanwei3))

            loadingDialog.dismiss()
        }else if (edxishu2.text.toString().toInt() > 100|| edxishu2.text.toString().toInt() < 1){
            showToast(getString(R.string.canshushezhichaofanwei4))

            loadingDialog.dismiss()
        }else if (edxishu3.text.toString().toInt() > 100|| edxishu3.text.toString().toInt() < 1){
            showToast(getString(R.string.canshushezhichaofanwei5))

            loadingDialog.dismiss()

        }else if (edxishu4.text.toString().toInt() > 100|| edxishu4.text.toString().toInt() < 1){
            showToast(getString(R.string.canshushezhichaofanwei6))

            loadingDialog.dismiss()
        }else{

            // All checks passed. Only the opening frame is sent here; the parameter frame follows
            // through SetRunnable once FF010000 comes back.
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00030004030201")
        }
    }

    /**
     * Confirming sets issetvalue to 2 and sends the opening frame. mReceiver then sends the reset
     * frame, and a successful reply writes the default values into the editors.
     */
    private fun setchongzhi() {
        val warnDailog = SystemDailog(mContext, 0, getString(R.string.chongzhi), object : SystemDailog.PeriodListener{
            override fun refreshListener(pass: String?) {

                issetvalue = 2
                loadingDialog.show()

                // Same opening frame as the other writes; issetvalue 2 makes mReceiver send the
                // reset frame next.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00030004030201")

            }

            override fun cancelListener() {

            }
        },getString(R.string.chongzhitishi))
        warnDailog.show()
    }




    /**
     * Encodes each editor value times 100 as a 4-byte little-endian hex string and places the six
     * values, in editor order, between the fixed prefix, the 0100 to 0500 separators and the fixed
     * suffix.
     */
    private fun sendeditdata(){




        // Example: 70 becomes 7000, formatted as 00001B58, and chengstr turns that into 581B0000.
        val zuiyuanjuli = String.format("%08X", edzuiyuanjuli.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val zuiyuanjuli1 = chengstr(zuiyuanjuli)

        val zuixiaojuli = String.format("%08X", edzuixiaosudu.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val zuixiaojuli1 = chengstr(zuixiaojuli)

        val canshu1 = String.format("%08X", edxishu1.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val canshu11 = chengstr(canshu1)

        val canshu2 = String.format("%08X", edxishu2.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val canshu21 = chengstr(canshu2)

        val canshu3 = String.format("%08X", edxishu3.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val canshu31 = chengstr(canshu3)

        val canshu4 = String.format("%08X", edxishu4.text.toString().toInt()*100)  //将十进制数转化为4字节十六进制
        val canshu41 = chengstr(canshu4)

        // The reply to this frame is matched in mReceiver by characters 12–16 being 7001.
        val senddata = "FDFCFBFA2600700000"+ "00"+zuiyuanjuli1 + "0100" +zuixiaojuli1+ "0200"+canshu11+ "0300"+canshu21+ "0400"+canshu31+ "0500"+canshu41+ "04030201"
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,senddata)

    }

    /**
     * Builds the same frame as sendeditdata from fixed values. These equal 100 times the defaults
     * that mReceiver writes into the editors after a successful reset: 70, 8, 60, 22, 5 and 4.
     */
    private fun sendeditdata2(){
        val zuiyuanjuli = String.format("%08X", 7000)  //将十进制数转化为4字节十六进制
        val zuiyuanjuli1 = chengstr(zuiyuanjuli)

        val zuixiaojuli = String.format("%08X", 800)  //将十进制数转化为4字节十六进制
        val zuixiaojuli1 = chengstr(zuixiaojuli)

        val canshu1 = String.format("%08X", 6000)  //将十进制数转化为4字节十六进制
        val canshu11 = chengstr(canshu1)

        val canshu2 = String.format("%08X", 2200)  //将十进制数转化为4字节十六进制
        val canshu21 = chengstr(canshu2)

        val canshu3 = String.format("%08X", 500)  //将十进制数转化为4字节十六进制
        val canshu31 = chengstr(canshu3)

        val canshu4 = String.format("%08X", 400)  //将十进制数转化为4字节十六进制
        val canshu41 = chengstr(canshu4)



        val senddata = "FDFCFBFA2600700000"+ "00"+zuiyuanjuli1 + "0100" +zuixiaojuli1+ "0200"+canshu11+ "0300"+canshu21+ "0400"+canshu31+ "0500"+canshu41+ "04030201"

        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,senddata)

    }



    // 按字节倒序（小端序）重新拼接十六进制字符串
    private fun chengstr(intr: String) : String {
        // Reverses the order of the two-character pairs, reading from the end. "00001B58" becomes
        // "581B0000". Input shorter than 2 characters returns an empty string, and for odd lengths
        // the first character is dropped: "ABC" gives "BC".
        var endstr = ""
        if (intr.length < 2){
            return  endstr
        }
        // Walks i down from the length in steps of 2 and appends the pair that ends at i.
        for (i in intr.length downTo 2 step 2){

            endstr += intr.substring(i-2,i)

        }
        return endstr
    }



    /* 目标告警窗口定时器 */
    private fun gaojingxuanshi(shijian: Long) {
        // Cancelling first means repeated calls restart the countdown instead of stacking timers.
        countDownTimer?.cancel()
        // Ticks are ignored. After shijian milliseconds, onFinish restores the normal background,
        // hides the alert icon and clears isshowgaojing.
        countDownTimer = object : CountDownTimer(shijian, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                imgbeijing.setImageResource(R.drawable.beijing2417)
                imggaojing.setVisibility(View.GONE)
                isshowgaojing = false
            }
        }
        countDownTimer?.start()
    }

    /**
     * 接收设备回传的 EventBus 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Ignores messages for other devices (the MAC check ignores case) and all messages while
        // the screen is paused.
        if (!receiveInfo.strMac.equals(strNowDevMac, true) || !isShowTask)
            return
        // Fetched again for every message so that the switch reflects values stored after the
        // parse.
        val deviceStateByMAC = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
        // iCode 1 carries set results and iCode 2 read results, each keyed by strParam.
        when (receiveInfo.iCode) {
            1 -> {

                val blParam = receiveInfo.blParam
                val strParam = receiveInfo.strParam
                // 设置失败执行的语句
                if (!blParam) {
                    // A failed set shows strParam with the failure text and returns early, so no
                    // FE frame follows.
                    showToast(strParam + getString(R.string.shezhi_shibai))
                    return
                }
                // With a pending frame stored, that frame is sent and the closing FE frame is
                // skipped.
                if (strParam.equals("FF01", true)){
                    if (!strWillSendData.equals("", true)) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData);
                        return
                    } else if (strWillSendData.equals("FDFCFBFA0200A30004030201", true)) {
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                    }
                }else if (strParam.equals("FE01", true)){

                }else if (strParam.equals("A201", true)){
                    // Shows the confirm window with its restart button and sets isRestart for its
                    // callback. It returns before the FE frame, and it overwrites the control
                    // password on nowSelectDevice with a fixed string.
                    loadingDialog.dismiss()
                    if (areaConfirmWindowHint != null) areaConfirmWindowHint!!.setMsgAndShow(
                        getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi),
                        getString(R.string.liji_chongqi))
                    showToast(getString(R.string.shezhi_chenggong))
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd="HiLink"
                    isRestart = true
                    return
                }else if (strParam.equals("8001", true)){//多目标追踪设置
                    // Marks that a disconnect is expected, so BLEDisconnect reconnects, and syncs
                    // the switch to the stored multiple-target flag.
                    isNeedReconnect = true
                    multi_switch.isChecked = deviceStateByMAC.isMultipleTarget

                }else if (strParam.equals("A301", true)){
                    // Like A201 it sets isRestart and the password, but it shows no window and
                    // does not return, so the FE frame is still sent.
                    loadingDialog.dismiss()

                    showToast(getString(R.string.shezhi_chenggong))
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd="HiLink"
                    isRestart = true
                }else if (strParam.equals("A101", true)){

                }else if (strParam.equals("9001", true)){//多目标追踪设置
                    isNeedReconnect = true
                    multi_switch.isChecked = deviceStateByMAC.isMultipleTarget

                }


                // Reached by every successful set result that does not return above.
                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
            }
            2 ->                // 读取参数
                when {
                    receiveInfo.strParam.equals("A501", true) -> {
                    }
                    // The version text filled here is what the C101 branch compares with.
                    receiveInfo.strParam.equals("A001", true) -> {
                        val strFirmwareVer = deviceStateByMAC.strFirmwareVer
                        version_text.setText(strFirmwareVer)
                    }
                    // Draws the stored zones, then chooses the next frame from
                    // Utils.contrastVersion with a fixed version string and the shown version: 91
                    // when it returns true, FE otherwise.
                    receiveInfo.strParam.equals("C101", true) -> {
                        initMoveView()
                        if (Utils.contrastVersion("2.04.23101914", version_text.text.toString())) {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200910004030201")
                        } else {
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        }

                    }
                    // Reply to the 91 frame: the switch is synced to the stored flag, then the FE
                    // frame is sent.
                    receiveInfo.strParam.equals("9101", true) -> {
                        Log.e(TAG, "查询目标追踪模式: " + deviceStateByMAC.isMultipleTarget)
                        multi_switch.isChecked = deviceStateByMAC.isMultipleTarget

                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")

                    }
                }
        }
    }

    /**
     * Draws up to three stored zones on drag_view. It needs the view to be measured and to have a
     * non-zero origin; until then it only shows a wait toast after one second and draws nothing.
     */
    private fun initMoveView(){
        // The TimerTask cancels itself after its single run. The caller must call initMoveView
        // again later, as onResume and the C101 result do.
        if (drag_view.getMeasuredHeight() == 0||drag_view.getOrigin() == 0) {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    showToast(getString(R.string.qing_shaohou))
                    cancel()
                }
            }, 1000)
            return
        }
        // A filtrationMode of 0 means no zones are drawn.
        if (!(deviceState.filtrationMode == 0)) {
            val coordinateFiltrationMap: Map<Int, IntArray> = deviceState.coordinateFiltrationMap
            // Each zone is turned into text such as "(0,0,0,0)". A missing key gives
            // "(null,null,null,null)", which passes the check below, but the let on the null entry
            // then skips it.
            val string = ("(" + coordinateFiltrationMap.get(1)?.get(0)
                    + "," + coordinateFiltrationMap.get(1)?.get(1)
                    + "," + coordinateFiltrationMap.get(1)?.get(2)
                    + "," + coordinateFiltrationMap.get(1)?.get(3) + ")")

            val string2 = ("(" + coordinateFiltrationMap.get(2)?.get(0)
                    + "," + coordinateFiltrationMap.get(2)?.get(1)
                    + "," + coordinateFiltrationMap.get(2)?.get(2)
                    + "," + coordinateFiltrationMap.get(2)?.get(3) +")")
            val string3 = ("(" + coordinateFiltrationMap.get(3)?.get(0)
                    + "," + coordinateFiltrationMap.get(3)?.get(1)
                    + "," + coordinateFiltrationMap.get(3)?.get(2)
                    + "," + coordinateFiltrationMap.get(3)?.get(3)  + ")")
            Log.e(
                TAG, "initMoveView: " + coordinateFiltrationMap.get(1)?.get(0) + "," + coordinateFiltrationMap.get(1)?.get(1) + "," +
                        coordinateFiltrationMap.get(1)?.get(2) + "," + coordinateFiltrationMap.get(1)?.get(3)
            )

            // Zones whose four values are all 0 are not drawn.
            if (string != "(0,0,0,0)") {
                coordinateFiltrationMap[1]?.let { addDragView(it, 1) }
            }

            if (string2 != "(0,0,0,0)") {
                coordinateFiltrationMap[2]?.let { addDragView(it, 2) }
            }

            if (string3 != "(0,0,0,0)") {
                coordinateFiltrationMap[3]?.let { addDragView(it, 3) }
            }
        }
    }

    /**
     * Returns the display width in pixels from the default display's metrics. updataui passes it
     * to the target parser.
     */
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels// 屏幕宽度（像素）
    }
    /**
     * Maps device units to pixels with 8000 units per view height. With a measured height of 800,
     * the scale is 10, so an x of -1500 becomes -150 plus the origin, and a y of -3000 becomes
     * abs(-300), which is 300.
     */
    private fun addDragView(coordinate: IntArray,position:Int) {
        drag_view.addDragView(
            R.layout.my_self_view,
            ((coordinate[0] / (8000.0 / drag_view.getMeasuredHeight())).toInt() + drag_view.getOrigin()), //0 左 1 上 2右 3下
            abs(coordinate[1] / (8000.0 / drag_view.getMeasuredHeight())).toInt(),
            ((coordinate[2] / (8000.0 / drag_view.getMeasuredHeight())).toInt() + drag_view.getOrigin()),
            abs(coordinate[3] / (8000.0 / drag_view.getMeasuredHeight())).toInt(),
            false, false, position, false
        )
        Log.e(TAG, "addDragView1: ")

    }


    /**
     * Marks the screen as visible for EventBus, redraws the zones that onPause removed when the
     * drag view is ready, and takes the wake lock.
     */
    override fun onResume() {
        super.onResume()
        isShowTask = true
        // Zone views removed in onPause are redrawn from the stored device state.
        if (drag_view.measuredHeight != 0 && drag_view.origin != 0) {
            initMoveView()
        }
        // The lock created on the next line is replaced straight away by initWakeLock, so the lock
        // that acquireWakeLock takes has the level chosen there.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "App:DeviceListWakeLock")
        initWakeLock(this)
        // 强制获取 WakeLock
        acquireWakeLock()

    }

    /**
     * Removes the zone views and releases the wake lock. From now on EventBus messages are
     * dropped, but broadcasts are still handled.
     */
    override fun onPause() {
        super.onPause()
        drag_view.onDeleteMoveLayout()
        isShowTask = false
        releaseWakeLock()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending start-up and parameter frames are dropped so they are not sent after the screen
        // closes.
        mHandler.removeCallbacks(doorSetRunnable)
        mHandler.removeCallbacks(SetRunnable)
        // 注销接收广播
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
        //页面关闭时再断开连接
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == 2) {
            Log.e(
                TAG, strNowDevMac + ",控制页面即将关闭，主动断开连接-----------")
            // Disconnects only when ClientManager reports status 2 for this MAC.
            ClientManager.getClient().disconnect(strNowDevMac)
        }
        // Dismissed so the dialog does not outlive the activity window.
        if (disconnectStatusHint.isShowing) {
            disconnectStatusHint.dismiss()
        }


        // 释放资源
        releaseResources()
    }

    /**
     * WakeLock 初始化（兼容高版本）
     */
    @SuppressLint("InvalidWakeLockTag")
    private fun initWakeLock(context: Context) {
        // Android 8.1 and newer get PARTIAL_WAKE_LOCK, older versions SCREEN_DIM_WAKE_LOCK.
        // Reference counting is on, so each acquire needs its own release, which is why
        // acquireWakeLock returns early when the lock is already held.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLockTag = "$TAG:DeviceList"

        val level: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            level = PowerManager.PARTIAL_WAKE_LOCK
        } else {
            level = PowerManager.SCREEN_DIM_WAKE_LOCK
        }

        wakeLock = powerManager.newWakeLock(level, wakeLockTag)

        if (wakeLock != null) {
            wakeLock!!.setReferenceCounted(true)
        }
    }

    /**
     * 尝试获取 WakeLock（包含异常处理）
     */
    private fun acquireWakeLock() {
        // 如果已经持有，直接返回
        if (wakeLock?.isHeld == true) return

        // The lock is requested with a timeout of 5 × 60 × 1000 = 300000 ms, so the system drops
        // it after five minutes even without a release.
        try {
            val timeout = 5 * 60 * 1000L
            wakeLock?.acquire(timeout)

            if (wakeLock?.isHeld == true) {
                Log.d(TAG, "WakeLock 申请成功")
            } else {
                // If the lock is not held after acquire, the window's keep-screen-on flag is used
                // instead.
                Log.w(TAG, "WakeLock 申请失败，尝试备用方案")
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (se: SecurityException) {
            // 权限不足异常
            Log.e(TAG, "WakeLock 权限不足：" + se.message)
            // A SecurityException falls back to the keep-screen-on flag. Other exceptions are only
            // logged, with no fallback.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            Log.e(TAG, "WakeLock 申请异常：" + e.message)
        }
    }

    /**
     * 释放 WakeLock
     */
    private fun releaseWakeLock() {
        // Released only if held. The keep-screen-on flag is cleared either way, which undoes both
        // fallbacks.
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
            Log.d(TAG, "WakeLock 已释放")
        }
        // 移除屏幕常亮标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }






    /**
     * 广播接收器
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs on the main thread for every action registered in onCreate and writes to views
        // directly.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "GPSWIFIBLEListening" ->{
                    // Only the BLUETOOTH listening event is handled: when the adapter reports
                    // disabled, the loading dialog closes and the disconnect hint is shown.
                    if (intent.getStringExtra("Listening") == "BLUETOOTH") {
                        //蓝牙状态是否开启
                        val isEnabled = gpswifibleListening?.mBluetoothAdapter?.isEnabled
                        if (!isEnabled!!) {
                            if (loadingDialog.isShowing) loadingDialog.dismiss()
                            disconnectStatusHint.show()
                        }
                    }
                }
                "LD2417DATA" ->{
                    // The extra must be present; the text is treated as hex characters and read by
                    // position below.
                    var str = intent.getStringExtra("LD2417DATANOTITY")!!
                    // A frame that starts with AAAA and ends with 5555 is passed to updataui as
                    // live target data.
                    if (str.substring(0,4).equals("AAAA") && str.substring(str.length - 4, str.length).equals("5555")){
                        updataui(str)

                    }

                    // A notification holding both a live frame and an FDFCFBFA frame is cut just
                    // after the first 5555, so the checks below see the FDFCFBFA part.
                    if (str.contains("AAAA") && str.contains("5555")&& str.contains("FDFCFBFA")) {

                        str = str.substring(str.indexOf("5555")+4,str.length)
                    }

                    // Replies are told apart by fixed substrings at characters 12–20 or 8–16; only
                    // the first matching branch runs.
                    if (str.substring(0,8).equals("FDFCFBFA")){
                        // FF010000 acknowledges the opening frame. issetvalue decides what
                        // follows: the parameter frame 300 ms later, the reset frame, or the baud
                        // frame.
                        if (str.substring(12,20).equals("FF010000")){
                            if (issetvalue ==  1){

                                mHandler.postDelayed(SetRunnable,300)

                            }else if (issetvalue == 2){
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200A20004030201")

                            }else if (issetvalue == 3){
                                sendbotelv()
                            }
                        }else if (str.substring(12,20).equals("71010000")){
                            // Parameter read reply. Each value is four bytes at characters 20–68,
                            // stored little-endian and scaled by 100.
                            loadingDialog.dismiss()
                            // Bytes are reassembled in reverse order before parsing. "581B0000"
                            // becomes "00001B58", which is 7000, and dividing by 100 gives 70.
                            // Integer division drops any remainder.
                            var zuiyuanjuli = str.substring(26,28)+str.substring(24,26)+str.substring(22,24)+str.substring(20,22)
                            zuiyuanjuli = (zuiyuanjuli.toInt(16)/100).toString()

                            var zuixiaosudu = str.substring(34,36)+str.substring(32,34)+str.substring(30,32)+str.substring(28,30)
                            zuixiaosudu = (zuixiaosudu.toInt(16)/100).toString()


                            var canshu1 = str.substring(42,44)+str.substring(40,42)+str.substring(38,40)+str.substring(36,38)
                            canshu1 = (canshu1.toInt(16)/100).toString()


                            var canshu2 = str.substring(50,52)+str.substring(48,50)+str.substring(46,48)+str.substring(44,46)
                            canshu2 = (canshu2.toInt(16)/100).toString()


                            var canshu3 = str.substring(58,60)+str.substring(56,58)+str.substring(54,56)+str.substring(52,54)
                            canshu3 = (canshu3.toInt(16)/100).toString()

                            var canshu4 = str.substring(66,68)+str.substring(64,66)+str.substring(62,64)+str.substring(60,62)
                            canshu4 = (canshu4.toInt(16)/100).toString()

                            edzuiyuanjuli.setText(zuiyuanjuli)
                            edzuixiaosudu.setText(zuixiaosudu)
                            edxishu1.setText(canshu1)
                            edxishu2.setText(canshu2)
                            edxishu3.setText(canshu3)
                            edxishu4.setText(canshu4)


                            //读取雷达版本
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200000004030201")

                        }else if (str.substring(8,16).equals("0E000001")){

                            // Frames shorter than 48 characters skip the version text, but the
                            // baud request below is sent anyway.
                            if (str.length >= 48){
                                // Each part is two little-endian bytes. Characters 28–32 reading
                                // "0100" become "0001", which is 1.
                                var bb = str.substring(30,32)+str.substring(28,30)
                                var cc =  str.substring(34,36)+str.substring(32,34)
                                var dd =  str.substring(38,40)+str.substring(36,38)
                                dd = dd.toInt(16).toString()
                                // This local str shadows the received frame for the rest of this
                                // block.
                                var str  = "V"+bb.toInt(16).toString()+"."+cc.toInt(16).toString()+"."+dd
                                tvradaversion.setText(str)
                            }



                            //读取波特率
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200D30004030201")
                        }else if(str.substring(8,16).equals("0400D301")){
                            // Characters 16–20 pick the shown rate; a code outside 0100 to 0900
                            // leaves the text as it was. The FE frame is sent in every case.
                            val str2 = str.substring(16, 20)
                            when {
                                str2.equals("0100") -> {
                                    tvbotelvtext.setText("9600")
                                }
                                str2.equals("0200") -> {
                                    tvbotelvtext.setText("19200")

                                }
                                str2.equals("0300") -> {
                                    tvbotelvtext.setText("38400")

                                }
                                str2.equals("0400") -> {
                                    tvbotelvtext.setText("57600")

                                }
                                str2.equals("0500") -> {
                                    tvbotelvtext.setText("115200")

                                }
                                str2.equals("0600") -> {
                                    tvbotelvtext.setText("230400")

                                }
                                str2.equals("0700") -> {
                                    tvbotelvtext.setText("256000")

                                }
                                str2.equals("0800") -> {
                                    tvbotelvtext.setText("460800")

                                }
                                str2.equals("0900") -> {
                                    tvbotelvtext.setText("921600")

                                }
                            }

                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        }else if (str.substring(8,16).equals("0400A101")){
                            // "0000" in characters 16–20 means success; any other value shows the
                            // failure toast. The loading dialog closes either way.
                            showToast(getString(if (str.substring(16,20).equals("0000")) R.string.shezhi_chenggong else R.string.shezhi_shibai))
                            loadingDialog.dismiss()
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        }else if (str.substring(12,16).equals("7001") || str.substring(8,16).equals("0400A201")){
                            // Covers both the parameter write and the reset reply. "0000" in
                            // characters 16–20 means success, and only success sends the FE frame.
                            if (str.substring(16,20).equals("0000")){

                                showToast(getString(R.string.shezhi_chenggong))
                                // After a reset, the editors show the defaults without a new read.
                                if (issetvalue == 2){
                                    edzuiyuanjuli.setText("70")
                                    edzuixiaosudu.setText("8")
                                    edxishu1.setText("60")
                                    edxishu2.setText("22")
                                    edxishu3.setText("5")
                                    edxishu4.setText("4")
                                }
                                BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")



                            }else{

                                showToast(getString(R.string.shezhi_shibai))
                            }
                            loadingDialog.dismiss()
                        }
                    }
                }
                "ACTION2451" -> {
                    // Only frames starting with AAAA06 are read. Characters 14–16 are parsed as
                    // hex into yanshi, so "1E" gives 30.
                    if (intent.getStringExtra("LD2451_DATA")!!.substring(0, 6).equals("AAAA06")) {
                        val str = intent.getStringExtra("LD2451_DATA")!!

                        yanshi = str.substring(14, 16).toInt(16)
                    }
                }
                "ACTION2451GAOJING" -> {
                    intent.getStringExtra("LD2451_DATAGAOJING")
                    // Clears every live target shown: markers, alert icon, background and the
                    // adapter's list. The extra is read but not used.
                    move_image1.setVisibility(View.GONE)
                    move_image2.setVisibility(View.GONE)
                    move_image3.setVisibility(View.GONE)
                    move_image4.setVisibility(View.GONE)
                    move_image5.setVisibility(View.GONE)
                    imggaojing.setVisibility(View.GONE)
                    imgbeijing.setImageResource(R.drawable.beijing)
                    mubiaoInfolist.clear()
                    mubiao2410Adapter!!.updateData(mubiaoInfolist)
                }
                "ACTION2451GUJIANBANBEN" -> {
                    val str = intent.getStringExtra("LD2451_ACTION2451GUJIANBANBEN")!!
                    // Builds the version from three hex bytes at characters 8–14. "010203" is
                    // shown as V1.2.3.
                    tvVersion.setText("V" + str.substring(8, 10).toInt(16)+ "." + str.substring(10, 12).toInt(16) + "." + str.substring(12, 14).toInt(16))
                }
                "ReconnectSuccess" ->{
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))
                }
                "BLEDisconnect" -> {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()
                    // A disconnect after an 8001 or 9001 result reconnects; any other disconnect
                    // shows the hint.
                    if (isNeedReconnect) {
                        Log.e(TAG,"BLEDisconnect: $isNeedReconnect")
                        BLEListActivity.getInstance().reConnectDevice(true)
                    } else {
                        Log.e(TAG,"BLEDisconnect: $isNeedReconnect")
                        disconnectStatusHint.show()
                    }
                }
                "ReconnectFailure" -> {
                    Log.e(TAG,"ReconnectFailure: $isNeedReconnect")
                    disconnectStatusHint.show()

                }
            }
        }
    }





    /**
     * Written by the ACTION2451 branch.
     */
    private var  yanshi : Int= 0
    /**
     * Shows the raw frame and its time on every call, then validates it, throttles it and hands it
     * to the parse thread. The target list is built off the main thread and drawn on it.
     */
    private fun updataui(str : String) {
        jianceshuju.setText(str)
        val now = LocalDateTime.now()
        val formatter =
            DateTimeFormatter.ofPattern("HH:mm:ss") // 自定义时间格式
        val timeString = now.format(formatter)
        timejiance.setText(timeString)
// 1. 快速校验：容器高度有效 + 字符串包含有效标记 + 起止标记顺序合法（避免无效解析）
val isContainerValid = drag_view.measuredHeight != 0
        val hasFullMarker = str.contains("AAAA") && str.contains("5555")
        // The first AAAA must come before the first 5555, so that the substring below has a
        // positive length.
        val hasValidOrder = hasFullMarker && str.indexOf("AAAA") < str.indexOf("5555")
        // 若基础条件不满足，直接忽略，无需后续处理
        if (!isContainerValid || !hasFullMarker || !hasValidOrder) {
            return
        }
// 2. 提取雷达数据
val startIndex = str.indexOf("AAAA")
        // Takes the first AAAA up to and including the first 5555. For "xxAAAA01025555yy" this
        // gives "AAAA01025555".
        val endIndex = str.indexOf("5555") + "5555".length // 包含结束标记，完整提取数据
        val radarData = str.substring(startIndex, endIndex)
// 3. 节流：两次解析的间隔需大于 MIN_UI_UPDATE_INTERVAL
val currentTime = System.currentTimeMillis()
        // A dropped frame leaves lastUiUpdateTime unchanged, so the 50 ms gap is measured from the
        // last accepted frame.
        if (currentTime - lastUiUpdateTime <= MIN_UI_UPDATE_INTERVAL || isUiUpdating) {
            return // 未达到最小更新间隔，或正在解析中，直接忽略避免积压
        }
        lastUiUpdateTime = currentTime
        isUiUpdating = true
// 4. 子线程执行耗时解析（容器尺寸计算 + 数据解析）
dataParseHandler.post {
            // Everything in this block runs on dataParseThread. yScale is device units per pixel:
            // a measured height of 800 gives 8000 / 800, which is 10.
            try {
                // 解析所需的容器参数
                val yScale: Double = 8000.0 / drag_view.measuredHeight
                val xOffset: Int = drag_view.origin
                val widthScale: Double = getScreenWidth(mContext).toDouble()
                val heightRatio: Double = drag_view.height.toDouble()

                // 执行解析（核心耗时操作）
                val mubiaoInfolistnew: List<MubiaoInfo> =
                    deviceState.analysisAreaCoordinate2417new(
                        yScale, xOffset, radarData, widthScale, heightRatio
                    )

                // 解析完成：计算最小距离（用于后续UI判断）
                val gaojingTag = calculateGaojingTag(mubiaoInfolistnew)

                // 5. 切回主线程更新UI
                UI_HANDLER.post {
                    try {
                        // Runs on the main thread; the finally block clears the flag even if a
                        // view update throws.
                        updateUiViews(mubiaoInfolistnew, gaojingTag)

                    } finally {
                        isUiUpdating = false // 重置标志，允许下一次解析
                    }
                }
            } catch (e: Exception) {
                // Without this reset a failed parse would leave isUiUpdating true, and every later
                // frame would be dropped.
                isUiUpdating = false // 异常时必须重置标志
                e.printStackTrace()
            }
        }
    }

    /**
     * 计算最小距离标签（用于告警判断），空列表返回 0.0
     */
    private fun calculateGaojingTag(list: List<MubiaoInfo>): Double {
        // Returns the smallest juli in the list, so [40.0, 12.5] gives 12.5. An empty list gives
        // 0.0, which updateUiViews treats as no target, as it would a target at distance 0.
        if (list.isEmpty()) return 0.0
        var minJuli = list[0].juli
        for (i in 1 until list.size) {
            if (minJuli > list[i].juli) {
                minJuli = list[i].juli
            }
        }
        return minJuli
    }

    /**
     * 比较两个列表内容是否有变更
     */
    private fun isListContentChanged(oldList: List<MubiaoInfo>, newList: List<MubiaoInfo>): Boolean {
        // Different sizes count as a change. Otherwise items are compared pairwise by index with
        // MubiaoInfo's equals, and the first difference returns true.
        if (oldList.size != newList.size) return true
        for (i in oldList.indices) {
            val oldItem = oldList[i]
            val newItem = newList[i]
            if (oldItem != newItem) {
                return true
            }
        }
        return false
    }


    /**
     * Main-thread only. Fills the rows, then the markers, then picks the alert images from the
     * smallest distance.
     */
    private fun updateUiViews(newList: List<MubiaoInfo>, gaojingTag: Double) {
        // 1. 更新设备列表（直接传入解析好的列表）
        updatedevicelist(newList, gaojingTag)
        // 2. 更新目标图标

        val viewList = listOf(
            move_image1, move_image2, move_image3,
            move_image4, move_image5
        )
        // 先批量隐藏所有图标
        viewList.forEach { it.setVisibility(View.GONE) }
        // 遍历新列表，显示并更新对应图标位置
        for (i in newList.indices) {
            // At most five markers exist, so targets after the fifth get no marker.
            if (i >= viewList.size) break
            val view = viewList[i]
            view.visibility = View.VISIBLE
            // Target coordinates are used as pixel positions directly; the scaling happened in the
            // parse.
            view.x = newList[i].targetx.toFloat().toFloat()
            view.y = newList[i].targety.toFloat().toFloat()
        }

        // 3. 更新告警背景和告警图标
        imggaojing.setVisibility(if (gaojingTag == 0.0) View.GONE else View.VISIBLE)
        // 0.0 shows no alert. Below 30 shows the hongse images, 30 to 50 inclusive the chengse
        // images, and above 50 the huangse images. For example, 12.5 selects hongse.
        if (gaojingTag == 0.0) {
            imgbeijing.setImageResource(R.drawable.beijing2417)
        } else if (gaojingTag < 30) {
            imggaojing.setImageResource(R.drawable.hongsegaojing)
            imgbeijing.setImageResource(R.drawable.hongsegaojingbeijing2417)
        } else if (30 <= gaojingTag && gaojingTag <= 50) {
            imggaojing.setImageResource(R.drawable.chengsegaojing)
            imgbeijing.setImageResource(R.drawable.chengsegaojingbeijing2417)
        } else {
            imggaojing.setImageResource(R.drawable.huangsegaojing)
            imgbeijing.setImageResource(R.drawable.huangsegaojingbeijing2417)
        }
    }

    /**
     * 更新目标信息列表：最多显示前 5 个目标
     */
    private fun updatedevicelist(mubiaoInfolistnew: List<MubiaoInfo>, gaojingTag: Double) {
        // All five rows are hidden first, then one row is filled per target by index. Targets
        // after the fifth match no branch and are not shown; gaojingTag is not read.
        lymb1.setVisibility(View.GONE)
        lymb2.setVisibility(View.GONE)
        lymb3.setVisibility(View.GONE)
        lymb4.setVisibility(View.GONE)
        lymb5.setVisibility(View.GONE)
        for (i in mubiaoInfolistnew.indices) {
            if (i == 0){
                lymb1.setVisibility(View.VISIBLE)
                tvjiaodu1.text = mubiaoInfolistnew[i].xuhao.toString()
                // Shown with one decimal and a unit, so 12.345 becomes "12.3m".
                tvjuli1.text = "${String.format("%.1f", mubiaoInfolistnew[i].juli)}m"
                tvsudu1.text = "${String.format("%.1f", mubiaoInfolistnew[i].sudu)}km/h"
                // A chedao of 1 shows the left string; any other value shows the right string.
                if (mubiaoInfolistnew[i].chedao == 1){
                    tvfudu1.text = mContext.getString(R.string.left)
                }else{
                    tvfudu1.text = mContext.getString(R.string.right)
                }
            }else if (i ==1){
                lymb2.setVisibility(View.VISIBLE)
                tvjiaodu2.text = mubiaoInfolistnew[i].xuhao.toString()
                tvjuli2.text = "${String.format("%.1f", mubiaoInfolistnew[i].juli)}m"
                tvsudu2.text = "${String.format("%.1f", mubiaoInfolistnew[i].sudu)}km/h"
                tvjiaodu2.text = mubiaoInfolistnew[i].xuhao.toString()
                if (mubiaoInfolistnew[i].chedao == 1){
                    tvfudu2.text = mContext.getString(R.string.left)
                }else{
                    tvfudu2.text = mContext.getString(R.string.right)
                }
            }else if (i ==2){
                lymb3.setVisibility(View.VISIBLE)
                tvjiaodu3.text = mubiaoInfolistnew[i].xuhao.toString()
                tvjuli3.text = "${String.format("%.1f", mubiaoInfolistnew[i].juli)}m"
                tvsudu3.text = "${String.format("%.1f", mubiaoInfolistnew[i].sudu)}km/h"
                tvjiaodu3.text = mubiaoInfolistnew[i].xuhao.toString()
                if (mubiaoInfolistnew[i].chedao == 1){
                    tvfudu3.text = mContext.getString(R.string.left)
                }else{
                    tvfudu3.text = mContext.getString(R.string.right)
                }
            }else if (i ==3){
                lymb4.setVisibility(View.VISIBLE)
                tvjiaodu4.text = mubiaoInfolistnew[i].xuhao.toString()
                tvjuli4.text = "${String.format("%.1f", mubiaoInfolistnew[i].juli)}m"
                tvsudu4.text = "${String.format("%.1f", mubiaoInfolistnew[i].sudu)}km/h"
                tvjiaodu4.text = mubiaoInfolistnew[i].xuhao.toString()
                if (mubiaoInfolistnew[i].chedao == 1){
                    tvfudu4.text = mContext.getString(R.string.left)
                }else{
                    tvfudu4.text = mContext.getString(R.string.right)
                }
            }else if (i ==4){
                lymb5.setVisibility(View.VISIBLE)
                tvjiaodu5.text = mubiaoInfolistnew[i].xuhao.toString()
                tvjuli5.text = "${String.format("%.1f", mubiaoInfolistnew[i].juli)}m"
                tvsudu5.text = "${String.format("%.1f", mubiaoInfolistnew[i].sudu)}km/h"
                tvjiaodu5.text = mubiaoInfolistnew[i].xuhao.toString()
                if (mubiaoInfolistnew[i].chedao == 1){
                    tvfudu5.text = mContext.getString(R.string.left)
                }else{
                    tvfudu5.text = mContext.getString(R.string.right)
                }
            }
        }
    }
    /**
     * Fills the same five rows as updatedevicelist through a holder list. It hides the rows at
     * once but fills each row in a post, so rows appear on a later pass of the main loop.
     */
    private fun updateDeviceList(newList: List<MubiaoInfo>, gaojingTag: Double) {
        // 1. 设备 UI 的包装类
        data class DeviceUiHolder(
            val layout: View,
            val tvJiaoDu: TextView,
            val tvJuLi: TextView,
            val tvSuDu: TextView,
            val tvFuDu: TextView
        )

        val deviceList = listOf(
            DeviceUiHolder(lymb1, tvjiaodu1, tvjuli1, tvsudu1, tvfudu1),
            DeviceUiHolder(lymb2, tvjiaodu2, tvjuli2, tvsudu2, tvfudu2),
            DeviceUiHolder(lymb3, tvjiaodu3, tvjuli3, tvsudu3, tvfudu3),
            DeviceUiHolder(lymb4, tvjiaodu4, tvjuli4, tvsudu4, tvfudu4),
            DeviceUiHolder(lymb5, tvjiaodu5, tvjuli5, tvsudu5, tvfudu5)
        )

        // 2. 先隐藏所有设备布局
        deviceList.forEach { it.layout.visibility = View.GONE }

        // 3. 遍历新列表，仅处理有效数据（避免索引越界）
        val validCount = minOf(newList.size, deviceList.size)
        for (i in 0 until validCount) {
            val targetDevice = deviceList[i]
            val currentDevice = newList[i]

            // Each row's update is queued on its own layout, so visibility and text change
            // together on the UI thread.
            targetDevice.layout.post {  // 用 post 在 UI 线程执行
                // 控制当前设备的显示隐藏
                targetDevice.layout.visibility = View.VISIBLE

                val juLiText = "${"%.1f".format(currentDevice.juli)}m"
                val suDuText = "${"%.1f".format(currentDevice.sudu)}km/h"
                val fuDuText = if (currentDevice.chedao == 1) mContext.getString(R.string.left) else mContext.getString(R.string.right)

                // 赋值到对应 TextView
                targetDevice.tvJiaoDu.text = currentDevice.xuhao.toString()
                targetDevice.tvJuLi.text = juLiText
                targetDevice.tvSuDu.text = suDuText
                targetDevice.tvFuDu.text = fuDuText
            }
        }
    }






    // ==================== 资源释放 ====================
    /**
     * 释放所有资源
     */
    private fun releaseResources() {
        // 释放线程和 Handler
        dataParseThread.quitSafely()
        // The thread is asked to quit first. Clearing both queues then stops a pending result from
        // drawing onto a destroyed screen and drops parses that have not started.
        UI_HANDLER.removeCallbacksAndMessages(null)
        dataParseHandler.removeCallbacksAndMessages(null)

        // Reset so that no state is left suggesting a parse is still in flight.
        isUiUpdating=false

    }
    /**
     * Swipes set the same tab backgrounds as the tab clicks: page 0 highlights the target tab, any
     * other page the parameter tab.
     */
    private val pageChange = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(p0: Int) {
        }

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        }

        override fun onPageSelected(p0: Int) {
            Log.e(TAG, " 界面选择：" + p0)

            if (p0 == 0){
                this@Control2417Activity.tvmubiaoleibiao.setBackgroundResource(R.drawable.shape_white_12_bg)
                this@Control2417Activity.tvcanshushezhi.setBackgroundResource(R.drawable.huiseqiahuanshape)
            }else{
                this@Control2417Activity.tvcanshushezhi.setBackgroundResource(R.drawable.shape_white_12_bg)
                this@Control2417Activity.tvmubiaoleibiao.setBackgroundResource(R.drawable.huiseqiahuanshape)
            }

        }
    }

    /**
     * Requires a RadioButton, because the cast fails for any other view. On ACTION_DOWN a checked
     * button consumes the touch; an unchecked one is set unchecked and tagged true, then the touch
     * continues, since the listener returns false.
     */
    private val editonTouchListener =
        View.OnTouchListener setOnTouchListener@{ v, event ->
            val textView = v as RadioButton
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 当前已是选中状态时直接消费点击
                if (textView.isChecked) {
                    // Returning true consumes the touch, so tapping an already checked button does
                    // nothing further.
                    return@setOnTouchListener true
                }
                textView.isChecked = false
                // 标记为由点击触发
                textView.tag = true
            }
            false
        }

}
