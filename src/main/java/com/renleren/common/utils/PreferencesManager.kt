/*
 * Reads and writes int and string values in CFApp.appPreferences; setParameter uses apply, so the
 * disk write happens asynchronously.
 */
package com.renleren.common.utils

import com.renleren.common.CFApp

@Deprecated("")
object PreferencesManager {

    fun setParameter(key: String, value: Int) {
        CFApp.appPreferences.edit().putInt(key, value).apply()
    }

    fun getParameter(key: String, defValue: String): String? {
        return CFApp.appPreferences.getString(key, defValue)
    }

    fun getParameter(key: String, defValue: Int): Int {
        return CFApp.appPreferences.getInt(key, defValue)
    }
}
