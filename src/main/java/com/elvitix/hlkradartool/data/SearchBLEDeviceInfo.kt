package com.elvitix.hlkradartool.data

import android.bluetooth.BluetoothDevice
import com.elvitix.hlkradartool.util.Utils

/**
 * One module found by the scan. The advertisement's manufacturer data (AD type FF), when present:
 * company id (2 bytes), flags (bit 0: the module's upgrade channel is open), then the firmware
 * version as major, minor and a 4-byte little-endian build number ("2.01.23020208").
 */
class SearchBLEDeviceInfo(private val device: BluetoothDevice, var iRssi: Int, scanRecordHex: String) {
    var MACAddress: String = device.address
    var devName: String = device.name ?: ""
    var strVerInfo: String = ""
    var strCtrPwd: String = "HiLink"
    private var allowUpgrade = false
    private var bleDevType = BleDevType.No_Receive_Old

    init {
        var i = 0
        // Each AD structure is a length byte followed by that many bytes, the first being the AD
        // type.
        while (i + 4 <= scanRecordHex.length) {
            val len = scanRecordHex.substring(i, i + 2).toInt(16)
            // A zero length ends the advertised data, and a length running past the record stops
            // the reading.
            if (len == 0 || i + 2 + len * 2 > scanRecordHex.length) break
            if (scanRecordHex.substring(i + 2, i + 4).equals("FF", true) && len >= 4) {
                val data = scanRecordHex.substring(i + 4, i + 2 + len * 2)
                // The flags byte follows the 2-byte company id.
                allowUpgrade = data.substring(4, 6).toInt(16) and 1 == 1
                bleDevType = BleDevType.Haved_Ver_No_CheckPwd_No_Upgrade_Haved_SPI
                if (data.length >= 18) {
                    val build = Utils.reversalHex(data.substring(10, 18))
                    // The major is shown in decimal, the minor as its two hex digits. Bytes 02 01
                    // 08 02 02 23 give "2.01.23020208".
                    strVerInfo = "${data.substring(6, 8).toInt(16)}.${data.substring(8, 10)}.$build"
                }
            }
            i += 2 + len * 2
        }
    }

    fun getNowDevice(): BluetoothDevice = device

    fun isAllowUpgrade(): Boolean = allowUpgrade

    fun getNowBleDevType(): BleDevType = bleDevType
}
