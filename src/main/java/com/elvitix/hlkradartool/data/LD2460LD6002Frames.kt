package com.elvitix.hlkradartool.data

import com.elvitix.hlkradartool.util.Utils
import org.greenrobot.eventbus.EventBus

/**
 * Reads the frames of the models whose frames differ from the generic command frame
 * (DataAnalysisHelper's section for LD2460, LD6002 / LD6004 and HMD02), from the hex buffer of one MAC.
 *
 * LD2460: FDFCFBFA (reply) or F4F3F2F1 (target report), one function byte, the whole frame's length
 * (2 bytes, little-endian), data, then 04030201 or F8F7F6F5. strParam: the function byte; dataParam: the data.
 *
 * LD6002 / LD6004 / HMD02 (TinyFrame): 01, id (2 bytes), data length (2 bytes), type (2 bytes), header
 * check, data, data check (none when there is no data); both checks are the inverted XOR of their bytes;
 * numbers in the data are little-endian. strParam: the type ("0A0D"); a bare type with no data is the
 * module's ack of a command of that type.
 *
 * A notification that starts no frame (a module in its upgrade loader answers with single bytes such as
 * 'C') is posted raw: iCode 3, strParam its hex.
 */
object LD2460LD6002Frames {
    private const val LD2460_REPLY = "FDFCFBFA"
    private const val LD2460_REPORT = "F4F3F2F1"
    private val LD2460_TAILS = mapOf(LD2460_REPLY to "04030201", LD2460_REPORT to "F8F7F6F5")
    private val LD2460_READS = setOf("08", "0A", "0B", "12", "14")

    /** newData: the buffer held only this notification. */
    fun readLD2460(helper: DataAnalysisHelper, mac: String, buffer: StringBuilder, newData: Boolean) {
        // A fresh notification that starts with neither head is not a frame, so it is posted whole
        // instead of being searched for a head.
        if (newData && !LD2460_TAILS.keys.any { buffer.startsWith(it) }) {
            postRaw(mac, buffer)
            return
        }
        while (true) {
            // This finds the earliest of the two heads as a byte offset, so a reply and a report
            // in one buffer are read in order.
            val start = LD2460_TAILS.keys.map { Utils.byteIndexOf(buffer, it) }.filter { it >= 0 }.minOrNull()
            if (start == null) {
                // With no head, only the last 3 bytes are kept. A 4-byte head split across
                // notifications that still lacks its last byte fits in them.
                if (buffer.length > 6) buffer.delete(0, buffer.length - 6)
                return
            }
            buffer.delete(0, start)
            // 14 characters reach through the length field: head 8, function 2, length 4.
            if (buffer.length < 14) return
            // The length is little-endian, so bytes 34 12 give 0x1234. It counts bytes of the
            // whole frame, which takes size * 2 hex characters.
            val size = (buffer.substring(12, 14) + buffer.substring(10, 12)).toInt(16)
            // Below 11 bytes there is no room for head, function, length and tail (4 + 1 + 2 + 4).
            // Over 512 is rejected too. Either way only this head is dropped.
            if (size < 11 || size > 512) {
                buffer.delete(0, 8)
                continue
            }
            // An incomplete frame waits for the next notification, and the buffer keeps it from
            // its head.
            if (buffer.length < size * 2) return
            val frame = buffer.substring(0, size * 2)
            val head = frame.substring(0, 8)
            // A reply head needs the reply tail and a report head the report tail. On a mismatch,
            // only the head's 4 bytes are dropped.
            if (!frame.endsWith(LD2460_TAILS[head]!!)) {
                buffer.delete(0, 8)
                continue
            }
            buffer.delete(0, size * 2)
            val function = frame.substring(8, 10)
            val data = frame.substring(14, frame.length - 8)
            if (head == LD2460_REPORT) {
                // Reports with any other function byte are dropped without an event.
                if (function != "04") continue
                // Each target: x and y, signed 16-bit, in tenths of a metre.
                helper.getDeviceStateByMAC(mac).targetLocateList = data.chunked(8).filter { it.length == 8 }
                    .map { DeviceState.TargetLocateBean(int16(it.substring(0, 4)) / 10f, int16(it.substring(4, 8)) / 10f) }
                // The event is posted after the target list is set, so listeners read the new
                // list.
                EventBus.getDefault().post(ReceiveInfo(mac, 0, true, function, frame, data))
            } else {
                // Replies to 08, 0A, 0B, 12 and 14 are query replies (2). Every other function is
                // a set ack (1).
                val code = if (LD2460_READS.contains(function)) 2 else 1
                EventBus.getDefault().post(ReceiveInfo(mac, code, true, function, frame, data))
            }
        }
    }

