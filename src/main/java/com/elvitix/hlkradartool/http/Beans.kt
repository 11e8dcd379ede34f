package com.elvitix.hlkradartool.http

/** The server's firmware list: msg "OK" and its entries. */
data class GetFirmwareInfoBean(val msg: String, val result: List<ResultBean>) {
    data class ResultBean(val id: String, val version: String, val size: Long)
}

/** The server's help entries of one language: msg "OK" and its entries. */
data class HelperInfoBean(val msg: String, val result: List<ResultBean>) {
    data class ResultBean(val title: String, val content: String)
}

data class HttpResultBean(val code: Int, val msg: String)

/** The newest firmware (or app) of a type: what onDownloadFirmware needs. */
data class NewAppInfoCache(val id: String, val version: String, val size: Long)

/** What uploadModuleInfo sends of a 2410 module. */
class UploadModuleInfoBean {
    @set:JvmName("setmac")
    var mac: String? = null
    var phoneModel: String? = null
    var sysVersion: String? = null
    var appVersion: String? = null
    var devBleName: String? = null
    var devModel: String? = null
    var firmwareVersion: String? = null
    var triggerSpacing: String? = null
    var unDuration: String? = null
    var detectionNum: String? = null
    var photosensitive: String? = null
    var photosensitiveStatus: String? = null
    var defaultLevel: String? = null
    var detectMotion: String? = null
    var detectStillness: String? = null
}
