/*
 * Records in a private preferences file the first time each ad starts, and reports that start once
 * through GuestHelper.
 */
package com.zalletra.ads

import android.content.Context
import android.content.SharedPreferences
import com.zalletra.guest.GuestHelper
import java.util.Date

class AdPrefs(internal val prefs: SharedPreferences) {

    fun startAd(ad: Ad) {
        // -1 marks an ad id with no stored start, so later calls for the same id neither overwrite
        // the time nor log again.
        if (prefs.getLong("start-${ad.id}", -1L) == -1L) {
            val editor = prefs.edit()
            editor.putLong("start-${ad.id}", Date().time)
            editor.apply()
            GuestHelper.get.logStartingAd(ad)
        }
    }

    companion object {
        private const val TAG = "AdPrefs"

        /**
         * Reading get before init has run throws, because the property is lateinit.
         */
        lateinit var get: AdPrefs
            private set
        fun init(context: Context) {
            get = AdPrefs(context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE))
        }
    }
}
