/*
 * Runs the home screen. onCreate first checks that the current entity and configuration are
 * loaded; if either is missing it restarts the app at the splash screen. Otherwise it builds
 * either the v2 layout through NewHomeManager or the classic ListView layout. The classic list
 * stacks a logo header, a utilities bar or spacer, a horizontal shortcut bar and an optional
 * footer above menu items that are built on a background thread. Long-lived Rx subscriptions react
 * to language changes, trigger message checks on resume and upload the device location. A GDPR
 * popup appears on every create until the user accepts it.
 */
package com.zalletra.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PreCachingLinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.renleren.common.Rx2CFActivity
import com.renleren.common.extensions.centerViewGroupContentsIfPossible
import com.renleren.common.extensions.isGone
import com.renleren.common.extensions.setLpHeight
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.languageSubject
import com.zalletra.ads.WrapperAdView
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.Notif
import com.zalletra.app.Router
import com.zalletra.app.SplashScreen
import com.zalletra.common.Colorizer
import com.zalletra.common.ImageCache
import com.zalletra.concierge.ConciergeBackgroundFetchManager
import com.zalletra.concierge.services.CheckForNewMessagesService
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.concierge.utils.Utils
import com.zalletra.concierge.views.ConciergeActivity
import com.zalletra.concierge.views.LoadingAwareWebViewClient
import com.zalletra.content.EntityDetailActivity
import com.zalletra.guest.GuestHelper
import com.zalletra.home.v2.NewHomeManager
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.API
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.RegistrationHelpers
import com.zalletra.util.TimeUtils
import com.zalletra.weather.MeteoHelper
import com.zalletra.weather.WeatherActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToInt

import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

import com.google.android.gms.location.LocationRequest
import org.koin.android.ext.android.inject
import xyz.fcampbell.rxplayservices.locationservices.RxFusedLocationApi
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import io.reactivex.Completable
import io.reactivex.functions.Function

class HomeActivity : Rx2CFActivity() {

