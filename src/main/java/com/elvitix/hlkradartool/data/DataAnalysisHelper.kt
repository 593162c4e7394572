package com.elvitix.hlkradartool.data

import android.content.Context
import com.elvitix.hlkradartool.util.Utils
import org.greenrobot.eventbus.EventBus

/**
 * Takes every frame a module notifies, puts the frames back together per MAC, keeps what they say
 * in that module's DeviceState and posts each reply on EventBus as a ReceiveInfo.
 */
class DataAnalysisHelper private constructor(val context: Context) {

    /**
     * Keyed by MAC. A state is made the first time a MAC is asked for and kept for this object's
     * life.
     */
    private val deviceStates = HashMap<String, DeviceState>()
    /**
     * Hex text, two characters a byte, not yet taken out as frames.
     */
    private val buffers = HashMap<String, StringBuilder>()

    fun getDeviceStateByMAC(mac: String): DeviceState =
        deviceStates.getOrPut(mac) { DeviceState(mac) }

    /** Set by the LD2450A screen; TrackingRadarFrames posts that model's frames on EventBus instead. */
    interface DataCallbackListener {
        fun dataCallback(receiveInfo: ReceiveInfo)
    }

    /**
     * Only one listener; a later set replaces it.
     */
    private var dataCallbackListener: DataCallbackListener? = null

    fun setDataCallbackListener(listener: DataCallbackListener) {
        dataCallbackListener = listener
    }

    /** One notification from the module at mac. */
    fun analysisData(mac: String, data: ByteArray) {
        val buffer = buffers.getOrPut(mac) { StringBuilder() }
        buffer.append(Utils.bytesToHexString(data))
        // Models whose frames have another form read the buffer here, each by its advertised name.
        if (is2411Family(mac)) read2411Frames(mac, buffer)
        // True when the tracking model took the buffer; nothing below runs then.
        if (TrackingRadarFrames.readBuffer(this, mac, buffer)) return

        val name = Utils.modelName(mac)
        if (name.contains("2460")) {
            // The flag is true when the buffer holds only this notification's bytes.
            LD2460LD6002Frames.readLD2460(this, mac, buffer, buffer.length == data.size * 2)
            return
        }
        if (name.contains("6002") || name.contains("6004") || name.contains("HMD02")) {
            LD2460LD6002Frames.readTinyFrames(this, mac, buffer, buffer.length == data.size * 2)
            return
        }

        // A gyro module (advertised name "WT...") frames all it sends as FAFB, length (the bytes from the command
        // to the sum), command, data, sum (low byte of command + data), FCFD. Each frame goes to the screens as
        // the broadcast its command stands for, the frame under the same key: 61 data, 71 version, 19 the
        // configuration, 14 (the algorithm) the install direction, the other set commands (11-1F, or 00) an ack.
        if (name.startsWith("WT")) {
            while (true) {
                val start = Utils.byteIndexOf(buffer, "FAFB")
                if (start < 0) {
                    // Keeps the last 2 characters, which may hold the FA of a head split across
                    // notifications.
                    if (buffer.length > 2) buffer.delete(0, buffer.length - 2)
                    return
                }
                buffer.delete(0, start)
                // Needs the head (4 characters) and the length byte before the size can be known.
                if (buffer.length < 6) return
                // E.g. FAFB 03 61 05 66 FCFD: length 3 gives 6 + 6 + 4 = 16 characters, and the
                // sum is 0x61 + 0x05 = 0x66.
                val size = 6 + buffer.substring(4, 6).toInt(16) * 2 + 4
                if (buffer.length < size) return
                val frame = buffer.substring(0, size)
                // Under 14 characters there is no room for both a command and a sum. The sum
                // covers the command and data only, not itself.
                if (size < 14 || !frame.endsWith("FCFD") || frame.substring(size - 6, size - 4) !=
                    "%02X".format(frame.substring(6, size - 6).chunked(2).sumOf { it.toInt(16) } and 0xFF)) {
                    // Drops only the FAFB, so a real frame starting inside the rejected bytes is
                    // still found.
                    buffer.delete(0, 4)
                    continue
                }
                buffer.delete(0, size)
                val command = frame.substring(6, 8)
                // A command outside these is dropped: its frame has already left the buffer. "in"
                // compares as text, which orders two-digit upper-case hex like numbers; 14 and 19
                // match above first.
                val action = when {
                    command == "61" -> "WT_DATA_55_61"
                    command == "71" -> "WT_DATA_55_71"
                    command == "19" -> "WT_DATA_HUOQUPEIZHI"
                    command == "14" -> "WT_DATA_HUOQUanzhuangfangxiang"
                    command == "00" || command in "11".."1F" -> "WT_DATA_CANSHUSHEZHI"
                    else -> continue
                }
                // setPackage keeps the broadcast within this app. This loop ends only by return,
                // so a WT module never reaches the code below.
                context.sendBroadcast(android.content.Intent(action).putExtra(action, frame).setPackage(context.packageName))
            }
        }

        // A module taking firmware by YModem answers with ACK, NAK, CAN or 'C' (alone, or ACK and 'C'):
        // posted as code 3 with the bytes as hex.
        if (data.size in 1..2 && data.all { it.toInt() in setOf(0x06, 0x15, 0x18, 0x43) }) {
            // Takes just this notification's bytes back out, so they aren't read as part of a
            // frame.
            buffer.setLength(buffer.length - data.size * 2)
            EventBus.getDefault().post(ReceiveInfo(mac, 3, true, Utils.bytesToHexString(data)))
            return
        }

        // Frames of the form head, 2-byte little-endian length, payload, tail.
        while (true) {
            // The earliest position of either head.
            val start = FRAME_TAILS.keys.map { buffer.indexOf(it) }.filter { it >= 0 }.minOrNull()
            if (start == null) {
                // Keeps the last 8 characters, which may hold the start of a head split across
                // notifications.
                if (buffer.length > 8) buffer.delete(0, buffer.length - 8)
                return
            }
            buffer.delete(0, start)
            // Head (8) and length (4) come before the size can be known.
            if (buffer.length < 12) return
            // E.g. length "0400" gives 12 + 8 + 8 = 28 characters.
            val size = 12 + Utils.littleEndian(buffer.substring(8, 12)).toInt() * 2 + 8
            if (buffer.length < size) return
            val frame = buffer.substring(0, size)
            // The head found above is a key, so the lookup is never null. On a wrong tail, only
            // the 8-character head is dropped before searching again.
            if (!frame.endsWith(FRAME_TAILS[frame.substring(0, 8)]!!)) {
                buffer.delete(0, 8)
                continue
            }
            buffer.delete(0, size)
            if (frame.startsWith(CMD_HEAD)) analysisCommandFrame(mac, frame) else analysisDataFrame(mac, frame)
        }
    }

