package com.elvitix.hlkradartool.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.elvitix.hlkradartool.R

/** A small dialog with one line of text, shown while the app waits. */
class LoadingDialog(context: Context) : Dialog(context, R.style.dialog_style) {
    private val tvMsg = TextView(context)

    init {
        tvMsg.setPadding(48, 48, 48, 48)
        setContentView(tvMsg)
    }

    fun showAndMsg(strMsg: String) {
        tvMsg.text = strMsg
        show()
    }
}
