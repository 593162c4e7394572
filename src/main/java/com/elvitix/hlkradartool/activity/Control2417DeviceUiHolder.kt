/*
 * Groups a layout view with four text views so they travel as one value.
 */
package com.elvitix.hlkradartool.activity

import android.view.View
import android.widget.TextView

data class DeviceUiHolder(
    val layout: View,
    val tvJiaoDu: TextView,
    val tvJuLi: TextView,
    val tvSuDu: TextView,
    val tvFuDu: TextView
)