    /** A data frame the module pushes (head F4F3F2F1); each model reads its own. */
    private fun analysisDataFrame(mac: String, frame: String) {
        if (is2410(mac)) {
            analysis2410DataFrame(mac, frame)
            return
        }
        // An LD2412 frame still goes on to the calls below.
        if (Utils.modelName(mac).contains("HLK-LD2412")) analysis2412DataFrame(mac, frame)
        TrackingRadarFrames.dataFrame(this, mac, frame)
        if (isLD2402(mac)) return analysisLD2402Data(mac, frame)
    }

    /** FDFCFBFA, 2-byte length, command word + 01, 2-byte status (0 = success), data, 04030201. */
    private fun analysisCommandFrame(mac: String, frame: String) {
        if (frame.length < 24) return
        val word = frame.substring(12, 16)
        val success = frame.substring(16, 20) == "0000"
        if (isLD2402(mac)) return analysisLD2402Reply(mac, frame, word, success)
        // Codes posted: 0 a data frame, 1 an acknowledgement, 2 a query reply, 3 a YModem byte.
        val code = if (QUERY_WORDS.contains(word)) 2 else 1
        if (success && is2410(mac)) analysis2410Reply(getDeviceStateByMAC(mac), word, frame.substring(20, frame.length - 8))
        TrackingRadarFrames.commandFrame(this, mac, frame)
        analysisCommand2412Family(mac, word, success, frame)
        // Posted for every reply, failed ones too, after the state is updated.
        EventBus.getDefault().post(ReceiveInfo(mac, code, success, word, frame))
    }

    /** True when mac is the module in use and its advertised name is one of the LD2410 protocol's. */
    private fun is2410(mac: String) = isLD2410Name(Utils.modelName(mac))

