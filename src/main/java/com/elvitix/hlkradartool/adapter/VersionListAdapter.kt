/*
 * Lists firmware versions in a RecyclerView, grouped by oType, with a section title above the
 * first row of each group. setDate copies and sorts the list and refreshes the view.
 * onBindViewHolder then fills each row from firmwareList and from the device selected in
 * DemoApplication. Tapping a row clears isSelect on every item, marks that row, and hands its bean
 * to onItemClick. The more view hands the row's bean to onItemMore.
 */
package com.elvitix.hlkradartool.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.http.FirmwareInfoBean
import com.elvitix.hlkradartool.util.Utils

class VersionListAdapter(
    present: String,
    mContext: Context,
    onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<VersionListAdapter.ViewHolder>() {
    lateinit var mContext: Context
    lateinit var onItemClickListener: OnItemClickListener
    lateinit var present: String
    private val TAG = "VersionListAdapter"
    /**
     * Starts empty, so getItemCount returns 0 until setDate is called.
     */
    var firmwareList = arrayOf<FirmwareInfoBean>()

    interface OnItemClickListener {
        fun onItemClick(bean: FirmwareInfoBean?)
        fun onItemMore(bean: FirmwareInfoBean?)
    }

    /**
     * Stores a sorted array copy of the input. sortWith is stable, so items with equal oType keep
     * their input order. The section-title check in onBindViewHolder needs equal types to sit next
     * to each other. Example: types [2, 1, 2] become [1, 2, 2].
     */
    fun setDate(newFirmwareList: List<FirmwareInfoBean>) {
        firmwareList = newFirmwareList.toTypedArray<FirmwareInfoBean>()
        firmwareList.sortWith { lhs, rhs -> lhs.oType.compareTo(rhs.oType) }
        Log.e(TAG, "setDate: " + Gson().toJson(firmwareList))
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.item_version_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rl.visibility = View.VISIBLE
        // The icon only mirrors isSelect, which the row click handler below rewrites.
        if (firmwareList[position].isSelect) {
            holder.imgSelect.setImageResource(R.drawable.img_xuanzhon)
        } else {
            holder.imgSelect.setImageResource(R.drawable.img_wei_xuanzhon)
        }
        holder.tvVersion.text = mContext.getString(R.string.banben2) + firmwareList[position]
            .sVersions
        // Flags the row whose version string equals the one held by the currently selected device.
        if (DemoApplication.getInstance().nowSelectDevice.strVerInfo.equals(firmwareList[position].sVersions)) {
            holder.dangqian.visibility = View.VISIBLE
        } else {
            holder.dangqian.visibility = View.GONE
        }
        // Divides fileSize by 1024 × 1024 and shows two decimals. Example: 3145728 gives "3.00"
        // MB. The decimal separator follows the default locale.
        holder.tvSize.text = (mContext.getString(R.string.daxiao2) + String.format(
            "%.2f",
            firmwareList[position].fileSize / (1024.0f * 1024.0f)
        )) + "MB"
        holder.tvTime.text = firmwareList[position].createTime
        // Remarks that are null or empty leave tvRemark untouched. Otherwise every "&" is passed
        // through Utils.replaceString with "," as the replacement.
        if (firmwareList[position].remarks != null && firmwareList[position].remarks != "") {
            holder.tvRemark.text = (mContext.getString(R.string.neirong2) + Utils.replaceString(
                firmwareList[position].remarks,
                "&",
                ","
            ))
        }
        // Shows the tvPresent marker when the item name equals the present string passed to the
        // constructor.
        if (firmwareList[position].name.equals(present)) {
            holder.tvPresent.visibility = View.VISIBLE
        } else {
            holder.tvPresent.visibility = View.GONE
        }
        // The handler captures the position from bind time and only updates the data and the
        // listener; it does not rebind any rows itself.
        holder.llParent.setOnClickListener{
            for (i in 0 until firmwareList.size) {
                firmwareList[i].isSelect = false
            }
            firmwareList[position].isSelect = true
            onItemClickListener.onItemClick(firmwareList[position])
        }
        holder.tvMore.setOnClickListener { onItemClickListener.onItemMore(firmwareList[position]) }
        // Only the first item of each version type shows its section title
        holder.rlTitle.visibility = View.VISIBLE
        // A row starts a group when it is first or its type differs from the previous row.
        // Example: types [1, 1, 2] put titles at positions 0 and 2.
        val isFirstOfType = position == 0 || firmwareList[position - 1].oType != firmwareList[position].oType
        if (firmwareList[position].oType == 1 && isFirstOfType) {
            holder.tvTitle.text = mContext.getString(R.string.zhengshi_ban)
        } else if (firmwareList[position].oType == 2 && isFirstOfType) {
            holder.tvTitle.text = mContext.getString(R.string.changxiang_ban)
        } else if (firmwareList[position].oType == 3 && isFirstOfType) {
            holder.tvTitle.text = mContext.getString(R.string.dingzhiban)
        } else {
            holder.rlTitle.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return firmwareList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llParent: LinearLayout = itemView.findViewById(R.id.llParent)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
        var imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        var tvVersion: TextView = itemView.findViewById(R.id.tvVersion)
        var tvPresent: TextView = itemView.findViewById(R.id.tvPresent)
        var tvSize: TextView = itemView.findViewById(R.id.tvSize)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvRemark: TextView = itemView.findViewById(R.id.tvRemark)
        var tvMore: TextView = itemView.findViewById(R.id.tvMore)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var rlTitle: RelativeLayout = itemView.findViewById(R.id.rlTitle)
        var dangqian: TextView = itemView.findViewById(R.id.dangqian)

    }

    /**
     * Copies the constructor arguments into the lateinit fields, so they are set before any view
     * is created or bound.
     */
    init {
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
        this.present = present
    }
}