    /** newData: the buffer held only this notification. */
    fun readTinyFrames(helper: DataAnalysisHelper, mac: String, buffer: StringBuilder, newData: Boolean) {
        // A fresh notification that does not start with 01 is posted whole.
        if (newData && !buffer.startsWith("01")) {
            postRaw(mac, buffer)
            return
        }
        while (true) {
            val start = Utils.byteIndexOf(buffer, "01")
            if (start < 0) {
                // With no 01 byte nothing can start a frame, so the whole buffer is dropped.
                buffer.setLength(0)
                return
            }
            buffer.delete(0, start)
            // 16 characters cover the 7-byte header and its check byte.
            if (buffer.length < 16) return
            val header = buffer.substring(0, 14)
            // The header's length is read as written, big-endian: 00 14 is 20 bytes.
            val length = header.substring(6, 10).toInt(16)
            // A bad header check or a length over 1024 means this 01 was not a frame start, so one
            // byte is skipped.
            if (buffer.substring(14, 16) != Utils.xorBytes(Utils.hexStringToBytes(header)) || length > 1024) {
                buffer.delete(0, 2)
                continue
            }
            // Example: a length of 4 gives 16 + 8 + 2 = 26 characters. A length of 0 gives 16,
            // with no data check.
            val size = 16 + if (length > 0) length * 2 + 2 else 0
            if (buffer.length < size) return
            val data = buffer.substring(16, 16 + length * 2)
            if (length > 0 && buffer.substring(size - 2, size) != Utils.xorBytes(Utils.hexStringToBytes(data))) {
                buffer.delete(0, 2)
                continue
            }
            val frame = buffer.substring(0, size)
            buffer.delete(0, size)
            val type = header.substring(10, 14)
            // 0A04 and 0A0A are pushed reports (0). A bare type is an ack (1). Any other type with
            // data is a query reply (2).
            val code = when {
                length == 0 -> 1
                type == "0A04" || type == "0A0A" -> 0
                else -> 2
            }
            // The state is set before the post, so listeners read the new values.
            if (length > 0) readTinyFrame(helper.getDeviceStateByMAC(mac), type, data)
            EventBus.getDefault().post(ReceiveInfo(mac, code, true, type, frame, data))
        }
    }

    private fun readTinyFrame(state: DeviceState, type: String, data: String) {
        // Types not listed change no state, but the event is still posted.
        when (type) {
            // firmware: project, major, minor, patch
            "FFFF" -> if (data.length >= 8) {
                // Example: data 01 02 03 04 gives project "1" and V2.3.4.
                state.projectName = data.substring(0, 2).toInt(16).toString()
                state.firmwareVersion = "V${data.substring(2, 4).toInt(16)}.${data.substring(4, 6).toInt(16)}.${data.substring(6, 8).toInt(16)}"
            }
            // target count (int32), then per target x, y, z (float), speed index, cluster id (int32)
            "0A04" -> state.targetLocateList = (0 until minOf(int32(data, 0), (data.length / 2 - 4) / 20)).map {
                DeviceState.TargetLocateBean(float32(data, 4 + it * 20), float32(data, 8 + it * 20))
            }
            // presence per area (uint32 each)
            "0A0A" -> state.hasBodyList = (0 until data.length / 8).map { int32(data, it * 4) != 0 }
            // four areas of x min, x max, y min, y max, z min, z max (float): interference, detection
            "0A0B" -> state.interferenceAreaList = areas(data)
            "0A0C" -> state.monitoringAreaList = areas(data)
            "0A0D" -> state.delayTime = int32(data, 0)
            "0A0E" -> state.detectionSensitivityState = data.substring(0, 2).toInt(16)
            "0A0F" -> state.triggerSpeed = data.substring(0, 2).toInt(16)
            "0A11" -> state.installation = data.substring(0, 2).toInt(16)
            "0A12" -> state.lowPowerMode = data.substring(0, 2).toInt(16)
            "0A13" -> state.sleepTime = int32(data, 0)
        }
    }

    private fun areas(data: String): MutableList<DeviceState.AreaCoordinateBean> =
        (0 until data.length / 48).map {
            DeviceState.AreaCoordinateBean(float32(data, it * 24), float32(data, it * 24 + 4),
                float32(data, it * 24 + 8), float32(data, it * 24 + 12))
        }.toMutableList()

    private fun postRaw(mac: String, buffer: StringBuilder) {
        val raw = buffer.toString()
        // The buffer is cleared so these bytes are not searched again with the next notification.
        buffer.setLength(0)
        EventBus.getDefault().post(ReceiveInfo(mac, 3, true, raw, raw))
    }

    /**
     * The 16 bits are sign-extended: "F6FF" reads as 0xFFF6 and gives -10, that is -1.0 m.
     */
    private fun int16(hexLE: String): Int = Utils.littleEndian(hexLE).toInt().toShort().toInt()

    /** The little-endian 32-bit value at byte offset in hex. */
    private fun int32(hex: String, offset: Int): Int =
        Utils.littleEndian(hex.substring(offset * 2, offset * 2 + 8)).toInt()

    /**
     * The 4 bytes are the float's IEEE 754 bits: 0000803F gives 1.0.
     */
    private fun float32(hex: String, offset: Int): Float = java.lang.Float.intBitsToFloat(int32(hex, offset))
}
