/*
 * Shows a configurable screen taken from the launching intent as a swipeable pager of tabs, one
 * fragment per view, under a nav bar and an optional tab strip. onCreate loads the screen, sets
 * the title and builds ScreenPagerAdapter, which turns each view type into a fragment and puts an
 * error fragment in place of any view it cannot build. When the adapter reports a new primary
 * page, and once for page 0 at start, onNewPrimaryPage logs analytics and either points the shared
 * map at that page's map options or clears it. The activity finishes at once when the intent
 * carries no screen.
 */
package com.zalletra.screens

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.renleren.common.Rx2CFActivity
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.entity.ContactsFragment
import com.zalletra.entity.FacilitiesFragment
import com.zalletra.entity.InfoFragment
import com.zalletra.entity.RequestsEntityFragment
import com.zalletra.requests.RequestsFormFragment
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.AppViewTab
import com.zalletra.screens.model.ViewType
import com.zalletra.util.AppViewHelpers
import com.zalletra.util.FragmentStatePagerWithIconAdapter
import com.zalletra.util.setElevation
import android.support.v4.view.ViewPager
import kotlinx.android.synthetic.main.generic_screen.*

@Suppress("ConvertSecondaryConstructorToPrimary")
class GenericActivity
    : Rx2CFActivity()
    , NavBarActivity {

    companion object {
        internal val TAG = "GenericActivity"
        /**
         * Builds the label shared by form analytics and request fragments, e.g. view id 7, screen
         * "Hotel", view "Booking" gives "SCREEN_TAB_FORM:7:Hotel->Booking".
         */
        private fun screenLabel(screen: AppScreen, appView: AppView) = "SCREEN_TAB_FORM:${appView.id}:${screen.nameEN}->${appView.nameEN}"
    }

    // Last tab position reported by the tab strip's selection listener.
    private var currentPos = 0

    private lateinit var screenPagerAdapter: ScreenPagerAdapter

    // Looked up by id on every access rather than cached.
    override val navBar: NavBar
        get() = findViewById(R.id.navbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_screen)

        // Without a screen there is nothing to show, so the activity finishes and onCreate returns
        // before any view setup.
        val screen = AppViewHelpers.getAppScreen(intent.extras) ?:
                finish().let { return }

        // Falls back to the single view's name when the screen has no usable name
        val title = screen.name?.trim()?.takeIf { it.isNotEmpty() } ?: screen.views.takeIf { it.size == 1 }?.first()?.name

        initNavBar(title ?: "")
        initPager(screen)

        Analytics.screen("CUSTOM_SCREEN_${screen.id}:${screen.name}")
    }

    private fun initNavBar(screenName: String) {
        navbar.setBackButton()
        // Goes through the overridden setTitle, which also copies the text into the nav bar.
        title = screenName
        navbar.setElevation(true)
    }

    private fun getPrimaryFragment() = (pager.adapter as ScreenPagerAdapter).primary

    private fun getPrimaryMapOptions() = (getPrimaryFragment() as? FragmentWithPoints)?.mapOptions

    private fun initPager(screen: AppScreen) {
        screenPagerAdapter = ScreenPagerAdapter(supportFragmentManager, screen, screen.views?.map { AppViewTab(it) } ?: emptyList()).apply {
            // The lambda reads screenPagerAdapter only when the adapter calls it, after the
            // lateinit property has been assigned below.
            onNewPrimary = { _, pos -> onNewPrimaryPage(screenPagerAdapter.get(pos).appView, screen) }
        }

        pager.adapter = screenPagerAdapter
        // Hides the keyboard when the pages are swiped
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Runs on every scroll state change (drag, settle, idle), so the keyboard may be
            // hidden several times in one swipe.
            override fun onPageScrollStateChanged(state: Int) {
                currentFocus?.let { view ->
                    view.apply {
                        when (this) {
                            is EditText -> {
                                (this.parent as? ViewGroup)?.apply { isFocusableInTouchMode = true }
                                this.clearFocus()
                                val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(this.windowToken, 0)
                            }
                            else -> {
                                val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(this.windowToken, 0)
                            }
                        }
                    }
                }
            }
        })

        // A single tab needs no strip; with zero or several tabs the strip is shown and themed
        // with the nav bar colours.
        if (screenPagerAdapter.count == 1) {
            tabRow.visibility = View.GONE
        } else {
            tabRow.apply {
                setViewPager(pager)
                setBackgroundColor(BaseApp.theme.getNavBarBackgroundColor())
                setTextColor(BaseApp.theme.getNavBarTextColor())
                setSelectedIndicatorColors(BaseApp.theme.getNavBarTextColor())
                // onPageSelected is a property initialised when the activity is constructed, so it
                // is already set here even though it is declared further down.
                setPageSelectedListener(onPageSelected)
                distributeEvenlyIfFits()
            }
            tabRow.setElevation(true)
        }

        // Reports analytics and sets the map for page 0 up front, since it is shown without a page
        // change. Skipped when there are no views, since the tab list is then empty.
        if (screenPagerAdapter.count > 0) onNewPrimaryPage(screenPagerAdapter.get(0).appView, screen)
    }

    private val onPageSelected = SlidingTabLayout.OnPageSelected { pos, _ ->
        if (currentPos != pos) {
            currentPos = pos
        }
    }

    private fun onNewPrimaryPage(appView: AppView, screen: AppScreen) {
        // For a PLACES view with id 7 and English name "Map", the action is "OPEN_PLACES_7:Map"
        // and the label is "7:Map".
        Analytics.event("CUSTOM", String.format("OPEN_%s_%s:%s", appView.type.name, appView.id, appView.nameEN), "${appView.id}:${appView.nameEN}")

        if (appView.type == ViewType.FORM) {
            with(StatisticConstants.RequestsMarketplace) {
                openScreenWithRequest(screenLabel(screen, appView))
            }
        }

        // PLACES and NEARBY pages show the primary fragment's map options, and every other type
        // clears the map with null.
        when(appView.type) {
            ViewType.PLACES -> mapManager.update(getPrimaryMapOptions())
            ViewType.NEARBY -> mapManager.update(getPrimaryMapOptions())
            else -> mapManager.update(null)
        }
    }

    // Created on first use, i.e. the first primary-page change, and shared by every page of this
    // activity.
    private val mapManager by lazy { MapInjector(this, com.xtourmaker.myfriends.R.id.mapContainer) }

    // Unlike onNewPrimaryPage, this leaves the current map untouched when the primary page has no
    // map options.
    fun updateMap() {
        (screenPagerAdapter.primary as? FragmentWithPoints)?.mapOptions?.let { mapManager.update(it) }
    }

    override fun setTitle(title: CharSequence) {
        navbar.title = title
        super.setTitle(title)
    }

    fun isTabBarVisible() = tabRow.visibility == View.VISIBLE

    // Holds one AppViewTab per view, so the page count, titles and fragments all follow the order
    // of screen.views.
    class ScreenPagerAdapter(fragmentManager: FragmentManager, private val screen: AppScreen, private val tabs: List<AppViewTab>): FragmentStatePagerWithIconAdapter(fragmentManager) {
        /**
         * Throws for an index outside 0 until count, like any list access.
         */
        fun get(index: Int) = tabs[index]

        override fun getItem(position: Int) = getFragmentForView(tabs[position].appView)

        override fun getPageTitle(position: Int) = tabs[position].name

        override fun getCount() = tabs.size

        /**
         * Each view type maps to its own fragment, and a missing URL or request type, an
         * unsupported type or any exception during creation yields an error fragment with the view
         * name and reason, so one bad view cannot break the pager.
         */
        private fun getFragmentForView(appView: AppView): Fragment {
            try {
                return when (appView.type) {
                    ViewType.WEBVIEW -> appView.webViewURL?.let { WebViewFragment.newInstance(it) } ?: errorFrag(appView.name + "\n\n" + "URL is not set!")
                    ViewType.ENTITY_INFO -> InfoFragment()
                    ViewType.FACILITIES -> FacilitiesFragment()
                    ViewType.CONTACTS -> ContactsFragment()
                    ViewType.NEARBY -> NearbyListFragment.newInstance()
                    ViewType.REQUESTS -> RequestsEntityFragment()
                    ViewType.FORM -> buildRequestFragment(appView)
                    ViewType.GENERIC_CONTENT -> GenericContentFragment.instantiate(appView)
                    ViewType.PLACES -> GenericContentFragment.instantiate(appView)
                    else -> errorFrag(appView.name + "\n\n" + appView.viewContentTypeCode + " is not yet supported.")
                }
            } catch(e: Exception) {
                Log.w(TAG, e)
                return errorFrag(appView.name + "\n\n" + "Error: ${e.message}")
            }
        }

        private fun errorFrag(msg: String) = UnknownTypeFragment.instantiate(msg)

        /**
         * Only a FORM view with a requestTypeId becomes a request form, tagged with the same label
         * used for the screen's form analytics.
         */
        private fun buildRequestFragment(appView: AppView) =
                appView.requestTypeId?.let {
                    with(RequestsFormFragment.Builder()) {
                        this.requestTypeId = it
                        this.analyticsLabel = screenLabel(screen, appView)
                        newFragment()
                    }
                } ?: errorFrag(appView.name + "\n\n" + "Request Type is not set!")

        /**
         * Reports the tab at this position through the accommodation statistics.
         */
        fun analytics(position: Int) {
            with(StatisticConstants.Accommodation) {
                openTab(get(position).appView)
            }
        }
    }
}
