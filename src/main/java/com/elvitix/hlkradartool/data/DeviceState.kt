package com.elvitix.hlkradartool.data

import kotlin.math.atan2
import kotlin.math.roundToLong
import kotlin.math.sqrt

/** What the replies of one module (one MAC) have told. */
class DeviceState(var strMAC: String) {
    var isMultipleTarget = false
    var strFirmwareVer = ""
    /** Area filter type: 0 none, 1 detect only inside, 2 ignore inside. */
    var filtrationMode = 0
    /** Regions 1..3, each x1, y1, x2, y2 in mm. */
    var coordinateFiltrationMap: HashMap<Int, IntArray> = HashMap()
    /** The 2410's max moving door. */
    var iSportDoorNum = 0
    var sportDoorSPLList: MutableList<Int> = ArrayList()
    var staticDoorSPLList: MutableList<Int> = ArrayList()
    /** The 2410's no-one duration in s. */
    var iKeepTime = 0
    var strDoorDPIHttp = ""
    var photosensitiveThresholdValue = 0
    var photosensitiveStateHttp = ""
    var frequentHttp = ""

    /**
     * Targets 1..3 of a 2450 data frame ("AAFF0300..."): absent targets have no entry, the others
     * [distance m, angle degrees, speed m/s, x offset px, y offset px] with offsets = mm / scale.
     */
    fun analysisAreaCoordinate(scale: Double, origin: Int, strData: String): HashMap<Int, DoubleArray> {
        val targets = HashMap<Int, DoubleArray>()
        for (i in 1..3) {
            val strTarget = strData.substring(8 + (i - 1) * 16, 8 + i * 16)
            if (strTarget == "0000000000000000") {
                continue
            }
            val x = signedValue(strTarget, 0).toDouble()
            val y = signedValue(strTarget, 4).toDouble()
            val speed = signedValue(strTarget, 8) / 100.0
            targets[i] = doubleArrayOf(
                round(sqrt(x * x + y * y) / 1000, 100.0),
                round(Math.toDegrees(atan2(x, y)), 10.0),
                round(speed, 100.0),
                x / scale,
                y / scale
            )
        }
        return targets
    }

    /** A box's pixels (left, top, right, bottom) as x1, y1, x2, y2 int16 LE in mm: 16 hex characters. */
    fun getSingleCoordinateFiltrationStringToModule(peak: IntArray, scale: Int, origin: Int): String {
        return int16(((peak[0] - origin) * scale)) + int16(peak[1] * scale) +
                int16((peak[2] - origin) * scale) + int16(peak[3] * scale)
    }

    /** As getSingleCoordinateFiltrationStringToModule; no box is an unset (all zero) region. */
    fun getSingleCoordinateFiltrationStringToView(peak: IntArray?, scale: Int, origin: Int): String {
        return if (peak == null) "0000000000000000"
        else getSingleCoordinateFiltrationStringToModule(peak, scale, origin)
    }

    /** Regions of 16 hex characters each (x1, y1, x2, y2 int16 LE) as a map keyed 1, 2, 3... */
    fun getCoordinateFiltration(strData: String): HashMap<Int, IntArray> {
        val regions = HashMap<Int, IntArray>()
        for (i in 0 until strData.length / 16) {
            regions[i + 1] = IntArray(4) { le16(strData, i * 16 + it * 4).toShort().toInt() }
        }
        return regions
    }

    companion object {
        /** The little-endian 16-bit number at hex character start. */
        fun le16(strData: String, start: Int): Int =
            strData.substring(start, start + 2).toInt(16) or (strData.substring(start + 2, start + 4).toInt(16) shl 8)

        /** Top bit set: positive, low 15 bits the size; clear: the negative of the raw value. */
        private fun signedValue(strData: String, start: Int): Int {
            val raw = le16(strData, start)
            return if (raw and 0x8000 != 0) raw and 0x7FFF else -raw
        }

        private fun int16(value: Int): String = String.format("%02X%02X", value and 0xFF, (value shr 8) and 0xFF)

        private fun round(value: Double, factor: Double): Double = (value * factor).roundToLong() / factor
    }
}
