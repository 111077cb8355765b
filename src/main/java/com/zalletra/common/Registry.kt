/*
 * Stores the app's settings and user session values in the application SharedPreferences, mostly
 * through PrefsHelper delegates keyed by string names, so reading or assigning a property goes
 * straight to that store. The concierge state is kept as Gson JSON behind an in-memory cache,
 * content levels as a comma-separated string, and an email is checked before it is written. clear
 * builds on clearUserStuff, and syncOk reads a sync time that is held only in memory.
 */
package com.zalletra.common

import android.content.SharedPreferences
import android.util.Patterns
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.concierge.pojos.ConciergeState
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlin.jvm.JvmStatic

object Registry : PrefsHelper {

    private const val TAG = "Registry"
    /**
     * This value is not backed by prefs, so it is null after a process restart and syncOk stays
     * false until it is set again.
     */
    var lastSuccessfulSync: Date? = null
    override val prefs: SharedPreferences = CFApp.getAppPreferences()

    @JvmStatic
    val customerId: String
        get() = "CUSTOMER_ID_PLACEHOLDER"

    @JvmStatic
    var appId by PrefsHelper.PositiveIntPref("app_id", 998)

    @JvmStatic
    var pin by PrefsHelper.StringPref("pin")
    @JvmStatic
    var tripProfileId by PrefsHelper.PositiveIntPref("trip_profile_id")
    @JvmStatic
    var mobileAppId by PrefsHelper.PositiveIntPref("mobile_app_id")
    @JvmStatic
    var deviceId by PrefsHelper.StringPref("uuid")
    @JvmStatic
    var conciergeUserName by PrefsHelper.StringPref("cusername")
    @JvmStatic
    var conciergeUserCode by PrefsHelper.StringPref("cusercode")
    @JvmStatic
    var phoneNumber by PrefsHelper.StringPref("PHONE_NUMBER")

    @JvmStatic
    var conciergeId by PrefsHelper.PositiveIntPref("cid")
    var conciergeHasPendingMessages by PrefsHelper.BooleanPref()

    @JvmStatic
    var locationId by PrefsHelper.PositiveIntPref("locationID")

    @JvmStatic
    var originalEntityId by PrefsHelper.PositiveIntPref("original_entity_id")

    @JvmStatic
    var originalAppId by PrefsHelper.PositiveIntPref("original_app_id")

    @JvmStatic
    var hasChoseEntity by PrefsHelper.BooleanPref("has_choose_entity")

    @JvmStatic
    var baseMultimediaUrl: String? by PrefsHelper.StringPref("base_multimedia_url")

    private var conciergeStateStore: String? by PrefsHelper.StringPref("Concierge_State")
    private var cachedState: ConciergeState? = null
    @JvmStatic
    var conciergeState: ConciergeState?
        get() {
            // The stored JSON is parsed only while the cache is empty, so later reads reuse the
            // same object until the setter replaces it.
            if (cachedState == null) {
                cachedState = conciergeStateStore?.let { Gson().fromJson(it, ConciergeState::class.java) }
            }
            return cachedState
        }
        set(value) {
            cachedState = value
            // Gson writes null as the text "null", which parses back to null on the next read.
            conciergeStateStore = Gson().toJson(value)
        }

    @JvmStatic
    var hasSkipped by PrefsHelper.BooleanPref("skip")
    @JvmStatic
    var selectedCategory: String? by PrefsHelper.StringPref("selected_category")
    @JvmStatic
    var eventsSelectedCategory: String? by PrefsHelper.StringPref("selected_category_events")
    @JvmStatic
    var hasLocalExpert by PrefsHelper.BooleanPref("has_local_expert")
    @JvmStatic
    var hasChoseMember by PrefsHelper.BooleanPref("has_chose_member")

    private var contentLevelsStorage by PrefsHelper.StringPref("content_levels")
    /**
     * The stored text " 3, ,7 " reads as [3, 7] because blank pieces are dropped. A blank or
     * missing string gives null, and a piece that is not a number makes toInt throw.
     */
    @JvmStatic
    var contentLevels: List<Int>?
        get() = contentLevelsStorage?.trim()?.takeUnless { it.isEmpty() }?.split(",")?.mapNotNull { it.trim().takeUnless(String::isEmpty)?.toInt() }
        set(value) {
            // An empty list is stored as an empty string, which the getter then returns as null.
            contentLevelsStorage = value?.joinToString(",")
        }

