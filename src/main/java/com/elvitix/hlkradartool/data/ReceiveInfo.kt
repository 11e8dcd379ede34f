package com.elvitix.hlkradartool.data

/**
 * One reply of a module, posted on EventBus: iCode 1 for set replies, 2 for query replies, -1 for a
 * region that was dragged on screen (key = the region). strParam is the reply word, e.g. "A001", and
 * blParam its status (true: ok).
 */
class ReceiveInfo(
    var strMac: String,
    var iCode: Int,
    var blParam: Boolean,
    var strParam: String,
    var key: Int = 0
)
