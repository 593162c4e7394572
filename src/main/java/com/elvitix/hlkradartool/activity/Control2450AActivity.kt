/*
 * Shows the settings and live readings of one 2450A gesture radar, addressed over Bluetooth LE by
 * its MAC, and lets the user change them. onCreate looks up the views, registers for disconnect
 * broadcasts and EventBus, then asks the device for its firmware version. Click handlers open
 * dialogs and send command frames through BLEListActivity. Replies arrive as ReceiveInfo objects
 * keyed by strParam and are parsed at fixed hex offsets into dataParam. The parsed values update
 * the text views, the gesture counters and the per-device state held by DataAnalysisHelper, which
 * the threshold dialogs read as their starting values.
 */
package com.elvitix.hlkradartool.activity

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.SeekBar2450ADialog
import com.elvitix.hlkradartool.view.SelectBaud2450ADialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

class Control2450AActivity : BaseActivity() {
    private val TAG = "Control2450AActivity"
    /**
     * MAC of the target device, set from the launching Intent in onCreate. Every command sent and
     * every device-state lookup in this activity is keyed by it.
     */
    var address: String = ""
    private var gpswifibleListening: GPSWIFIBLEListening? = null

    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView

    private lateinit var reset_text: TextView
    private lateinit var restart_text: TextView

    private lateinit var wave_distance_value: TextView
    private lateinit var wave_speed_value: TextView
    private lateinit var angular_range_value: TextView
    private lateinit var select_baud: TextView

    private lateinit var distanceValue: TextView
    private lateinit var gestureState: TextView
    private lateinit var jianceShoushiText: TextView
    private lateinit var gestureInfo: TextView
    private lateinit var messagetext: TextView
    private lateinit var version_text: TextView

    private lateinit var distance_value: TextView
    private lateinit var gesture_state: TextView
    private lateinit var gesture_info: TextView

    val data: Date = Date()
    /**
     * Holds the running log shown in messagetext; onReceiveInfoMessage appends one entry per frame
     * for as long as the activity lives.
     */
    val logStringBuilder = StringBuilder()

    private var versionText: TextView? = null

