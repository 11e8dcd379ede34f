package com.elvitix.hlkradartool.data

/** The device chosen in the device list. */
class DeviceInfo(
    var devName: String = "",
    var strMac: String = "",
    var strCtrPwd: String = "",
    var strVerInfo: String = ""
)
