/*
 * Reads and edits the settings of a radar module over Bluetooth, exchanging hex-string frames
 * through BLEListActivity.getInstance().sendDataByMAC, addressed by the MAC from the "address"
 * extra. onCreate sends an opening command, and the broadcast receiver then chains the reads. An
 * FF01 reply triggers the first read, and its 1201 reply fills distance, direction, speed and
 * delay and asks for the next read. The 1301 reply fills the two counter fields and requests
 * firmware info, whose A001 reply sets the version text. The fields juli, fangxiang, sudu and
 * yanshi are shared by the receiver, the seek bars, the direction popup and sendsetvalue, while
 * the two dialog-driven values live only as the text of tvleiji and tvxinzaoyu.
 */
package com.elvitix.hlkradartool.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.BotelvDailog
import com.elvitix.hlkradartool.view.LanyaduandaiDailog
import com.elvitix.hlkradartool.view.LeijicishuDailog
import com.elvitix.hlkradartool.view.XinzaobiDailog

class SetParameter2451Activity : BaseActivity() {
    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvMac: TextView
    private lateinit var tvVerInfo: TextView
    private lateinit var imgRedIcon : ImageView

    private lateinit var seekjuli : SeekBar
    private lateinit var tvjuli : TextView

    private lateinit var seeksudu : SeekBar
    private lateinit var tvsudu : TextView

    private lateinit var seekyanshi : SeekBar
    private lateinit var tvyanshi : TextView

    private lateinit var ryfangxiangjiance : RelativeLayout
    internal lateinit var tvfangxiang : TextView

    private lateinit var lychufaleiji : LinearLayout
    internal lateinit var tvleiji : TextView

    private lateinit var lyxinzaoyubi : LinearLayout
    internal lateinit var tvxinzaoyu : TextView

    private lateinit var llbotelv : RelativeLayout
    private lateinit var llhuifuchuchang : RelativeLayout
    private lateinit var llVersion : RelativeLayout

    private lateinit var version_firm : TextView
    private lateinit var tvVersionInfo : TextView
    private lateinit var tvUpVersion : TextView

    internal var strNowDevMac : String = ""
    private lateinit var titleRelative : RelativeLayout


    /**
     * Header and BAOWEI are the fixed prefix and suffix that sendsetvalue wraps around the four
     * parameter bytes.
     */
    private val Header = "FDFCFBFA06000200"
    private val BAOWEI = "04030201"

    /**
     * Defaults shown until a 1201 reply overwrites them; sendsetvalue sends each as one byte.
     */
    private var juli = 10
    internal var fangxiang = 0
    private var sudu = 5
    private var yanshi = 2