    /** Keeps what a successful reply (data: the bytes after the status) says in the module's state. */
    private fun analysis2410Reply(state: DeviceState, word: String, data: String) {
        when (word) {
            // AA, the last gate, the last motion gate, the last static gate, the motion and the
            // static sensitivity of each gate 0..last, the keep time (2 bytes).
            "6101" -> {
                // last is the last gate's index, so each sensitivity list holds last + 1 values.
                // E.g. last 8: motion 8..26, static 26..44, keep time 44..48.
                val last = data.substring(2, 4).toInt(16)
                state.setISportDoorNum(data.substring(4, 6).toInt(16))
                state.setIStaticDoorNum(data.substring(6, 8).toInt(16))
                state.setSportDoorSPLList(ArrayList(data.substring(8, 10 + last * 2).chunked(2).map { it.toInt(16) }))
                state.setStaticDoorSPLList(ArrayList(data.substring(10 + last * 2, 12 + last * 4).chunked(2).map { it.toInt(16) }))
                state.setIKeepTime(Utils.littleEndian(data.substring(12 + last * 4, 16 + last * 4)).toInt())
            }
            // Firmware type (2 bytes), major version (2 bytes: 0x0201 is 2.01), build (4 bytes).
            "A001" -> state.setStrFirmwareVer(
                "${data.substring(6, 8).toInt(16)}.${data.substring(4, 6)}." + Utils.reversalHex(data.substring(8, 16))
            )
            "AB01" -> state.setStrDoorDPI(data.substring(0, 4))
            // Mode, threshold, then (firmware from 2.01.23021610) the OUT pin's idle level.
            "AE01" -> {
                state.setPhotosensitiveState(data.substring(0, 2).toInt(16))
                state.setPhotosensitiveThresholdValue(data.substring(2, 4).toInt(16))
                // Older firmware sends no third byte, and then frequent is empty.
                state.setFrequent(if (data.length >= 6) data.substring(4, 6) else "")
            }
            "D301" -> state.setDelayTime2410(Utils.littleEndian(data.substring(0, 4)).toInt() / 10.0)
            "B501" -> state.setIsrizhilengh(Utils.littleEndian(data.substring(0, 4)).toInt())
            "B801" -> state.setIsrizhiopen(data.startsWith("01"))
            // 22 bytes an entry: index, target state, distance (2 bytes, cm), 9 motion and 9 static gate energies.
            "AA55" -> state.setIsrizhidata(ArrayList(data.chunked(44).filter { it.length == 44 }))
        }
    }

    /**
     * F4F3F2F1, length, type (01 engineering, 02 basic), AA, target state, motion distance (2 bytes,
     * cm), motion energy, static distance, static energy, detection distance; in engineering mode
     * then the last motion and static gate, the energy of each motion and static gate and the light
     * value; 55, 00, F8F7F6F5. Posted as ReceiveInfo code 0 with the frame as strParamLog.
     */
    private fun analysis2410DataFrame(mac: String, frame: String) {
        val data = frame.substring(12, frame.length - 8)
        // data holds the payload only (no head or length). AA must be its second byte.
        if (data.length < 26 || data.substring(2, 4) != "AA") return
        val state = getDeviceStateByMAC(mac)
        val project = data.substring(0, 2) == "01"
        state.setProjectEnable(project)
        state.setIPushTargetState(data.substring(4, 6).toInt(16))
        // Offsets in characters: motion distance 6..10, its energy 10..12 skipped, static distance
        // 12..16, static energy 16..18 skipped, detection distance 18..22.
        state.setIPushSportTargetLength(Utils.littleEndian(data.substring(6, 10)).toInt())
        state.setIPushStaticTargetLength(Utils.littleEndian(data.substring(12, 16)).toInt())
        state.setIPushSearchLength(Utils.littleEndian(data.substring(18, 22)).toInt())
        if (project && data.length >= 30) {
            val sport = data.substring(22, 24).toInt(16)
            val still = data.substring(24, 26).toInt(16)
            // sport and still are the last gate indexes, so each list holds one more value. E.g. 8
            // and 8: motion 26..44, static 44..62, light at 62.
            val end = 30 + sport * 2 + still * 2
            if (data.length >= end) {
                state.setPushSportCapacityListByProject(ArrayList(data.substring(26, 28 + sport * 2).chunked(2).map { it.toInt(16) }))
                state.setPushStatiCapacityListByProject(ArrayList(data.substring(28 + sport * 2, end).chunked(2).map { it.toInt(16) }))
                // The light value is read only when 55 and 00 follow it.
                if (data.length >= end + 6) state.setPhotosensitive(data.substring(end, end + 2).toInt(16))
            }
        }
        // Posted even when the engineering part is too short to read.
        EventBus.getDefault().post(ReceiveInfo(mac, 0, true, "", frame))
    }

