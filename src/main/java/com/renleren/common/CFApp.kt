package com.renleren.common

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.renleren.common.extensions.appVersionCode
import com.renleren.common.utils.ImageUtils

/**
 * Application base. onCreate hands the installed version code and the one stored by the previous
 * run to [init], then stores the installed one. The statics give the whole app its Context and
 * preferences, so they are valid only from onCreate on.
 */
abstract class CFApp : Application() {

    /**
     * Runs once per process from onCreate. previousVersion is -1 on the first run after a fresh
     * install (or after the app preferences were cleared).
     */
    protected abstract fun init(currentVersion: Int, previousVersion: Int)

    /** Read once in onCreate, before [init]; [isTestDevice] returns the stored answer. */
    protected open fun checkIfTestDevice(): Boolean = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        testDevice = checkIfTestDevice()
        ImageUtils.setDensity(resources)

        val prefs = getAppPreferences()
        val previousVersion = prefs.getInt(KEY_VERSION_CODE, -1)
        val currentVersion = appVersionCode()

        init(currentVersion, previousVersion)

        // Stored after init, so an init that crashes runs its upgrade steps again on the next start.
        if (previousVersion != currentVersion) prefs.edit().putInt(KEY_VERSION_CODE, currentVersion).apply()
    }

    companion object {
        private const val KEY_VERSION_CODE = "CFApp.versionCode"

        private var instance: CFApp? = null
        private var testDevice = false

        /** The Application itself; throws before onCreate. */
        @JvmStatic
        fun getContext(): Context = instance ?: throw IllegalStateException("CFApp not created yet")

        /** Same as [getContext], for Kotlin callers that read it as a property. */
        val context: Context
            @JvmName("context") get() = getContext()

        /** The app's default SharedPreferences file. */
        @JvmStatic
        fun getAppPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext())

        val appPreferences: SharedPreferences
            @JvmName("appPreferences") get() = getAppPreferences()

        /** A private SharedPreferences file of the given name, e.g. "LangPrefs". */
        @JvmStatic
        fun getUserPreferences(name: String): SharedPreferences = getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

        /** What checkIfTestDevice answered in onCreate; false before that. */
        @JvmStatic
        fun isTestDevice(): Boolean = testDevice

        val isTestDevice: Boolean
            @JvmName("isTestDeviceProperty") get() = testDevice
    }
}
