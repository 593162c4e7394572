/*
 * Lists 2402 log entries in a RecyclerView using two row layouts: body entries show time, distance
 * and the moving and static target lists, and all other entries show the fan and warm breeze
 * on/off states. Besides filling the views, onBindViewHolder writes a plain-text summary of the
 * row into the entry's finalLog, so this adapter fills that field only for rows it has bound.
 * setData replaces the list and redraws all rows, and getData returns the same list instance the
 * adapter is using.
 */
package com.elvitix.hlkradartool.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.dao.LogList2401FBean

class LogAdapter2402(logList: ArrayList<LogList2401FBean>, mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var mContext: Context
    var logList: ArrayList<LogList2401FBean>
    lateinit var onItemClickListener: OnItemClickListener

    init {
        this.mContext = mContext
        this.logList = logList
    }

    fun setData(logList: ArrayList<LogList2401FBean>) {
        this.logList = logList
        notifyDataSetChanged()
    }

    fun getData(): ArrayList<LogList2401FBean> {
        return logList
    }

    /**
     * Body entries get 0 and all others get 1. onCreateViewHolder picks the layout from this code,
     * and onBindViewHolder repeats the same dataType test before casting the holder, so the three
     * must stay in step.
     */
    override fun getItemViewType(position: Int): Int {
        return if (logList[position].dataType == "BODY_TYPE") {
            //人体数据
            0
        } else {
            //风机数据
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            viewHolder = ViewHolder1(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_2402_log_body, parent, false)
            )
        } else {
            viewHolder = ViewHolder2(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_2402_log_fan, parent, false)
            )
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (logList.isEmpty()) {
            return
        }
        // sb gathers the plain-text summary that is stored in finalLog at the end of the method.
        // It is built from the same pieces that fill the TextViews.
        val sb = StringBuilder()
        Log.e("TAG", "onBindViewHolder: " + logList[position].dataType)
        if (logList[position].dataType == "BODY_TYPE") {
            //人体数据
            //运动和静止目标列表都为空时不绑定
            if (logList[position].sportNumList.isEmpty()) {
                if (logList[position].staticNumList.isEmpty()) {
                    return
                }
            }
            val holder = viewHolder as ViewHolder1
            val sb1 = StringBuilder()
            sb1.append(mContext.getString(R.string.shijian))
            sb1.append(logList[position].timeStr)
            holder.time_text.text = sb1.toString()
            // Row numbers start at 1, while adapter positions start at 0.
            holder.num_text.text = (position + 1).toString()
            holder.distance_text.text =
                mContext.getString(R.string.distance1) + logList[position].distanceValue + " m"
            // Each moving target becomes "num:power(value) "; for example, num 3, power 45 and
            // value 12 give "3:45.0(12.0) ". sportPowerList and sportValueList are read at the
            // same index, so each needs at least as many items as sportNumList.
            val moveValue = StringBuilder()
            for (i in 0 until logList[position].sportNumList.size) {
                moveValue.append(logList[position].sportNumList[i].toInt()).append(":")
                    .append(logList[position].sportPowerList[i].toDouble())
                    .append("(")
                    .append(logList[position].sportValueList[i].toDouble()).append(") ")
            }
            holder.sport_text.text = color(moveValue.toString())
            // Static targets use the same format, read from the static lists, and follow the same
            // length rule.
            val notMoveValue = StringBuilder()
            for (i in 0 until logList[position].staticNumList.size) {
                notMoveValue.append(logList[position].staticNumList[i].toInt()).append(":")
                    .append(logList[position].staticPowerList[i].toDouble()).append("(")
                    .append(logList[position].staticValueList[i].toDouble()).append(") ")
            }
            holder.static_text.text = color(notMoveValue.toString())
            // The summary repeats the shown values in this order: time, distance, moving targets,
            // static targets, then the raw logStr.
            sb.append(sb1.toString()).append("\n")
            sb.append(mContext.getString(R.string.distance1))
                .append(logList[position].distanceValue).append("m\n")
            sb.append(mContext.getString(R.string.yundongmubiao1)).append(moveValue.toString())
                .append("\n")
            sb.append(mContext.getString(R.string.jinzhimubiao1)).append(notMoveValue.toString())
                .append("\n")
            sb.append(mContext.getString(R.string.wanzheng_shuju))
                .append("\n").append(logList[position].logStr).append("\n")
        } else {
            //风机数据
            val holder = viewHolder as ViewHolder2
            holder.num_text.text = (position + 1).toString()
            val sb1 = StringBuilder()
            sb1.append(mContext.getString(R.string.shijian))
            sb1.append(logList[position].timeStr)
            holder.time_text.text = sb1.toString()
            if (logList[position].fanState) {
                holder.fan_state.text = mContext.getString(R.string.kai)
            } else {
                holder.fan_state.text = mContext.getString(R.string.guan)
            }
            if (logList[position].warmBreezeState) {
                holder.warm_breeze_state.text = mContext.getString(R.string.kai)
            } else {
                holder.warm_breeze_state.text = mContext.getString(R.string.guan)
            }
            // The fan and warm breeze lines read their on/off labels back from the views that were
            // just set, so the summary always matches what the row shows.
            sb.append(sb1.toString()).append("\n")
            sb.append(mContext.getString(R.string.fengji_zhuangtai))
                .append(holder.fan_state.text.toString()).append("\n")
            sb.append(mContext.getString(R.string.baiye_zhuangtai))
                .append(holder.warm_breeze_state.text.toString()).append("\n")
        }
        // This is rewritten on every bind of the row, so the stored summary follows the latest
        // data at this position.
        logList[position].finalLog = sb.toString()
    }

    override fun getItemCount(): Int {
        return if (logList.isEmpty()) 0 else logList.size
    }

    /**
     * Holder for body rows; its views are looked up once, when the holder is created, and reused
     * on each bind.
     */
    class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val num_text: TextView = itemView.findViewById(R.id.num_text)
        val time_text: TextView = itemView.findViewById(R.id.time_text)
        val distance_text: TextView = itemView.findViewById(R.id.distance_text)
        val sport_text: TextView = itemView.findViewById(R.id.sport_text)
        val static_text: TextView = itemView.findViewById(R.id.static_text)
    }

    /**
     * Holder for fan rows, built the same way from the fan layout.
     */
    class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val num_text: TextView = itemView.findViewById(R.id.num_text)
        val time_text: TextView = itemView.findViewById(R.id.time_text)
        val fan_state: TextView = itemView.findViewById(R.id.fan_state)
        val warm_breeze_state: TextView = itemView.findViewById(R.id.warm_breeze_state)
    }

    /**
     * Callback shape that takes a position and two integer lists, the same as the one in
     * LogAdapter.
     */
    interface OnItemClickListener {
        fun onItemClick(
            position: Int,
            intList: ArrayList<Int>,
            intList2: ArrayList<Int>
        )
    }

    /**
     * Wraps bodyString in a spannable and, for each ':' found, colors red the one or two
     * characters just before it. In the "num:power(value)" entries built above, those characters
     * are the target number, such as "12" in " 12:30.0(8.0)". The spans are exclusive at both
     * ends, so text inserted at their edges is not colored.
     */
    fun color(bodyString: String): SpannableStringBuilder {
        Log.e("TAG", "color: $bodyString")
        val style = SpannableStringBuilder(bodyString)
        for (i in bodyString.indices) {
            if (bodyString[i] == ':') {
                if (i >= 2 && !(Character.valueOf(bodyString[i - 2]).equals(" "))) {
                    style.setSpan(
                        ForegroundColorSpan(Color.RED),
                        i - 2,
                        i,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    style.setSpan(
                        ForegroundColorSpan(Color.RED),
                        i - 1,
                        i,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return style
    }
}