    /**
     * Also matches "HLK-LD2411-S".
     */
    private fun is2411Family(mac: String) = Utils.modelName(mac).contains("HLK-LD2411")

    /**
     * The LD2411-S and LD2411 push AAAA + type + 2-byte little-endian distance (cm) + 5555. The LD2411-S
     * type is the target (0 none, 1 moving, 2 static); the LD2411 reports who crossed a threshold
     * (1 coming closer, 2 moving away). Each frame is taken out of the buffer and posted as code 0.
     */
    private fun read2411Frames(mac: String, buffer: StringBuilder) {
        var i = 0
        // Searches the whole buffer, not only its start. i moves 2 at a time to stay on byte
        // boundaries, and stays put after a delete so a frame right after is checked too.
        while (i + 14 <= buffer.length) {
            if (buffer.startsWith("AAAA", i) && buffer.startsWith("5555", i + 10)) {
                val type = buffer.substring(i + 4, i + 6).toInt(16)
                val distance = Utils.littleEndian(buffer.substring(i + 6, i + 10)).toInt()
                val frame = buffer.substring(i, i + 14)
                buffer.delete(i, i + 14)
                val state = getDeviceStateByMAC(mac)
                if (Utils.modelName(mac).contains("HLK-LD2411-S")) {
                    state.type2411s = type
                    state.distance2411s = distance
                } else {
                    // Only type 2 (moving away) sets it; 1 clears it.
                    state.initiativeThresholdState = type == 2
                }
                EventBus.getDefault().post(ReceiveInfo(mac, 0, true, "", frame))
            } else {
                i += 2
            }
        }
    }

    /** Keeps what a reply of an LD2412, LD2411-S or LD2411 says, before it is posted. */
    private fun analysisCommand2412Family(mac: String, word: String, success: Boolean, frame: String) {
        val name = Utils.modelName(mac)
        if (!name.contains("HLK-LD2412") && !name.contains("HLK-LD2411")) return
        val state = getDeviceStateByMAC(mac)
        // the LD2411 screen reads whether its thresholds were taken from here
        if (word == "C401") state.thresholdState = success
        if (!success) return
        val data = frame.substring(20, frame.length - 8)
        fun byte(i: Int) = data.substring(i * 2, i * 2 + 2).toInt(16)
        fun le16(i: Int) = Utils.littleEndian(data.substring(i * 2, i * 2 + 4)).toInt()
        when {
            // firmware type (2 bytes), minor, major, 4-byte little-endian build: "1.26.24052016"
            word == "A001" && data.length >= 16 -> state.strFirmwareVer =
                "${byte(3)}.${data.substring(4, 6)}." + Utils.reversalHex(data.substring(8, 16))
            name.contains("HLK-LD2412") -> when {
                // Any code but 3 or 1, 0 included, gives 0.75.
                word == "1101" && data.isNotEmpty() -> state.distanceDoor = when (byte(0)) {
                    3 -> 0.2
                    1 -> 0.5
                    else -> 0.75
                }
                // nearest gate, farthest gate + 1, keep time (2 bytes), OUT level when someone is there
                word == "1201" && data.length >= 10 -> {
                    state.setISportDoorNum(byte(0))
                    // The module sends the farthest gate + 1.
                    state.setIStaticDoorNum(byte(1) - 1)
                    state.setIKeepTime(le16(2))
                    state.existsPersonConfig = data.substring(8, 10)
                }
                // the sensitivity of each gate
                word == "1301" -> state.setSportDoorSPLList(ArrayList(data.chunked(2).map { it.toInt(16) }))
                word == "1401" -> state.setStaticDoorSPLList(ArrayList(data.chunked(2).map { it.toInt(16) }))
                // light mode (0 off, 1 below, 2 above the threshold), threshold, then the OUT level if sent
                word == "1C01" && data.length >= 4 -> {
                    state.photosensitiveState = byte(0)
                    state.photosensitiveThresholdValue = byte(1)
                    state.setFrequent(if (data.length >= 6) data.substring(4, 6) else "")
                }
            }
            // A 2411-S name also contains "HLK-LD2411", so this test must come before the branch
            // for the plain LD2411. 7301 and 6101 carry the same values, and keep time only when
            // sent.
            name.contains("HLK-LD2411-S") -> if ((word == "7301" || word == "6101") && data.length >= 16) {
                state.maxRangeMotion = le16(0)
                state.minRangeMotion = le16(2)
                state.maxTinyMotion = le16(4)
                state.minTinyMotion = le16(6)
                if (data.length >= 20) state.setIKeepTime(le16(8))
            }
            else -> when {
                // The module's own values; the bar shows 10 times these.
                word == "C501" && data.length >= 8 -> {
                    state.upperLimit = le16(0)
                    state.lowerLimit = le16(2)
                }
            }
        }
    }

