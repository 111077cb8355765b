package com.zalletra.concierge

import android.content.Context
import android.content.SharedPreferences

import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper

class ConciergeStateStore(context: Context) : PrefsHelper {
    override val prefs: SharedPreferences = context.getSharedPreferences("concierge", Context.MODE_PRIVATE)

    var unreadCount by PrefsHelper.IntPref()
    var hasPendingMessages by PrefsHelper.BooleanPref()
    var fetchDate: String? by PrefsHelper.StringPref()

    fun update() {
        // Migrate CFPrefs to use prefs file concierge.
        val appPreferences = CFApp.appPreferences
        if (appPreferences.getBoolean("has_pending_messages", false)) {
            hasPendingMessages = true
            val editor = appPreferences.edit()
            editor.remove("has_pending_messages")
            editor.apply()
        }
    }
}
