/*
 * Runs the app's one-time startup and holds process-wide state and helpers in the companion. init
 * registers lifecycle tracking, sets up logging, image loading and analytics, loads the stored app
 * id into Config, then sets up RouteCore once a customer id and a positive app id are known. It
 * then starts Koin and runs upgrade steps keyed on the previous version code. The companion keeps
 * the tracker, the body typeface flag, the app id preference and the lazy colorizer and theme, and
 * offers helpers that clear caches or switch app id or member. Config.CustomerID and Config.AppId
 * must be set before setupAfterCustomerId runs, and startKoin must run before any Koin lookup.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.support.annotation.ColorInt
import android.support.multidex.MultiDex
import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.bundled.BundledEmojiCompatConfig
import com.renleren.common.BaseDatabase
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.appVersionCode
import com.renleren.common.extensions.appVersionName
import com.renleren.common.utils.FileUtils
import com.renleren.common.utils.GooglePlay
import com.renleren.common.utils.Log
import com.renleren.common.utils.PreferencesManager
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UnitUtils
import com.renleren.common.widgets.NavBar2
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.ads.AdLoader
import com.zalletra.app.fcm.Gcm
import com.zalletra.common.Colorizer
import com.zalletra.common.ColorizerImpl
import com.zalletra.common.EntityTheme
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.concierge.ConciergeBackgroundFetchManager
import com.zalletra.concierge.ConciergeStateStore
import com.zalletra.entity.EntityMember
import com.zalletra.guest.GuestHelper
import com.zalletra.interactors.InteractorsFactory
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.sql.SQLException
import java.util.Arrays
import kotlin.jvm.JvmStatic
import org.koin.KoinContext
import org.koin.android.ext.android.startKoin
import org.koin.standalone.StandAloneContext
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RouteCoreHelper
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.RouteCore.Utils
import pt.beware.common.Localization

class BaseApp : CFApp() {

    /**
     * Created on first use; init registers it for activity callbacks, and the foreground and
     * visibility queries below read its state.
     */
    private val lifecycleHandler: LifecycleHandler by lazy { LifecycleHandler() }

    /**
     * A device counts as a test device when a marker file exists in the external storage root;
     * init calls this twice, so the file is checked each time.
     */
    override fun checkIfTestDevice(): Boolean {
        return File(Environment.getExternalStorageDirectory(), "logbw.txt").exists()
    }

    /**
     * currentVersion and previousVersion are compared against fixed thresholds (77, 555, 822) to
     * run each upgrade step once when an update crosses that value.
     */
    override fun init(currentVersion: Int, previousVersion: Int) {
        registerActivityLifecycleCallbacks(lifecycleHandler)
        Registry.generateDeviceIdIfNeeded()

        ImageCache.init(applicationContext)

        // The remote crash logger is installed only on non-test devices, which therefore skip the
        // banner below.
        if (!checkIfTestDevice())
            Log.setRemoteLogger(CrashlyticsWrapper(this), 2)

        GuestHelper.get().appInit(this)

        if (checkIfTestDevice()) {
            Log.i(TAG, ".")
            Log.i(TAG, "##################################")
            Log.i(TAG, "##########              ##########")
            Log.i(TAG, "##########    ZALLETRA    ##########")
            Log.i(TAG, "##########              ##########")
            Log.i(TAG, "##################################")
            Log.i(TAG, ".")
        } else android.util.Log.i(TAG, "${getString(R.string.app_name) ?: ""} - ${appVersionName()} (${appVersionCode()}) (860)")

        Log.put(TAG, "GIT", "0aa416af7")

        val resources = resources
        val displayMetrics = resources.displayMetrics
        Log.put(TAG, "Display Factor", displayMetrics.density)
        Log.put(TAG, "Display DPI", displayMetrics.densityDpi)
        Log.put(TAG, "Display Metrics", displayMetrics.toString())
        Log.put(TAG, "Is Tablet?", isTablet())
        Log.put(TAG, "Arch", System.getProperty("os.arch"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Log.put(TAG, "ABIs", Arrays.toString(Build.SUPPORTED_ABIS))

        initImageLoader(applicationContext)

        // The package manager returns null when it records no installer for the package.
        val installerPackageName = packageManager.getInstallerPackageName(packageName)
        Log.put(TAG, "INSTALLER", installerPackageName)
        val analyticsID = "UA-00000000-0"
        // Analytics runs in dry-run mode whenever no installer is recorded, so hits are built but
        // not sent.
        setupGoogleAnalytics(analyticsID, dryRun = installerPackageName == null)

        // Falls back from the stored preference to Registry.appId and finally to 0, which makes
        // setupAfterCustomerId throw if it is reached.
        Config.AppId = appId

        // With allowCustomerSet, setup happens here only if both ids are present; otherwise only
        // the API client gets its server choice and customer id, and setup waits for
        // setup(customerId, appId).
        if (BuildConfig.allowCustomerSet) {
            if (Config.CustomerID != null && Config.AppId > 0) {
                Log.put(TAG, APP_ID, Config.AppId)
                Log.put(TAG, PIN, PreferencesManager.getParameter(PIN, ""))
                setupAfterCustomerId()

                // previousVersion 76 with currentVersion 78 refetches translations, while 77 does
                // not; a negative previousVersion is excluded here but not in the else branch.
                if (previousVersion >= 0 && currentVersion >= 77 && previousVersion < 77) {
                    RouteCore.getCore().getAppTranslations(true)
                }
            } else {
                MySightApi2.Get().setUseProdServer(BuildConfig.PROD)
                MySightApi2.Get().setCustomerId(Config.CustomerID)
                Log.i(TAG, "Customer ID not built in.")
            }
        } else {
            setupAfterCustomerId()

            if (currentVersion >= 77 && previousVersion < 77) {
                RouteCore.getCore().getAppTranslations(true)
            }
        }

        val context = this

        if (!GooglePlay.isAvailable(context)) {
            Log.w(TAG, "GOOGLE PLAY IS NOT INSTALLED!")
            Log.put(TAG, "Has Google Play", false)
        }

        NavBar2.translator = { text -> Localization.t(text) }
        // The custom body typeface is turned off only for tablets with density of 1 or less.
        bodyTF = !largeLowDensity()

        AppTranslationKeys.spread()

        // Runs only when upgrading from exactly 555; listFiles can return null, hence the safe
        // call.
        if (previousVersion == 555) {
            val externalFilesDir = context.getExternalFilesDir(null)
            if (externalFilesDir != null) {
                externalFilesDir.listFiles { _, filename -> filename.contains("_blurred") }?.forEach { it.delete() }
            }
        }

        // With a global handler set, Rx errors that have no subscriber to receive them are logged
        // rather than passed to the default handler.
        RxJavaPlugins.setErrorHandler { t -> Log.w("RX", "Uncaught: ", t) }

        Gcm.updateToken(context)


        // Must precede the Koin lookup below and any call to initConciergeService.
        startKoin(this, listOf(appModule))

        GuestHelper.get().onCreateApp(this, currentVersion, previousVersion)


        // Also runs when previousVersion is negative, since every value up to 822 passes.
        if (previousVersion <= 822) {
            (StandAloneContext.koinContext as KoinContext).get<ConciergeStateStore>().update()
        }

        initEmoji()
    }

    /**
     * Uses the bundled emoji font; setReplaceAll makes EmojiCompat replace every emoji, not just
     * those the system cannot draw, and both callbacks only log.
     */
    private fun initEmoji() {
        val config = BundledEmojiCompatConfig(this)
                .setReplaceAll(true)
        EmojiCompat.init(config).registerInitCallback(object : EmojiCompat.InitCallback() {
            override fun onInitialized() {
                com.renleren.common.utils.Log.i("EmojiCompat", "Initialized")
            }

            override fun onFailed(throwable: Throwable?) {
                com.renleren.common.utils.Log.i("EmojiCompat", "Failed")
            }
        })
    }

    /**
     * Setup Google Analytics.
     * @param analyticsId The ID, or NULL if only local debug is desired (instead of disabled).
     */
    fun setupGoogleAnalytics(analyticsId: String?, dryRun: Boolean): Tracker? {
        // With a null id the existing tracker, if any, is switched to dry run and the method
        // returns null without replacing it; otherwise a new tracker is created and stored in the
        // companion.
        if (analyticsId == null) {
            Log.i(analyticsID, "No ID")
            if (tracker != null) GoogleAnalytics.getInstance(this).isDryRun = true; return null
        }
        val analytics = GoogleAnalytics.getInstance(this)
        analytics.isDryRun = dryRun
        Log.i(analyticsID, "Setting up $analyticsId ${if (dryRun) "Dry Run" else ""}")
        tracker = analytics.newTracker(analyticsId)
        return tracker
    }

    /**
     * MultiDex.install runs right after the base context is attached so that classes in secondary
     * dex files can load before the rest of startup runs.
     */
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    fun isInForegroundObservable(): Observable<Boolean> = lifecycleHandler.isInForegroundObservable()
    fun isAppVisible() = lifecycleHandler.isVisible()

    companion object {

        @JvmStatic
        val interactorsFactory: InteractorsFactory
            get() = InteractorsFactory.instance

        private val ISSUE_72084134_IS_NOT_FIXED = true

        private val TAG = "BaseApp"
        private const val analyticsID = "UA-00000000-0"
        private var tracker: Tracker? = null

        // Stores both ids in Config and preferences before setupAfterCustomerId, whose checks need
        // them.
        fun setup(customerId: String, appId: Int) {
            Config.CustomerID = customerId
            Config.AppId = appId
            setAppId(getAppPreferences(), Config.AppId)
            Log.put(TAG, CUSTOMER_ID, customerId)
            Log.put(TAG, APP_ID, appId)
            setupAfterCustomerId()
            UnitUtils.setLocalizer {
                throw RuntimeException("meh")
            }
        }

        // Example: with no stored value and a null preference default, Registry.appId is used; if
        // that is null too the result is 0.
        val appId: Int
            get() = getAppId(getAppPreferences()) ?: Registry.appId ?: 0

        private fun setTracker(tracker: Tracker?) {
            Companion.tracker = tracker
        }

        fun getTracker(): Tracker? {
            return tracker
        }

        // Example: a tablet at density 1.0 returns true, and one at 1.5 returns false.
        fun largeLowDensity(): Boolean {
            return isTablet() && getContext().resources.displayMetrics.density <= 1
        }

        // Leaves Config with no customer id and AppId 0, so setupAfterCustomerId throws until
        // setup is called again.
        fun clearCaches() {
            Config.CustomerID = null
            Config.AppId = 0
            Entity.clear()
            ConfigurationManager.clear()
            RouteCore.getCore().reset()
            RouteCoreSetupHelper.options = null
            Localization.clearCurrentLanguage()
            UnitUtils.clearUserPreference()
        }

        fun useCustomTypeFaceOnBody() = bodyTF
        private var bodyTF: Boolean = false

        @JvmField val APP_ID = "AppID"
        @JvmField val CUSTOMER_ID = "CustomerID"
        @JvmField val PIN = "Pin"

        // Uses the same key string as APP_ID; getAppId and setAppId use "appId" when the
        // preference has no name.
        private var appIdPref = PrefsHelper.PositiveIntPref("AppID")

        // Writes both the preference and Registry, so both sources that appId reads stay in step.
        fun setAppId(int: Int) {
            setAppId(getAppPreferences(), int)
            Registry.appId = int
        }


        /**
         * Setup RouteCore, etc.
         */
        private fun setupAfterCustomerId() {

            // Preconditions: both ids must be set first, as init, setup and clearAndSetNewPin
            // ensure.
            if (Config.CustomerID == null) throw RuntimeException("Customer Id is null!")
            if (Config.AppId <= 0) throw RuntimeException("App Id is not valid! (${Config.AppId})")

            // The pre-populated database route is taken when customer setting is disabled or for
            // one fixed app id and customer id pair, and only if routeCore.db ships in assets.
            if (!BuildConfig.allowCustomerSet || Config.AppId == 998 && Config.CustomerID == "00000000-0000-0000-0000-000000000000") {

                if (FileUtils.assetsFileList(getContext().resources, null).contains("routeCore.db")) {
                    RouteCoreHelper.setupWithPrePopulatedDB("", false, RouteCoreSetupHelper.getRouteCoreConfiguration())
                } else {
                    RouteCoreSetupHelper.setup()
                }

            } else RouteCoreSetupHelper.setup()

            // Translations are fetched only when none are loaded; the theme update then creates
            // the lazy theme if it does not exist yet.
            if (Localization.isEmpty()) RouteCore.getCore().getAppTranslations(true)
            theme.updateGlobalStyles(getContext())
        }

        // Either branch yields a SharedPreferences. A missing key reads as -1 and falls back to
        // the preference default, while a stored 0 is returned as 0.
        private fun getAppId(appIdPrefs: SharedPreferences): Int? {
            val prefs: SharedPreferences = when (appIdPrefs) {
                is PrefsHelper -> appIdPrefs.prefs
                is SharedPreferences -> appIdPrefs
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return appIdPref.let { pref -> prefs.getInt(pref.name ?: "appId", -1).takeIf { it >= 0 } ?: pref.default }
        }

        // A null value removes the key, and apply writes the change in the background.
        private fun setAppId(appIdPrefs: SharedPreferences, int: Int?) {
            val prefs: SharedPreferences = when (appIdPrefs) {
                is PrefsHelper -> appIdPrefs.prefs
                is SharedPreferences -> appIdPrefs
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit().apply {
                val pref = appIdPref
                val key = pref.name ?: "appId"
                when (int) {
                    null -> remove(key)
                    else -> putInt(key, int)
                }
                apply()
            }
        }

        // Built on first use, for example by the first getColor call.
        val colorizer: Colorizer by lazy { ColorizerImpl.init() }

        // Created by createTheme on first access; the getter is exposed to Java as theme().
        @JvmStatic
        @get:JvmName("theme")
        val theme: EntityTheme by lazy { createTheme() }

        @JvmStatic @ColorInt fun getColor(color: Colorizer.ColorTypes) = colorizer.getColor(color)

        fun initImageLoader(context: Context) = UIL.initUIL(context)

        /**
         * Starts the Express Concierge Service.
         */
        @Deprecated("Try to use the Koin injected way.")
        @JvmStatic
        fun initConciergeService() {
            (StandAloneContext.koinContext as KoinContext).get<ConciergeBackgroundFetchManager>().initConciergeService()
        }

        // CLEAR_TASK with NEW_TASK ends the existing activities and starts the splash screen in a
        // fresh task, and NEW_TASK also allows a non-Activity context; the download_all extra goes
        // with it.
        fun clearAndDownloadContents(context: Context) {
            clearContentsKeepUserData()
            context.startActivity(Intent(context, SplashScreen::class.java).putExtra("download_all", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        // A database error is logged and clearing continues, so the image cache and in-memory
        // configuration and entity caches are reset anyway.
        private fun clearContentsKeepUserData() {
            try {
                AppDatabaseHelper.getHelper().clearSomeTablesKeepUserData()
            } catch (e: SQLException) {
                Log.w(TAG, e)
            }

            ImageCache.init(getContext())

            ConfigurationManager.clear()
            Entity.clear()
        }

        // Same steps as clearContentsKeepUserData, but uses the table clear meant for changing
        // entity.
        private fun clearContents() {
            try {
                AppDatabaseHelper.getHelper().clearSomeTablesToChangeEntity()
            } catch (e: SQLException) {
                Log.w(TAG, e)
            }

            ImageCache.init(CFApp.getContext())

            ConfigurationManager.clear()
            Entity.clear()
        }

        // Synchronized on the companion. All three Registry ids, the stored preference and the API
        // client get the new id, and if the database is not initialized, RouteCore setup runs with
        // it, which still needs Config.CustomerID.
        @Synchronized fun clearAndSetNewPin(newAppId: Int) {
            AdLoader.clearCache()
            Registry.clear()
            Registry.originalAppId = newAppId
            Registry.mobileAppId = newAppId
            Registry.appId = newAppId
            PreferencesManager.setParameter("AppID", newAppId)
            MySightApi2.Get().setAppId(newAppId)

            if (!BaseDatabase.isInitialized()) {
                Config.AppId = newAppId
                setupAfterCustomerId()
            }

            clearContents()
            deleteAllImageFiles()
        }

        // Does nothing when the base path is null; otherwise removes that directory and everything
        // under it.
        fun deleteAllImageFiles() {
            Utils.getFullPath("")?.deleteRecursively()
        }

        // Throws if Registry.appId is null or no configuration is loaded. The current app id is
        // saved as originalEntityId, and the group branding is copied from the configuration and
        // theme before the API client switches to the member's app id.
        @Synchronized fun setNewMember(member: EntityMember) {
            val originalAppId = Registry.appId!!
            Registry.hasChoseMember = true
            Registry.originalEntityId = originalAppId
            Registry.mobileAppId = member.appId
            Registry.appId = member.appId

            Registry.conciergeId = null
            Registry.groupMultimedia = ConfigurationManager.getConfiguration()!!.multimediaBackground
            Registry.groupLogo = ConfigurationManager.getConfiguration()!!.logoBC
            Registry.groupBackgroundColor = theme.getNavBarBackgroundColor()
            Registry.groupForegroundColor = theme.getNavBarTextColor()

            MySightApi2.Get().setAppId(member.appId)
        }
    }


}