    /**
     * LD2412 data frame: F4F3F2F1, length, type (01 engineering, 02 basic), AA, target state, moving
     * target distance (cm, 2 bytes) and energy, static target distance and energy; in engineering mode
     * then the farthest moving gate N and static gate M, the energies of moving gates 0..N and static
     * gates 0..M, and the light value; then 55 00 F8F7F6F5.
     */
    private fun analysis2412DataFrame(mac: String, frame: String) {
        // Indexes the whole frame: bytes 4-5 length, 6 type, 7 AA, 8 target state, 15 N, 16 M, 17
        // on the gate energies.
        fun byte(i: Int) = frame.substring(i * 2, i * 2 + 2).toInt(16)
        // 42 characters is a basic frame: 15 bytes up to the static energy, then 55, 00 and the
        // tail.
        if (frame.length < 42 || byte(7) != 0xAA) return
        val state = getDeviceStateByMAC(mac)
        state.setProjectEnable(byte(6) == 1)
        state.setIPushTargetState(byte(8))
        state.setIPushSportTargetLength(Utils.littleEndian(frame.substring(18, 22)).toInt())
        state.setIPushStaticTargetLength(Utils.littleEndian(frame.substring(24, 28)).toInt())
        // Room for N and M (bytes 15 and 16) plus 55, 00 and the tail.
        if (byte(6) == 1 && frame.length >= 34 + 12) {
            // The first static energy. E.g. N = M = 13: motion bytes 17..30, static 31..44, light
            // at 45.
            val still = 17 + byte(15) + 1
            val lightAt = still + byte(16) + 1
            // The light byte, 55, 00 and the tail must all be there.
            if (frame.length >= (lightAt + 1) * 2 + 12) {
                state.setPushSportCapacityListByProject(ArrayList((17 until still).map { byte(it) }))
                state.setPushStatiCapacityListByProject(ArrayList((still until lightAt).map { byte(it) }))
                state.lpValue = byte(lightAt)
            }
        }
        EventBus.getDefault().post(ReceiveInfo(mac, 0, true, "", frame))
    }

    // What each frame of DeviceState.configCmdList2402 reads or writes (its configCmdTypeList2402 entry).
    fun getMaxDistance() = "maxDistance"
    /**
     * These strings are matched against configCmdTypeList2402 entries in analysisLD2402Reply, so
     * both must change together.
     */
    fun getTargetDelayTime() = "targetDelayTime"
    fun getSportSensorParameters() = "sportSensorParameters"
    fun getStaticSensorParameters() = "staticSensorParameters"
    fun getAllSensorParameters() = "allSensorParameters"
    fun getGuangminState() = "guangminState"

    /** True when mac is the module in use and its advertised name is an LD2402, LD2401F or SW01S. */
    private fun isLD2402(mac: String) = LD2402_NAMES.any { Utils.modelName(mac).contains(it) }

    /** A gate threshold as the module keeps it (10^(dB/10)) back in dB, to 0.1 dB; 0 reads as 0 dB. */
    private fun thresholdToDb(raw: Long): Double =
        if (raw <= 0) 0.0 else Math.round(100 * Math.log10(raw.toDouble())) / 10.0

