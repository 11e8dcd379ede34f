package com.elvitix.hlkradartool.callback

/** Told by Drag2View when the box of a region is dragged. */
interface DrawViewCallback {
    fun moveCallback(key: Int)
}
