package com.elvitix.hlkradartool.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.elvitix.hlkradartool.callback.DrawViewCallback
import com.elvitix.hlkradartool.data.ReceiveInfo
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs
import kotlin.math.min

/**
 * The area in front of a module: the module sits at the top, at x = origin, and the screens map 8000 mm
 * of depth to the height. Holds one box per region key, placed in pixels.
 */
class Drag2View(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** The x pixel of the module: half the width, set once sized. */
    var origin = 0
    private val moveLayouts = HashMap<Int, View>()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        origin = w / 2
    }

    /** A box of layoutId from (xStart, yStart) to (xEnd, yEnd) under key; reserved1/2 change nothing. */
    @SuppressLint("ClickableViewAccessibility")
    fun addDragView(
        layoutId: Int, xStart: Int, yStart: Int, xEnd: Int, yEnd: Int,
        reserved1: Boolean, reserved2: Boolean, key: Int, canDrag: Boolean
    ) {
        moveLayouts.remove(key)?.let { removeView(it) }
        val moveLayout = LayoutInflater.from(context).inflate(layoutId, this, false)
        moveLayout.layoutParams = LayoutParams(abs(xEnd - xStart), abs(yEnd - yStart)).apply {
            leftMargin = min(xStart, xEnd)
            topMargin = min(yStart, yEnd)
        }
        if (canDrag) {
            moveLayout.setOnTouchListener(DragListener(key))
        }
        moveLayouts[key] = moveLayout
        addView(moveLayout)
    }

    /** A new box of a default size, a quarter of the width wide, in front of the module. */
    fun addDragView(layoutId: Int, reserved1: Boolean, reserved2: Boolean, key: Int, canDrag: Boolean) {
        addDragView(
            layoutId, origin - width / 8, height / 8, origin + width / 8, height / 4,
            reserved1, reserved2, key, canDrag
        )
    }

    /** Shows the box of key; false when there is none. */
    fun showMoveLayout(key: Int): Boolean {
        val moveLayout = moveLayouts[key] ?: return false
        moveLayout.visibility = View.VISIBLE
        return true
    }

    fun dismissMoveLayout(key: Int) {
        moveLayouts[key]?.visibility = View.GONE
    }

    fun onDeleteMoveLayout() {
        moveLayouts.values.forEach { removeView(it) }
        moveLayouts.clear()
    }

    /** Left, top, right, bottom in pixels of the shown box of key, or null. */
    fun getPeakArray(key: Int): IntArray? {
        val moveLayout = moveLayouts[key]
        if (moveLayout == null || moveLayout.visibility != View.VISIBLE) {
            return null
        }
        val params = moveLayout.layoutParams as LayoutParams
        return intArrayOf(
            params.leftMargin, params.topMargin,
            params.leftMargin + params.width, params.topMargin + params.height
        )
    }

    /** Moves a box under the finger, inside this view, and tells of each move. */
    private inner class DragListener(private val key: Int) : OnTouchListener {
        private var lastX = 0f
        private var lastY = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_MOVE) {
                val params = view.layoutParams as LayoutParams
                params.leftMargin = (params.leftMargin + (event.rawX - lastX).toInt())
                    .coerceIn(0, maxOf(0, width - params.width))
                params.topMargin = (params.topMargin + (event.rawY - lastY).toInt())
                    .coerceIn(0, maxOf(0, height - params.height))
                view.layoutParams = params
                (context as? DrawViewCallback)?.moveCallback(key)
                EventBus.getDefault().post(ReceiveInfo("", -1, true, "", key))
            }
            lastX = event.rawX
            lastY = event.rawY
            return true
        }
    }
}
