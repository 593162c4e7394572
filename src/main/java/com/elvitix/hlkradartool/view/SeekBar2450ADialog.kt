/*
 * onCreate sets the title, caps the bar at 255, ties the number text to the bar and then moves the
 * bar to the starting value. Cancel only dismisses; OK passes the bar's progress to onValue and
 * dismisses.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.elvitix.hlkradartool.R

/**
 * Picks one LD2450A threshold (0..255) with a seek bar, starting at its present value; OK hands the
 * chosen value on.
 */
class SeekBar2450ADialog(
    context: Context,
    private val value: Int,
    private val title: String,
    private val onValue: (Int) -> Unit
) : Dialog(context, R.style.dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.seerbar_2450a_dialog)
        findViewById<TextView>(R.id.dialog_title).text = title
        val number = findViewById<TextView>(R.id.seekBarNum)
        val seek = findViewById<SeekBar>(R.id.my_seek)
        // The max is set before the progress so a starting value above the default max of 100 is
        // not cut down, for example 200 would otherwise show as 100.
        seek.max = 255
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                number.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // If value equals the current progress no change fires, so the next line sets the text
        // directly.
        seek.progress = value
        number.text = value.toString()
        findViewById<Button>(R.id.cancel_btn).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            onValue(seek.progress)
            dismiss()
        }
    }
}
