/*
 * Each of the eight items gets a click listener that passes its own displayed text to onSelect and
 * closes, so the rate string is whatever the layout shows.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.elvitix.hlkradartool.R

/** Lists the LD2450A's baud rates; a tap hands the chosen rate (e.g. "115200") on and closes. */
class SelectBaud2450ADialog(
    context: Context,
    private val onSelect: (String) -> Unit
) : Dialog(context, R.style.dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_baud_2450a_dialog)
        // The order of ids does not matter, since each item reports its text rather than its
        // position.
        for (id in intArrayOf(R.id.baud_1, R.id.baud_2, R.id.baud_3, R.id.baud_4, R.id.baud_5, R.id.baud_6, R.id.baud_7, R.id.baud_8)) {
            val item = findViewById<TextView>(id)
            item.setOnClickListener {
                onSelect(item.text.toString())
                dismiss()
            }
        }
    }
}
