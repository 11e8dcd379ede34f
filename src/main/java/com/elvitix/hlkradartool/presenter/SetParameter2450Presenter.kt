package com.elvitix.hlkradartool.presenter

import com.elvitix.hlkradartool.activity.SetParameter2450Activity
import java.util.Locale
import kotlin.math.abs

/** Region texts of the area filter screen. */
class SetParameter2450Presenter(val activity: SetParameter2450Activity) {

    /** Region 1 of map (x1, y1, x2, y2 in mm) as "(x:Xm,y:Ym,w:Wm,h:Hm)". */
    fun getMoveDataToActualData(map: Map<Int, IntArray>, origin: Int): String = regionText(map[1])

    /** The texts of regions 1..3. */
    fun getOriginalDataToActualData(map: Map<Int, IntArray>, origin: Int): Array<String> =
        Array(3) { regionText(map[it + 1]) }

    /** In metres; an unset region (all zeros) is exactly "(x:0m,y:0m,w:0m,h:0m)". */
    private fun regionText(region: IntArray?): String {
        if (region == null || region.all { it == 0 }) {
            return "(x:0m,y:0m,w:0m,h:0m)"
        }
        return String.format(
            Locale.US, "(x:%.1fm,y:%.1fm,w:%.1fm,h:%.1fm)",
            region[0] / 1000.0, region[1] / 1000.0,
            abs(region[2] - region[0]) / 1000.0, abs(region[3] - region[1]) / 1000.0
        )
    }
}
