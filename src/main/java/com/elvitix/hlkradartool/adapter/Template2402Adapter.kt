/*
 * Lists the templates in a Template2402ListBean by templateName, with edit and set actions on each
 * row. Nothing is shown until setData stores the list. After that, each bind reads beanList by
 * position, and taps go to the OnItemClickListener.
 */
package com.elvitix.hlkradartool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.Template2402Bean
import com.elvitix.hlkradartool.data.Template2402ListBean

class Template2402Adapter(mContext: Context, onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<Template2402Adapter.ViewHolder>() {

    var mContext: Context = mContext
    var onItemClickListener: OnItemClickListener = onItemClickListener
    /**
     * Until setData runs this stays unset, and getItemCount returns 0 so no row tries to read it.
     */
    lateinit var templateList: Template2402ListBean

    fun setData(templateList: Template2402ListBean) {
        this.templateList = templateList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val mView = LayoutInflater.from(mContext).inflate(R.layout.item_template_list, parent, false)
        return ViewHolder(mView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // This runs only for positions below beanList.size, so get(position) refers to an existing
        // entry.
        viewHolder.tvName.text = templateList.beanList?.get(position)!!.templateName
        viewHolder.tvEdit.setOnClickListener {
            // Edit reports only the position, while set hands over the bean itself.
            onItemClickListener.onItemEditClick(position)
        }
        viewHolder.tvSet.setOnClickListener {
            onItemClickListener.onItemSetClick(templateList.beanList?.get(position)!!)
        }
    }

    override fun getItemCount(): Int {
        // The isInitialized check keeps the view from touching the unset property before the first
        // setData call.
        return if (::templateList.isInitialized) templateList.beanList.size else 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView
        var tvEdit: TextView
        var tvSet: TextView

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvEdit = itemView.findViewById(R.id.tvEdit)
            tvSet = itemView.findViewById(R.id.tvSet)
        }
    }

    interface OnItemClickListener {
        fun onItemSetClick(item: Template2402Bean)
        fun onItemEditClick(position: Int)
    }
}
