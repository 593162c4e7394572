/*
 * Shows a RecyclerView list with a row 0 plus one row for each of the device's iSportDoorNum, for
 * the device whose MAC is strNowDevMac. Row count and the motion and static threshold values come
 * from the device state DataAnalysisHelper returns for that MAC. Recorded maxima and averages are
 * read from shared preferences through BaseActivity, under keys built from the MAC, a tag and the
 * row index. Each bind fills both EditTexts, colours a maximum red when it is above its threshold,
 * and attaches watchers that clamp entries above 100; a row's button passes its index and both
 * field texts to OnItemClickListener.
 */
package com.smart.hlk_b50.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.BaseActivity
import com.elvitix.hlkradartool.data.DataAnalysisHelper

class SetDataListAdapter(juli: Float, strNowDevMac: String, mContext: Context, onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<SetDataListAdapter.ViewHolder>() {
    lateinit var mContext: Context
    var strNowDevMac: String = ""
    var strJuli: Float = 0.2f
    var iSize: Int = 0
    /**
     * Maps each position to the itemView most recently bound there; recycled views overwrite
     * earlier entries for the same position.
     */
    var itemViewMap: HashMap<Int, View> = HashMap()
    lateinit var onItemClickListener: OnItemClickListener

    init {
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
        this.strNowDevMac = strNowDevMac
        // The extra row is row 0, so a device with iSportDoorNum 8 gives 9 rows, positions 0 to 8.
        iSize = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).iSportDoorNum + 1
        strJuli = juli
    }

    /**
     * Rereads the row count from the current device state and replaces strJuli, then redraws every
     * row, so new labels and thresholds appear together.
     */
    fun updateDataInfo(juli: Float){
        iSize = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac).iSportDoorNum + 1
        strJuli = juli
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_set_data_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so the watchers from the previous bind are removed first.
        // Otherwise they would react to the setText calls below and keep the old row's stored
        // maximum. The new watchers are attached only after the fields are filled, so filling them
        // runs no watcher logic.
        holder.motionWatcher?.let { holder.edMotion.removeTextChangedListener(it) }
        holder.staticWatcher?.let { holder.edStatic.removeTextChangedListener(it) }
        // A recycled view keeps the colours from its last row, so every text is reset to black
        // before red is applied again.
        holder.tvDoor.setTextColor(mContext.resources.getColor(R.color.black))
        holder.edMotion.setTextColor(mContext.resources.getColor(R.color.black))
        holder.edStatic.setTextColor(mContext.resources.getColor(R.color.black))
        holder.tvReference.setTextColor(mContext.resources.getColor(R.color.black))
        holder.tvMotionAverage.setTextColor(mContext.resources.getColor(R.color.black))
        holder.tvStaticAverage.setTextColor(mContext.resources.getColor(R.color.black))
        holder.tvMotionMax.setTextColor(mContext.resources.getColor(R.color.black))
        holder.tvStaticMax.setTextColor(mContext.resources.getColor(R.color.black))
        // Row 0 shows "0" and the mi string, while other rows show a range, e.g. strJuli 0.5 at
        // position 3 gives "1.0~1.5" followed by the mi string.
        if (position == 0) {
            holder.tvDoor.text = position.toString() + mContext.getString(R.string.mi)
        } else {
            holder.tvDoor.text =
                (strJuli * (position - 1)).toString() + "~" + (strJuli * (position)).toString() + mContext.getString(
                    R.string.mi
                )
        }
        val tmpState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
        // Keys are the MAC string, then "MovementMax" or "StaticMax", then the row index; an empty
        // result means nothing is stored and the max text is blanked below.
        val strMovementMax = BaseActivity.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementMax" + position)
        val strStaticMax = BaseActivity.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticMax" + position)
        // Threshold text is set only when the device lists reach this position. Otherwise the
        // fields are cleared.
        if (tmpState.sportDoorSPLList.size > position) {
            // Stored values above 100 are shown as 100, e.g. 130 shows "100", which keeps the
            // field inside the range the watcher enforces.
            holder.edMotion.setText((if(tmpState.sportDoorSPLList.get(position)!! > 100) 100 else tmpState.sportDoorSPLList.get(position)!!).toString())
            // The recorded maximum turns red when it exceeds the configured threshold
            if (strMovementMax != "") {
                // Compared against the text just written, e.g. stored max "45" with threshold 30
                // turns red, while 30 or more stays black.
                if (strMovementMax!!.toDouble() > holder.edMotion.text.toString().toDouble()) {
                    holder.tvMotionMax.setTextColor(mContext.resources.getColor(R.color.red))
                } else {
                    holder.tvMotionMax.setTextColor(mContext.resources.getColor(R.color.black))
                }
            }
            holder.edStatic.setText((if(tmpState.staticDoorSPLList.get(position)!! > 100) 100 else tmpState.staticDoorSPLList.get(position)!!).toString())
            if (strStaticMax != "") {
                if (strStaticMax!!.toDouble() > holder.edStatic.text.toString().toDouble()) {
                    holder.tvStaticMax.setTextColor(mContext.resources.getColor(R.color.red))
                } else {
                    holder.tvStaticMax.setTextColor(mContext.resources.getColor(R.color.black))
                }
            }
        } else {
            // With no data for this row both fields stay empty, and the max colours keep the black
            // set above.
            holder.edMotion.setText("")
            holder.edStatic.setText("")
        }
        // Only the max text is set here; its colour was already decided against the threshold
        // above.
        if (strMovementMax != "") {
            holder.tvMotionMax.text = strMovementMax
        } else {
            holder.tvMotionMax.text = ""
        }
        var strMovementAverage = BaseActivity.getInstance().getStringBySharedPreferences(strNowDevMac + "MovementAverage" + position)
        if (strMovementAverage != "") {
            // A stored average of "12" is shown as "(12)".
            holder.tvMotionAverage.text = "(" + strMovementAverage + ")"
        } else {
            holder.tvMotionAverage.text = ""
        }
        if (strStaticMax != "") {
            holder.tvStaticMax.text = strStaticMax
        } else {
            holder.tvStaticMax.text = ""
        }
        var strStaticAverage = BaseActivity.getInstance().getStringBySharedPreferences(strNowDevMac + "StaticAverage" + position)
        if (strStaticAverage != "") {
            holder.tvStaticAverage.text = "(" + strStaticAverage + ")"
        } else {
            holder.tvStaticAverage.text = ""
        }

        // Uses adapterPosition at click time rather than the bound position, and sends the fields'
        // current text, which may have been edited since binding.
        holder.btnSet.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(holder.adapterPosition, holder.edMotion.text.toString(), holder.edStatic.text.toString())
            }
        }

        val motionWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Recolours the max against the new text, then enforces the 0 to 100 range. Writing
            // "100" re-enters this method, but "100" is not above 100, so it stops there. An empty
            // field does nothing.
            override fun afterTextChanged(s: Editable?) {
                var strMotion = holder.edMotion.text.toString()
                if (strMotion != "") {
                    if (strMovementMax != "") {
                        if (strMovementMax!!.toDouble() > strMotion.toDouble()) {
                            holder.tvMotionMax.setTextColor(mContext.resources.getColor(R.color.red))
                        } else {
                            holder.tvMotionMax.setTextColor(mContext.resources.getColor(R.color.black))
                        }
                    }
                    try {
                        // e.g. "150" becomes "100", focus leaves the field and onEditWatchListener
                        // is notified.
                        if (strMotion.toInt() > 100) {
                            holder.edMotion.setText("100")
                            holder.edMotion.clearFocus()
                            onItemClickListener.onEditWatchListener()
                        }
                    } catch (e: NumberFormatException) {
                        Toast.makeText(
                            mContext,
                            mContext.getText(R.string.enter_less_than_100),
                            Toast.LENGTH_LONG
                        ).show()
                        // Text that toInt rejects, such as "12.5", triggers a toast and is
                        // cleared; the resulting empty text re-enters and is skipped.
                        holder.edMotion.setText("")
                        e.printStackTrace()
                    }
                }
            }

        }
        // Kept on the holder so the next bind of this view can remove it.
        holder.edMotion.addTextChangedListener(motionWatcher)
        holder.motionWatcher = motionWatcher

        val staticWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same steps as the motion watcher, applied to the static field and its stored
            // maximum.
            override fun afterTextChanged(s: Editable?) {
                var strStatic = holder.edStatic.text.toString()
                if (strStatic != "") {
                    if (strStaticMax != "") {
                        if (strStaticMax!!.toDouble() > strStatic.toDouble()) {
                            holder.tvStaticMax.setTextColor(mContext.resources.getColor(R.color.red))
                        } else {
                            holder.tvStaticMax.setTextColor(mContext.resources.getColor(R.color.black))
                        }
                    }
                    // Like the motion field, values over 100 are clamped and text that is not an
                    // integer is cleared.
                    try {
                        if (strStatic.toInt() > 100) {
                            holder.edStatic.setText("100")
                            holder.edStatic.clearFocus()
                            onItemClickListener.onEditWatchListener()
                        }
                    } catch (e: NumberFormatException) {
                        Toast.makeText(
                            mContext,
                            mContext.getText(R.string.enter_less_than_100),
                            Toast.LENGTH_LONG
                        ).show()
                        holder.edStatic.setText("")
                        e.printStackTrace()
                    }
                }
            }

        }
        holder.edStatic.addTextChangedListener(staticWatcher)
        holder.staticWatcher = staticWatcher

        // Leaving the motion field empty writes "0", which goes through the watcher like any other
        // entry.
        holder.edMotion.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (holder.edMotion.text.toString() == "") {
                        holder.edMotion.setText("0")
                    }
                }
            }
        })

        // The static field gets the same empty-to-"0" rule when it loses focus.
        holder.edStatic.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (holder.edStatic.text.toString() == "") {
                        holder.edStatic.setText("0")
                    }
                }
            }
        })

        // Recorded on every bind, so the map follows whatever view currently shows each position.
        itemViewMap.put(position, holder.itemView)
    }

    /**
     * Comes from iSize, which only the constructor and updateDataInfo change.
     */
    override fun getItemCount(): Int {
        return iSize
    }

    /**
     * Returns the live map itself, so later binds change what the caller holds.
     */
    fun getAllItemViews(): HashMap<Int, View> {
        return itemViewMap
    }

    /**
     * Looks up every child view once when the holder is created, so binds only fill and colour
     * them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvDoor: TextView
        lateinit var edMotion: EditText
        lateinit var edStatic: EditText
        lateinit var btnSet: Button
        lateinit var tvReference: TextView
        lateinit var tvMotionAverage: TextView
        lateinit var tvStaticAverage: TextView
        lateinit var tvMotionMax: TextView
        lateinit var tvStaticMax: TextView
        /**
         * Null until the first bind; each bind replaces them after removing the previous ones from
         * the EditTexts.
         */
        var motionWatcher: TextWatcher? = null
        var staticWatcher: TextWatcher? = null

        init {
            tvDoor = itemView.findViewById(R.id.tvDoor)
            edMotion = itemView.findViewById(R.id.edMotion)
            edStatic = itemView.findViewById(R.id.edStatic)
            btnSet = itemView.findViewById(R.id.btnSet)
            tvReference = itemView.findViewById(R.id.tvReference)
            tvMotionAverage = itemView.findViewById(R.id.tvMotionAverage)
            tvStaticAverage = itemView.findViewById(R.id.tvStaticAverage)
            tvMotionMax = itemView.findViewById(R.id.tvMotionMax)
            tvStaticMax = itemView.findViewById(R.id.tvStaticMax)
        }
    }

    /**
     * onItemClick gets the row index and the raw text of the motion and static fields.
     * onEditWatchListener is called whenever a field has been clamped to 100.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, strSport: String, strStatic: String)
        fun onEditWatchListener()
    }
}
