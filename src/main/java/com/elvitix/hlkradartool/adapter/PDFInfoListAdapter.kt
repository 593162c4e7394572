/*
 * Shows a list of HelperInfoBean.ResultBean entries, one row each with its file_name, and hands
 * the tapped entry to the OnItemClickListener given at construction. setData replaces the whole
 * list and redraws every row, so callers pass a complete new list rather than changes.
 */
package com.elvitix.hlkradartool.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.http.HelperInfoBean

class PDFInfoListAdapter(deviceList: ArrayList<HelperInfoBean.ResultBean>, mContext: Context, onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<PDFInfoListAdapter.ViewHolder>() {
    var deviceList = ArrayList<HelperInfoBean.ResultBean>()
    lateinit var mContext: Context
    lateinit var onItemClickListener: OnItemClickListener

    init {
        this.deviceList = deviceList
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The list is stored as passed, not copied. notifyDataSetChanged redraws all rows without
     * animation.
     */
    fun setData(deviceList: ArrayList<HelperInfoBean.ResultBean>) {
        this.deviceList = deviceList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val mView = LayoutInflater.from(mContext).inflate(R.layout.item_pdf_info, parent, false)
        return ViewHolder(mView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = deviceList[position].file_name
        // The listener is set again on each bind, so a recycled row reports the entry bound to it
        // most recently.
        holder.llParent.setOnClickListener {
            onItemClickListener.onItemClick(deviceList[position])
        }
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var llParent: LinearLayout
        lateinit var tvName: TextView

        init {
            llParent = itemView.findViewById(R.id.llParent)
            tvName = itemView.findViewById(R.id.tvName)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: HelperInfoBean.ResultBean)
    }
}
