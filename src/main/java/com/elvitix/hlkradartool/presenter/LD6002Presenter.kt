/*
 * Builds hex-string command frames for the device and turns area and target coordinates into
 * FrameLayout positions. Every frame is the header "01" plus id "0000", then a four-digit byte
 * count and a four-digit type, then an XOR check of the header from Utils.xorBytes, then the body
 * and an XOR check of the body. Each builder records what it sent in recheckDate. recheckDate()
 * reads that record to pick a follow-up frame, so it must run after the command it follows.
 */
package com.elvitix.hlkradartool.presenter

import android.widget.FrameLayout
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.util.Utils
import java.util.Locale

class LD6002Presenter {

    val head = "01"
    val id = "0000"
    /**
     * Holds the last sent type, or for controlCommand(str) the body. It is empty until a builder
     * runs, and only recheckDate() reads it.
     */
    var recheckDate = ""

    /**
     * Always sends type 0201 with a length field of 4, whatever str holds, so str should be four
     * bytes (eight hex digits). The body, not a type, is stored in recheckDate.
     */
    fun controlCommand(str: String): String {
        recheckDate = str
        val headStr = "$head$id" + String.format("%04X", 4) + "02" + String.format(
            "%02X",
            1
        )
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(headStr))
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        return headStr + headCheck + str + strCheck
    }

    fun controlCommand(type: String, str: String): String {
        recheckDate = type
        // The length is str's byte count: "02000000" gives 8 / 2 = 4, written as "0004".
        val headStr = "$head$id" + String.format(
            Locale.ENGLISH,
            "%04X",
            str.length / 2
        ) + type
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(headStr))
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        return headStr + headCheck + str + strCheck
    }

    fun setArea(
        areaID: String,
        xMin: Float,
        xMax: Float,
        yMin: Float,
        yMax: Float,
        zMin: Float,
        zMax: Float
    ): String {
        recheckDate = "0202"
        // The 28 bytes are six four-byte floats (24 bytes) plus four bytes for areaID, so areaID
        // must be eight hex digits to match this field.
        val headStr =
            "$head$id" + String.format("%04X", 28) + "02" + String.format("%02X", 2)
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(headStr))
        val strXMin = Utils.reversalHex(Utils.floatToHex(xMin))
        val strXMax = Utils.reversalHex(Utils.floatToHex(xMax))
        val strYMin = Utils.reversalHex(Utils.floatToHex(yMin))
        val strYMax = Utils.reversalHex(Utils.floatToHex(yMax))
        val strZMin = Utils.reversalHex(Utils.floatToHex(zMin))
        val strZMax = Utils.reversalHex(Utils.floatToHex(zMax))
        val str = areaID + strXMin + strXMax + strYMin + strYMax + strZMin + strZMax
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        return headStr + headCheck + str + strCheck
    }

    fun controlDelayTime(time: Int): String {
        recheckDate = "0203"
        val str = "${head}$id" + String.format("%04X", 4) + "02" + String.format("%02X", 3)
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        // For example, 30 becomes "0000001e" before Utils.reversalHex.
        val body = Utils.reversalHex(String.format("%08x", time))
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(body))
        return str + headCheck + body + strCheck
    }

    fun controlZRange(zMin: Float, zMax: Float): String {
        recheckDate = "0204"
        // The length field says 8, matching the body of two floats, eight bytes in total.
        val str = "${head}$id" + String.format("%04X", 8) + "02" + String.format("%02X", 4)
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        val strZMin = Utils.reversalHex(Utils.floatToHex(zMin))
        val strZMax = Utils.reversalHex(Utils.floatToHex(zMax))
        val body = strZMin + strZMax
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(body))
        return str + headCheck + body + strCheck
    }

    fun controlSleepTime(time: Int): String {
        recheckDate = "0205"
        val str = "${head}$id" + String.format("%04X", 4) + "02" + String.format("%02X", 5)
        val headCheck = Utils.xorBytes(Utils.hexStringToBytes(str))
        val body = Utils.reversalHex(String.format(Locale.ENGLISH, "%08x", time))
        val strCheck = Utils.xorBytes(Utils.hexStringToBytes(body))
        return str + headCheck + body + strCheck
    }

    fun setRefreshBodyLayoutParams(
        dp15: Int,
        dp8: Int,
        x: Float,
        y: Float,
        proportion: Float,
        layoutPointX: Int,
        installation: Int
    ): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(dp15, dp15)
        // Side mount (installation 1) takes the areas' scale and origin: cells twice as wide and y
        // from the bottom edge.
        val scale = if (installation == 0) proportion else proportion * 2
        // Both margins subtract dp8 so the dp15 marker sits around the point. With layoutPointX
        // 200, proportion 10, x 2, y 3, dp8 8 and installation 0, left is 20 + 200 - 8 = 212 and
        // top is 200 - 30 - 8 = 162. Any installation other than 0 takes the doubled path.
        layoutParams.setMargins(
            (x * scale + layoutPointX - dp8).toInt(),
            ((if (installation == 0) layoutPointX else layoutPointX * 2) - y * scale - dp8).toInt(),
            0,
            0
        )
        return layoutParams
    }

    fun refreshArea(
        areaList: MutableList<DeviceState.AreaCoordinateBean>,
        layoutPoint: Float,
        proportion: Float,
        type: Int
    ): FrameLayout.LayoutParams? {
        // Only the first area is drawn. An empty list yields null, and so does an area whose x
        // bounds are both zero or whose y bounds are both zero.
        if (areaList.size != 0) {
            if (areaList[0].xMin == 0f && areaList[0].xMax == 0f ||
                areaList[0].yMin == 0f && areaList[0].yMax == 0f
            ) {
                return null
            }
            val length: Float =
                (areaList[0].xMax - areaList[0].xMin) * proportion
            val width: Float =
                (areaList[0].yMax - areaList[0].yMin) * proportion

            val launch = FrameLayout.LayoutParams(length.toInt(), width.toInt())
            // Top uses yMax because screen y grows downward. For example, xMin -1, yMax 3,
            // proportion 50, layoutPoint 300 and type 0 give left 250 and top 150. Any type other
            // than 0 halves the layoutPoint offset.
            launch.setMargins(
                (areaList[0].xMin * proportion + if (type == 0) layoutPoint else layoutPoint / 2).toInt(),
                (areaList[0].yMax * -proportion + layoutPoint).toInt(),
                0,
                0
            )
            return launch
        }
        return null
    }

    fun recheckDate(): String {
        // Each call resets recheckDate through controlCommand, to "02000000" or "15000000", so
        // calling this twice in a row returns an empty string the second time.
        if (recheckDate == "0202") {
            return controlCommand("02000000")
        }
        if (recheckDate == "13000000" || recheckDate == "14000000") {
            return controlCommand("15000000")
        }
        return ""
    }
}
