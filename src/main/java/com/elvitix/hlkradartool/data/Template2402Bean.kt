/*
 * Holds one named template: a maximum distance, a target delay time, and two lists of per-door
 * distance values.
 */
package com.elvitix.hlkradartool.data

data class Template2402Bean(
    var templateName: String,
    var maxDistance2402: Double,
    var targetDelayTime2402: Int,
    var getSportDistanceDoorList2402: ArrayList<Double>,
    var getStaticDistanceDoorList2402: ArrayList<Double>
)
