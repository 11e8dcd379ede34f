package com.elvitix.hlkradartool.dao

import android.content.Context
import com.google.gson.Gson

/** Saved parameter templates, kept as JSON in SharedPreferences. */
class Template {
    var templateList: MutableList<Entry> = ArrayList()

    /** deviceType: the first 11 characters of a device name; the sensitivities of doors 0..N. */
    class Entry(
        var deviceType: String,
        var templateName: String,
        var sportSensitivity: List<Int>,
        var staticSensitivity: List<Int>
    )

    fun save(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY, Gson().toJson(this)).apply()
    }

    companion object {
        private const val PREFERENCES = "hlkradartool"
        private const val KEY = "template"

        fun load(context: Context): Template {
            val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)
            return if (json == null) Template() else Gson().fromJson(json, Template::class.java)
        }
    }
}
