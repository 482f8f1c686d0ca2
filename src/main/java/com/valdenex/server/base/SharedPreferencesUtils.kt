/*
 * Stores and reads plain strings in one private preferences file, "lasa", opened through
 * LasaApplication.app on every call, with writes applied asynchronously.
 */
package com.valdenex.server.base

import android.content.Context
import android.content.SharedPreferences
import com.valdenex.server.appcation.LasaApplication

object SharedPreferencesUtils {
    private fun preferences(): SharedPreferences =
        LasaApplication.app.getSharedPreferences("lasa", Context.MODE_PRIVATE)

    /**
     * The stored string, "" when unset.
     */
    fun readData(key: String): String = preferences().getString(key, "") ?: ""

    fun saveData(key: String, value: String) {
        preferences().edit().putString(key, value).apply()
    }
}
