package com.elvitix.hlkradartool.data

/** Builds the command frames the screens write to the modules, as hex text. */
class CreateControlData {
    companion object {
        // ---- LD2410 / LD2401 / LD2401C (issue 3) ----

        // ---- LD2412, LD2411-S, LD2411 (issue 4) ----
        // Frames FDFCFBFA + 2-byte little-endian length + command word + value + 04030201; 2-byte values
        // are little-endian.

        /** LD2412 base settings (command 0x0002): nearest gate, farthest gate, keep time (s), OUT level when someone is there ("00"/"01"). */
        fun setBaseData2412(minDoor: Int, maxDoor: Int, keepTime: Int, existsPersonConfig: String): String =
            "FDFCFBFA07000200" + String.format("%02X%02X", minDoor, maxDoor) + le16hex2412(keepTime) +
                existsPersonConfig + "04030201"

        /** LD2411-S ranges (cm) and keep time (command 0x0067), in the order the module reports them (reply 7301). */
        fun setScopeTime2411s(maxRange: Int, minRange: Int, maxTiny: Int, minTiny: Int, keepTime: Int): String =
            "FDFCFBFA0C006700" + intArrayOf(maxRange, minRange, maxTiny, minTiny, keepTime)
                .joinToString("") { le16hex2412(it) } + "04030201"

        /** LD2411 upper and lower threshold (command 0x00C4); the bar's marks are 10 times the module's values. */
        fun setThreshold(upperMark: Int, lowerMark: Int): String =
            "FDFCFBFA0600C400" + le16hex2412(upperMark / 10) + le16hex2412(lowerMark / 10) + "04030201"

        private fun le16hex2412(value: Int) = String.format("%02X%02X", value and 0xFF, value shr 8 and 0xFF)

        // ---- LD2417, LD2450, LD2450A, LD2451 (issue 5) ----

        // ---- LD2402 / LD2401F, SW01S (issue 6) ----
        /**
         * Light linkage, command 00AD: mode (0 off, 1 below the threshold, 2 above it), threshold
         * 0..255, and frequent, the one-byte hex of the output's idle level ("00"/"01"), then a spare byte.
         */
        fun setFrequent(type: Int, value: Int, frequent: String): String =
            String.format(java.util.Locale.ENGLISH, "FDFCFBFA0600AD00%02X%02X%s0004030201", type, value, frequent)

        // ---- LD2460, LD6002 / LD6004, HMD02 (issue 7) ----

        // ---- Gyro (issue 8) ----

        // ---- Firmware upgrade (issue 9) ----
    }
}
