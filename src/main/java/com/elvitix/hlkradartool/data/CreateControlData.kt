package com.elvitix.hlkradartool.data

/** Builds the command frames the screens write to the modules, as hex text. */
class CreateControlData {
    companion object {
        // ---- LD2410 / LD2401 / LD2401C (issue 3) ----

        // ---- LD2412, LD2411-S, LD2411 (issue 4) ----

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
