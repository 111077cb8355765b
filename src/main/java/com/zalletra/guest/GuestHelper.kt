/*
 * Defines the default guest integration, which the app reaches through the companion's shared
 * instance and a separate GuestAnalytics object. Nearly every member is open and has an empty body
 * or returns false, null, an empty Maybe or a fixed Observable, so a subclass overrides only the
 * hooks it needs and callers can invoke any of them unconditionally. The members with real
 * behavior log under a fixed tag, start a Cabify ride request, and delegate the sync-skip checks
 * to SplashSync.
 */
package com.zalletra.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.widget.TextView
import bolts.Task
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.uris.Cabify
import com.zalletra.BuildConfig
import com.zalletra.ads.Ad
import com.zalletra.ads.AdsList
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashSync
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.utils.ParamsBuilder
import com.zalletra.content.Content
import com.zalletra.home.HomeActivity
import com.zalletra.home.ShortcutAdapter
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/** Implementation to connect to the Guest application */
open class GuestHelper {

    /**
     * Starts from the BuildConfig.allowCustomerSet flag, and as an open var it can be overridden
     * or changed at runtime.
     */
    open var demoDevice = BuildConfig.allowCustomerSet

    open fun appInit(app: BaseApp) {}
    open fun onCreateApp(app: BaseApp, currentVersion: Int, previousVersion: Int) {}

    open fun hasAds(): Boolean = false
    open val newHomeScreen: Boolean get() = false

    open val isCabifyIntegrationEnabled: Boolean get() = false

    open fun showPlaceRatings(): Boolean = false

    open fun getOnBoardingIntent(context: Context): Intent {
        // The base class has no onboarding screen and throws here, so only an overriding subclass
        // can return an intent.
        throw RuntimeException("No.")
    }


    open fun demoAds(): Boolean = false

    open fun checkGuestNotification(context: Context, data: Map<String, String>): Boolean {
        return false
    }

    open fun checkForTwilioNotification(context: Context, data: Map<String, String>): Boolean {
        return false
    }

    open fun hasUser(): Boolean = true

    open fun checkForUserPin(activity: HomeActivity): Boolean = false

    open fun onHomeCreate(context: HomeActivity) {}
    open fun onHomeStart(context: HomeActivity) {}
    open fun onHomeStop(context: HomeActivity) {}
    open fun onHomeResume(context: HomeActivity) {}
    open fun clickedSomethingOnHome() {}


    open fun displayDeviceId(textView: TextView, utilitiesColor: Int) {}
    open fun inquiry(activity: HomeActivity, delayOnCancel: Boolean): String = ""
    open fun startGuestAdminActivity(context: Context) {}

    /**
     * Returns an already completed task with a null result, so anything chained on it continues at
     * once; the !! only asserts that the returned platform type is non-null.
     */
    open fun additionSyncTask(): Task<*> = Task.forResult(null)!!


    fun onboardingOnStart() {}
    open fun getSetupIntent(context: Context): Intent? = null

    open fun log(log: String) {
        Log.i(TAG, log)
    }

    /**
     * Emits exactly one pair, the key "empty" with an empty AdsList, and then completes.
     */
    open fun getAds(language: String): Observable<Pair<String, AdsList>> = Observable.just("empty" to AdsList())

    open fun getAdditionalHomeShortcuts(context: HomeActivity, shortcuts: MutableList<ShortcutAdapter.ShortcutItem>) {}

    open fun onLoading() {}

    open fun onPushToken(id: String?, context: Context) {}

    open fun setSystemLanguage(context: Context, language: String) {}
    open fun logLocation(location: Location, context: Context) {}
    open fun logUserStuff(context: Context, screenName: String?) {}

    open fun startCabifyRide(context: Context) {
        // Delegates with no location, name or analytics content, so the ride request is built from
        // the context alone.
        startCabifyRide(context, null, null, null)
    }

    /**
     * First records CABIFY as the directions app on the given content, which is skipped when the
     * content is null. It then builds a ride-request intent from the optional location and name
     * and hands it to UrlUtils.tryStartIntent.
     */
    open fun startCabifyRide(context: Context, location: Location?, name: String?, analyticsContent: Content<*>? = null) {
        (analyticsContent as Content<*>?)?.analyticsDirectionsApp(StatisticConstants.AppForDirections.CABIFY)
        UrlUtils.tryStartIntent(context, Cabify.requestRide(context, location, name))
    }

    open fun logStartingAd(ad: Ad) {}

    open fun additionalScreenAnalytics(name: String?) {}

    open fun additionalEventAnalytics(category: String?, action: String?, label: String?) {}

    open fun maintenanceText(): String? = null

    open fun isInMaintenance(): Boolean = false

    open fun cabifyAdExists(): Boolean = false

    open fun checkInMaintenanceAndAlert(context: Activity, finish: Boolean): Boolean = false

    open fun defaultRoomNumber(): Maybe<String> = Maybe.empty()

    /**
     * This is the synchronous form, and canSkipSyncSingle exposes the same SplashSync check as a
     * Single.
     */
    @Deprecated("Use the async version")
    open fun canSkipSync(): Boolean = SplashSync.canSkipSync()

    open fun canSkipSyncSingle(): Single<Boolean> = SplashSync.canSkipSyncSingle()

    open fun addAdditionalParamsToUserRegistration(paramsBuilder: ParamsBuilder) {}

    companion object {
        private const val TAG = "GuestHelper"

        private var instance = GuestHelper()
        private const val GUEST_CLASS = "com.zalletra.guest.GuestHelperImpl"

        private const val ANALYTICS_CLASS = "com.zalletra.guest.GuestAnalyticsImpl"

        /**
         * This is the property form for Kotlin callers, and the JvmStatic function below returns
         * the same instance for Java callers.
         */
        val get: GuestHelper
            get() = instance

        @JvmStatic
        fun get(): GuestHelper = instance

        @JvmStatic
        var analytics = GuestAnalytics()
            private set

        @JvmStatic
        fun analytics(): GuestAnalytics = analytics
    }

    open fun resetDeviceManually(context: Context) {}

    open fun blockReset(context: Context) {}

    open fun unblockReset(context: Context) {}

    open val persistentDemo = false


}
