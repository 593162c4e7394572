/*
 * Shows firmware entries in a RecyclerView where each row is either a selectable version card or a
 * section header, both built from the same item layout. onBindViewHolder picks the row form from
 * each entry's versionType and fills the card or header. Taps on a card and on its more view go
 * back to the owner through OnItemClickListener as adapter positions. The list and the present
 * version string are mutable properties, and updateDataInfo asks for a full rebind after they
 * change.
 */
package com.smart.hlk_b50.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.http.GetFirmwareInfoBean
import com.elvitix.hlkradartool.util.Utils
import java.util.Locale

/**
 * present is matched against each card's versionInfo to decide whether the tvPresent marker is
 * shown.
 */
class VersionListAdapter(
    var firmwareList: List<GetFirmwareInfoBean.ResultBean>,
    var present: String,
    var mContext: Context,
    var onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<VersionListAdapter.ViewHolder?>() {
    /**
     * Rebinds every row from the current firmwareList and present values; the argument is not
     * read.
     */
    fun updateDataInfo(juli: Float) {
        notifyDataSetChanged()
    }

    // 创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_version_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both callbacks receive the adapter position of the tapped card, so the owner indexes
     * firmwareList itself.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemMore(position: Int)
    }

    // 绑定数据到每个item
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // versionType 2 marks a version card and any other value a header; each branch sets both
        // rl and rlTitle because recycled holders keep the visibility from their last bind.
        if (firmwareList[position].versionType==2){

            holder.rl.visibility = View.VISIBLE
            holder.rlTitle.visibility = View.GONE

            // isSelect chooses between the selected and unselected icon, so selection changes need
            // a rebind to show.
            if (firmwareList[position].isSelect){
                holder.imgSelect.setImageResource(R.drawable.img_xuanzhon)
            }else{
                holder.imgSelect.setImageResource(R.drawable.img_wei_xuanzhon)
            }

            holder.tvVersion.text = mContext.getString(R.string.banben2)+firmwareList[position].versionInfo
            holder.tvSize.text = mContext.getString(R.string.daxiao2)+firmwareList[position].fileSizeInfo
            holder.tvTime.text = "" + Utils.dateToStamp(firmwareList[position].create_date)
            // An English default locale shows the english field, while every other locale shows
            // remark.
            if (Locale.getDefault().language == "en") {
                holder.tvRemark.text = mContext.getString(R.string.neirong2)+Utils.replaceString(firmwareList[position].english,"&",",")
            }else{
                holder.tvRemark.text = mContext.getString(R.string.neirong2)+Utils.replaceString(firmwareList[position].remark,"&",",")
            }
            // Plain string equality, and the else branch hides the marker again so a recycled
            // holder does not carry it over.
            if (firmwareList[position].versionInfo == present){
                holder.tvPresent.visibility = View.VISIBLE
            }else{
                holder.tvPresent.visibility = View.GONE
            }
            // The lambdas capture the position at bind time, so it stays correct only while the
            // list is not changed without a rebind.
            holder.llParent.setOnClickListener {
                onItemClickListener.onItemClick(position)
            }
            holder.tvMore.setOnClickListener {
                onItemClickListener.onItemMore(position)
            }

        }else{

            holder.rl.visibility = View.GONE
            holder.rlTitle.visibility = View.VISIBLE

            // versionType 0 gets the zhengshi_ban title, and any other non-2 type gets
            // changxiang_ban.
            if (firmwareList[position].versionType==0){
                holder.tvTitle.text = mContext.getString(R.string.zhengshi_ban)
            }else{
                holder.tvTitle.text = mContext.getString(R.string.changxiang_ban)
            }
        }
    }

    // 返回数据集合的长度
    override fun getItemCount(): Int {
        return firmwareList.size
    }

    // 嵌套类，用于持有每个item的视图
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llParent: LinearLayout = itemView.findViewById<View>(R.id.llParent) as LinearLayout
        var rl: RelativeLayout = itemView.findViewById<View>(R.id.rl) as RelativeLayout
        var imgSelect: ImageView = itemView.findViewById<View>(R.id.imgSelect) as ImageView
        var tvVersion: TextView = itemView.findViewById<View>(R.id.tvVersion) as TextView
        var tvPresent: TextView = itemView.findViewById<View>(R.id.tvPresent) as TextView
        var tvSize: TextView = itemView.findViewById<View>(R.id.tvSize) as TextView
        var tvTime: TextView = itemView.findViewById<View>(R.id.tvTime) as TextView
        var tvRemark: TextView = itemView.findViewById<View>(R.id.tvRemark) as TextView
        var tvMore: TextView = itemView.findViewById<View>(R.id.tvMore) as TextView

        var tvTitle: TextView = itemView.findViewById<View>(R.id.tvTitle) as TextView
        var rlTitle: RelativeLayout = itemView.findViewById<View>(R.id.rlTitle) as RelativeLayout


    }

}
