/*
 * A message dialog that tells a PeriodListener which of its two buttons was pressed. Each button
 * closes the dialog before calling back. setMsgAndShow reuses the same dialog with new message and
 * confirm texts.
 */
package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.elvitix.hlkradartool.R

/** A message with a confirm and a cancel button. */
class AreaConfirmWindowHint(
    context: Context,
    style: Int,
    strMsg: String,
    private val periodListener: PeriodListener
) : Dialog(context, style) {

    interface PeriodListener {
        fun refreshListener()
        fun cancelListener()
    }

    init {
        setContentView(R.layout.window_area_confirm_hint)
        findViewById<TextView>(R.id.tvMsg).text = strMsg
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Dismissing before the callback matters: a listener that calls setMsgAndShow again is
            // not hidden right after.
            dismiss()
            periodListener.refreshListener()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            periodListener.cancelListener()
        }
    }

    fun setMsgAndShow(strMsg: String, strConfirm: String) {
        findViewById<TextView>(R.id.tvMsg).text = strMsg
        findViewById<TextView>(R.id.tvConfirm).text = strConfirm
        show()
    }
}
