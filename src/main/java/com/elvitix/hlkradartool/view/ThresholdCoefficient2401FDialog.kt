/*
 * Collects two whole-number coefficients labelled sport and static, each from 1 to 20, passes them
 * to the listener and then locks the inputs while the caller reports progress. The expected order
 * is: show, the user taps start, confirm runs, the caller calls startGenerating as progress
 * arrives, and finally stopGenerating unlocks the form. The dialog cannot be cancelled by back or
 * an outside tap. Its close icon is disabled from confirm until stopGenerating, so during
 * generation only the caller can close or reset it.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.elvitix.hlkradartool.R

class ThresholdCoefficient2401FDialog:Dialog {
    constructor(mContext: Context, themeResId:Int ,listener: OnClickListener):super(mContext, themeResId){
        this.mContext = mContext
        this.listener = listener
    }

    val mContext: Context
    lateinit var brightnessBar: ProgressBar
    lateinit var brightnessProgress: TextView
    val listener: OnClickListener
    lateinit var brightnessLayout:LinearLayout
    lateinit var startLayout:FrameLayout
    lateinit var startText:TextView
    lateinit var cancel:ImageView
    lateinit var sportEdit:EditText
    lateinit var staticEdit:EditText
    private val TAG = "ThresholdCoefficient2401FDialog"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_2401f_threshold_coefficient)
        val window = window!!
        val params = window.attributes
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        window.attributes = params
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    fun initView() {
        cancel = findViewById(R.id.cancel)
        sportEdit = findViewById(R.id.sport_edit)
        staticEdit = findViewById(R.id.static_edit)
        brightnessLayout = findViewById(R.id.brightness_layout)
        brightnessBar = findViewById(R.id.brightness_bar)
        brightnessProgress = findViewById(R.id.brightness_progress)
        startText = findViewById(R.id.start_text)
        startLayout = findViewById(R.id.start_layout)
        cancel.setOnClickListener {
            dismiss()
        }
        startText.setOnClickListener {
            val inputSportText = sportEdit.text.toString()
            val inputStaticText = staticEdit.text.toString()
            if (inputSportText.isEmpty() || inputStaticText.isEmpty()){
                Toast.makeText(mContext, mContext.getString(R.string.qingshuru_youxiao_neirong), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both values must lie in 1..20 inclusive: 0 or 21 in either field shows the range
            // toast and nothing is sent, while 1 and 20 pass.
            if (inputSportText.toInt() > 20 || inputSportText.toInt() < 1 || inputStaticText.toInt() > 20 || inputStaticText.toInt() < 1){
                Toast.makeText(mContext, mContext.getString(R.string.qingshuru_1dao20_dezhi), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The listener runs before the inputs are disabled and before the start layout is
            // hidden; that layout stays visible until the first startGenerating call.
            listener.confirm(inputSportText.toInt(), inputStaticText.toInt())
            cancel.isEnabled = false
            sportEdit.clearFocus()
            staticEdit.clearFocus()
            sportEdit.isEnabled = false
            staticEdit.isEnabled = false
            //关闭软键盘
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
        }
    }

    interface OnClickListener{
        fun confirm(sportValue: Int, staticValue: Int)
    }

    /**
     * Shows the progress row in place of the start row; for progress 45 the bar is set to 45 and
     * the label reads the localized prefix followed by 45%.
     */
    fun startGenerating(progress : Int){
        brightnessLayout.visibility = View.VISIBLE
        brightnessBar.progress = progress
        brightnessProgress.text = mContext.getString(R.string.shengcheng_jindu) + progress + "%"
        startLayout.visibility = View.GONE
    }

    fun stopGenerating(){
        cancel.isEnabled = true
        sportEdit.isEnabled = true
        staticEdit.isEnabled = true
        brightnessLayout.visibility = View.GONE
        startLayout.visibility = View.VISIBLE
    }

    /**
     * The edit fields are assigned in onCreate, which the first show runs, so they can only be
     * cleared after super.show(). Each show therefore starts the form empty, and startGenerating
     * or stopGenerating must not be called before the first show.
     */
    override fun show() {
        super.show()
        sportEdit.setText("")
        staticEdit.setText("")
    }
}
