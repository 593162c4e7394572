/*
 * Lists LogList2410Bean records in a RecyclerView, one numbered row per record showing its time,
 * its distance and two lines of gate readings. It also produces a multi-line export text for each
 * record. The gates method joins three parallel lists into one string per reading type. The
 * constructor passes those strings to getFinalData to fill finalLog, and onBindViewHolder passes
 * the same strings to color so gate numbers show in red. The adapter keeps the list it was given,
 * so the caller, setData and getData all work on that one list.
 */
package com.elvitix.hlkradartool.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.dao.LogList2410Bean

import java.util.ArrayList

/**
 * Shows one row per LogList2410Bean and, when built, writes every entry's export text into its
 * bean.
 */
class LogAdapter2410: RecyclerView.Adapter<LogAdapter2410.ViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, since the constructor and setData both assign
     * the passed reference.
     */
    var logList = ArrayList<LogList2410Bean>()
    val TAG = "LogAdapter2410"
    /**
     * Used both to inflate rows and to read the label strings in getFinalData.
     */
    var mContext: Context

    constructor(logList:ArrayList<LogList2410Bean>, mContext: Context):super(){
        this.logList = logList
        this.mContext = mContext
        // finalLog is set here for every entry, from the same strings the rows show.
        for (bean in logList) bean.finalLog = getFinalData(bean, gates(bean.sportNumList, bean.sportPowerList, bean.sportValueList), gates(bean.staticNumList, bean.staticPowerList, bean.staticValueList))
    }

    /**
     * Swaps the list and redraws every row, but unlike the constructor it leaves finalLog of the
     * new entries untouched.
     */
    fun setData(logList:ArrayList<LogList2410Bean>){
        this.logList = logList
        notifyDataSetChanged()
    }

    /**
     * Returns the same list the adapter displays, not a copy.
     */
    fun getData(): ArrayList<LogList2410Bean>{
        return logList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(
            R.layout.item_2410_log, parent, false
        )
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Row numbers are 1-based, so position 0 shows 1.
        holder.number.text = "${position + 1}"
        holder.time.text = logList[position].timeStr
        holder.distance.text = "${logList[position].distanceValue} m"
        // The gate string is rebuilt on every bind and matches the one used for finalLog as long
        // as the bean's lists have not changed since construction.
        holder.sportValueList.text = color(gates(logList[position].sportNumList, logList[position].sportPowerList, logList[position].sportValueList))
        holder.staticValueList.text = color(gates(logList[position].staticNumList, logList[position].staticPowerList, logList[position].staticValueList))
    }

    /**
     * Power and value are read at the same index, so both must be at least as long as num. Each
     * entry reads "num:power(value) ", e.g. 3, 45, 12 gives "3:45(12) ".
     */
    fun gates(num: List<Int>, power: List<Int>, value: List<Int>): String {
        val builder = StringBuilder()
        for (i in num.indices) builder.append("${num[i]}:${power[i]}(${value[i]}) ")
        return builder.toString()
    }


    override fun getItemCount(): Int {
        return if (logList.isEmpty()) 0 else logList.size
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val number = itemView.findViewById<TextView>(R.id.number)
        val time = itemView.findViewById<TextView>(R.id.time)
        val distance = itemView.findViewById<TextView>(R.id.distance_text)
        val sportValueList = itemView.findViewById<TextView>(R.id.sportValueList)
        val staticValueList = itemView.findViewById<TextView>(R.id.staticValueList)
    }

    /**
     * Both gate strings arrive already formatted by gates. The result is five lines, each a
     * string-resource label followed by its value and a newline, and the last line carries the raw
     * logStr.
     */
    fun getFinalData(bean:LogList2410Bean,sportValueListBuilder: String,staticValueListBuilder: String):String{
        val builder = StringBuilder().append(mContext.getString(R.string.shijian)).append(bean.timeStr).append("\n")// 日志时间
            .append(mContext.getString(R.string.distance1)).append(bean.distanceValue).append("m").append("\n")// 日志距离
            .append(mContext.getString(R.string.yundong_julimen_nengliangzhi)).append(sportValueListBuilder).append("\n")// 日志运动距离门能量值
            .append(mContext.getString(R.string.jingzhi_julimen_nengliangzhi)).append(staticValueListBuilder).append("\n")// 日志静止距离门能量值
            .append(mContext.getString(R.string.wanzheng_shuju)).append(bean.logStr).append("\n") // 日志完整数据
        return builder.toString()
    }


    /**
     * Colors the characters just before each ':' red and leaves the text unchanged. For "3:45(12)
     * 12:8(0) ", the colon at index 11 gets a span over indexes 9 to 11, so "12" turns red. The
     * colon at index 1 is below 2, so only the "3" before it is colored.
     */
    @SuppressLint("SuspiciousIndentation")
    fun color(bodyString:String):SpannableStringBuilder {
        Log.e(TAG, "color: "+bodyString )
        val builder = SpannableStringBuilder(bodyString)
        for (i in bodyString.indices) {
            if (bodyString[i] == ':') {
            if (i >=2){
                if (!bodyString[i-2].equals(" ")){

                  builder.setSpan(ForegroundColorSpan(Color.RED), i - 2, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }else{

                    // 这里使用区域颜色文本
                    builder.setSpan(ForegroundColorSpan(Color.RED), i - 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }else{

                // 这里使用区域颜色文本
                builder.setSpan(ForegroundColorSpan(Color.RED), i - 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            }
        }
        // The spans belong to the returned builder, which onBindViewHolder sets directly as the
        // TextView text.
        return builder
    }
}
