/*
 * Reads and writes single booleans and strings in the private preferences file named naoli,
 * reached through App.sContent; missing keys read as false or null, and writes use apply.
 */
package com.braronix.naoli.utils

import android.content.Context
import com.braronix.naoli.App

object PreferencesUtil {
    private fun prefs() = App.sContent.getSharedPreferences("naoli", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String) = prefs().getBoolean(key, false)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(key: String): String? = prefs().getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()
}