    /**
     * Left and right gesture counts since this activity was created; B001 frames with gesture
     * codes 01 and 02 increment them, and nothing here resets them.
     */
    var leftCount: Int = 0
    var rightCount: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control_2450a)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)

        reset_text = findViewById(R.id.reset_text)
        restart_text = findViewById(R.id.restart_text)

        wave_distance_value = findViewById(R.id.wave_distance_value)
        wave_speed_value = findViewById(R.id.wave_speed_value)
        angular_range_value = findViewById(R.id.angular_range_value)
        select_baud = findViewById(R.id.select_baud)

        distanceValue = findViewById(R.id.distance_value)
        gestureState = findViewById(R.id.gesture_state)
        jianceShoushiText = findViewById(R.id.jiance_shoushi_text)
        gestureInfo = findViewById(R.id.gesture_info)
        messagetext = findViewById(R.id.message_text)
        version_text = findViewById(R.id.version_text)

        distance_value = findViewById(R.id.distance_value)
        gesture_state = findViewById(R.id.gesture_state)
        gesture_info = findViewById(R.id.gesture_info)

        // DataAnalysisHelper is obtained through getInstance, so this registers the callback on
        // the instance that also holds the per-device state read by the click handlers below.
        DataAnalysisHelper.getInstance(this@Control2450AActivity)
            .setDataCallbackListener(dataCallbackListener)

        gpswifibleListening = GPSWIFIBLEListening(this)
        // The launching Intent must carry an "address" extra; if it is missing, the !! throws and
        // onCreate fails.
        address = getIntent().getStringExtra("address")!!
        initView()

        val mFilter = IntentFilter()
        mFilter.addAction("GPSWIFIBLEListening")
        mFilter.addAction("BLEDisconnect")
        // RECEIVER_NOT_EXPORTED limits delivery of these two actions to broadcasts from this app.
        // The receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, mFilter, RECEIVER_NOT_EXPORTED)
        // Registration must come before the version request below so the B1C6 reply can reach
        // onReceiveInfoMessage. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Request the firmware version (answered with B1C6)
        val bcc = Utils.getBCC("0BB1C60000000000")
        // Each command frame is "AA", then a 16-hex-digit body, then the check byte Utils.getBCC
        // computes over that body alone, then "55". Every command in this activity uses this
        // layout.
        BLEListActivity.getInstance()
            .sendDataByMAC(
                address,
                "AA" + "0BB1C60000000000" + bcc + "55"
            )
    }


    private fun initView() {
        tvBack.setOnClickListener { finish() }

        // Sends body 0BB1C5. The device's B1C5 reply is answered with a success or failure toast
        // in the handlers below.
        reset_text.setOnClickListener {
            val bcc = Utils.getBCC("0BB1C50000000000")
            BLEListActivity.getInstance()
                .sendDataByMAC(
                    address,
                    "AA" + "0BB1C50000000000" + bcc + "55"
                )
        }

        // Sends body 0BA3 padded with zeros to 16 hex digits. No branch below handles a reply with
        // this code.
        restart_text.setOnClickListener {
            val bcc = Utils.getBCC("0BA3000000000000")
            BLEListActivity.getInstance()
                .sendDataByMAC(
                    address,
                    "AA" + "0BA3000000000000" + bcc + "55"
                )
        }
        // The device state is fetched on each click so the dialog opens at the value last copied
        // in from a B001 frame.
        wave_distance_value.setOnClickListener {
            val deviceState =
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address)
            SeekBar2450ADialog(
                this,
                deviceState.waveDistance2450A, getString(R.string.shoushi_huidong_juli_yuzhi)
            ) { progress: Int ->
                val s = String.format(java.util.Locale.US, "%04x", progress)

                // The dialog's value becomes four lowercase hex digits after the C2 code. For
                // example, progress 300 gives "012c" and the body "0BB1C2012c000000", which keeps
                // the body at 16 hex digits.
                val str = "0BB1C2" + s + "000000"
                val bcc = Utils.getBCC(str)
                BLEListActivity.getInstance()
                    .sendDataByMAC(
                        address,
                        "AA" + str + bcc + "55"
                    )
            }.show()
        }


        // Works like the distance handler, but it edits waveSpeed2450A and sends command code C3.
        wave_speed_value.setOnClickListener {
            val deviceState =
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address)
            SeekBar2450ADialog(
                this,
                deviceState.waveSpeed2450A, getString(R.string.shoushi_huidong_sudu_yuzhi)
            ) { progress: Int ->
                val s = String.format(java.util.Locale.US, "%04x", progress)

                // For example, progress 50 gives "0032" and the body "0BB1C30032000000".
                val str = "0BB1C3" + s + "000000"
                val bcc = Utils.getBCC(str)
                BLEListActivity.getInstance()
                    .sendDataByMAC(
                        address,
                        "AA" + str + bcc + "55"
                    )
            }.show()
        }


        // Works like the two handlers above, but it edits angularRange2450A and sends command code
        // C4.
        angular_range_value.setOnClickListener {
            val deviceState =
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address)
            SeekBar2450ADialog(
                this,
                deviceState.angularRange2450A,
                getString(R.string.shoushi_huidong_jiaodu_yuzhi)
            ) { progress: Int ->
                val s = String.format(java.util.Locale.US, "%04x", progress)
                // For example, progress 90 gives "005a" and the body "0BB1C4005a000000".
                val str = "0BB1C4" + s + "000000"
                val bcc = Utils.getBCC(str)
                BLEListActivity.getInstance()
                    .sendDataByMAC(
                        address,
                        "AA" + str + bcc + "55"
                    )
            }.show()
        }


        // The baud dialog returns the chosen rate as a string. It is divided by 100 and sent as
        // four hex digits after code C1.
        select_baud.setOnClickListener {
            SelectBaud2450ADialog(this) { progress: String ->
                val s =
                    String.format(java.util.Locale.US, "%04x", progress.toInt() / 100)
                // For example, "115200" becomes 1152, then "0480", giving the body
                // "0BB1C10480000000", and "9600" gives "0060". A string that is not all digits
                // makes toInt throw.
                val str = "0BB1C1" + s + "000000"

                val bcc = Utils.getBCC(str)
                BLEListActivity.getInstance()
                    .sendDataByMAC(
                        address,
                        "AA" + str + bcc + "55"
                    )
            }.show()
        }

    }

    /**
     * Both handled actions end the same way: any loading dialog is closed and the disconnect hint
     * is shown. The GPSWIFIBLEListening action reaches that point only when its "Listening" extra
     * is "BLUETOOTH" and the listener was created in onCreate.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "GPSWIFIBLEListening") {
                val listening = intent.getStringExtra("Listening")
                if (listening == "BLUETOOTH") {
                    if (gpswifibleListening != null) {
                        val mBluetoothAdapter: BluetoothAdapter? = gpswifibleListening!!.mBluetoothAdapter
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        // The hint is shown no matter what state the adapter has just moved to.
                        disconnectStatusHint.show()
                    }
                }
            }
            // This action carries no extras; receiving it is enough to treat the link as lost.
            if (action == "BLEDisconnect") {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                disconnectStatusHint.show()
            }
        }
    }
    /**
     * The helper posts the frames on EventBus, to onReceiveInfoMessage, not to this callback; both
     * take the same steps, so changes to one branch must be made in both.
     */
    val dataCallbackListener: DataAnalysisHelper.DataCallbackListener =
        object : DataAnalysisHelper.DataCallbackListener {
            override fun dataCallback(receiveInfo: ReceiveInfo) {
                // In a B1C5 reply, the byte at hex offset 16 reports the outcome. "01" means
                // failure and any other value means success.
                if (receiveInfo.strParam == "B1C5") {
                    val substring = receiveInfo.dataParam.substring(16, 18)
                    if (substring != "01") {
                        showToast(getString(R.string.shezhi_chenggong))
                    } else {
                        showToast(getString(R.string.shezhi_shibai))
                    }
                } else if (receiveInfo.strParam == "B1C6") {
                    // The major part is read as hex and shown in decimal; the remaining bytes are
                    // re-printed as two hex digits, giving e.g. "1.02.030405".
                    val s1 = receiveInfo.dataParam.substring(8, 10).toInt(16)
                    val s2 =
                        String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(10, 12).toInt(16))
                    val s3 =
                        String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(12, 14).toInt(16))
                    val s4 =
                        String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(14, 16).toInt(16))
                    val s5 =
                        String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(16, 18).toInt(16))

                    val s = "" + s1 + "." + s2 + "." + s3 + s4 + s5
                    version_text.text = s
                } else if (receiveInfo.strParam == "B000") {
                    distance_value.text = "--"
                    gesture_state.text = "--"
                    gesture_info.text = "--"
                } else if (receiveInfo.strParam == "B001") {
                    val s1 = receiveInfo.dataParam.substring(10, 12)
                    val s2 = receiveInfo.dataParam.substring(8, 10)
                    // The first byte after the header is distance in centimetres. This
                    // integer-metre text is replaced further down, so only the two-decimal text
                    // stays on screen.
                    val distance = s2.toInt(16) / 100
                    distance_value.text = distance.toString() + getString(R.string.mi)
                    // The gesture code is 00 for none, 01 for a left wave and 02 for a right wave.
                    // Any other code leaves the gesture texts as they were. For codes 01 and 02,
                    // the byte at offset 16 is read as wave speed in cm/s.
                    when (s1) {
                        "00" -> {
                        }

                        "01" -> {
                            leftCount = leftCount + 1
                            gesture_state.text =
                                getString(R.string.zuohuishou) + "--" + leftCount + getString(R.string.sequence)
                            gesture_info.text =
                                getString(R.string.huidong_sudu) + ":" + receiveInfo.dataParam.substring(
                                    16,
                                    18
                                ).toInt(16) + "cm/s," + getString(R.string.huidong_jiaodu)

                        }

                        "02" -> {
                            rightCount = rightCount + 1
                            gesture_state.text =
                                getString(R.string.youhuishou) + "--" + rightCount + getString(R.string.sequence)
                            gesture_info.text =
                                getString(R.string.huidong_sudu) + ":" + receiveInfo.dataParam.substring(
                                    16,
                                    18
                                ).toInt(16) + "cm/s," + getString(R.string.huidong_jiaodu)
                        }
                    }

                    // For example, byte "96" is 150, which shows as "1.50" followed by the metre
                    // unit. This format uses the default locale, so the decimal separator can be a
                    // comma.
                    val s11 = receiveInfo.dataParam.substring(8, 10).toInt(16).toFloat() / 100
                    distance_value.text = String.format("%.2f", s11) + getString(R.string.mi)
                    // The device reports its current distance, speed and angle thresholds at hex
                    // offsets 14, 18 and 22. A B001 payload therefore needs at least 24 hex
                    // characters, or substring throws.
                    val sixs50_bredistancevalue = receiveInfo.dataParam.substring(14, 16).toInt(16)
                    val sixs50_brespeedvalue = receiveInfo.dataParam.substring(18, 20).toInt(16)
                    val sixs50_breanglevalue = receiveInfo.dataParam.substring(22, 24).toInt(16)
                    wave_distance_value.text =
                        sixs50_bredistancevalue.toString() + "cm/s"
                    wave_speed_value.text =
                        sixs50_brespeedvalue.toString() + "cm/s"
                    angular_range_value.text =
                        sixs50_breanglevalue.toString() + "°"

                    //更新实时数据
                    val deviceState =
                        DataAnalysisHelper.getInstance(this@Control2450AActivity)
                            .getDeviceStateByMAC(address)
                    // These blocks copy the reported thresholds into the shared device state, so
                    // the next threshold dialog starts from what the device last reported, not
                    // from the value last sent.
                    if ((!(deviceState.waveDistance2450A.toString().equals(sixs50_bredistancevalue)))) {
                        DataAnalysisHelper.getInstance(this@Control2450AActivity)
                            .getDeviceStateByMAC(address).waveDistance2450A =
                            (sixs50_bredistancevalue)
                    }
                    if ((!(deviceState.waveSpeed2450A.toString().equals(sixs50_brespeedvalue)))) {
                        DataAnalysisHelper.getInstance(this@Control2450AActivity)
                            .getDeviceStateByMAC(address).waveSpeed2450A =
                            (sixs50_brespeedvalue)
                    }
                    if ((!(deviceState.angularRange2450A.toString().equals(sixs50_breanglevalue)))) {
                        DataAnalysisHelper.getInstance(this@Control2450AActivity)
                            .getDeviceStateByMAC(address).angularRange2450A =
                            (sixs50_breanglevalue)
                    }
                }
            }
        }

    /**
     * Releases both registrations made in onCreate. After this, late broadcasts and EventBus posts
     * no longer reach the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the handler can update views directly. EventBus finds this
     * method by its annotation and its ReceiveInfo parameter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Acknowledgements for the baud rate and threshold commands change nothing on screen, but
        // they still fall through to the log at the end.
        if (receiveInfo.strParam == "B1C1" || receiveInfo.strParam == "B1C2" || receiveInfo.strParam == "B1C3" || receiveInfo.strParam == "B1C4") {
        } else if (receiveInfo.strParam == "B1C5") {
            // Same outcome byte as in the callback: "01" means failure, and anything else shows
            // the success toast.
            val substring = receiveInfo.dataParam.substring(16, 18)
            if (substring != "01") {
                showToast(getString(R.string.shezhi_chenggong))
            } else {
                showToast(getString(R.string.shezhi_shibai))
            }
        } else if (receiveInfo.strParam == "B1C6") {
            // The major part is read as hex and shown in decimal; the remaining bytes are
            // re-printed as two hex digits, giving e.g. "1.02.030405".
            val s1 = receiveInfo.dataParam.substring(8, 10).toInt(16)
            val s2 =
                String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(10, 12).toInt(16))
            val s3 =
                String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(12, 14).toInt(16))
            val s4 =
                String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(14, 16).toInt(16))
            val s5 =
                String.format(java.util.Locale.US, "%02x", receiveInfo.dataParam.substring(16, 18).toInt(16))

            val s = "" + s1 + "." + s2 + "." + s3 + s4 + s5
            version_text.text = s

        } else if (receiveInfo.strParam == "B000") {
            // B000 appears to mean no target is present. All three live fields are reset to "--",
            // and the threshold texts and counters are left as they are.
            distance_value.text = "--"
            gesture_state.text = "--"
            gesture_info.text = "--"
        } else if (receiveInfo.strParam == "B001") {
            val s1 = receiveInfo.dataParam.substring(10, 12)
            val s2 = receiveInfo.dataParam.substring(8, 10)
            // Integer division drops the centimetres here. For example, 150 becomes "1", which is
            // then replaced by "1.50" below.
            val distance = s2.toInt(16) / 100
            distance_value.text = distance.toString() + getString(R.string.mi)
            // The counter goes up once per frame carrying code 01 or 02. If the device repeats a
            // frame for one wave, the count goes up again.
            when (s1) {
                "00" -> {
                }

                "01" -> {
                    leftCount = leftCount + 1
                    gesture_state.text =
                        getString(R.string.zuohuishou) + "--" + leftCount + getString(R.string.sequence)
                    gesture_info.text =

                        getString(R.string.huidong_sudu) + ":" + receiveInfo.dataParam.substring(
                            16,
                            18
                        ).toInt(16) + "cm/s," + getString(R.string.huidong_jiaodu)
                }

                "02" -> {
                    rightCount = rightCount + 1
                    gesture_state.text =
                        getString(R.string.youhuishou) + "--" + rightCount + getString(R.string.sequence)
                    gesture_info.text =
                        getString(R.string.huidong_sudu) + ":" + receiveInfo.dataParam.substring(
                            16,
                            18
                        ).toInt(16) + "cm/s," + getString(R.string.huidong_jiaodu)
                }
            }

            val s11 = receiveInfo.dataParam.substring(8, 10).toInt(16).toFloat() / 100
            distance_value.text = String.format("%.2f", s11) + getString(R.string.mi)

            // Like the callback, this reads the thresholds at offsets 14, 18 and 22 and shows them
            // in the three tappable fields, so those fields also act as the dialogs' labels.
            val sixs50_bredistancevalue = receiveInfo.dataParam.substring(14, 16).toInt(16)
            val sixs50_brespeedvalue = receiveInfo.dataParam.substring(18, 20).toInt(16)
            val sixs50_breanglevalue = receiveInfo.dataParam.substring(22, 24).toInt(16)
            wave_distance_value.text =
                sixs50_bredistancevalue.toString() + "cm/s"
            wave_speed_value.text =
                sixs50_brespeedvalue.toString() + "cm/s"
            angular_range_value.text =
                sixs50_breanglevalue.toString() + "°"

            // The state is looked up by address on each frame; the same device-state object is
            // written back through each getDeviceStateByMAC call below.
            val deviceState =
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address)
            if ((!(deviceState.waveDistance2450A.toString().equals(sixs50_bredistancevalue)))) {
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address).waveDistance2450A =
                    (sixs50_bredistancevalue)
            }
            if ((!(deviceState.waveSpeed2450A.toString().equals(sixs50_brespeedvalue)))) {
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address).waveSpeed2450A =
                    (sixs50_brespeedvalue)
            }
            if ((!(deviceState.angularRange2450A.toString().equals(sixs50_breanglevalue)))) {
                DataAnalysisHelper.getInstance(this@Control2450AActivity)
                    .getDeviceStateByMAC(address).angularRange2450A =
                    (sixs50_breanglevalue)
            }
        }

        // Every frame reaching this handler is logged, whether or not a branch matched, as a
        // timestamp line followed by its raw hex payload.
        val data: Date = Date()
        val jieshou = getString(R.string.jieshou)
        val Str = receiveInfo.dataParam
        logStringBuilder.append(data.toString() + " - " + jieshou + "\n" + Str + "\n")
        // The whole log is set again on each frame, so the text to render grows with each message
        // received.
        messagetext.text = logStringBuilder
    }
}