    /**
     * A reply: status 0000 (success) then the data. 0801 carries a 4-byte little-endian value per
     * parameter read, stored by the type of the frame in flight; 0A01 the threshold generation
     * progress (2 bytes, in iParam); D301 the baud rate code, D401 the sensitivity level (2 bytes
     * each); AE01 the light linkage mode and threshold (1 byte each).
     */
    private fun analysisLD2402Reply(mac: String, frame: String, word: String, success: Boolean) {
        val state = getDeviceStateByMAC(mac)
        val data = frame.substring(20, frame.length - 8)
        // Built before parsing, so 0A01 can set iParam on it.
        val info = ReceiveInfo(mac, if (LD2402_QUERY_WORDS.contains(word)) 2 else 1, success, word, frame)
        if (success) {
            when (word) {
                "0801" -> {
                    val values = data.chunked(8).filter { it.length == 8 }.map { Utils.littleEndian(it) }
                    // An index outside the list stores nothing; the reply is still posted.
                    when (state.configCmdTypeList2402.getOrNull(state.configIndex)) {
                        getMaxDistance() -> state.maxDistance2402 = Utils.littleEndian(data.take(8)) / 10.0
                        getTargetDelayTime() -> state.targetDelayTime2402 = Utils.littleEndian(data.take(8)).toInt()
                        // Each 4-byte value becomes dB: 1000 gives 30.0, 2 gives 3.0. The values
                        // are appended; the lists are not cleared here.
                        getSportSensorParameters() -> values.mapTo(state.getSportDistanceDoorList2402) { thresholdToDb(it) }
                        getStaticSensorParameters() -> values.mapTo(state.getStaticDistanceDoorList2402) { thresholdToDb(it) }
                        getAllSensorParameters() -> values.mapTo(state.getCountDistanceDoorList2402) { thresholdToDb(it) }
                    }
                }
                "0A01" -> info.iParam = Utils.littleEndian(data.take(4)).toInt()
                "D301" -> state.baud2410D_B = Utils.littleEndian(data.take(4)).toInt()
                "D401" -> state.sensitivity2410D_B = Utils.littleEndian(data.take(4)).toInt()
                "AE01" -> {
                    // Two characters each, so littleEndian reads a single byte.
                    state.photosensitiveState = Utils.littleEndian(data.take(2)).toInt()
                    state.photosensitiveThresholdValue = Utils.littleEndian(data.drop(2).take(2)).toInt()
                }
            }
        }
        // Posted for failed replies too.
        EventBus.getDefault().post(info)
    }

    /**
     * A data frame: target state (1 byte: 0 no one, 1 moving, 2 still), its distance in cm
     * (2 bytes, little-endian), and, when more follows, the light value in the payload's last byte.
     */
    private fun analysisLD2402Data(mac: String, frame: String) {
        val payload = frame.substring(12, frame.length - 8)
        // Needs the state byte and the 2-byte distance.
        if (payload.length < 6) return
        val state = getDeviceStateByMAC(mac)
        state.hadBody2402 = payload.substring(0, 2).toInt(16)
        // cm to metres: "9600" is 150 cm, giving 1.5.
        state.bodyDistance2402 = Utils.littleEndian(payload.substring(2, 6)) / 100.0
        // A value is added on each frame, so the list keeps growing.
        if (payload.length > 6) state.photosensitiveList2402.add(payload.takeLast(2).toInt(16))
        EventBus.getDefault().post(ReceiveInfo(mac, 0, true, "", frame))
    }

    companion object {
        /** Parts of the advertised names of the models read by analysisLD2402Reply/Data. */
        val LD2402_NAMES = listOf("LD2402", "LD2401F", "SW01S")

        /** Their replies to queries (code 2); every other reply of theirs acknowledges a command (code 1). */
        val LD2402_QUERY_WORDS = hashSetOf("0801", "0A01", "1401", "D301", "D401", "AE01")

        /**
         * The head and tail CreateControlData's frames are built with.
         */
        const val CMD_HEAD = "FDFCFBFA"
        const val CMD_TAIL = "04030201"

        /** Heads of the frames read in analysisData, each with its tail. */
        val FRAME_TAILS = mapOf(CMD_HEAD to CMD_TAIL, "F4F3F2F1" to "F8F7F6F5")

        /** Replies to queries (code 2); every other reply acknowledges a set command (code 1). */
        val QUERY_WORDS = hashSetOf(
            "6101", "A001", "AB01", "AE01", "D301",
            "1101", "1201", "1301", "1401", "1C01", "7301", "C501",
            "C101", "9101", "A501",
        )

        /** The advertised names of the modules that speak the LD2410 protocol. */
        @JvmStatic
        fun isLD2410Name(name: String): Boolean =
            name.startsWith("HLK-LD2410") || name.startsWith("HLK-LD2401_") || name.startsWith("HLK-LD2401C_")

        private var instance: DataAnalysisHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DataAnalysisHelper {
            // Built once, on the application context, so a later caller's context is ignored and
            // no Activity is held.
            return instance ?: DataAnalysisHelper(context.applicationContext).also { instance = it }
        }
    }
}
