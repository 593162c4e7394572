/*
 * Shows hex-encoded log strings as RecyclerView rows: each row shows its position, a label chosen
 * by a two-character type code, and a distance in centimetres read from a 16-bit field stored low
 * byte first. Clicking a row parses eighteen more hex bytes into two lists of nine values and
 * passes them, with the position, to onItemClickListener, which must be assigned before any click.
 * setdata swaps in a new list and redraws every row.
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

class LogAdapter(logList: ArrayList<String>, mContext: Context) : RecyclerView.Adapter<LogAdapter.ViewHolder>() {
    lateinit var mContext: Context
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * These two lists are shared buffers reused by every click: they are cleared and refilled each
     * time, so a listener that keeps the references sees them change on the next click.
     */
    var viewintList = ArrayList<Int>()
    var viewintList2 = ArrayList<Int>()


    interface OnItemClickListener {
        fun onItemClick(position: Int, intlist: ArrayList<Int>, intlist2: ArrayList<Int>)
    }

    var logList: ArrayList<String>

    init {
        this.logList = logList
        this.mContext = mContext
    }

    fun setdata(logList: ArrayList<String>) {
        this.logList = logList;
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.loglistitem, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder1: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (logList.size == 0) {
            return
        }
        holder1.tvposin.text = position.toString()
        // Characters 2 and 3 pick the label; a code other than 00 to 03 leaves tvname holding
        // whatever text the view already had.
        val substring = logList[position].substring(2, 4)
        if (substring == "00") {
            holder1.tvname.text = mContext.getString(R.string.wumubiao)
        } else if (substring == "01") {
            holder1.tvname.text = mContext.getString(R.string.yundongmubiao)
        } else if (substring == "02") {
            holder1.tvname.text = mContext.getString(R.string.jinzhimubiao)
        } else if (substring == "03") {
            holder1.tvname.text =
                mContext.getString(R.string.yundong) + "&" + mContext.getString(R.string.jinzhimubiao)
        }
        // Characters 4 to 7 hold two bytes, low byte first, and swapping them gives the value:
        // "3412" becomes "1234", which is 0x1234, or 4660 cm. Each entry needs at least 8
        // characters here.
        val substring1 = logList[position].substring(4, 8)
        val substring2 = substring1.substring(2, 4)
        val substring3 = substring1.substring(0, 2)
        val i = (substring2 + substring3).toInt(16)
        holder1.tvjuli.text = i.toString() + "cm"
        holder1.lymubiaoitem.setOnClickListener {
            // Characters 8 to 25 and 26 to 43 each hold nine hex bytes, and the loop steps i1
            // through 0, 2, up to 16. A clickable entry therefore needs at least 44 characters.
            val substring6 = logList[position].substring(8, 26)
            val substring7 = logList[position].substring(26, 44)
            viewintList.clear()
            viewintList2.clear()
            for (i1 in 0..16 step 2) {
                viewintList.add(substring6.substring(i1, i1 + 2).toInt(16))
                viewintList2.add(substring7.substring(i1, i1 + 2).toInt(16))
            }
            onItemClickListener.onItemClick(position, viewintList, viewintList2)
        }
    }

    override fun getItemCount(): Int {
        return logList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvname: TextView
        lateinit var tvposin: TextView
        lateinit var tvjuli: TextView
        lateinit var lymubiaoitem: LinearLayout

        init {
            tvname = itemView.findViewById(R.id.tvname)
            tvposin = itemView.findViewById(R.id.tvposin)
            tvjuli = itemView.findViewById(R.id.tvjuli)
            lymubiaoitem = itemView.findViewById(R.id.lymubiaoitem)
        }
    }
}