    /**
     * Shared by the clock, weather text, change-member label and its icon tint; lazy, so the color
     * is read on first use rather than at construction.
     */
    private val utilitiesColor: Int by lazy {
        BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT)
    }

    /**
     * One listener instance is shared by the header logo image, the transparent list header over
     * it and the navbar logo. Each opens EntityDetailActivity and logs the same analytics event.
     */
    private val openEntityActivity by lazy {
        View.OnClickListener {
            startActivity(Intent(this, EntityDetailActivity::class.java))
            Analytics.event("HOME", "SELECT_ENTITY")
        }
    }

    /**
     * The lookup runs once on first access and is cached, so it must not be read before
     * setContentView has installed the classic layout.
     */
    private val list: ObservableListView by lazy {
        findViewById<ObservableListView>(R.id.menuList)
    }

    private val shortcutHelper: ShortcutHelper by lazy {
        ShortcutHelper(this)
    }

    /**
     * Built on first access. The layout is inflated with list only as the parent for its params
     * (attachToRoot false), so initList can attach it as a header. The adapter also serves as the
     * recycler's own click listener. With clipToPadding off, items scroll into the 10dp padding;
     * for example, at density 2.0 the padding is 20px and the scrollbar is 4px.
     */
    val shortcutsView: RecyclerView by lazy {
        val inflater = LayoutInflater.from(this)
        val shortcutsItems = shortcutHelper.getShortcuts()

        val adapter = ShortcutAdapter(this, shortcutsItems)

        val recycler = inflater.inflate(R.layout.recycler_view, list, false) as RecyclerView
        with(recycler) {
            setAdapter(adapter)
            setOnClickListener(adapter)
            layoutManager = PreCachingLinearLayoutManager(this@HomeActivity, LinearLayoutManager.HORIZONTAL, false)
            clipToPadding = false
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_INSET
            scrollBarSize = (2 * ImageUtils.getDensity()).roundToInt()

            (10 * ImageUtils.getDensity()).roundToInt().let { setPadding(it, it, it, it) }
        }
        recycler
    }

    /**
     * onStart calls willReappear on each entry whenever the screen is not recreated.
     */
    var adViews: MutableList<WrapperAdView> = ArrayList()

    /**
     * Assigned only when the configuration allows changing member; while it is null,
     * updateTranslationOfChangeMember does nothing.
     */
    private var changeMemberBtn: TextView? = null
    /**
     * Set in onCreate only after the null check passes; the splash-screen path returns before
     * this, so entity and config are never read on that path.
     */
    private lateinit var entity: Entity
    private lateinit var config: Configuration
    /**
     * Stays null when neither weather nor member change is allowed; initList then adds a 5dp
     * spacer in its place.
     */
    private var utilitiesBar: View? = null
    /**
     * Written by initHeader and read by initList for the transparent header, so initHeader must
     * run first.
     */
    private var imageHeight = 0

    private val newUiManager: NewHomeManager by lazy { NewHomeManager(this@HomeActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locals let the null checks smart-cast before the values go into the lateinit fields.
        val entity = Entity.getEntity()
        val config = ConfigurationManager.getConfiguration()

        // Reject when either entity or configuration are unloaded.
        if (config == null || entity == null) {
            if (config == null && entity == null) {
                Log.i(TAG, "Config & Entity are null!")
            } else if (config == null) {
                Log.i(TAG, "Config is null!")
            } else if (entity == null) {
                Log.i(TAG, "Entity is null!")
            } else {
                throw IllegalStateException("uh?")
            }
            // CLEAR_TASK together with NEW_TASK drops the whole back stack. Returning right after
            // finish keeps every setup step below from touching the unset lateinit fields.
            with(Intent(this, SplashScreen::class.java)) {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
            finish()
            return
        }

        Localization.getCurrentLanguage()
        this.entity = entity
        this.config = config

        // v2 was captured when the activity was constructed; onStart recreates the activity if the
        // guest flag later differs.
        if (v2) {
            setupNewUI()
        } else {
            setupClassicUI()
        }

        listenForLanguageChanges()
        RegistrationHelpers.cloudMessagingRegistration(this)
        RouteCore.getCore().trimCache()
        updateLocation(this)

        // Only the "txt" extra is also handled in onNewIntent; the "open" extra is honoured only
        // at creation.
        handlePendingNotificationText(intent)
        handlePendingScreen(intent)

        // The concierge service starts only for registered users when the concierge check passes.
        if (ConciergeUtils.isUserRegistered() && Utils.hasConciergeAndLog())
            conciergeBackgroundFetchManager.initConciergeService()

        // Emits until DESTROY, and the registration check runs again on every lifecycle event.
        // Only RESUME passes, and throttleFirst keeps the first resume in each 30-second window:
        // resumes at 0s and 35s start the service, while one at 20s is dropped. observeOn makes
        // startService run on the main thread.
        lifecycle().takeWhile { it != ActivityEvent.DESTROY }
                .filter { ConciergeUtils.isUserRegistered() && Utils.hasConciergeAndLog() }
                .filter { it == ActivityEvent.RESUME }
                .throttleFirst(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val intent = Intent(this, CheckForNewMessagesService::class.java)
                    startService(intent)
                }
                .subscribe({ },
                        { Log.w(TAG, "Lifecycle+CheckChat: error", it) },
                        { Log.d(TAG, "Lifecycle+CheckChat: completed") })

        // The flag lives in preferences named after the package; it stays false, and the popup
        // reappears on each create, until the accept button stores true.
        if (!getSharedPreferences(packageName, MODE_PRIVATE).getBoolean("AgreedToGDPR", false)) {
            openGDPR(this)
        }
    }

    /**
     * Shows the GDPR popup with the privacy policy.
     *
     * @param activity the current context
     */
    private fun openGDPR(activity: FragmentActivity) {
        // setCancelable(false) means back or an outside tap cannot close the dialog; only the
        // accept button dismisses it.
        val gdprDialogBuilder = AlertDialog.Builder(activity)
        val gdprView = LayoutInflater.from(activity).inflate(R.layout.b2b_gdpr_popup, null)
        gdprDialogBuilder.setView(gdprView)
        gdprDialogBuilder.setCancelable(false)
        val gdprDialog = gdprDialogBuilder.create()
        // Title
        val textView = gdprView.findViewById<TextView>(R.id.text_view)
        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensansregular)
        // Converts literal backslash-n sequences in the translated title into real line breaks.
        textView.text = Localization.tOtherLangs("gdpr_title").replace("\\n", "\n")
        // Loading View
        val progressBar = gdprView.findViewById<ProgressBar>(R.id.policy_loading)
        // API 21 and newer can tint the indeterminate spinner directly; older versions get a color
        // filter on its drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
        } else {
            progressBar.indeterminateDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        }
        // Privacy Policy WebView
        val webView = gdprView.findViewById<WebView>(R.id.policy_webview)
        // Once a page finishes loading, the client injects script that removes the page's first
        // corner-button element and its footer. This relies on javaScriptEnabled being set below.
        val webViewClient = object : LoadingAwareWebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Removes the page's corner buttons and footer
                val javascript = """
                             document.getElementsByClassName("bottom-corner-btns")[0].remove();
                             document.getElementById("mk-footer").remove();
                             """.trimIndent()
                // evaluateJavascript exists from KitKat; older versions run the script as a
                // javascript: URL, with newlines stripped so it forms a single line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(javascript) { }
                } else {
                    view.loadUrl("javascript:" + javascript.replace("\n", ""))
                }
            }
        }
        val settings = webView.settings
        settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient
        // The progress bar is hidden whenever the client reports it is not loading. The
        // subscription is held only in this local set and is cleared by the accept button.
        val disposables = CompositeDisposable()
        disposables += webViewClient.isLoading().doOnNext { progressBar.isGone = !it }
                .subscribe({ },
                        { Log.w(TAG, "Policy Loading: error", it) },
                        { Log.d(TAG, "Policy Loading: completed") })
        webView.loadUrl(Localization.tOtherLangs("gdpr_url"))
        // Accept Button
        val acceptButton: AppCompatButton = gdprView.findViewById(R.id.button)
        acceptButton.setText(Localization.tf("accept_continue"))
        acceptButton.typeface = ResourcesCompat.getFont(acceptButton.context, R.font.opensansregular)
        acceptButton.textSize = 14f
        BaseApp.theme.setColorsOnButtonOverWhite(acceptButton)
        // On API 23 and newer the button gets the theme's selectable-item ripple as its
        // foreground. The typed array is recycled in finally even if getDrawable throws, and any
        // exception leaves the button without a foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val array = activity.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
                val foreground = try {
                    array.getDrawable(0)
                } finally {
                    array.recycle()
                }
                acceptButton.foreground = foreground
            } catch (ignored: Exception) {
            }

        }
        acceptButton.setOnClickListener {
            // apply writes asynchronously; the in-memory preference value is already true, so a
            // later onCreate sees the acceptance.
            val editor = getSharedPreferences(packageName, MODE_PRIVATE).edit()
            editor.putBoolean("AgreedToGDPR", true)
            editor.apply()
            Analytics.event("HOME", "ACCEPT_POLICY")
            gdprDialog.dismiss()
            disposables.clear()
        }
        // Finish
        Analytics.event("HOME", "SHOW_POLICY")
        gdprDialog.show()
    }

    /**
     * setup must run before setupAdapter hands the get2 menu items to the manager.
     */
    private fun setupNewUI() {
        this.newUiManager.setup()

        val menuItems = HomeMenuItemBuilder(this).get2()
        this.newUiManager.setupAdapter(menuItems)
    }

    /**
     * Order matters. setContentView must come before any findViewById, initHeader sets imageHeight
     * and initUtilitiesBar creates utilitiesBar before initList adds both as headers. setupMenu
     * sets the adapter last, asynchronously, after all header views exist, which older ListView
     * versions require.
     */
    @Suppress("LeakingThis")
    private fun setupClassicUI() {

        setContentView(R.layout.activity_b2b_home)

        val navbar = findViewById<NavBar>(R.id.navbar)
        initNavbar(navbar)
        initHeader()
        initUtilitiesBar()
        initList()
        setupMenu()
    }

    /**
     * Each distinct language after the skipped first emission rebuilds the shortcuts, the menu and
     * the change-member label. The subscription ends at DESTROY.
     */
    private fun listenForLanguageChanges() {
        languageSubject
                .skip(1) // Don't update, since UI is already set
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .distinctUntilChanged()
                .doOnNext {
                    Log.d(TAG, "Received LanguageUpdatedEvent adapter $it")
                    refreshShortcuts()
                    setupMenu()
                    updateTranslationOfChangeMember()
                }
                .subscribe({ Log.d(TAG, "Language Change Listener: $it") },
                        { Log.w(TAG, "Language Change Listener: error", it) },
                        { Log.d(TAG, "Language Change Listener: completed") })
    }

    private fun handlePendingScreen(intent: Intent) {
        // Only the value "chat" is acted on; any other value or a missing extra does nothing.
        val open = intent.getStringExtra("open")
        if (open == "chat") {
            startActivity(Intent(this, ConciergeActivity::class.java))
        }
    }

    private fun handlePendingNotificationText(intent: Intent) {
        // A missing extra shows nothing. The OK button has no listener, so it only closes the
        // dialog.
        val txt = intent.getStringExtra("txt")
        if (txt != null) AlertDialog.Builder(this)
                .setTitle(Notif.defaultTitle(this))
                .setMessage(txt)
                .setPositiveButton(Localization.tf("ok"), null)
                .show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePendingNotificationText(intent)
    }

    override fun onStart() {
        super.onStart()

        // If the guest setting now differs from the v2 value chosen at construction, the activity
        // is recreated so the new instance builds the other UI. The rest of onStart is then
        // skipped for this instance.
        if (GuestHelper.get.newHomeScreen != v2) {
            recreate()
        } else {
            // Statistics
            Analytics.screen("HOME_SCREEN")

            updateLocation(this)

            GuestHelper.get().onHomeStart(this)

            for (it in adViews) it.willReappear()

            updateWeather()
        }
    }

    override fun onStop() {
        super.onStop()
        GuestHelper.get().onHomeStop(this)
    }

    override fun onResume() {
        super.onResume()
        GuestHelper.get().onHomeResume(this)
    }

    /**
     * Builds the menu on a background thread.
     */
    private fun setupMenu() {
        // HomeMenuItemBuilder runs on the computation scheduler and the adapter is set on the main
        // thread. It is called at creation and on every language change, and each call installs a
        // new adapter.
        Single.fromCallable { HomeMenuItemBuilder(this).get() }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { initMenuItems(it) }
                .subscribe({ Log.d(TAG, "setupMenu [Success: $it]") },
                        { Log.w(TAG, "setupMenu: error", it) })
    }

    private fun initHeader() {
        val metrics = resources.displayMetrics
        // The header height is the screen width times 9/16, truncated by toInt; for example, a
        // 1080px width gives 607px.
        imageHeight = (metrics.widthPixels * IMAGE_RATIO).toInt()
        findViewById<ImageView>(R.id.logoImage).setLpHeight(imageHeight)

        val backgroundImage = findViewById<ImageView>(R.id.logoImage)

        findViewById<ImageView>(R.id.logoImage).setOnClickListener(openEntityActivity)

        // Screen image may not exist for this Entity
        val multimediaBackground = entity.multimediaBackground
        // The configuration's ENTITY screen image is preferred; the entity's multimedia background
        // is the fallback.
        UIL.displayImage(config.getScreen(ScreenType.ENTITY)?.image ?: multimediaBackground, backgroundImage)

    }

    @SuppressLint("RtlHardcoded", "ObsoleteSdkInt")
    fun initNavbar(navBar: NavBar) {
        // The left navbar button opens settings and logs an event; the title area is replaced by
        // the logo.
        val leftButton = navBar.leftButton

        ImageCache.instance.settingsButton.setOnButton(leftButton) { Analytics.event("HOME", "SELECT_SETTINGS") }
        leftButton.visibility = View.VISIBLE

        val conciergeContainer = navBar.setConciergeView()
        Utils.initConciergeView(conciergeContainer, "HOME")

        placeLogoOnNavbar(navBar, openEntityActivity)
    }

    private fun initMenuItems(items: List<HomeMenuItem>) {
        with(list) {
            // Each call installs a fresh HomeAdapter whose taps go to goToScreen.
            adapter = HomeAdapter(this@HomeActivity, items)
                    .apply { clickListener = { goToScreen(it) } }
        }
    }

    private fun goToScreen(item: HomeMenuItem) {
        val screenType = item.screenType
        // The label is "screenId:name". For example, item 12 named Spa of type PLACES logs
        // ("HOME", "SELECT_PLACES", "12:Spa").
        val s = item.screenId.toString() + ":" + item.name
        val action = when (screenType) {
            ScreenType.ENTITY -> "SELECT_ENTITY"
            ScreenType.PLACES -> "SELECT_PLACES"
            ScreenType.COLLECTIONS -> "SELECT_COLLECTIONS"
            ScreenType.EVENTS -> "SELECT_EVENTS"
            ScreenType.LOCAL_EXPERT -> "SELECT_LOCAL_EXPERT"
            ScreenType.Unknown -> "SELECT_CUSTOM"
        }
        Analytics.event("HOME", action, s)

        // Show Action
        val intent = item.intent
        // An item without an intent is only logged and opens nothing.
        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun initUtilitiesBar() {
        val canShowMeteo = entity.canShowMeteo()
        val canChangeMember = config.canChangeMember()

        // With neither weather nor member change allowed, utilitiesBar stays null and initList
        // uses a spacer instead.
        if (!canShowMeteo && !canChangeMember) return

        // Inflated against list only for its layout params; initList later adds it as a header
        // view.
        utilitiesBar = LayoutInflater.from(this).inflate(R.layout.utilities_bar, list, false).apply {
            setBackgroundColor(Color.WHITE)
        }

        val leftGroup = utilitiesBar!!.findViewById<LinearLayout>(R.id.timeContainer)
        val entitiesBtn = utilitiesBar!!.findViewById<TextView>(R.id.entities_btn)

        if (canShowMeteo) setupTimeWeather(leftGroup)
        else leftGroup.visibility = View.GONE

        if (canChangeMember) {
            changeMemberBtn = entitiesBtn
            setupChangeMember(entitiesBtn)
        } else entitiesBtn.visibility = View.GONE

        // Center if there's any content

        if (canShowMeteo && !canChangeMember) {
            // Center Left Group
            (leftGroup.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
            leftGroup.requestLayout()

        } else if (!canShowMeteo && canChangeMember) {
            // Center Right Button
            (changeMemberBtn!!.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
            changeMemberBtn!!.requestLayout()
        }
    }

    private fun updateTranslationOfChangeMember() {
        // Re-reads the label from the current entity so it follows a language change.
        changeMemberBtn?.text = getChangePartnerLabel()
    }

    private fun setupChangeMember(entitiesBtn: TextView) {
        entitiesBtn.visibility = View.VISIBLE

        entitiesBtn.text = getChangePartnerLabel()
        entitiesBtn.setTextColor(utilitiesColor)

        // The icon is capped at 20x15dp without cropping, tinted with the utilities color and
        // drawn to the left of the label.
        val image = Image.icon(R.drawable.change_partner)
        image.crop = false
        image.maxWidth = (20 * ImageUtils.getDensity()).roundToInt()
        image.maxHeight = (15 * ImageUtils.getDensity()).roundToInt()
        image.tint(utilitiesColor)
                .placeOn(entitiesBtn, CompoundPlacement.LEFT)

        entitiesBtn.setOnClickListener {
            Analytics.event("HOME", "SELECT_GROUP")
            // Starts the change-location flow with true as its second argument.
            BaseApp.interactorsFactory.changeLocationInteractor.changeLocation(this@HomeActivity, true)
        }
    }

    private fun setupTimeWeather(leftGroup: ViewGroup) {
        TimeUtils.setupClock(this, this, leftGroup.findViewById<TextView>(R.id.time), utilitiesColor)

        val weatherView = leftGroup.findViewById<TextView>(R.id.weather)
        weatherView.setTextColor(utilitiesColor)
        // The weather text starts hidden; MeteoHelper receives the view and its color.
        weatherView.visibility = View.GONE

        if (entity.canShowMeteo()) {
            MeteoHelper.getMeteo(weatherView, utilitiesColor)
            // Tapping anywhere in the time/weather group opens WeatherActivity.
            leftGroup.setOnClickListener {
                Analytics.event("HOME", "SELECT_WEATHER")
                startActivity(Intent(this, WeatherActivity::class.java))
            }
        }
    }

    private fun updateWeather() {
        // Called from onStart. It does nothing when weather is disabled or the bar was never
        // built.
        if (!entity.canShowMeteo()) return
        utilitiesBar?.findViewById<TextView>(R.id.weather)?.let { weatherView ->
            MeteoHelper.getMeteo(weatherView, utilitiesColor)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initList() {
        // List Header
        with(list) {
            // Big Logo:
            addHeaderView(View(this@HomeActivity).apply {
                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)
                setOnClickListener(openEntityActivity)
            })

            // Spacer or utilitiesBar:

            if (utilitiesBar == null) {
                addHeaderView(View(this@HomeActivity).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (5 * ImageUtils.getDensity()).roundToInt())
                })
            } else {
                addHeaderView(utilitiesBar)
            }

            // Shortcuts:
            if (entity.isShortcutBarVisible) {

                // The fixed height comes from shortcutsHeight; reading shortcutsView here triggers
                // its lazy creation.
                shortcutsView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shortcutsHeight)
                shortcutsView.setBackgroundColor(Color.WHITE)
                shortcutsView.centerViewGroupContentsIfPossible()

                addHeaderView(shortcutsView)
                shortcutsView.requestLayout()

            }

            // Footer:
            if (entity.hasBrand) {
                // The branded footer gets 5dp top and bottom padding while keeping its side
                // padding; tapping it opens the link as a single web-view screen.
                addFooterView(TextView(this@HomeActivity).apply {
                    text = "Powered by Hostly | www.hostly.example"
                    setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))

                    with((5 * ImageUtils.getDensity()).roundToInt()) {
                        setPadding(paddingLeft, this, paddingRight, this)
                    }

                    gravity = Gravity.CENTER
                    typeface = ResourcesCompat.getFont(context, R.font.opensanssemibold)
                    setOnClickListener {
                        val singleScreenIntent = AppView.makeWebView("http://www.hostly.example", "Powered by Hostly")
                                ?.let { Router.getSingleScreenIntent(this@HomeActivity, AppScreen.makeScreen(it)) }
                        this@HomeActivity.startActivity(singleScreenIntent!!)
                    }
                })

                with(list) {
                    // With a footer present, the list's bottom padding is removed while the other
                    // sides are kept.
                    setPadding(paddingLeft, paddingTop, paddingRight, 0)
                }
            }
        }
    }

    /**
     * Reloads the items of the shortcut bar from the current state of the shortcuts.
     */
    fun refreshShortcuts() {
        // Reading shortcutsView builds the recycler if it does not exist yet. The existing adapter
        // is then reloaded with getShortcuts(false).
        with(shortcutsView.adapter as ShortcutAdapter) {
            setItems(shortcutHelper.getShortcuts(false))
        }
    }

    fun getShortcuts(): List<ShortcutAdapter.ShortcutItem> {
        return shortcutHelper.getShortcuts()
    }

    /**
     * Wraps any error from the location-update stream in getLocation.
     */
    class HomeUpdateLocationFailed(cause: Throwable) : Exception(cause)

    /**
     * Holds the last location accepted for upload. updateLocation uses its age to skip work and
     * its distance to skip nearby points.
     */
    var lastDistance: Location? = null

    companion object {
        /**
         * Written as 9.0 / 16 so the division is floating point and gives 0.5625; integer division
         * would give 0.
         */
        const val IMAGE_RATIO = 9.0 / 16
        const val OFFLINE = "offline"

        /**
         * Computed once when the companion is initialized; for example, density 3.0 gives 249px.
         */
        val shortcutsHeight: Int = (83 * ImageUtils.getDensity()).roundToInt()

        /**
         * The entity's logo is preferred; the configuration's logo is the fallback, and the result
         * is null if neither exists.
         */
        private fun getLogo(): String? = (Entity.getEntity()?.logoBC ?: ConfigurationManager.getConfiguration()?.logoBC)

        /**
         * The non-null assertion requires a loaded entity; it is reached only after onCreate has
         * passed its null check.
         */
        private fun getChangePartnerLabel(): String = Localization.ttf(Entity.getEntity()!!.memberChangeLabel, "Label_wdaa_home_change_member", "CHANGE PARTNER")

        /**
         * The click listener is attached only when one is given; the logo then replaces the navbar
         * title.
         */
        fun placeLogoOnNavbar(navBar: NavBar, listener: View.OnClickListener?) {
            val image = ImageView(navBar.context).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                background = null

                with(listener) {
                    if (this != null)
                        setOnClickListener(listener)
                }
            }

            navBar.replaceTitle(image)
            UIL.displayImage(getLogo(), image)
        }

        private fun updateLocation(activity: HomeActivity) {

            // The build flag allowCustomerSet turns location upload off entirely.
            if (BuildConfig.allowCustomerSet) return

            // A stored location that is still recent per CFLocation.isLocationNewerThan(..., 300)
            // skips the whole request.
            if (activity.lastDistance != null && CFLocation.isLocationNewerThan(activity.lastDistance!!, 300)) {
                return
            }

            // If permission is denied, the filter emits nothing. The empty Maybe from firstElement
            // then makes flatMapSingle fail with NoSuchElementException, which the error handler
            // logs. firstElement takes one location and disposes the stream, which also stops
            // further updates.
            RxPermissions(activity)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .filter { it }
                    .flatMap { getLocation(activity) }
                    .bindUntilEvent(activity, ActivityEvent.DESTROY)
                    .firstElement()
                    .flatMapSingle { location ->
                        if (activity.lastDistance != null && location.distanceTo(activity.lastDistance!!) < 1000) {
                            return@flatMapSingle Single.just<String>("too close to latest")
                        }
                        activity.lastDistance = location
                        // Bridges the task returned by API.sendCoordinates: a faulted task becomes
                        // an Rx error, and any other outcome completes.
                        Completable.create { emitter ->
                            API.sendCoordinates(location).continueWith { task ->
                                if (task.isFaulted) {
                                    emitter.tryOnError(task.error)
                                } else {
                                    // the previous call is either any result or cancellation
                                    emitter.onComplete()
                                }
                            }
                        }.andThen(Single.just("Coordinate sent"))
                    }
                    .subscribe({ Log.d(activity.TAG, "updateLocation [Success: $it]") },
                            { Log.w(activity.TAG, "updateLocation: error", it) })
        }

        private fun getLocation(context: Context): Observable<Location> {
            val locationRequest: LocationRequest by lazy {
                LocationRequest.create().setInterval(100)
                        .setFastestInterval(100)
                        .setSmallestDisplacement(5f)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            }
            val rx = RxFusedLocationApi(context)
            // The last known location is used when available. Otherwise high-accuracy updates
            // every 100ms with a 5m minimum displacement are requested; debounce passes a fix only
            // after 10 seconds without a newer one, and errors are wrapped in
            // HomeUpdateLocationFailed.
            return rx.getLastLocation()
                    .switchIfEmpty(
                            rx.requestLocationUpdates(locationRequest)
                                    .onErrorResumeNext(Function<Throwable, Observable<Location>> { Observable.error(HomeUpdateLocationFailed(it)) })
                                    .debounce(10, TimeUnit.SECONDS))
        }

    }

    /**
     * Resolved through Koin on first access.
     */
    val conciergeBackgroundFetchManager: ConciergeBackgroundFetchManager by inject()

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Captured when the activity is constructed and read in onCreate and onStart to choose or
     * re-check the UI.
     */
    var v2 = GuestHelper.get.newHomeScreen
}
