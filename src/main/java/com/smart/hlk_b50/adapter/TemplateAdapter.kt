/*
 * Shows a RecyclerView row for each entry of a Template's templateList, with the item count cached
 * in iSize. The count is set in init, upList and updateDataInfo, but only updateDataInfo notifies
 * the RecyclerView, so swapping data with upList needs a later updateDataInfo call. Rows whose
 * device type differs from the selected device stay in the count but are hidden, and each row's
 * Edit and Set taps go to the listener as list indexes.
 */
package com.smart.hlk_b50.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.dao.Template

class TemplateAdapter(templateList: Template, mContext: Context, onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<TemplateAdapter.ViewHolder>() {
    lateinit var mContext: Context
    /**
     * getItemCount returns this cached value, so changing templateList without upList or
     * updateDataInfo leaves the count stale.
     */
    var iSize = 0
    lateinit var onItemClickListener: OnItemClickListener
    lateinit var templateList: Template

    fun updateDataInfo() {
        iSize = templateList.templateList.size
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.item_template_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If iSize is larger than the list, the name is not bound, but the click listeners below
        // are still set.
        if (position < templateList.templateList.size) {
            // Only bind templates whose device type matches the selected device's name prefix; a
            // recycled row of another type is hidden, so it shows no earlier row's name or clicks.
            if(templateList.templateList[position].deviceType!=DemoApplication.getInstance().nowSelectDevice.devName.substring(0,11)){
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            holder.tvName.text = templateList.templateList[position].templateName
        }
        // The bind-time position is captured, so the listener gets the adapter index into
        // templateList, even for rows of other types.
        holder.tvEdit.setOnClickListener{
            onItemClickListener.onItemEditClick(position)
        }
        holder.tvSet.setOnClickListener {
            onItemClickListener.onItemSetClick(position)
        }
    }

    interface OnItemClickListener {
        fun onItemEditClick(position:Int)
        fun onItemSetClick(position:Int)
    }

    override fun getItemCount(): Int {
        return iSize
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvName: TextView
        lateinit var tvEdit: TextView
        lateinit var tvSet: TextView

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvEdit = itemView.findViewById(R.id.tvEdit)
            tvSet = itemView.findViewById(R.id.tvSet)
        }
    }

    /**
     * The count changes here with no notify call, so updateDataInfo must follow before the
     * RecyclerView shows the new list.
     */
    fun upList(newTemplateList:Template){
        templateList = newTemplateList
        iSize = templateList.templateList.size
    }



    init {
        this.templateList = templateList
        // A null templateList gives an empty adapter instead of failing here.
        iSize = if (templateList.templateList != null) templateList.templateList.size else 0
        this.mContext = mContext
        this.onItemClickListener = onItemClickListener
    }
}
