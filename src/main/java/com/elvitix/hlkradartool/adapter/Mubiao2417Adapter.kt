/*
 * Shows a list of MubiaoInfo rows in a RecyclerView and updates it by diffing instead of redrawing
 * everything. updateData copies the incoming list, compares it with the current deviceList through
 * MubiaoDiffCallback on the main thread, swaps in the copy and then sends the row changes to the
 * view. onBindViewHolder turns each entry's juli, xuhao, sudu and chedao into text in four
 * TextViews held by ViewHolder.
 */
package com.elvitix.hlkradartool.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.MubiaoInfo

class Mubiao2417Adapter(deviceList: ArrayList<MubiaoInfo>, mContext: Context) : RecyclerView.Adapter<Mubiao2417Adapter.ViewHolder>() {
    /**
     * The list given to the constructor is kept as it is, not copied, until the first updateData
     * call replaces it with a copy.
     */
    var deviceList = ArrayList<MubiaoInfo>()
    lateinit var mContext: Context

    init {
        this.deviceList = deviceList
        this.mContext = mContext
    }

    /**
     * Two entries count as the same row when both xuhao and chedao match. Whether that row is
     * redrawn then depends on MubiaoInfo's equals.
     */
    inner class MubiaoDiffCallback(
        private val oldList: List<MubiaoInfo>,
        private val newList: List<MubiaoInfo>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 判断两个项是否代表同一数据（根据序号和车道）
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.xuhao == newItem.xuhao && oldItem.chedao == newItem.chedao
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 判断两个项内容是否相同（比如比较对象的内容）

            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    // 更新数据并刷新
    fun updateData(newList: List<MubiaoInfo>) {
        // Calling this from any other thread throws before any state changes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("updateData must be called on main thread!")
        }
        // Because of this copy, later changes to the caller's list cannot change the rows the
        // adapter shows or break the diff.
        val newListData = ArrayList(newList) // 创建快照
        // The diff must be computed against the old deviceList before it is replaced. The true
        // argument lets DiffUtil report moved rows.
        val diffResult = DiffUtil.calculateDiff(MubiaoDiffCallback(deviceList, newListData), true) // 主线程计算
        // The list is assigned before dispatch so getItemCount and onBindViewHolder already see
        // the new data while the updates are applied.
        deviceList = newListData // 直接更新列表
        diffResult.dispatchUpdatesTo(this) // 刷新 UI
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView = LayoutInflater.from(mContext).inflate(R.layout.mubiaoadapter2417, parent, false)
        return ViewHolder(mView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Numbers are rounded to one decimal in the default locale, so a juli of 3.46 shows as
        // "3.5m".
        holder.tvjuli.text = String.format("%.1f", deviceList[position].juli) + "m"
        holder.tvjiaodu.text = deviceList[position].xuhao.toString() + ""
        holder.tvsudu.text = String.format("%.1f", deviceList[position].sudu) + "km/h"
        // Only chedao 1 shows the left string. Every other value, 0 included, shows the right
        // string.
        if (deviceList[position].chedao == 1) {
            holder.tvfudu.text =  mContext.getString(R.string.left)
        } else {
            holder.tvfudu.text =  mContext.getString(R.string.right)
        }
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvjuli: TextView
        lateinit var tvjiaodu: TextView
        lateinit var tvsudu: TextView
        lateinit var tvfudu: TextView

        init {
            tvjiaodu = itemView.findViewById(R.id.tvjiaodu)
            tvjuli = itemView.findViewById(R.id.tvjuli)
            tvsudu = itemView.findViewById(R.id.tvsudu)
            tvfudu = itemView.findViewById(R.id.tvfudu)
        }
    }
}
