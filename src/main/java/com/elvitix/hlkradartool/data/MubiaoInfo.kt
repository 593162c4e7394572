package com.elvitix.hlkradartool.data

/**
 * One target of an LD2417 or LD2451 frame: its number (xuhao), distance in m (juli), speed in km/h
 * (sudu), angle in degrees (jiaodu), lane (chedao: 1 = left, 2 = right) and where its marker goes
 * on the field, in view pixels (targetx, targety).
 */
data class MubiaoInfo(
    var xuhao: Int,
    var juli: Double,
    var sudu: Double,
    var jiaodu: Int,
    var chedao: Int,
    var targetx: Double,
    var targety: Double
)
