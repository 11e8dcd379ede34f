package com.elvitix.hlkradartool.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

/** A switch that a click does not toggle: the click handler reads the state before it and sets it. */
class MySwitch(context: Context, attrs: AttributeSet?) : Switch(context, attrs) {
    override fun toggle() {
    }
}
