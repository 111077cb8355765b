/*
 * Shows an events agenda made of an AgendaFragment list, a row of category tabs above it, and a
 * nav-bar button that toggles a map of the list's points. onCreate builds the nav bar and the
 * hidden tab row, then either adds the fragment or, after recreation, finds it again by its
 * class-name tag. onFragmentViewCreated loads categories on a background thread and passes them to
 * updateTabs on the UI thread. Tab clicks filter the fragment and store the choice in Registry.
 * isMapOpen and mapFragment are shared by the toggle, openMap, closeMap and updateMapOptions.
 */
package com.zalletra.events

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.renleren.common.extensions.setGone
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.customViews.tabs.HorizontalTabView
import com.zalletra.filtertabs.Tab
import com.zalletra.maps.MySightMapFragment
import com.zalletra.util.getAppScreenName
import com.zalletra.util.setElevation
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.activity_tabs_list_map.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.coroutines.experimental.bg

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

class AgendaActivity : RxAppCompatActivity() {

    /**
     * Assigned in onCreate by either branch, so every later method relies on onCreate having run.
     */
    internal lateinit var fragment: AgendaFragment

    /**
     * Flipped only after openMap or closeMap runs, so during those calls it still holds the
     * previous state.
     */
    private var isMapOpen: Boolean = false

    /**
     * Replaced on every openMap. closeMap and updateMapOptions dereference it with !!, so the map
     * must have been opened at least once.
     */
    private var mapFragment: MySightMapFragment? = null
    /**
     * Null until updateTabs receives a non-empty list; the tab click handler indexes it with !!.
     */
    private var tabs: List<Tab>? = null

    private val mapOpen: Drawable by lazy { Resources.getSystem().getDrawable(android.R.drawable.ic_dialog_map) }
    private val mapClose: Drawable by lazy { Resources.getSystem().getDrawable(android.R.drawable.ic_menu_close_clear_cancel) }
    private val color = BaseApp.theme.getNavBarTextColor()

    /**
     * The point id is parsed with Integer.valueOf, so a non-numeric id throws
     * NumberFormatException.
     */
    private val mapClickListener = object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
        override fun mapItemClicked(p: BaseRouteCoreGoogleMapBridge.MapItem) {
            startActivity(PlaceIntentBuilder(this@AgendaActivity, ContentDetailActivity::class.java)
                    .eventId(Integer.valueOf(p.id)).build())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs_list_map)

        initNavBar()
        initTabs()

        // On recreation the FragmentManager has already restored the fragment, so only the
        // reference is recovered. The hard cast throws if no fragment carries that tag.
        if (savedInstanceState == null) {
            setupFragment()
        } else {
            fragment = supportFragmentManager.findFragmentByTag(AgendaFragment::class.java.name) as AgendaFragment
        }

        StatisticConstants.Events.run {
            Analytics.event("EVENTS", "LIST")
        }

        findViewById<TextView>(R.id.loading_message).text = Localization.tf("Label_wdaa_loading")
        findViewById<ProgressBar>(R.id.loading_progress).run {
            val tintColor = BaseApp.theme.colorOverWhite()
            // Lollipop and later take a tint list; older versions get a colour filter on the
            // indeterminate drawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                indeterminateTintList = ColorStateList.valueOf(tintColor)
            } else {
                indeterminateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        StatisticConstants.Events.Screens.run{
                Analytics.screen("EVENTS_SCREEN")
        }

    }

    override fun onStop() {
        super.onStop()
    }

    private fun setupFragment() {
        val tag = AgendaFragment::class.java.name
        // Reuses a fragment already registered under the tag and creates one only when none
        // exists.
        fragment = supportFragmentManager.findFragmentByTag(tag) as? AgendaFragment ?: AgendaFragment()
        supportFragmentManager.beginTransaction().run {
            replace(android.support.design.R.id.container, fragment, tag)
            commit()
        }

    }

    /**
     * Starts on the UI thread and runs updateCategories in bg. It suspends at await so that
     * updateTabs, which touches views, runs back on the UI thread.
     */
    fun onFragmentViewCreated(): Deferred<Unit> = async(UI) {
        val newTabs = bg { fragment.updateCategories() }.await()

        updateTabs(newTabs)
    }

    private fun initNavBar() {
        navbar.setElevation(true)
        navbar.setBackButton()
        // Acts on the old state first, then flips the flag, so toggleButton picks the icon for the
        // new state.
        navbar.setRightButton(mapOpen) {
            if (isMapOpen) closeMap() else openMap()
            isMapOpen = !isMapOpen
            toggleButton()
        }
        // Throws if the activity was started without extras; a null screen name yields an empty
        // title.
        title = intent.extras!!.getAppScreenName() ?: ""
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navbar.title = title
    }

