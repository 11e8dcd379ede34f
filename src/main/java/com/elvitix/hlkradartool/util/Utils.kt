package com.elvitix.hlkradartool.util

import android.content.Context

object Utils {
    /**
     * True when the version current ("2.04.23101914" or "V2.04.23101914") is at least base. Parts
     * are compared in order as hex numbers; a text that is not such a version is never at least.
     */
    @JvmStatic
    fun contrastVersion(base: String, current: String): Boolean {
        val baseParts = base.removePrefix("V").split(".").map { it.toLongOrNull(16) ?: return false }
        val currentParts = current.removePrefix("V").split(".").map { it.toLongOrNull(16) ?: return false }
        for (i in baseParts.indices) {
            val part = currentParts.getOrElse(i) { 0L }
            if (part != baseParts[i]) {
                return part > baseParts[i]
            }
        }
        return true
    }

    /** The app's versionName. */
    @JvmStatic
    fun getVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
