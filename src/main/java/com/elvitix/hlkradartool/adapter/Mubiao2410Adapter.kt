/*
 * Shows a list of MubiaoInfo items in a RecyclerView, each row being three text fields filled from
 * juli, jiaodu and sudu with the units m, ° and km/h. setdata swaps in a new list and redraws all
 * rows, and getItemCount follows whichever list is current.
 */
package com.elvitix.hlkradartool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.MubiaoInfo

import java.util.ArrayList

class Mubiao2410Adapter: RecyclerView.Adapter<Mubiao2410Adapter.ViewHolder> {
    var deviceList = ArrayList<MubiaoInfo>()
    /**
     * Declared lateinit, but the only constructor always assigns it before any row is inflated.
     */
    lateinit var mContext: Context

    constructor(deviceList:ArrayList<MubiaoInfo>, mContext: Context) {
        this.deviceList = deviceList
        this.mContext = mContext
    }

    fun setdata(deviceList:ArrayList<MubiaoInfo>) {
        this.deviceList = deviceList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.mubiaoadapteritem, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each value is prefixed with ':' and followed by its unit, so a juli of 3 reads ":3m".
        holder.tvjuli.text = ":" + deviceList[position].juli + "m"
        holder.tvjiaodu.text = ":" + deviceList[position].jiaodu + "°"
        holder.tvsudu.text = ":" + deviceList[position].sudu + "km/h"
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvjuli: TextView
        lateinit var tvjiaodu: TextView
        lateinit var tvsudu: TextView

        /**
         * Fills the lateinit fields as soon as the holder is created, so onBindViewHolder can use
         * them without an initialization check.
         */
        init {
            tvjuli = itemView.findViewById<TextView>(R.id.tvjuli)
            tvjiaodu = itemView.findViewById<TextView>(R.id.tvjiaodu)
            tvsudu = itemView.findViewById<TextView>(R.id.tvsudu)
        }

    }

}
