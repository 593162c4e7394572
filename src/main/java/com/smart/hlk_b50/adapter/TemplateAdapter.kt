/*
 * Shows templates in a RecyclerView and names only those whose device type matches the currently
 * selected device. The row count is cached in iSize when the adapter is built and is refreshed by
 * updateDataInfo or upList, while onBindViewHolder reads templateList directly. Edit and set taps
 * are passed on, with the row position, to the OnItemClickListener the caller supplies.
 */
package com.smart.hlk_b50.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.dao.Template

class TemplateAdapter(

    templateList: Template,
    mContext: Context,
    onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<TemplateAdapter.ViewHolder>() {
    lateinit var templateList: Template
    lateinit var mContext: Context
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * Row count that getItemCount returns; changes to the list go unseen until updateDataInfo or
     * upList recounts it.
     */
    var iSize: Int

    init {
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
        this.templateList = templateList
        // A null inner list at construction gives zero rows.
        iSize = if (null != templateList.templateList) {
            templateList.templateList.size
        } else {
            0
        }
    }


    public fun updateDataInfo() {
        // Recounts the rows and redraws every one of them after the inner list changes.
        iSize = templateList.templateList.size
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_template_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Positions past the end of the list skip the name and type check and go straight to the
        // click listeners.
        if (position < templateList.templateList.size) {
            var itemDeviceType =
                (templateList.templateList.get(position) as Template.TemplateItem).deviceType
            // The first 11 characters of the device name, or a shorter name whole, identify its type
            var selectedDeviceType = DemoApplication.getInstance().nowSelectDevice.devName.take(11)
            // Exact string comparison: the template's deviceType must equal that prefix in full.
            if (itemDeviceType.equals(selectedDeviceType)) {
                holder.tvName.setText(
                    (templateList.templateList.get(position) as Template.TemplateItem).templateName
                )
            } else {
                // When the template is for another device type, the row is cleared and binding
                // stops here, so it shows no name and has no click listeners.
                holder.tvName.setText("")
                holder.tvEdit.setOnClickListener(null)
                holder.tvSet.setOnClickListener(null)
                return
            }
        }



        // Listeners are set on each bind because holders are recycled, and each one captures the
        // position bound here.
        holder.tvEdit.setOnClickListener {
            run {
                onItemClickListener.onItemEditClick(position)
            }
        }
        holder.tvSet.setOnClickListener {
            onItemClickListener.onItemSetClick(position)
        }
    }


    fun upList(newTemplateList: Template) {
        this.templateList = newTemplateList
        // Unlike updateDataInfo, this does not notify the view, so rows redraw only after a
        // separate notify call.
        iSize = templateList.templateList.size

    }

    override fun getItemCount(): Int {
        return iSize
    }

    /**
     * The three TextViews are looked up once, when the holder is created, so binding does not
     * search the view tree.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvName: TextView
        lateinit var tvEdit: TextView
        lateinit var tvSet: TextView

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvEdit = itemView.findViewById(R.id.tvEdit)
            tvSet = itemView.findViewById(R.id.tvSet)
        }
    }

    /**
     * Both callbacks receive the adapter position of the tapped row.
     */
    interface OnItemClickListener {
        fun onItemEditClick(position: Int)
        fun onItemSetClick(position: Int)
    }


}
