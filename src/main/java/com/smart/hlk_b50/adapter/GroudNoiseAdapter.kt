/*
 * Displays one row per detection gate with minimum, maximum and average noise for movement and
 * static readings, taken from arrays held by the GroundNoiseActivity instance. The row count comes
 * from the device state that DataAnalysisHelper finds by MAC, and updateDataInfo re-reads that
 * count and rebinds every row. Each bind also writes the values it shows to shared preferences, so
 * binding a row is what stores it. The arrays and sumReceive are read at bind time, so they must
 * be filled before rows bind.
 */
package com.smart.hlk_b50.adapter

import android.annotation.SuppressLint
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

class GroudNoiseAdapter(strNowDevMac: String, var mContext: Context, var onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<GroudNoiseAdapter.ViewHolder>() {
    var strNowDevMac: String = ""
    var iSize = 0
    init {
        this.strNowDevMac = strNowDevMac
        // The count is the gate number plus one, so gates 0 through iSportDoorNum each get a row;
        // with iSportDoorNum 8 there are 9 rows.
        iSize = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(this.strNowDevMac).iSportDoorNum + 1
    }

    /**
     * Call this after the device state or the noise data changes; notifyDataSetChanged redraws all
     * rows even when the count stays the same.
     */
    fun updateDataInfo() {
        iSize = DataAnalysisHelper.getInstance(mContext)
            .getDeviceStateByMAC(strNowDevMac).iSportDoorNum + 1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ground_noise_list, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvDoor.setText("" + position)
        // The row count and the array length are set separately, so a row past the end of the
        // array leaves these text views as they were, and a recycled row can still show values
        // bound to another position.
        if (position < GroundNoiseActivity.getInstance().movementMin.size) {
            holder.tvMovementMin.setText("" + GroundNoiseActivity.getInstance().movementMin[position])
            holder.tvMovementMax.setText("" + GroundNoiseActivity.getInstance().movementMax[position])
            // The average is the accumulated sum divided by the number of received frames, rounded
            // half to even: a sum of 250 over 10 frames gives 25.0, and 25 over 10 gives 2.5,
            // which rounds to 2.0. The result stays a Double, so the text reads "25.0", and a
            // sumReceive of 0 gives Infinity or NaN.
            val iMovementAverage =
                Math.rint(GroundNoiseActivity.getInstance().movementSum[position].toDouble() / GroundNoiseActivity.getInstance().sumReceive)
            holder.tvMovementAverage.setText("" + iMovementAverage)
            // Each key joins the MAC, a field label and the gate index, such as the MAC followed
            // by MovementMin3, so every device and gate keeps its own stored values.
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "MovementMin" + position, "" + GroundNoiseActivity.getInstance().movementMin[position])
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "MovementMax" + position, "" + GroundNoiseActivity.getInstance().movementMax[position])
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "MovementAverage" + position, "" + iMovementAverage)
        }

        // Static values follow the same steps as movement values, with their own length check
        // because the two sets of arrays may differ in size.
        if (position < GroundNoiseActivity.getInstance().staticMin.size) {
            holder.tvStaticMin.setText("" + GroundNoiseActivity.getInstance().staticMin[position])
            holder.tvStaticMax.setText("" + GroundNoiseActivity.getInstance().staticMax[position])
            val iStaticAverage =
                Math.rint(GroundNoiseActivity.getInstance().staticSum[position].toDouble() / GroundNoiseActivity.getInstance().sumReceive)
            holder.tvStaticAverage.setText("" + iStaticAverage) // Static Average
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "StaticMin" + position, "" + GroundNoiseActivity.getInstance().staticMin[position])
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "StaticMax" + position, "" + GroundNoiseActivity.getInstance().staticMax[position])
            BaseActivity.getInstance().saveValueBySharedPreferences("" + strNowDevMac + "StaticAverage" + position, "" + iStaticAverage)
        }
    }

    override fun getItemCount(): Int {
        return iSize
    }

    /**
     * Holds the seven text views of one row, looked up once when the row view is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDoor: TextView = itemView.findViewById(R.id.tvDoor)
        var tvMovementMin: TextView = itemView.findViewById(R.id.tvMovementMin)
        var tvMovementMax: TextView = itemView.findViewById(R.id.tvMovementMax)
        var tvMovementAverage: TextView = itemView.findViewById(R.id.tvMovementAverage)
        var tvStaticMin: TextView = itemView.findViewById(R.id.tvStaticMin)
        var tvStaticMax: TextView = itemView.findViewById(R.id.tvStaticMax)
        var tvStaticAverage: TextView = itemView.findViewById(R.id.tvStaticAverage)
    }

    /**
     * Callback that takes a gate position together with movement text and static text.
     */
    interface OnItemClickListener{
        fun onItemClick(position: Int, strSport: String, strStatic: String)
    }
}
