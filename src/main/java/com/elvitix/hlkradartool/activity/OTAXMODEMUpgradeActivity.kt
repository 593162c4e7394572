/*
 * Downloads a firmware image over HTTP and streams it to a BLE radar device with YModem, showing
 * the device details, transfer progress and a success or failure panel. Two flags coordinate the
 * asynchronous download with the device's code-3 replies that arrive through EventBus. If the
 * download finishes first, the activity sends a fixed command and waits for a reply before
 * starting. If a reply arrives first, the download callback starts the transfer itself. After the
 * transfer starts, each later code-3 reply is fed into the YModem sender. A wake lock keeps the
 * screen dimly on while the activity is in the foreground, and a broadcast receiver shows a
 * disconnect hint if Bluetooth is turned off or the link drops.
 */
package com.elvitix.hlkradartool.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.http.FirmwareInfoBean
import com.elvitix.hlkradartool.http.HttpVolume
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.util.ymodem.Base.YModem
import com.elvitix.hlkradartool.util.ymodem.Base.YModemListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Timer
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class OTAXMODEMUpgradeActivity : BaseActivity() {
    private var mCurrentFilePath = ""
    /**
     * The download success callback replaces this default with upgradeBean.name before any
     * transfer starts.
     */
    private var mCurrentFileName = "elevator_human_detection_V3.7.0_flash.bin"
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val PERMISSIONS_STORAGE = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
    )
    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvUpdateInfo: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var tvLogInfo: TextView
    private lateinit var gifWait: GifImageView

    private lateinit var imgseccess: ImageView
    private lateinit var tvResult: TextView
    private lateinit var progressBar1: ProgressBar
    private lateinit var tvProgress: TextView
    private lateinit var llWaitHint: LinearLayout
    private lateinit var hintText: TextView
    private lateinit var tip1: TextView
    private lateinit var llSuccess: LinearLayout
    private lateinit var tvConfirm: TextView
    private lateinit var llFail: LinearLayout
    private lateinit var tvFailInfo: TextView
    private lateinit var tvRetry: TextView
    private lateinit var tvCancel: TextView
    private var timer: Timer = Timer()
    private val TAG = "OTAXMODEMUpgradeActivity"
    private var sayHello = false
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so each acquire is
     * matched by one release.
     */
    lateinit var mWakeLock: PowerManager.WakeLock
    /**
     * The MAC from the launching intent; it selects the target device for every BLE send and for
     * the stored firmware version lookup.
     */
    lateinit var strNowDevMac: String
    var deviceName: String = ""

    lateinit var upgradeBean: FirmwareInfoBean

    /**
     * strNowDevMac, deviceName and upgradeBean must be read before initView, which uses all three.
     * EventBus is registered before downloadFile, so the subscriber exists before the
     * post-download command can make the device reply.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_xmodem_upgrade)
        tvBack = this.findViewById(R.id.tvBack)
        tvTitle = this.findViewById(R.id.tvTitle)
        tvUpdateInfo = this.findViewById(R.id.tvUpdateInfo)
        scrollView = this.findViewById(R.id.scrollView)
        tvLogInfo = this.findViewById(R.id.tvLogInfo)
        gifWait = this.findViewById(R.id.gifWait)
        imgseccess = this.findViewById(R.id.imgseccess)
        tvResult = this.findViewById(R.id.tvResult)
        progressBar1 = this.findViewById(R.id.progressBar1)
        tvProgress = this.findViewById(R.id.tvProgress)
        llWaitHint = this.findViewById(R.id.llWaitHint)
        hintText = this.findViewById(R.id.hint_text)
        tip1 = this.findViewById(R.id.tip1)
        llSuccess = this.findViewById(R.id.llSuccess)
        tvConfirm = this.findViewById(R.id.tvConfirm)
        llFail = this.findViewById(R.id.llFail)
        tvFailInfo = this.findViewById(R.id.tvFailInfo)
        tvRetry = this.findViewById(R.id.tvRetry)
        tvCancel = this.findViewById(R.id.tvCancel)
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A screen-dim lock keeps the display on at low brightness during a long transfer.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "hlkRadarTool:Tag")

        // Each of these three extras is required; a missing one throws here and the activity does
        // not start.
        strNowDevMac = intent.getStringExtra("strDevMac")!!
        deviceName = intent.getStringExtra("deviceName")!!
        upgradeBean = intent.getSerializableExtra("FirmwareInfoBean") as FirmwareInfoBean
        gpsWifiBleListening = GPSWIFIBLEListening(this)
        initView()
        val intentFilter = IntentFilter()
        intentFilter.addAction("GPSWIFIBLEListening")
        intentFilter.addAction("BLEDisconnect")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching mReceiver.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        EventBus.getDefault().register(this)
        downloadFile()
    }

    /**
     * isDownload becomes true when the firmware file is on disk. isStartUpgrade becomes true on
     * the first code-3 reply. Together they decide which callback starts the transfer.
     */
    var isDownload = false
    var isStartUpgrade = false
    /**
     * Wires the buttons and fills the info text. Confirm, retry and cancel all return to
     * BLEListActivity and close this screen; back only closes it.
     */
    fun initView() {
        tvBack.setOnClickListener {
            finish()
        }
        tvConfirm.setOnClickListener {
            startActivity(Intent(this@OTAXMODEMUpgradeActivity, BLEListActivity::class.java))
            finish()
        }
        tvRetry.setOnClickListener {
            startActivity(Intent(this@OTAXMODEMUpgradeActivity, BLEListActivity::class.java))
            finish()
        }
        tvCancel.setOnClickListener {
            startActivity(Intent(this@OTAXMODEMUpgradeActivity, BLEListActivity::class.java))
            finish()
        }

        // Supplies the firmware version currently stored for this MAC, shown as the current
        // version.
        val deviceBean: DeviceState = DataAnalysisHelper.getInstance(this)
            .getDeviceStateByMAC(strNowDevMac)

        // Converts bytes to megabytes with two decimals; 1572864 bytes gives 1572864/1048576 =
        // 1.50, shown as "1.50M". Locale.ENGLISH keeps a dot as the decimal separator.
        var size= String.format(Locale.ENGLISH,"%.2f",upgradeBean.fileSize/1024.0 / 1024.0)
        size="${size}M"
        val str1 = "1." + getString(R.string.shebei_id) + deviceName + "\n" +
                "2." + getString(R.string.dangqian_banben) + deviceBean.firmwareVersion + "\n" +
                "3." + getString(R.string.zuixing_banben) + upgradeBean.sVersions + "\n" +
                "4." + getString(R.string.gujian_daxiao) + size + "\n" +
                "5." + getString(R.string.gengxin_neirong) + upgradeBean.remarks
        tvUpdateInfo.text = str1
    }

    fun downloadFile(){
        HttpVolume.getInstance().onDownloadFirmware(upgradeBean.name,upgradeBean.fileSize.toLong(),upgradeBean.filePath,object :
            HttpVolume.HttpDownloadCallBack {
            // Records the local path and file name first, so startTransmission can use them on
            // either start path.
            override fun onSuccess(iCode: Int, strResultInfo: Any) {
                isDownload=true
                mCurrentFilePath = strResultInfo as String
                mCurrentFileName = upgradeBean.name
                // A code-3 reply already arrived while downloading, so the transfer starts at once
                // without sending another command.
                if (isStartUpgrade){
                    Log.e(TAG,"onDownloadFirmware startTransmission:${mCurrentFilePath},${mCurrentFileName}")
                    mHandler.post { startTransmission() }
                }else{
                    Log.e(TAG,"onDownloadFirmware onReceiveData")
                    mHandler.post {
                        // No reply yet. This fixed hex command prompts the device, and its code-3
                        // reply lets eventUpgrade start the transfer.
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac,"01000000003000CE")
                    }
                }
            }

            override fun onProgress(iProgress: Int) {
            }

            // Download failure shows the failure panel with the download-failed text and stops the
            // waiting animation; no transfer is attempted.
            override fun onError(iCode: Int, strErrorInfo: String?) {
                mHandler.post {
                    (gifWait.drawable as? GifDrawable)?.stop()
                    llSuccess.visibility = View.GONE
                    tip1.visibility = View.GONE
                    Log.e(TAG, "onFailed: 固件下载失败")
                    tvResult.text = getString(R.string.gujian_xiazai_shibai)
                    llFail.visibility = View.VISIBLE
                    if (gifWait.drawable is GifDrawable) {
                        val gifDrawable = gifWait.drawable as GifDrawable
                        gifDrawable.stop()
                    }
                }
            }

        })
    }

    /**
     * Delivered on the main thread. Only iCode 3 is handled, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventUpgrade(bean: ReceiveInfo) {
        when (bean.iCode) {
            3 -> {
                Log.e(TAG, "升级页面收到升级回复")
                if (isDownload){
                    if (!isStartUpgrade){
                        isStartUpgrade=true
                        Log.e(TAG,"eventUpgrade startTransmission")
                        startTransmission()
                    }else{
                        // Once the transfer is running, each reply carries the device's YModem
                        // response as hex text; it is turned into bytes and handed to the sender,
                        // which moves on from there.
                        yModem.onReceiveData(Utils.hexStringToBytes(bean.strParam))
                        Log.e(TAG,"eventUpgrade onReceiveData")
                    }
                }else{
                    // The reply came before the download finished; the flag makes the download
                    // success callback start the transfer.
                    isStartUpgrade=true
                }

            }
        }
    }

    fun verifyStoragePermissions() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Lists entries under the given asset path and copies each one into the app's external files
     * directory. A failing file is logged and skipped, and both streams are closed in finally
     * whether or not the copy worked.
     */
    private fun copyAssets() {
        val assetManager = assets
        var files: Array<String>? = null
        try {
            files = assetManager.list("HLK_B40_V2.28.bin")
        } catch (e: IOException) {
            Log.e("tag", "Failed to get asset file list.", e)
        }
        files?.let {
            // 循环遍历文件列表并逐个复制到应用私有目录
            for (fileName in it) {
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                try {

                    inputStream = assetManager.open(fileName)
                    val outFile = File(getExternalFilesDir(null), fileName)
                    outputStream = FileOutputStream(outFile)
                    copyFile(inputStream, outputStream)
                } catch (e: IOException) {
                    Log.e("tag", "Failed to copy asset file: $fileName", e)
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun copyFile(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (inputStream.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
        }
    }

    /**
     * Assigned only in startTransmission; onDestroy checks isInitialized before stopping it.
     */
    lateinit var yModem: YModem
    private fun startTransmission() {

        // Builds a sender for the downloaded file in 128-byte packets and starts it. Packets go
        // out through onDataReady, and device replies come back through eventUpgrade.
        yModem = YModem.Builder()
            .with(this)
            .filePath("file://$mCurrentFilePath")
            .fileName(mCurrentFileName)
            .sendSize(128)
            .checkMd5("")
            .callback(object : YModemListener {
                // Each packet the sender produces is written over BLE to the device with this MAC.
                override fun onDataReady(data: ByteArray?) {
                    BLEListActivity.getInstance().sendByteDataByMAC(strNowDevMac, data!!)
                }

                override fun onProgress(currentSent: Int, total: Int) {
                    // For 512 of 2048 bytes, fProgress is 25.0, so the bar and the text become 25,
                    // and then the text is replaced by "25.0". The two checks keep values above
                    // 100 from being shown.
                    val fProgress: Float = currentSent.toFloat() / total.toFloat() * 100
                    val iProgress: Int = fProgress.toInt()
                    if (iProgress <= 100) {
                        progressBar1.progress = iProgress
                        tvProgress.text = "$iProgress" + "%"
                    }
                    tvResult.text = getString(R.string.shengjizhong)
                    val str = String.format(Locale.US, "%.1f", fProgress)
                    if (str.toFloat() <= 100) {
                        tvProgress.text = "$str"
                    }
                    Log.e(TAG, "startTransmission onProgress: $currentSent  $total  $str")
                }

                // Shows the success panel, hides the failure panel and stops the animation, queued
                // through mHandler.
                override fun onSuccess() {
                    mHandler.post {
                        (gifWait.drawable as? GifDrawable)?.stop()
                        llSuccess.visibility = View.VISIBLE
                        tip1.visibility = View.GONE
                        Log.e(TAG, "onSuccess: 升级完成")
                        tvResult.text = getString(R.string.upgrade_complete)
                        llFail.visibility = View.GONE
                        if (gifWait.drawable is GifDrawable) {
                            val gifDrawable = gifWait.drawable as GifDrawable
                            gifDrawable.stop()
                        }
                    }
                }

                // Shows the upgrade-failed panel with the same layout changes as a download
                // failure, but with the upgrade-failed text.
                override fun onFailed(reason: String?) {
                    mHandler.post {
                        (gifWait.drawable as? GifDrawable)?.stop()
                        llSuccess.visibility = View.GONE
                        tip1.visibility = View.GONE
                        Log.e(TAG, "onFailed: 升级失败")
                        tvResult.text = getString(R.string.shengjishibai)
                        llFail.visibility = View.VISIBLE
                        if (gifWait.drawable is GifDrawable) {
                            val gifDrawable = gifWait.drawable as GifDrawable
                            gifDrawable.stop()
                        }
                    }
                }
            })
            .build()
        yModem.start()
    }

    override fun onResume() {
        super.onResume()
        mWakeLock.acquire()
    }

    override fun onPause() {
        super.onPause()
        mWakeLock.release()
    }

    /**
     * Unregisters the receiver and EventBus subscriber registered in onCreate, and stops the
     * sender only if a transfer was ever started.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
        EventBus.getDefault().unregister(this)
        if (::yModem.isInitialized) {
            yModem.stop()
        }
    }

    lateinit var gpsWifiBleListening: GPSWIFIBLEListening
    /**
     * Both paths dismiss a showing loading dialog before showing the disconnect hint. The
     * Bluetooth path does this only when the adapter is now disabled; any BLEDisconnect broadcast
     * does it. A null action matches neither branch.
     */
    val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action.equals("GPSWIFIBLEListening")) {
                val strAction = intent?.getStringExtra("Listening")

                if (strAction == "BLUETOOTH") {
                    if (!gpsWifiBleListening.mBluetoothAdapter.isEnabled()) {
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        disconnectStatusHint.show()
                    }
                }
            }
            if (action.equals("BLEDisconnect")) {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                disconnectStatusHint.show()
            }
        }
    }

    companion object {
        lateinit var otaUpgradeActivity: OTAXMODEMUpgradeActivity

        @JvmStatic
        fun getInstance(): OTAXMODEMUpgradeActivity {
            return otaUpgradeActivity
        }
    }
}
