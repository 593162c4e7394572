/*
 * Lists LogList2412Bean records in a RecyclerView, one numbered row per record. Each row shows
 * target state, moving and static distance and value, and two lines of per-gate values.
 * onBindViewHolder builds the gate strings itself and shows them. It then passes them with the
 * bean to getFinalData and stores the resulting multi-line text in the bean's finalLog. Because
 * that write happens only on bind, a record has finalLog from this adapter only after its row has
 * been displayed at least once.
 */
package com.elvitix.hlkradartool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.dao.LogList2412Bean

import java.util.ArrayList

class LogAdapter2412: RecyclerView.Adapter<LogAdapter2412.ViewHolder> {
    /**
     * Kept by reference, so setData replaces it and getData hands back this same list.
     */
    var logList = ArrayList<LogList2412Bean>()
    var mContext: Context

    constructor(logList:ArrayList<LogList2412Bean>, mContext: Context):super(){
        this.logList = logList
        this.mContext = mContext
    }

    /**
     * Redraws every row, and finalLog for the new entries is filled as each row is bound.
     */
    fun setData(logList:ArrayList<LogList2412Bean>){
        this.logList = logList
        notifyDataSetChanged()
    }

    fun getData():ArrayList<LogList2412Bean>{
        return logList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_2412_log, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.number.text = "${position + 1}"
        holder.time.text = logList[position].timeStr
        holder.targetState.text = logList[position].targetState
        // Distances and values are shown as bare numbers with no unit suffix.
        holder.sportDistance.text = logList[position].sportDistance.toString()
        holder.sportValue.text = logList[position].sportValue.toString()
        holder.staticDistance.text = logList[position].staticDistance.toString()
        holder.staticValue.text = logList[position].staticValue.toString()
        // Gates are numbered from 1 by list index, and each entry is followed by two spaces, so a
        // sportValueList of 30, 5 gives "1:30  2:5  ".
        var sportValueListBuilder = StringBuilder()
        for (i in 0 until logList[position].sportValueList.size) {
            sportValueListBuilder.append("${i+1}:${logList[position].sportValueList[i]}  ")
        }
        var staticValueListBuilder = StringBuilder()
        for (i in 0 until logList[position].staticValueList.size) {
            staticValueListBuilder.append("${i+1}:${logList[position].staticValueList[i]}  ")
        }
        holder.sportValueList.text = sportValueListBuilder.toString()
        holder.staticValueList.text = staticValueListBuilder.toString()
        // The export text uses exactly the strings shown in the row. It overwrites finalLog each
        // time this position is bound, so it follows later changes to the bean.
        val finalData = getFinalData(logList[position], sportValueListBuilder.toString(), staticValueListBuilder.toString())
        logList[position].finalLog = finalData
    }

    override fun getItemCount(): Int {
        return if (logList.isEmpty()) 0 else logList.size
    }

    /**
     * Looks each view up once per inflated row, so binding only sets text.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val number = itemView.findViewById<TextView>(R.id.number)
        val time = itemView.findViewById<TextView>(R.id.time)
        val targetState = itemView.findViewById<TextView>(R.id.targetState)// 目标状态
        val sportDistance = itemView.findViewById<TextView>(R.id.sportDistance)// 动目标距离
        val sportValue = itemView.findViewById<TextView>(R.id.sportValue)// 动目标能量值
        val staticDistance = itemView.findViewById<TextView>(R.id.staticDistance)// 静目标距离
        val staticValue = itemView.findViewById<TextView>(R.id.staticValue)// 静目标能量值
        val sportValueList = itemView.findViewById<TextView>(R.id.sportValueList)
        val staticValueList = itemView.findViewById<TextView>(R.id.staticValueList)
    }

    /**
     * Builds nine lines, each a string-resource label, its value and a newline. Numeric fields are
     * appended in their default text form, and the last line carries the raw logStr.
     */
    fun getFinalData(bean:LogList2412Bean,sportValueListBuilder: String,staticValueListBuilder: String):String{
        val builder = StringBuilder().append(mContext.getString(R.string.shijian)).append(bean.timeStr).append("\n")// 日志时间
            .append(mContext.getString(R.string.mubiaozhuangtai)).append(bean.targetState).append("\n")// 日志目标状态
            .append(mContext.getString(R.string.yundong_mubiao_juli)).append(bean.sportDistance).append("\n")// 日志运动目标距离
            .append(mContext.getString(R.string.yundong_mubiao_nengliang)).append(bean.sportValue).append("\n")// 日志运动目标能量值
            .append(mContext.getString(R.string.jingzhi_mubiao_juli)).append(bean.staticDistance).append("\n")// 日志静止目标距离
            .append(mContext.getString(R.string.jingzhi_mubiao_nengliang)).append(bean.staticValue).append("\n")// 日志静止目标能量值
            .append(mContext.getString(R.string.yundong_julimen_nengliangzhi)).append(sportValueListBuilder).append("\n")// 日志运动目标距离门能量值
            .append(mContext.getString(R.string.jingzhi_julimen_nengliangzhi)).append(staticValueListBuilder).append("\n")// 日志静止目标距离门能量值
            .append(mContext.getString(R.string.wanzheng_shuju)).append(bean.logStr).append("\n") // 日志完整数据
        return builder.toString()
    }
}
