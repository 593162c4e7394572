/*
 * Turns raw area corners, given in thousandths of a metre, into localized text of the form
 * (x:…m,y:…m,width…m,height…m) with one decimal place. Each IntArray is read as x1, y1, x2, y2.
 * The origin value, in hundredths of a metre, shifts negative x values. Both methods only read
 * their input and the context's width and height strings.
 */
package com.elvitix.hlkradartool.presenter

import android.content.Context
import com.elvitix.hlkradartool.R
import java.text.DecimalFormat
import kotlin.math.abs

class SetParameter2450Presenter(var context: Context) {

    /**
     * Negative x is shifted by origin, and a width that spans zero is adjusted. For example,
     * [-1500, -2000, 500, -500] with origin 150 gives x -1.5 + 1.5 = 0.0, y 2.0, width 2.0 - 1.5 +
     * 0.6 = 1.1 and height 1.5. Arrays shorter than four elements throw.
     */
    fun getMoveDataToActualData(intArray: IntArray, origin: Int): String {
        return "(x:" + DecimalFormat("0.0").format(if (intArray[0] / 1000.0 < 0) intArray[0] / 1000.0 + origin / 100.0 else intArray[0] / 1000.0) + "m,y:" +
                DecimalFormat("0.0").format(abs(intArray[1] / 1000.0)) + "m," +
                context.getString(R.string.width) + DecimalFormat("0.0").format(if (intArray[2] > 0 && intArray[0] < 0) abs(
            (intArray[2] - intArray[0]) / 1000.0
        ) - origin / 100.0 + 0.6 else (intArray[2] - intArray[0]) / 1000.0) + "m," +
                context.getString(R.string.height) + DecimalFormat("0.0").format(abs((intArray[3] - intArray[1]) / 1000.0)) + "m)"
    }

    /**
     * Builds text for keys 1, 2 and 3 in that order. A missing key reads as all zeros and gives x
     * 0.1, with y, width and height all 0.0.
     */
    fun getOriginalDataToActualData(
        filtrationMap: MutableMap<Int, IntArray>,
        origin: Int
    ): Array<String> {
        // The 0.1 is added to x in both branches of the strings below. Unlike
        // getMoveDataToActualData, width here is a plain absolute difference with no extra
        // adjustment.
        var xMin1 = (filtrationMap[1]?.get(0) ?: 0) / 1000.0 + 0.1
        var xMin2 = (filtrationMap[2]?.get(0) ?: 0) / 1000.0 + 0.1
        var xMin3 = (filtrationMap[3]?.get(0) ?: 0) / 1000.0 + 0.1
        // For example, entry [-800, 1200, 400, 2400] with origin 100 gives x -0.8 + 1.0 + 0.1 =
        // 0.3, y 1.2, width 1.2 and height 1.2. An entry with fewer than four values throws.
        val string1 =
            "(x:" + DecimalFormat("0.0").format(if ((filtrationMap[1]?.get(0) ?: 0) / 1000.0 < 0) (filtrationMap[1]?.get(0) ?: 0) / 1000.0 + origin / 100.0 + 0.1 else xMin1) +
                    "m,y:" + DecimalFormat("0.0").format(abs((filtrationMap[1]?.get(1) ?: 0) / 1000.0)) + "m," + context.getString(
                R.string.width
            ) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[1]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[2] - (filtrationMap[1]?: intArrayOf(0,0,0,0))[0]) / 1000.0
                ).toDouble()
            ) +
                    "m," + context.getString(R.string.height) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[1]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[3] - (filtrationMap[1]?: intArrayOf(0,0,0,0))[1]) / 1000.0
                ).toDouble()
            ) + "m)"
        // Same steps as string1, reading key 2.
        val string2 =
            "(x:" + DecimalFormat("0.0").format(if ((filtrationMap[2]?.get(0) ?: 0) / 1000.0 < 0) (filtrationMap[2]?.get(0) ?: 0) / 1000.0 + origin / 100.0 + 0.1 else xMin2) +
                    "m,y:" + DecimalFormat("0.0").format(abs((filtrationMap[2]?.get(1) ?: 0) / 1000.0)) + "m," + context.getString(
                R.string.width
            ) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[2]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[2] - (filtrationMap[2]?: intArrayOf(0,0,0,0))[0]) / 1000.0
                ).toDouble()
            ) +
                    "m," + context.getString(R.string.height) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[2]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[3] - (filtrationMap[2]?: intArrayOf(0,0,0,0))[1]) / 1000.0
                ).toDouble()
            ) + "m)"
        // Same steps again, reading key 3.
        val string3 =
            "(x:" + DecimalFormat("0.0").format(if ((filtrationMap[3]?.get(0) ?: 0) / 1000.0 < 0) (filtrationMap[3]?.get(0) ?: 0) / 1000.0 + origin / 100.0 + 0.1 else xMin3) +
                    "m,y:" + DecimalFormat("0.0").format(abs((filtrationMap[3]?.get(1) ?: 0) / 1000.0)) + "m," + context.getString(
                R.string.width
            ) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[3]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[2] - (filtrationMap[3]?: intArrayOf(0,0,0,0))[0]) / 1000.0
                ).toDouble()
            ) +
                    "m," + context.getString(R.string.height) + DecimalFormat(
                "0.0"
            ).format(
                abs(
                    ((filtrationMap[3]
                        ?: intArrayOf(
                            0,
                            0,
                            0,
                            0
                        )
                            )[3] - (filtrationMap[3]?: intArrayOf(0,0,0,0))[1]) / 1000.0
                ).toDouble()
            ) + "m)"

        // Array positions follow map keys 1 to 3, so index 0 holds key 1.
        return arrayOf(string1, string2, string3)
    }
}
