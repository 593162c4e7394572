package com.elvitix.hlkradartool.data

import android.content.Context
import android.content.Intent
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.util.Utils
import org.greenrobot.eventbus.EventBus

/**
 * The frames of the LD2417, LD2450, LD2450A and LD2451 for DataAnalysisHelper, each model known by
 * the advertised name of the module in use, and what their screens wait for:
 * - LD2417: every notification as hex, broadcast "LD2417DATA" (extra "LD2417DATANOTITY"); its
 *   screen reads both its AAAA...5555 target frames and its replies from it.
 * - LD2450: AAFF0300 target frames (30 bytes, tail 55CC) broadcast "action.character_changed"
 *   (extra "extra.byte.value", the frame's bytes); replies go on EventBus.
 * - LD2450A: frames AA, length (bytes, whole frame), command word (2 bytes), data, BCC, 55, handed
 *   (BCC: XOR of the bytes from the length on) to the DataCallbackListener as a ReceiveInfo (strParam = word, dataParam = frame).
 * - LD2451: F4F3F2F1 data frames broadcast "action.character_changed", and "ACTION2451GAOJING" when
 *   they hold no target; replies are also broadcast "ACTION2451" (extra "LD2451_DATA").
 */
object TrackingRadarFrames {
    private const val LD2450_HEAD = "AAFF0300"
    private const val LD2450_FRAME = 60

    private fun name(mac: String): String {
        val now = DemoApplication.getInstance()?.nowSelectDevice
        return if (now != null && now.MACAddress == mac) now.devName else ""
    }

    fun isLD2417(mac: String) = name(mac).contains("LD2417")
    fun isLD2450A(mac: String) = name(mac).contains("2450A")
    fun isLD2450(mac: String) = name(mac).contains("HLK-LD2450") && !isLD2450A(mac)
    fun isLD2451(mac: String) = name(mac).contains("LD2451")

    /** Where head starts on a byte boundary of the hex text, or -1. */
    private fun byteIndexOf(buffer: StringBuilder, head: String): Int {
        var start = buffer.indexOf(head)
        while (start % 2 == 1) start = buffer.indexOf(head, start + 1)
        return start
    }

    private fun broadcast(context: Context, intent: Intent) {
        context.sendBroadcast(intent.setPackage(context.packageName))
    }

    /**
     * Reads the buffer of the frames that are not FDFCFBFA / F4F3F2F1 frames; true when nothing is
     * left for the common reading (or a frame is still incomplete).
     */
    fun readBuffer(helper: DataAnalysisHelper, mac: String, data: ByteArray, buffer: StringBuilder): Boolean {
        val context = helper.context
        if (isLD2417(mac)) {
            buffer.setLength(0)
            broadcast(context, Intent("LD2417DATA").putExtra("LD2417DATANOTITY", Utils.bytesToHexString(data)))
            return true
        }
        if (isLD2450A(mac)) {
            while (true) {
                val start = byteIndexOf(buffer, "AA")
                if (start < 0 || buffer.length < start + 4) return true
                buffer.delete(0, start)
                val size = buffer.substring(2, 4).toInt(16) * 2
                if (size < 10) {
                    buffer.delete(0, 2)
                    continue
                }
                if (buffer.length < size) return true
                val frame = buffer.substring(0, size)
                if (!frame.endsWith("55") || Utils.getBCC(frame.substring(2, size - 4)) != frame.substring(size - 4, size - 2)) {
                    buffer.delete(0, 2)
                    continue
                }
                buffer.delete(0, size)
                helper.dataCallback(ReceiveInfo(mac, 0, true, frame.substring(4, 8), frame, frame))
            }
        }
        if (isLD2450(mac)) {
            while (true) {
                val start = byteIndexOf(buffer, LD2450_HEAD)
                if (start < 0) return false
                if (buffer.length < start + LD2450_FRAME) return true
                val frame = buffer.substring(start, start + LD2450_FRAME)
                buffer.delete(start, start + LD2450_FRAME)
                if (frame.endsWith("55CC")) {
                    broadcast(context, Intent("action.character_changed").putExtra("extra.byte.value", Utils.hexStringToBytes(frame)))
                }
            }
        }
        return false
    }

    /** An FDFCFBFA reply of one of these models, before it goes on EventBus. */
    fun commandFrame(helper: DataAnalysisHelper, mac: String, frame: String) {
        if (isLD2450(mac) || isLD2451(mac)) {
            helper.getDeviceStateByMAC(mac).analysisTrackingReply(frame)
        }
        if (isLD2451(mac)) {
            broadcast(helper.context, Intent("ACTION2451").putExtra("LD2451_DATA", frame))
        }
    }

    /** A F4F3F2F1 data frame. */
    fun dataFrame(helper: DataAnalysisHelper, mac: String, frame: String) {
        if (!isLD2451(mac)) return
        broadcast(helper.context, Intent("action.character_changed").putExtra("extra.byte.value", Utils.hexStringToBytes(frame)))
        if (frame.length < 14 || frame.substring(12, 14) == "00") {
            broadcast(helper.context, Intent("ACTION2451GAOJING").putExtra("LD2451_DATAGAOJING", frame))
        }
    }
}
