/*
 * Wraps one private SharedPreferences file that stores and reads string values by key. Writes use
 * apply, so a value is visible in memory at once and reaches disk in the background.
 */
package com.jalleza.pos.data.database

import android.content.Context
import android.content.SharedPreferences

/**
 * String values in the private preferences file "poscsib", which several screens also read directly.
 */
class SharedPreference(context: Context) {
    private val PREFS_NAME = "poscsib"
    val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(KEY_NAME: String, value: String) {
        sharedPref.edit().putString(KEY_NAME, value).apply()
    }

    fun getValueString(KEY_NAME: String): String? {
        // Returns null for a key that was never saved or has since been removed.
        return sharedPref.getString(KEY_NAME, null)
    }

    fun removeValue(KEY_NAME: String) {
        sharedPref.edit().remove(KEY_NAME).apply()
    }

    fun clearSharedPreference() {
        sharedPref.edit().clear().apply()
    }
}
