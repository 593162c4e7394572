/*
 * Shows a centred result dialog saying whether threshold generation succeeded. When state is true
 * it shows the success icon, the success text and a blue colour. When state is false, which is
 * also the default, it shows the failure icon, the failure text and a red colour. Its button calls
 * the listener's confirm and then dismisses. mContext and listener are lateinit and set only by
 * the four-argument constructor, so an instance built with the two-argument one needs them
 * assigned before it is shown.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elvitix.hlkradartool.R

class ThresholdCallback2401FDialog: Dialog {
    constructor(mContext:Context, themeResId:Int):super(mContext, themeResId)

    constructor(mContext:Context, themeResId:Int, state:Boolean, listener: OnClickListener): this(mContext, themeResId){
        this.mContext = mContext
        this.state = state
        this.listener = listener
    }

    lateinit var mContext:Context
    lateinit var listener: OnClickListener
    var state: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_threshold_2401f_callback)
        val window = window!!
        val params = window.attributes
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // Writing the attributes back makes the window apply the new size and gravity.
        window.attributes = params
        // Back or an outside tap dismisses the dialog without calling confirm, so the listener
        // only hears about the button.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initView()
    }

    fun initView() {
        val stateIcon = findViewById<ImageView>(R.id.set_state_image)
        val stateText = findViewById<TextView>(R.id.set_state_text)
        findViewById<TextView>(R.id.set_state_button).setOnClickListener {
            listener.confirm()
            dismiss()
        }
        if (state) {
            stateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.set_success))
            stateText.text = mContext.getString(R.string.menxian_shengcheng_chenggong)
            stateText.setTextColor(ContextCompat.getColor(mContext, R.color.text_blue))
        } else {
            stateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.set_failure))
            stateText.text = mContext.getString(R.string.menxian_shengcheng_shibai)
            stateText.setTextColor(ContextCompat.getColor(mContext, R.color.red))
        }
    }

    interface OnClickListener{
        fun confirm()
    }
}