    /**
     * Every ACTION2451 reply is routed by its type code, and three of the four branches send the
     * next request, so the reads happen strictly in the order FF01, 1201, 1301, A001.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "GPSWIFIBLEListening" -> {
                    val strListening = intent.getStringExtra("Listening")
                    if (strListening == "BLUETOOTH") {

                    }
                }
                "BLEDisconnect" -> {}
                "ReconnectFailure" -> {}
                "ReconnectSuccess" -> {}
                "ACTION2451" -> {
                    // The broadcast must carry LD2451_DATA, since !! throws when it is absent; the
                    // string must also be long enough for the substrings taken below.
                    val recvData2451 = intent.getStringExtra("LD2451_DATA")!!
                    // Each byte is two hex characters, so characters 12 to 15 are bytes 6 and 7,
                    // which hold the reply type; a type matching no branch is ignored.
                    val substring = recvData2451.substring(12, 16)
                    if (substring == "1201") {
                        // Bytes 10 to 13 (characters 20 to 27) carry distance, direction, speed
                        // and delay, one byte each. For example, "0A" at 20..22 gives juli 10.
                        val substring1 = recvData2451.substring(20, 22)
                        juli = substring1.toInt(16)
                        // Setting progress here fires onProgressChanged but not
                        // onStopTrackingTouch, so showing device values never sends a set frame
                        // back.
                        seekjuli.progress = juli
                        tvjuli.text = juli.toString() + getString(R.string.mi)
                        val substring2 = recvData2451.substring(22, 24)
                        fangxiang = substring2.toInt(16)
                        // Any value other than 0 or 1 is shown as the third direction text,
                        // matching the 2 that the popup sends.
                        if (fangxiang == 0) {
                            tvfangxiang.text = getString(R.string.yuanli)
                        } else if (fangxiang == 1) {
                            tvfangxiang.text = getString(R.string.kaojin)
                        } else {
                            tvfangxiang.text = getString(R.string.kaojinyuyuanli)
                        }
                        val substring3 = recvData2451.substring(24, 26)
                        sudu = substring3.toInt(16)
                        seeksudu.progress = sudu
                        tvsudu.text = sudu.toString() + "km/h"
                        val substring4 = recvData2451.substring(26, 28)
                        yanshi = substring4.toInt(16)
                        seekyanshi.progress = yanshi
                        tvyanshi.text = yanshi.toString() + "s"
                        // Requests the next block, whose 1301 reply is handled below.
                        sendReadValue("FDFCFBFA0200130004030201")


                    } else if (recvData2451.substring(12, 16) == "1301") {
                        // Bytes 10 and 11 are written only into the TextViews, which later sends
                        // read back as the current values.
                        var substring1 = recvData2451.substring(20, 22)
                        var leiji = substring1.toInt(16)
                        tvleiji.text = leiji.toString()
                        var substring2 = recvData2451.substring(22, 24)
                        var xinzaoyu = substring2.toInt(16)
                        tvxinzaoyu.text = xinzaoyu.toString()

                        // Requests firmware info, answered by the A001 branch.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A00004030201")




                    } else if (recvData2451.substring(12, 16) == "FF01") {
                        // The FF01 reply to the command sent from onCreate starts the read chain.
                        sendReadValue("FDFCFBFA0200120004030201")


                    } else if (recvData2451.substring(12, 16) == "A001") {
                        analysisReadFirmwareInfo(recvData2451)
                    }
                }
            }
        }
    }

    /**
     * Drops the first 20 characters and the last 8, then splits the rest into a 4-character, a
     * 4-character and a remaining field, each passed through Utils.reversalHex. Only the second
     * and third results build the version text.
     */
    fun analysisReadFirmwareInfo(strFullData: String) {
        var strData = strFullData.substring(20, strFullData.length - 8) //拿到有效字节
        var s1 = strData.substring(0, 4)//拿到硬件版本号
        var s2 = strData.substring(4, 8)//拿到软件版本号
        var s3 = strData.substring(8)//拿到协议版本号


        // dRuanjianbanben is computed but not used below; the version string comes from the s2 and
        // s3 results.
        var dRuanjianbanben = Utils.reversalHex(s1)//硬件
        var dYingjianbanben = Utils.reversalHex(s2)//软件
        var dXieyibanben = Utils.reversalHex(s3)//协议


        var s4 = dYingjianbanben.substring(0, 2)
        var s5 = dYingjianbanben.substring(2, 4)

        var s7 = dXieyibanben

        // The first two chars are parsed as hex, so "01" becomes "1" and drops its leading
        // zero, and "0A" becomes "10".
        var s8 = s4.toInt(16).toString() + "." + s5 + "." + s7
        // For example, dYingjianbanben "0102" and dXieyibanben "0304" give "V1.02.0304".
        tvVersionInfo.text = "V" + s8

    }