    private fun initTabs() {
        tabs_view.run {
            // Stays hidden until updateTabs gets a non-empty category list.
            setGone(true)
            setElevation(true)
            setBackgroundColor(BaseApp.theme.getNavBarBackgroundColor())
            setSelectedIndicatorColors(color)
            setTabClickListener(object : HorizontalTabView.OnTabClickListener {
                override fun onTabClick(group: ViewGroup, v: View, pos: Int) {
                    // pos indexes the list last stored by updateTabs.
                    val tab = tabs!![pos]
                    Log.d(TAG, "Clicked tab: " + tab.nameEn.toString())
                    StatisticConstants.Events.run {
                        Analytics.event("EVENTS", "FILTER", tab.nameEn.toUpperCase())
                    }
                    tabs_view.setSelectedPos(pos)
                    fragment.filterEvents(tab.code)
                    // Stored so getSavedPos can select the same category the next time tabs load.
                    Registry.eventsSelectedCategory = tab.code
                    // The map follows the new filter only while it is open, because mapFragment
                    // may otherwise be null.
                    if (isMapOpen) updateMapOptions()
                }
            })
        }
    }

    internal fun updateTabs(newTabs: List<Tab>) {

        // The first call removes the loading container; later calls find nothing, and the safe
        // calls skip the removal.
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_container)
        (loadingMessage?.parent as? ViewGroup)?.removeView(loadingMessage)

        // With no categories the fragment is shown unfiltered and the tab row stays hidden.
        if (newTabs.isEmpty()) {
            fragment.filterEvents()
        } else {

            tabs = newTabs

            // Example: with saved code "B" and tabs A, B, C this returns 1; with a code not in the
            // list it returns 0.
            val currentPos = getSavedPos(newTabs)

            Log.d(TAG, "Update tabs. Size: ${newTabs.size}. Current pos: $currentPos")


            tabs_view.run {
                setTabs(newTabs)
                setup()
                setTextColor(color)
                setSelectedPos(currentPos)

                fragment.filterEvents(newTabs[currentPos].code)

                visibility = View.VISIBLE

                distributeEvenlyIfFits()

                // Posted so the scroll runs after the new tabs are laid out and their positions
                // are known.
                post {
                    scrollToTab(currentPos, 0)
                }
            }
        }

    }

    // Position of the stored category, or the first tab when it isn't among the tabs.
    private fun getSavedPos(tabs: List<Tab>): Int {
        val selectedCode = Registry.eventsSelectedCategory
        if (selectedCode != null) {
            // indexOfFirst gives -1 when the code is absent; takeIf turns that into null, which
            // falls back to 0.
            return tabs.indexOfFirst { it.code == selectedCode }.takeIf { it >= 0 } ?: 0
        }
        return 0
    }

    private fun setupMap() {
        // Options are set before the fragment is committed, so the first render already has points
        // and the click listener.
        mapFragment = MySightMapFragment()
        updateMapOptions()

        findViewById<FrameLayout?>(R.id.mapContainer)!!.visibility = View.VISIBLE

        mapFragment!!.let {
            supportFragmentManager.beginTransaction().run {
                replace(com.xtourmaker.myfriends.R.id.mapContainer, it, null)
                commit()
            }
        }
    }

    private fun openMap() {
        setupMap()

        StatisticConstants.Events.run {
            Analytics.event("EVENTS", "MAP_LIST")
        }

    }

    private fun closeMap() {
        Log.d(TAG, "Remove map")

        // The container is hidden and the fragment removed, but mapFragment keeps its reference
        // until the next openMap replaces it.
        findViewById<FrameLayout?>(R.id.mapContainer)!!.setGone(true)

        mapFragment!!.let {
            supportFragmentManager.beginTransaction().run {
                remove(it)
                commit()
            }
        }
    }

    private fun toggleButton() {
        navbar.setRightButtonDrawable(if (isMapOpen) mapClose else mapOpen)
    }

    private fun updateMapOptions() {
        // Reads fragment.currentPoints at call time, so the map shows whatever the list currently
        // has filtered.
        mapFragment!!.setRCMapOptions(
                BaseRouteCoreGoogleMapBridge.RCMapOptions()
                        .displayPoints(fragment.currentPoints)
                        .clickListener(mapClickListener)
        )
    }

    companion object {
        private val TAG = "AgendaActivity"
    }

}
