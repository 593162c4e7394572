/*
 * Shows ground noise statistics for the device whose MAC is strNowDevMac, one row per door index
 * from 0 to iSportDoorNum. The row count comes from DataAnalysisHelper's device state. The min,
 * max and sum arrays and the frame count sumReceive are read from the GroundNoiseActivity
 * singleton at bind time, so that activity must be set up before any row binds. Each bind also
 * writes the shown values to shared preferences through BaseActivity. Calling updateDataInfo
 * recounts the rows and rebinds them.
 */
package com.smart.hlk_b50.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.BaseActivity
import com.elvitix.hlkradartool.activity.GroundNoiseActivity
import com.elvitix.hlkradartool.data.DataAnalysisHelper

/**
 * Parameters are copied into the same-named properties in init, where they shadow those
 * properties, hence the explicit this.
 */
class GroudNoiseAdapter(strNowDevMac: String, mContext: Context, onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<GroudNoiseAdapter.ViewHolder>() {

    lateinit var mContext: Context
    var strNowDevMac:String=""
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * Doors are counted inclusively, so an iSportDoorNum of 8 gives 9 rows, indices 0 to 8.
     */
    var iSize:Int = 0

    init {
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
        this.strNowDevMac=strNowDevMac
        iSize= DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).iSportDoorNum+1

    }

    fun updateDataInfo()
    {
        // The count is read again because the device state can change after construction, and
        // notifyDataSetChanged rebinds the visible rows, which saves their values again.
        iSize= DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).iSportDoorNum+1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ground_noise_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter position is shown as the door number.
        holder.tvDoor.text=""+position

        // A row past the end of an array gets no movement values. Movement and static bounds are
        // checked separately because their arrays can differ in length.
        if(position<GroundNoiseActivity.getInstance().movementMin.size)
        {
            holder.tvMovementMin.text=""+GroundNoiseActivity.getInstance().movementMin[position]
            holder.tvMovementMax.text=""+GroundNoiseActivity.getInstance().movementMax[position]
            // Average over all received frames, rounded to the nearest whole value
            val rint = Math.rint((GroundNoiseActivity.getInstance().movementSum[position])!!.toDouble() / GroundNoiseActivity.getInstance().sumReceive)
            holder.tvMovementAverage.text=""+rint

            // Each key joins the MAC, the field name and the door index, for example MovementMin3,
            // so every device and door has its own entry. Only rows that get bound are saved.
            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"MovementMin"+position,""+GroundNoiseActivity.getInstance().movementMin[position])
            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"MovementMax"+position,""+GroundNoiseActivity.getInstance().movementMax[position])
            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"MovementAverage"+position,""+rint)
        }

        if(position<GroundNoiseActivity.getInstance().staticMin.size)
        {
            holder.tvStaticMin.text=""+GroundNoiseActivity.getInstance().staticMin[position]
            holder.tvStaticMax.text=""+GroundNoiseActivity.getInstance().staticMax[position]
            // Math.rint rounds ties to the even neighbour, so 2.5 becomes 2.0, and the text shows
            // the Double form, such as 2.0.
            val rint = Math.rint((GroundNoiseActivity.getInstance().staticSum[position])!!.toDouble() / GroundNoiseActivity.getInstance().sumReceive)
            holder.tvStaticAverage.text=""+rint


            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"StaticMin"+position,""+GroundNoiseActivity.getInstance().staticMin[position])
            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"StaticMax"+position,""+GroundNoiseActivity.getInstance().staticMax[position])
            BaseActivity.getInstance().saveValueBySharedPreferences(strNowDevMac+"StaticAverage"+position,""+rint)
        }
    }

    override fun getItemCount(): Int {
        return iSize
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var tvDoor:TextView
        lateinit var tvMovementMin:TextView
        lateinit var tvMovementMax:TextView
        lateinit var tvMovementAverage:TextView
        lateinit var tvStaticMin:TextView
        lateinit var tvStaticMax:TextView
        lateinit var tvStaticAverage:TextView

        init {


            tvDoor = itemView.findViewById(R.id.tvDoor)
            tvMovementMin = itemView.findViewById(R.id.tvMovementMin)
            tvMovementMax = itemView.findViewById(R.id.tvMovementMax)
            tvMovementAverage = itemView.findViewById(R.id.tvMovementAverage)
            tvStaticMin = itemView.findViewById(R.id.tvStaticMin)
            tvStaticMax = itemView.findViewById(R.id.tvStaticMax)
            tvStaticAverage = itemView.findViewById(R.id.tvStaticAverage)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, strSport: String, strStatic: String)
    }
}
