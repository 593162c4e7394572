package com.elvitix.hlkradartool.data

import android.content.Context
import android.content.Intent
import com.elvitix.hlkradartool.util.Utils
import org.greenrobot.eventbus.EventBus

/**
 * The frames of the LD2417, LD2450, LD2450A and LD2451 for DataAnalysisHelper, each model known by
 * the advertised name of the module in use, and what their screens wait for:
 * - LD2417: each whole frame as hex, an AAAA...5555 target frame or an FDFCFBFA...04030201 reply,
 *   broadcast "LD2417DATA" (extra "LD2417DATANOTITY"); its screen reads both from it.
 * - LD2450: AAFF0300 target frames (30 bytes, tail 55CC) broadcast "action.character_changed"
 *   (extra "extra.byte.value", the frame's bytes); replies go on EventBus.
 * - LD2450A: frames AA, length (bytes, whole frame), command word (2 bytes), data, BCC, 55, posted
 *   (BCC: XOR of the bytes from the length on) on EventBus as a ReceiveInfo (strParam = word, dataParam = frame).
 * - LD2451: F4F3F2F1 data frames broadcast "action.character_changed", and "ACTION2451GAOJING" when
 *   they hold no target; replies are also broadcast "ACTION2451" (extra "LD2451_DATA"), and the
 *   version reply (A001) "ACTION2451GUJIANBANBEN" (extra "LD2451_ACTION2451GUJIANBANBEN"): characters
 *   8-13 hold the major and minor version and the build's top byte.
 */
object TrackingRadarFrames {
    private const val LD2450_HEAD = "AAFF0300"
    private const val LD2450_FRAME = 60

    fun isLD2417(mac: String) = Utils.modelName(mac).contains("LD2417")
    fun isLD2450A(mac: String) = Utils.modelName(mac).contains("2450A")
    /**
     * An LD2450A name also contains HLK-LD2450, so it is ruled out here.
     */
    fun isLD2450(mac: String) = Utils.modelName(mac).contains("HLK-LD2450") && !isLD2450A(mac)
    fun isLD2451(mac: String) = Utils.modelName(mac).contains("LD2451")

    private fun broadcast(context: Context, intent: Intent) {
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(intent.setPackage(context.packageName))
    }

    /**
     * Reads the buffer of the frames that are not FDFCFBFA / F4F3F2F1 frames; true when nothing is
     * left for the common reading (or a frame is still incomplete).
     */
    fun readBuffer(helper: DataAnalysisHelper, mac: String, buffer: StringBuilder): Boolean {
        val context = helper.context
        if (isLD2417(mac)) {
            while (true) {
                // Every LD2417 path returns true, so its buffer never reaches the common reading.
                val start = listOf("AAAA", DataAnalysisHelper.CMD_HEAD).map { Utils.byteIndexOf(buffer, it) }.filter { it >= 0 }.minOrNull() ?: return true
                buffer.delete(0, start)
                // The head now at the start chooses the tail: 5555 for AAAA frames, CMD_TAIL for
                // replies.
                val tail = if (buffer.startsWith("AAAA")) "5555" else DataAnalysisHelper.CMD_TAIL
                val end = Utils.byteIndexOf(buffer, tail)
                if (end < 0) return true
                // The frame runs from its head to the end of the first matching tail.
                broadcast(context, Intent("LD2417DATA").putExtra("LD2417DATANOTITY", buffer.substring(0, end + tail.length)))
                buffer.delete(0, end + tail.length)
            }
        }
        if (isLD2450A(mac)) {
            while (true) {
                val start = Utils.byteIndexOf(buffer, "AA")
                // 4 characters cover the head and the length byte.
                if (start < 0 || buffer.length < start + 4) return true
                buffer.delete(0, start)
                // The length byte counts the whole frame in bytes. 0x0A gives 20 characters, and
                // under 5 bytes is rejected.
                val size = buffer.substring(2, 4).toInt(16) * 2
                if (size < 10) {
                    buffer.delete(0, 2)
                    continue
                }
                if (buffer.length < size) return true
                val frame = buffer.substring(0, size)
                // The last two bytes are BCC and 55. The BCC covers the length byte up to the byte
                // before it.
                if (!frame.endsWith("55") || Utils.getBCC(frame.substring(2, size - 4)) != frame.substring(size - 4, size - 2)) {
                    buffer.delete(0, 2)
                    continue
                }
                buffer.delete(0, size)
                // strParam is the command word, and strParamLog and dataParam both carry the whole
                // frame.
                EventBus.getDefault().post(ReceiveInfo(mac, 0, true, frame.substring(4, 8), frame, frame))
            }
        }
        if (isLD2450(mac)) {
            while (true) {
                val start = Utils.byteIndexOf(buffer, LD2450_HEAD)
                // With no LD2450 head, false hands the buffer to the common reading, where replies
                // are read.
                if (start < 0) return false
                if (buffer.length < start + LD2450_FRAME) return true
                val frame = buffer.substring(start, start + LD2450_FRAME)
                // The deletion starts at the head, so bytes before it stay for the common reading.
                buffer.delete(start, start + LD2450_FRAME)
                // A 30-byte block without the 55CC tail is dropped without a broadcast.
                if (frame.endsWith("55CC")) {
                    broadcast(context, Intent("action.character_changed").putExtra("extra.byte.value", Utils.hexStringToBytes(frame)))
                }
            }
        }
        return false
    }

    /** An FDFCFBFA reply of one of these models, before it goes on EventBus. */
    fun commandFrame(helper: DataAnalysisHelper, mac: String, frame: String) {
        // Only LD2450 and LD2451 replies are read into the device state.
        if (isLD2450(mac) || isLD2451(mac)) {
            helper.getDeviceStateByMAC(mac).analysisTrackingReply(frame)
        }
        if (isLD2451(mac)) {
            broadcast(helper.context, Intent("ACTION2451").putExtra("LD2451_DATA", frame))
            // The version reply is matched at character 12, just after the head and the length.
            if (frame.startsWith("A0010000", 12)) broadcast(helper.context, Intent("ACTION2451GUJIANBANBEN").putExtra(
                "LD2451_ACTION2451GUJIANBANBEN", frame.substring(0, 8) + frame.substring(26, 28) + frame.substring(24, 26) + frame.substring(34, 36)))
        }
    }

    /** A F4F3F2F1 data frame. */
    fun dataFrame(helper: DataAnalysisHelper, mac: String, frame: String) {
        if (!isLD2451(mac)) return
        broadcast(helper.context, Intent("action.character_changed").putExtra("extra.byte.value", Utils.hexStringToBytes(frame)))
        // Characters 12-13 are the first byte after head and length. A 00 there, or a frame too
        // short to hold it, counts as no target.
        if (frame.length < 14 || frame.substring(12, 14) == "00") {
            broadcast(helper.context, Intent("ACTION2451GAOJING").putExtra("LD2451_DATAGAOJING", frame))
        }
    }
}
