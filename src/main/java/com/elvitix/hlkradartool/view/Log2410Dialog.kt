/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists log entries through
 * LogAdapter2410, with a close icon and a save action. The caller supplies the list and a
 * listener. Save forwards to the listener and dismisses only when the list has entries; otherwise
 * it shows a toast and stays open. Both the list and the listener are lateinit and set only by the
 * three-argument constructor, so they must be assigned before the dialog is first shown, because
 * initView reads them from onCreate.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.adapter.LogAdapter2410
import com.elvitix.hlkradartool.dao.LogList2410Bean

class Log2410Dialog: Dialog {
    constructor(mContext: Context):super(mContext, R.style.dialog_style){
        this.mContext = mContext
    }

    constructor(mContext: Context, logList2410Bean:ArrayList<LogList2410Bean>, onClick: OnClickListener): this(mContext){
        this.logList2410Bean = logList2410Bean
        this.onClick = onClick
    }

    val mContext: Context
    lateinit var onClick: OnClickListener
    lateinit var logList2410Bean: ArrayList<LogList2410Bean>
    lateinit var cancelImage: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var saveText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_log_2410)
        window?.apply {
            attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
            // Assigning the attributes back is what makes the window apply the changed width,
            // height and gravity; editing the returned object alone does not.
            attributes = attributes
        }
        initView()
    }

    fun initView() {
        cancelImage = findViewById(R.id.cancel)
        recyclerView = findViewById(R.id.recyclerView)
        saveText = findViewById(R.id.save)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = LogAdapter2410(logList2410Bean, mContext)
        cancelImage.setOnClickListener {
            dismiss()
        }
        saveText.setOnClickListener {
            if (logList2410Bean.isEmpty()) {
                Toast.makeText(mContext, mContext.getString(R.string.rizhi_weikong), Toast.LENGTH_SHORT).show()
            }else{
                // The listener gets no arguments, so it must act on its own reference to the list.
                onClick.onClick()
                dismiss()
            }
        }
    }

    interface OnClickListener{
        fun onClick()
    }
}
