/*
 * Sends a firmware image bundled as an app asset to one device, identified by the MAC address
 * passed in the intent, through LD2460YModem, and shows progress and the result on screen.
 * onCreate binds the views, reads the intent extras, registers with EventBus and starts the
 * transfer straight away. Outgoing packets from yModem go through BLEListActivity's
 * sendByteDataByMAC. Device replies arrive as ReceiveInfo events with code 3 and are passed back
 * into yModem. The transfer callbacks switch the success and failure panels, and a screen wake
 * lock is held while the activity is resumed.
 */
package com.elvitix.hlkradartool.activity

import android.Manifest
import android.content.Context
import android.content.Intent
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
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.http.FirmwareInfoBean
import com.elvitix.hlkradartool.http.HttpVolume
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.util.ymodem.Base.YModemListener
import com.elvitix.hlkradartool.util.ymodem.ld2460.LD2460YModem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class LD2460OTAXMODEMUpgradeActivity : BaseActivity() {
    /**
     * Assigned only in startTransmission, and used by eventUpgrade and onDestroy. onDestroy checks
     * isInitialized before calling stop.
     */
    lateinit var yModem: LD2460YModem
    private val TAG = LD2460OTAXMODEMUpgradeActivity::class.java.simpleName

    var deviceName = ""
    /**
     * Set to true only by downloadFile's success callback.
     */
    var isDownload = false
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * verifyStoragePermissions requests all three permissions at once under
     * REQUEST_EXTERNAL_STORAGE.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
    )

    private var mCurrentFileName = "arrow_app_0929v1.7_add.bin"

    private var timer = Timer()

    /**
     * Must be assigned before downloadFile runs, because it reads name, fileSize and filePath from
     * it.
     */
    lateinit var upgradeBean: FirmwareInfoBean

    lateinit var mWakeLock: PowerManager.WakeLock
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_xmodem_upgrade)
        tvBack = findViewById(R.id.tvBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvUpdateInfo = findViewById(R.id.tvUpdateInfo)
        scrollView = findViewById(R.id.scrollView)
        tvLogInfo = findViewById(R.id.tvLogInfo)
        gifWait = findViewById(R.id.gifWait)
        imgseccess = findViewById(R.id.imgseccess)
        tvResult = findViewById(R.id.tvResult)
        progressBar1 = findViewById(R.id.progressBar1)
        tvProgress = findViewById(R.id.tvProgress)
        llWaitHint = findViewById(R.id.llWaitHint)
        hintText = findViewById(R.id.hint_text)
        tip1 = findViewById(R.id.tip1)
        llSuccess = findViewById(R.id.llSuccess)
        tvConfirm = findViewById(R.id.tvConfirm)
        llFail = findViewById(R.id.llFail)
        tvFailInfo = findViewById(R.id.tvFailInfo)
        tvRetry = findViewById(R.id.tvRetry)
        tvCancel = findViewById(R.id.tvCancel)
        val pManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Dim-screen wake lock. onResume and onPause acquire and release it in matching pairs.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "hlkRadarTool:Tag")
        // Both extras are required. If either is missing, the !! throws a NullPointerException and
        // the activity does not finish starting.
        strNowDevMac = intent.getStringExtra("strDevMac")!!
        deviceName = intent.getStringExtra("deviceName")!!
        initView()
        // Registration comes before startTransmission, so device replies can reach eventUpgrade.
        // Both calls run in order on the main thread, so yModem is assigned before any main-thread
        // event can be delivered.
        EventBus.getDefault().register(this)
        // The empty arguments have no effect on what is sent, because startTransmission builds its
        // source from mCurrentFileName.
        startTransmission("", "")
    }

    /**
     * Back just closes the screen. Confirm, retry and cancel all open BLEListActivity and then
     * finish this one, so a retry means starting over from the device list.
     */
    fun initView() {
        tvBack.setOnClickListener { finish() }
        tvConfirm.setOnClickListener {
            val intent = Intent(this, BLEListActivity::class.java)
            startActivity(intent)
            finish()
        }
        tvRetry.setOnClickListener {
            val intent = Intent(this, BLEListActivity::class.java)
            startActivity(intent)
            finish()
        }
        tvCancel.setOnClickListener {
            val intent = Intent(this, BLEListActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * On success the downloaded path and name are passed to startTransmission. Errors show the
     * failure panel through mHandler. Download progress is ignored.
     */
    fun downloadFile() {
        HttpVolume.getInstance().onDownloadFirmware(
            upgradeBean.name,
            upgradeBean.fileSize.toLong(),
            upgradeBean.filePath,
            object : HttpVolume.HttpDownloadCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    isDownload = true
                    startTransmission(strResultInfo as String, upgradeBean.name)
                }

                override fun onProgress(iProgress: Int) {

                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    // UI changes are posted through mHandler instead of being made directly inside
                    // the download callback.
                    mHandler.post {
                        (gifWait.drawable as? GifDrawable)?.stop()
                        llSuccess.visibility = View.GONE
                        tip1.visibility = View.GONE
                        Log.e(TAG, "onFailed: 固件下载失败")
                        tvResult.setText(getString(R.string.gujian_xiazai_shibai))
                        llFail.visibility = View.VISIBLE
                        val drawable = gifWait.drawable
                        if (drawable is GifDrawable) {
                            drawable.stop() // 停止动画
                        }
                    }
                }
            })

    }

    /**
     * Delivered on the main thread. Only events with iCode 3 are handled: their hex strParam
     * becomes bytes for yModem. Every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventUpgrade(bean: ReceiveInfo) {
        when (bean.iCode) {
            3 -> {
                Log.e(TAG, "升级页面收到升级回复")
                yModem.onReceiveData(Utils.hexStringToBytes(bean.strParam))

            }
        }
    }

    /**
     * Starts the storage permission request only when ACCESS_FINE_LOCATION is not granted. Any
     * result arrives later in the activity's permission callback.
     */
    fun verifyStoragePermissions() {
        val permission =
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestPermissions(
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        }

    }

    /**
     * Lists the asset path "HLK_B40_V2.28.bin" and copies each entry under that name into the
     * app's external files directory.
     */
    private fun copyAssets() {
        val assetManager = assets
        var files: Array<String>? = null
        try {
            files = assetManager.list("HLK_B40_V2.28.bin")
        } catch (e: IOException) {
            Log.e("tag", "Failed to get asset file list.", e)
        }
        // A null list, left when listing failed, copies nothing. A failed copy is logged and the
        // loop moves on to the next entry.
        if (files != null) for (filename in files) {
            var `in`: InputStream? = null
            var out: OutputStream? = null
            try {
                `in` = assetManager.open(filename)
                val outFile = File(getExternalFilesDir(null), filename)
                out = FileOutputStream(outFile)
                copyFile(`in`, out)
            } catch (e: IOException) {
                Log.e("tag", "Failed to copy asset file: $filename", e)
            } finally {
                // Errors while closing a stream are swallowed so that the other stream still gets
                // closed.
                if (`in` != null) {
                    try {
                        `in`.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The streams are left open, and the caller
     * closes them.
     */
    @Throws(IOException::class)
    private fun copyFile(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (`in`.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }

    private lateinit var gifWait: GifImageView
    private lateinit var imgseccess: ImageView
    private var sayHello = false

    private fun startTransmission(
        filePath: String,
        fileName: String
    ) {

        // The configured builder replaces any earlier yModem instance, and start begins the
        // exchange right away. The command string and the checkMd5 value are passed exactly as
        // written.
        yModem = LD2460YModem.Builder()
            .with(this)
            .filePath("assets://$mCurrentFileName")
            .fileName(mCurrentFileName)
            .startUpgradeCmd("FDFCFBFA0C0C000104030201")
            .sendSize(128)
            .checkMd5(" ")
            .callback(object : YModemListener {
                // Each packet yModem produces is sent to the device whose MAC came from the
                // intent, through the BLEListActivity singleton.
                override fun onDataReady(data: ByteArray) {
                    BLEListActivity.getInstance()
                        .sendByteDataByMAC(strNowDevMac, data)
                }

                // Example: currentSent 64 with total 256 gives 25.0. The bar is set to 25 and the
                // text to "25%".
                override fun onProgress(currentSent: Int, total: Int) {
                    val progress = currentSent.toFloat() / total * 100
                    val value = progress.toInt()
                    // This guard keeps the bar and label from going past 100 if currentSent ever
                    // exceeds total.
                    if (value <= 100) {
                        progressBar1.progress = value
                        tvProgress.text = "$value%"
                    }
                    tvResult.text = getString(R.string.shengjizhong)

                    val formattedValue = String.format(Locale.US, "%.1f", progress)

                    // The label is overwritten with one decimal place, for example "25.0", with no
                    // percent sign.
                    if (formattedValue.toFloat() <= 100) {
                        tvProgress.text = formattedValue
                    }
                    Log.e(TAG, "startTransmission onProgress: $currentSent  $total  $formattedValue")
                }

                // Stops the waiting animation, shows the success panel and hides the failure
                // panel. The same work is also done in reverse in onFailed.
                override fun onSuccess() {
                    mHandler.post {
                        (gifWait.drawable as? GifDrawable)?.stop()
                        llSuccess.visibility = View.VISIBLE
                        tip1.visibility = View.GONE
                        Log.e(TAG, "onSuccess: 升级完成")
                        tvResult.setText(getString(R.string.upgrade_complete))
                        llFail.visibility = View.GONE
                        val drawable = gifWait.drawable
                        if (drawable is GifDrawable) {
                            drawable.stop() // 停止动画
                        }
                    }
                }

                // Failure text comes from a string resource. The reason argument is not shown or
                // logged.
                override fun onFailed(reason: String) {
                    mHandler.post {
                        (gifWait.drawable as? GifDrawable)?.stop()
                        llSuccess.visibility = View.GONE
                        tip1.visibility = View.GONE
                        Log.e(TAG, "onFailed: 升级失败")
                        tvResult.setText(getString(R.string.shengjishibai))
                        llFail.visibility = View.VISIBLE
                        val drawable = gifWait.drawable
                        if (drawable is GifDrawable) {
                            drawable.stop() // 停止动画
                        }
                    }
                }
            }).build()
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

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // yModem may not exist if onCreate failed before startTransmission ran, which is why
        // isInitialized is checked first.
        if (this::yModem.isInitialized) {
            yModem.stop()
        }
    }

    private lateinit var tvBack: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvUpdateInfo: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var tvLogInfo: TextView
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

    lateinit var strNowDevMac: String
    companion object {
        /**
         * getInstance returns this field, so it must be assigned before anyone calls getInstance,
         * or an UninitializedPropertyAccessException is thrown.
         */
        lateinit var otaUpgradeActivity: LD2460OTAXMODEMUpgradeActivity

        @JvmStatic
        fun getInstance(): LD2460OTAXMODEMUpgradeActivity {
            return otaUpgradeActivity
        }
    }
}