    /**
     * 发送读取指令
     */
    private fun sendReadValue(strWillSend : String){
        // Every read goes to the device chosen in onCreate, so strNowDevMac must be set before any
        // call.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strWillSend)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_parameter2451)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvMac = findViewById(R.id.tvMac)
        tvVerInfo = findViewById(R.id.tvVerInfo)
        imgRedIcon = findViewById(R.id.imgRedIcon)
        seekjuli = findViewById(R.id.seekjuli)
        tvjuli = findViewById(R.id.tvjuli)
        seeksudu = findViewById(R.id.seeksudu)
        tvsudu = findViewById(R.id.tvsudu)
        seekyanshi = findViewById(R.id.seekyanshi)
        tvyanshi = findViewById(R.id.tvyanshi)
        ryfangxiangjiance = findViewById(R.id.ryfangxiangjiance)
        tvfangxiang = findViewById(R.id.tvfangxiang)
        lychufaleiji = findViewById(R.id.lychufaleiji)
        tvleiji = findViewById(R.id.tvleiji)
        lyxinzaoyubi = findViewById(R.id.lyxinzaoyubi)
        tvxinzaoyu = findViewById(R.id.tvxinzaoyu)
        llbotelv = findViewById(R.id.llbotelv)
        llhuifuchuchang = findViewById(R.id.llhuifuchuchang)
        llVersion = findViewById(R.id.llVersion)
        version_firm = findViewById(R.id.version_firm)
        tvVersionInfo = findViewById(R.id.tvVersionInfo)
        tvUpVersion = findViewById(R.id.tvUpVersion)
        titleRelative = findViewById(R.id.title_relative)

        // The caller must pass "address"; !! throws if it is missing.
        strNowDevMac = intent.getStringExtra("address")!!

        val filter = IntentFilter()
        filter.addAction("GPSWIFIBLEListening")
        filter.addAction("BLEDisconnect")
        filter.addAction("ReconnectFailure")
        filter.addAction("ReconnectSuccess")
        filter.addAction("ACTION2451")
        filter.addAction("action.character_changed")
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        // The FF01 reply to this command starts the read chain in mReceiver, so it must be sent
        // after the receiver is registered.
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400FF00010004030201")

        setlistener()
    }

