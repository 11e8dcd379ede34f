package com.elvitix.hlkradartool.data

import com.elvitix.hlkradartool.activity.BLEListActivity

/**
 * Sends frames to one module inside config mode: FF00 first, each frame after the previous reply,
 * FE00 after the last.
 */
class CommandQueue(private val strMac: String) {
    private val pending = ArrayList<String>()
    private var isRunning = false

    fun start(vararg frames: String) {
        pending.addAll(frames)
        isRunning = true
        BLEListActivity.getInstance().sendDataByMAC(strMac, "FDFCFBFA0400FF00010004030201")
    }

    /** Call with every reply; true when this reply ended the queue (FE00 sent). */
    fun onReply(receiveInfo: ReceiveInfo): Boolean {
        if (!isRunning || !receiveInfo.strMac.equals(strMac, true) || receiveInfo.iCode < 1) {
            return false
        }
        if (receiveInfo.blParam && pending.isNotEmpty()) {
            BLEListActivity.getInstance().sendDataByMAC(strMac, pending.removeAt(0))
            return false
        }
        pending.clear()
        isRunning = false
        BLEListActivity.getInstance().sendDataByMAC(strMac, "FDFCFBFA0200FE0004030201")
        return true
    }
}
