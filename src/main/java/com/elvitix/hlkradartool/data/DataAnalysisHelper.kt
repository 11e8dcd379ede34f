/*
 * Parses the hex text of module notifications into reply frames, stores what each reply says in a
 * per-MAC DeviceState, and posts a ReceiveInfo on EventBus for known set and query replies. State
 * is updated before the event is posted, so subscribers read fresh values. One helper is kept per
 * application context.
 */
package com.elvitix.hlkradartool.data

import android.content.Context
import com.elvitix.hlkradartool.activity.DemoApplication
import com.inuker.bluetooth.library.utils.ByteUtils
import org.greenrobot.eventbus.EventBus

/** Turns the modules' reply frames into DeviceState values and ReceiveInfo events. */
class DataAnalysisHelper private constructor(private val appContext: Context) {
    private val deviceStates = HashMap<String, DeviceState>()

    /**
     * Keyed by upper-case MAC, so MACs differing only in case share one state; a missing state is
     * created empty.
     */
    fun getDeviceStateByMAC(strMac: String): DeviceState =
        deviceStates.getOrPut(strMac.uppercase()) { DeviceState(strMac) }

    /** Every reply frame (FDFCFBFA ... 04030201) in one notification of the module strMac. */
    fun analysisData(strMac: String, value: ByteArray) {
        val strData = ByteUtils.byteToString(value)
        var start = strData.indexOf("FDFCFBFA")
        while (start >= 0 && start + 12 <= strData.length) {
            // A 2-byte little-endian length after the header gives the body size in bytes. For
            // example, length 0400 means 4 bytes, or 8 characters from start + 12, so end = start
            // + 20.
            val end = start + 12 + DeviceState.le16(strData, start + 8) * 2
            // A body shorter than 4 bytes, or a frame without room for its 8-character tail, stops
            // parsing of the whole notification.
            if (end + 8 > strData.length || end < start + 20) {
                return
            }
            analysisReply(strMac, strData.substring(start + 12, end))
            start = strData.indexOf("FDFCFBFA", end)
        }
    }

    /** body: reply word, status, return value. */
    private fun analysisReply(strMac: String, body: String) {
        val strParam = body.substring(0, 4)
        val blParam = body.substring(4, 8) == "0000"
        val value = body.substring(8)
        val deviceState = getDeviceStateByMAC(strMac)
        if (blParam) {
            when (strParam) {
                "A001" -> {
                    val major = DeviceState.le16(value, 4)
                    // Example: characters 4..8 "0201" give major 0x0102, printed as V1.02. Then
                    // "3412" and "7856" give minor 0x56781234, so the version reads
                    // V1.02.56781234.
                    val minor = DeviceState.le16(value, 8).toLong() or (DeviceState.le16(value, 12).toLong() shl 16)
                    deviceState.strFirmwareVer =
                        String.format("V%X.%02X.%08X", major shr 8, major and 0xFF, minor)
                    val device = DemoApplication.getInstance().nowSelectDevice
                    if (device.strMac.equals(strMac, ignoreCase = true)) {
                        device.strVerInfo = deviceState.strFirmwareVer
                    }
                }
                "9101" -> deviceState.isMultipleTarget = DeviceState.le16(value, 0) == 2
                "8001" -> deviceState.isMultipleTarget = false
                "9001" -> deviceState.isMultipleTarget = true
                "C101" -> {
                    deviceState.filtrationMode = DeviceState.le16(value, 0)
                    deviceState.coordinateFiltrationMap = deviceState.getCoordinateFiltration(value.substring(4, 52))
                }
                "6101" -> {
                    // Example: a door byte 08 means 9 doors. The 9 moving sensitivities start at
                    // character 8, the 9 static ones at 26, and the keep time at 8 + 36 = 44.
                    val doors = value.substring(2, 4).toInt(16) + 1
                    deviceState.iSportDoorNum = value.substring(4, 6).toInt(16)
                    deviceState.sportDoorSPLList = MutableList(doors) { value.substring(8 + 2 * it, 10 + 2 * it).toInt(16) }
                    deviceState.staticDoorSPLList =
                        MutableList(doors) { value.substring(8 + 2 * (doors + it), 10 + 2 * (doors + it)).toInt(16) }
                    deviceState.iKeepTime = DeviceState.le16(value, 8 + 4 * doors)
                }
            }
        }
        // Failed replies are posted too, with blParam false; reply words in neither list post
        // nothing.
        val iCode = when (strParam) {
            in SET_REPLIES -> 1
            in QUERY_REPLIES -> 2
            else -> return
        }
        EventBus.getDefault().post(ReceiveInfo(strMac, iCode, blParam, strParam))
    }

    companion object {
        private val SET_REPLIES =
            listOf("FF01", "FE01", "8001", "9001", "A101", "A201", "A301", "C201", "6201", "6301", "6401")
        private val QUERY_REPLIES = listOf("A001", "9101", "C101", "A501", "6101")
        private var instance: DataAnalysisHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DataAnalysisHelper {
            // Also true when no instance exists, since the left side is then null.
            if (instance?.appContext !== context.applicationContext) {
                instance = DataAnalysisHelper(context.applicationContext)
            }
            return instance!!
        }
    }
}