    private fun setlistener() {
        tvBack.setOnClickListener {
            finish()
        }

        // All three seek bars update their field and label while dragging and send only on
        // release, so one drag yields one set frame.
        seekjuli.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.e("TAG", "onProgressChanged: $progress" )
                juli = progress
                tvjuli.text = juli.toString() + getString(R.string.mi)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.e("TAG", "onProgressChanged: ////+++++" )
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.e("TAG", "onProgressChanged: ////" )
                // The frame carries all four current values, not only the distance.
                sendsetvalue()
            }

        })
        seeksudu.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sudu = progress
                tvsudu.text = sudu.toString() + "km/h"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sendsetvalue()
            }

        })
        seekyanshi.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                yanshi = progress
                tvyanshi.text = yanshi.toString() + "s"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sendsetvalue()
            }
        })

        // The popup is inflated each time the row is clicked, and each option sets fangxiang to 0,
        // 1 or 2 before sending.
        ryfangxiangjiance.setOnClickListener {
            val view = LayoutInflater.from(getMContext()).inflate(R.layout.popuwindow, null)
            val popupWindow = PopupWindow(view, 500, 300, true)
            popupWindow.showAsDropDown(tvfangxiang)

            val yuanli = view.findViewById<TextView>(R.id.yuanli)
            val kaojin = view.findViewById<TextView>(R.id.kaojin)
            val kaojinyuyuanli = view.findViewById<TextView>(R.id.kaojinyuyuanli)
            yuanli.setOnClickListener {
                fangxiang = 0
                popupWindow.dismiss()
                // fangxiang is assigned first, so the frame sent here already carries the new
                // direction.
                sendsetvalue()
                tvfangxiang.text = getString(R.string.yuanli)
            }
            kaojin.setOnClickListener {
                fangxiang = 1
                popupWindow.dismiss()
                sendsetvalue()
                tvfangxiang.text = getString(R.string.kaojin)
            }
            kaojinyuyuanli.setOnClickListener {
                fangxiang = 2
                popupWindow.dismiss()
                sendsetvalue()
                tvfangxiang.text = getString(R.string.kaojinyuyuanli)
            }

        }

        lychufaleiji.setOnClickListener {
            LeijicishuDailog(
                getMContext(), 0,
                object : LeijicishuDailog.PeriodListener {
                override fun refreshListener(pass: String) {
                    // Accepts 0 to 10 and sends it together with the counter currently shown in
                    // tvxinzaoyu. For example, pass "5" with tvxinzaoyu "20" sends
                    // "FDFCFBFA06000300" + "05" + "14" + "000004030201".
                    if (pass.toInt() >= 0 && pass.toInt() <= 10) {
                        var s1 = String.format("%02X", pass.toInt())
                        var s2 = String.format("%02X", tvxinzaoyu.text.toString().toInt())

                        var strSendData2 = "FDFCFBFA06000300" + s1 + s2 + "000004030201"
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strSendData2)
                        // The label changes only after the frame is sent, and it is what the other
                        // dialog reads as the current count.
                        tvleiji.text = pass
                    } else {
                        showToast("Please set 1-10")
                    }

                }

                override fun cancelListener() {

                }
            }).show()
        }

        lyxinzaoyubi.setOnClickListener {
            XinzaobiDailog(
                getMContext(), 0,
                object : XinzaobiDailog.PeriodListener {
                override fun refreshListener(pass: String) {
                    // Accepts 0 to 64, the upper limit being hex 40. The frame sends tvleiji's
                    // current text first, so both values always travel together.
                    if (pass.toInt() >= 0 && pass.toInt() <= 64) {
                        var s1 = String.format("%02X", tvleiji.text.toString().toInt())
                        var s2 = String.format("%02X", pass.toInt())

                        var strSendData2 = "FDFCFBFA06000300" + s1 + s2 + "000004030201"
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strSendData2)
                        tvxinzaoyu.text = pass
                    }else{
                        showToast("Please set 0-64")
                    }

                }

                override fun cancelListener() {

                }
            }).show()
        }

        llVersion.setOnClickListener {
            startActivity(
                Intent(
                    getMContext(), VersionListActivity::class.java
                ).putExtra("address", strNowDevMac)
                    .putExtra("LD_TYPE", "2451")
            )
        }

        llbotelv.setOnClickListener {
            showbotelvdailog()
        }

        llhuifuchuchang.setOnClickListener {
            // The reset frame is sent before the dialog appears. Closing the dialog is the only
            // way back, by reopening the device list.
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200A20004030201")

            //恢复出厂后，模块自动重启，断开连接
            LanyaduandaiDailog(this, R.style.dialog_style, object : LanyaduandaiDailog.PeriodListener {
                override fun refreshListener(pass: String) {

                }

                override fun cancelListener() {
                    //关闭
                    var intent = Intent()
                    intent.setClass(this@SetParameter2451Activity, BLEListActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing
                    // BLEListActivity instead of adding a new copy on top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)

                }
            }).show()
        }
    }

    /**
     * 弹出波特率设置框
     */
    private fun showbotelvdailog() {
        BotelvDailog(
            this@SetParameter2451Activity, 0, 0,
            object : BotelvDailog.PeriodListener {
                override fun refreshListener(pass: String) {

                    // Each choice from "1" to "8" sends a fixed frame differing only in that
                    // digit; any other value sends nothing.
                    when(pass){
                        "1"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100010004030201")
                        "2"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100020004030201")
                        "3"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100030004030201")
                        "4"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100040004030201")
                        "5"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100050004030201")
                        "6"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100060004030201")
                        "7"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100070004030201")
                        "8"->BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0400A100080004030201")
                        else -> {}
                    }
                }

                override fun cancelListener() {}
            }).show()
    }

    /**
     * Each value is formatted with %02X as two uppercase hex digits; a value above 255 would give
     * three. For example, the defaults 10, 0, 5 and 2 produce "FDFCFBFA06000200" + "0A000502" +
     * "04030201".
     */
    internal fun sendsetvalue() {
        var s1 = String.format("%02X",juli)
        var s2 = String.format("%02X", fangxiang)
        var s3 = String.format("%02X", sudu)
        var s4 = String.format("%02X", yanshi)
        var strSendData = Header + s1 + s2 + s3 + s4 + BAOWEI
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,strSendData)
    }

    /**
     * 退出页面的时候，恢复主动上传
     */
    override fun onDestroy() {
        // The frame is sent after super.onDestroy, using the MAC read in onCreate.
        super.onDestroy()
        //退出页面的时候，恢复主动上传
        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"FDFCFBFA0200FE0004030201")
    }

}