    @JvmStatic
    var email: String?
        get() = prefs.getString("email", null)
        set(value) {
            // An invalid address is only logged, and the previous email stays stored. Null passes
            // the check and removes the key, because putString with null acts as remove.
            if (value != null && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) Log.w(TAG, "EMAIL $value IS INVALID.")
            else {
                val editor = prefs.edit()
                editor.putString("email", value)
                editor.apply()
            }
        }

    @JvmStatic
    var timezoneName by PrefsHelper.StringPref("timezone_name")

    @JvmStatic
    var roomNumber: String? by PrefsHelper.StringPref("room_number")
    @JvmStatic
    var groupMultimedia by PrefsHelper.StringPref("GROUP_MULTIMEDIA")
    @JvmStatic
    var groupLogo by PrefsHelper.StringPref("GROUP_LOGO")

    @JvmStatic
    var groupBackgroundColor by PrefsHelper.OptIntPref("GROUP_BG_COLOR")
    @JvmStatic
    var groupForegroundColor by PrefsHelper.OptIntPref("GROUP_FG_COLOR")

    override fun reset() {
        super<PrefsHelper>.reset()
    }

    @JvmStatic
    fun generateDeviceIdIfNeeded() {
        val deviceId = deviceId
        // A new UUID is created when the ID is missing or empty; an existing ID is never replaced.
        if (deviceId.isNullOrEmpty()) {
            this.deviceId = UUID.randomUUID().toString()
            Log.d(TAG, "UUID gerado - ${this.deviceId!!}")
        }
    }

    /**
     * A code is created only when the stored one is null, and it is saved before being returned so
     * later calls get the same value. An empty stored code is returned as it is.
     */
    @JvmStatic
    val conciergeUserCodeOrNew: String
        get() = conciergeUserCode ?: UUID.randomUUID().toString().also { conciergeUserCode = it }

    @JvmStatic
    fun clean(vararg keys: String) {
        // All removals share one editor and one apply, so the keys disappear together.
        val editor = prefs.edit()
        for (key in keys) editor.remove(key)
        editor.apply()
    }

    fun clearUserStuff() {
        conciergeUserName = null
        conciergeUserCode = null
        email = null
        phoneNumber = null
        conciergeId = null
        conciergeState = null
        roomNumber = null
        selectedCategory = null
        eventsSelectedCategory = null
    }

    /**
     * On top of the session fields, this resets the choice flags, the cached hash codes and the
     * group branding. deviceId, appId, pin, locationId and contentLevels are left untouched.
     */
    @JvmStatic
    fun clear() {
        clearUserStuff()
        hasSkipped = false
        hasChoseEntity = false
        hasChoseMember = false
        selectedCategory
        translationsHashCode = null
        configurationHashCode = null
        entityHashCode = null
        originalEntityId = null
        groupMultimedia = null
        groupLogo = null
        groupBackgroundColor = null
        groupForegroundColor = null
    }


    var translationsHashCode: Int? by PrefsHelper.OptIntPref()
    var configurationHashCode: Int? by PrefsHelper.OptIntPref()
    var entityHashCode: Int? by PrefsHelper.OptIntPref()

    @JvmStatic
    fun print() {
        Log.d(TAG, prefs.all.toString())
        Log.d(TAG, "————————————")
        Log.d(TAG, "CustomerId: " + customerId)
        Log.d(TAG, "AppId: " + appId)
        Log.d(TAG, "DeviceId: " + deviceId)
        Log.d(TAG, "TripProfileId: " + tripProfileId)
        Log.d(TAG, "ContentLevels: " + contentLevels)
        Log.d(TAG, "LocationId: " + locationId)
        Log.d(TAG, "OriginalEntityId: " + originalEntityId)
        Log.d(TAG, "MobileAppId: " + mobileAppId)
        Log.d(TAG, "CUsername: " + conciergeUserName)
        Log.d(TAG, "CUsercode: " + conciergeUserCode)
        Log.d(TAG, "ConciergeId: " + conciergeId)
    }

    // True when the last successful sync happened within the last 6 hours
    val syncOk: Boolean
        get() {
            val lastSuccessfulSync = lastSuccessfulSync ?: return false
            val duration6h = CFDuration(6, Calendar.HOUR)

            // Now is moved back six hours and the times are compared in milliseconds. At 18:00 the
            // cutoff is 12:00, so a sync at 12:00 counts and one at 11:59 does not.
            return lastSuccessfulSync.time >= (Calendar.getInstance().clone() as Calendar).apply { add(duration6h.unit, -duration6h.value) }.timeInMillis
        }
}
