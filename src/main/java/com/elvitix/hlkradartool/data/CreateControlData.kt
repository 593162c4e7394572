package com.elvitix.hlkradartool.data

/** Builds the command frames the screens write to the modules, as hex text. */
class CreateControlData {
    /**
     * The builders that write their own head carry a fixed length, which must match their fields:
     * 07 is 2 (word) + 5 value bytes, 0C is 2 + 5*2, 06 is 2 + 4. le keeps only the low bytes,
     * e.g. le(0x12345, 2) gives "4523". setFrequent inserts frequent as it stands, so it must be
     * two hex digits or the length no longer fits. setThreshold divides with integer division: a
     * mark of 125 sends 12.
     */
    companion object {
        // Frames: FDFCFBFA, 2-byte little-endian length of command word + value, 2-byte LE command
        // word, value (numbers little-endian), 04030201.

        /** Sensitivity (0-100) of one gate for motion and for static targets; gate 0xFFFF sets every gate. Reply 6401. */
        fun setFromDoorSPL(gate: Int, motion: Int, still: Int): String =
            frame2410("6400", "0000" + le(gate, 4) + "0100" + le(motion, 4) + "0200" + le(still, 4))

        /** The farthest gate for motion and static targets, and the no-one keep time in seconds (0-65535). Reply 6001. */
        fun setFromDoorAndKeepTime(maxGate: Int, keepTime: Int): String =
            frame2410("6000", "0000" + le(maxGate, 4) + "0100" + le(maxGate, 4) + "0200" + le(keepTime, 4))

        /** The 6-character Bluetooth control password, as its ASCII bytes. Reply A901. */
        fun setCtrKeyByPwd(pwd: String): String =
            frame2410("A900", pwd.toByteArray(Charsets.US_ASCII).joinToString("") { String.format("%02X", it) })

        // Light-sensor control of firmware from 2.01.23021610 (reply AD01): setFrequent, below.

        /** Light-sensor control of older firmware: mode "00"/"01"/"02" and threshold 0-255. Reply AD01. */
        fun setPhotosensitive(state: String, threshold: Int): String =
            frame2410("AD00", state + String.format("%02X", threshold))

        /** Turns the module's detection log on or off. Reply B801 with the log switch. */
        fun setRizhiopen(open: Boolean): String = frame2410("B800", if (open) "0100" else "0000")

        /** Asks the length in bytes of the module's log. Reply B501 with the length. */
        fun setRizhichangdu(): String = frame2410("B500", "")

        /** Reads length bytes of the module's log. The reply's word is AA55: its entries follow the status. */
        fun setRizhiduqu(length: Int): String = frame2410("B600", le(length, 2))

        /** Clears the module's log. */
        fun setRizhiqingchu(): String = frame2410("B700", "")

        /**
         * The length counts the 2-byte word plus value.length / 2 bytes, so value must be
         * whole-byte hex. E.g. setRizhiopen(true) gives FDFCFBFA 0400 B800 0100 04030201; an empty
         * value gives length 0200.
         */
        private fun frame2410(word: String, value: String): String =
            DataAnalysisHelper.CMD_HEAD + le(2 + value.length / 2, 2) + word + value + DataAnalysisHelper.CMD_TAIL

        /** value as bytes little-endian hex, e.g. (0x1234, 2) -> "3412". */
        private fun le(value: Int, bytes: Int): String =
            (0 until bytes).joinToString("") { String.format("%02X", (value shr (8 * it)) and 0xFF) }

        /** LD2412 base settings (command 0x0002): nearest gate, farthest gate, keep time (s), OUT level when someone is there ("00"/"01"). */
        fun setBaseData2412(minDoor: Int, maxDoor: Int, keepTime: Int, existsPersonConfig: String): String =
            "FDFCFBFA07000200" + String.format("%02X%02X", minDoor, maxDoor) + le(keepTime, 2) +
                existsPersonConfig + "04030201"

        /** LD2411-S ranges (cm) and keep time (command 0x0067), in the order the module reports them (reply 7301). */
        fun setScopeTime2411s(maxRange: Int, minRange: Int, maxTiny: Int, minTiny: Int, keepTime: Int): String =
            "FDFCFBFA0C006700" + intArrayOf(maxRange, minRange, maxTiny, minTiny, keepTime)
                .joinToString("") { le(it, 2) } + "04030201"

        /** LD2411 upper and lower threshold (command 0x00C4); the bar's marks are 10 times the module's values. */
        fun setThreshold(upperMark: Int, lowerMark: Int): String =
            "FDFCFBFA0600C400" + le(upperMark / 10, 2) + le(lowerMark / 10, 2) + "04030201"

        /**
         * Light linkage, command 00AD: mode (0 off, 1 below the threshold, 2 above it), threshold
         * 0..255, and frequent, the one-byte hex of the output's idle level ("00"/"01"), then a spare byte.
         */
        fun setFrequent(type: Int, value: Int, frequent: String): String =
            String.format(java.util.Locale.ENGLISH, "FDFCFBFA0600AD00%02X%02X%s0004030201", type, value, frequent)
    }
}
