package com.elvitix.hlkradartool.dao

import android.content.Context
import com.google.gson.Gson

/** Saved parameter templates, kept as JSON in SharedPreferences (BaseActivity.saveValueBySharedPreferences). */
class Template {
    var templateList: MutableList<Entry> = ArrayList()

    /** deviceType: the first 11 characters of a device name; the sensitivities of doors 0..N. */
    class Entry(
        var deviceType: String,
        var templateName: String,
        var sportSensitivity: List<Int>,
        var staticSensitivity: List<Int>
    )

    companion object {
        private const val PREFERENCES = "hlkradartool"
        const val KEY = "template"

        fun load(context: Context): Template {
            val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)
            return if (json == null) Template() else Gson().fromJson(json, Template::class.java)
        }
    }
}
