/*
 * Parses one frame of hex text into up to three points, each a 16-character slot that starts at
 * offset 8. analysisAreaCoordinate cuts the slots, skips any all-zero slot, decodes signed X and Y
 * from each remaining slot, then derives distance and angle from them and wraps all four values in
 * a TagInfoBean.
 */
package com.elvitix.hlkradartool.util

import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class DataAnalysisDemo {
    private val notTargetDataStr = "0000000000000000"  //检测不到有效点的数值，雷达区域坐标数据解析时有用到
    private val singleTargetDataLength = notTargetDataStr.length //单个点数据的长度
    /**
     * Shared cursor across calls, reset to 8 at the start of each analysisAreaCoordinate call.
     */
    private var currentDataIndex = 8 //当前操作数据的index

    fun analysisAreaCoordinate(strData: String): Map<Int, TagInfoBean> {
        //每帧数据都从第一个点的位置开始解析
        currentDataIndex = 8
        //先将所有点的数据截取出来
        val listTempData = ArrayList<String>()
        // Needs at least 56 characters in strData (8 + 3 × 16), or substring throws; non-hex text
        // makes toInt(16) throw.
        for (i in 0 until 3) {
            val data = strData.substring(currentDataIndex, currentDataIndex + singleTargetDataLength)
            listTempData.add(data)
            //下个点数据的index
            currentDataIndex += singleTargetDataLength
        }
        val mapTagInfo = mutableMapOf<Int, TagInfoBean>()
        var dataIndex = 0
        for (tempData in listTempData) {
            //点的序号从1开始，无效点也占一个序号
            dataIndex += 1
            if (tempData != notTargetDataStr) {
                //计算x轴、y轴坐标值
                val areaCoordinateXReal = calculateXValue(tempData)
                val areaCoordinateYReal = calculateYValue(tempData)
                //计算与雷达的距离
                val areaCoordinateReal = calculateDistance(areaCoordinateXReal, areaCoordinateYReal)
                //计算与雷达的角度
                val tempAreaAngleReal = calculateAngle(areaCoordinateXReal, areaCoordinateYReal)
                val areaAngleReal = tempAreaAngleReal
                //构建TagInfoBean对象
                val item = TagInfoBean(areaCoordinateXReal,
                    areaCoordinateYReal, areaCoordinateReal/1000, areaAngleReal)
                // Keys are slot numbers 1 to 3, so a frame whose second slot is empty yields keys
                // 1 and 3 only.
                mapTagInfo[dataIndex] = item
            }
        }
        return mapTagInfo
    }



    //计算x轴坐标值（有符号，2字节，低字节在前，高字节在后）
    private fun calculateXValue(pointData: String): Double {
        val tempXValue: Double
        // A high byte of 128 or more gives low + high × 256 − 32768: "0A80" gives 10 + 32768 −
        // 32768 = 10, while "0A00" takes the else branch and gives −10.
        if (pointData.substring(2, 4).toInt(16) >= 128) { //x坐标值高字节，转10进制，大于等于128，表示正值
            val lowByte = pointData.substring(0, 2).toInt(16)
            tempXValue = (lowByte + pointData.substring(2, 4).toInt(16)*256 - 32768).toDouble()
        } else { //表示负值
            val lowByte = pointData.substring(0, 2).toInt(16)
            tempXValue = (0 - (lowByte + pointData.substring(2, 4).toInt(16)*256)).toDouble()
        }
        return tempXValue
    }

    //计算y轴坐标值（有符号，2字节）
    private fun calculateYValue(pointData: String): Double {
        val tempYValue: Double
        // Same encoding as X, read from characters 4 to 8 of the slot.
        if (pointData.substring(6, 8).toInt(16) >= 128) {
            val lowByte = pointData.substring(4, 6).toInt(16)
            tempYValue = (lowByte + pointData.substring(6, 8).toInt(16)*256 - 32768).toDouble()
        } else {
            val lowByte = pointData.substring(4, 6).toInt(16)
            tempYValue = (0 - (lowByte + pointData.substring(6, 8).toInt(16)*256)).toDouble()
        }
        return tempYValue
    }

    //计算各点与雷达的距离
    private fun calculateDistance(x: Double, y: Double): Double {
        return sqrt((x - 0).pow(2) + (y - 0).pow(2))
    }

    //计算各点与雷达的角度
    private fun calculateAngle(x: Double, y: Double): Double {
        //先计算与y轴的夹角，并转成角度制
        val angle_old = 90 - Math.toDegrees(atan2(y, x))
        //取反得到最终角度
        val angle_new = 0 - angle_old
        // Equals degrees(atan2(y, x)) − 90: a point at x=0, y=100 gives 0, and one at x=100, y=0
        // gives −90.
        return angle_new
    }

    /**
     * areaCoordinateReal holds the distance already divided by 1000, while X and Y keep the
     * decoded scale.
     */
    data class TagInfoBean(val areaCoordinateXReal: Double, val areaCoordinateYReal: Double,
                           val areaCoordinateReal: Double,  val areaAngleReal: Double)
}
