/*
 * Shows a places list fragment under category tabs, with a map overlay that the navigation bar's
 * right button toggles. onCreate builds the layout, nav bar and hidden tab strip, then adds the
 * list fragment or finds the restored one. onFragmentViewCreated loads categories on a background
 * pool and passes them to updateTabs, which removes the loading view, restores the saved category
 * and filters the list. A tab click filters the fragment, stores the category in Registry and,
 * while the map is open, pushes the fragment's current points to the map.
 */
package com.zalletra.places

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.renleren.common.extensions.gone
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.common.LocationManager
import com.zalletra.common.Registry
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.customViews.tabs.HorizontalTabView
import com.zalletra.filtertabs.Tab
import com.zalletra.maps.MySightMapFragment
import com.zalletra.util.AppViewHelpers
import com.zalletra.util.setElevation
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.activity_tabs_list_map.*

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI

import org.jetbrains.anko.coroutines.experimental.POOL

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

open class PlacesActivity : RxAppCompatActivity() {

    companion object {
        private val TAG = "PlacesActivity"
    }

    /**
     * Stays null until updateTabs receives a non-empty list; the tab click handler indexes into it
     * by position.
     */
    private var tabs: List<Tab>? = null
    /**
     * Assigned in onCreate, either by setupFragment or by looking up the restored fragment by tag.
     */
    private lateinit var fragment: PlacesFragment
    private val mapOpen: Drawable by lazy { mapOpenDrawable() }
    private val mapClose: Drawable by lazy { mapCloseDrawable() }
    /**
     * Read from the theme when the activity is constructed and used for the tab indicator and tab
     * text.
     */
    private val color: Int = BaseApp.theme.getNavBarTextColor()
    private var mapFragment: MySightMapFragment? = null
    /**
     * Flipped by the nav bar click only after openMap or closeMap has run.
     */
    private var isMapOpen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tabs_list_map)

        initNavBar()

        initTabs()

        // After recreation the fragment manager restores the fragment itself, so it is only looked
        // up by the class-name tag set in setupFragment; the non-null cast throws if it is absent.
        if (savedInstanceState == null) {
            setupFragment()
        } else {
            fragment = supportFragmentManager.findFragmentByTag(PlacesFragment::class.java.name) as PlacesFragment
        }

        Analytics.event("PLACES", "LIST")

        // LOADING
        findViewById<TextView>(R.id.loading_message).text = Localization.tf("Label_wdaa_loading")
        findViewById<ProgressBar>(R.id.loading_progress).apply {
            val color = BaseApp.theme.colorOverWhite()
            // The tint-list API exists from Lollipop on; older devices get a colour filter on the
            // indeterminate drawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setIndeterminateTintList(ColorStateList.valueOf(color))
            } else {
                indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Location updates run only while the activity is started and stop again in onStop.
        LocationManager.manager.start()
        Analytics.screen("PLACES_SCREEN")
    }

    override fun onStop() {
        super.onStop()
        LocationManager.manager.stop()
    }

    private fun setupFragment() {
        val className = PlacesFragment::class.java.name
        // Reuses a fragment already registered under the tag, otherwise creates one; replace puts
        // it under that same tag.
        val f = supportFragmentManager.findFragmentByTag(className) as? PlacesFragment
        fragment = f ?: PlacesFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment, className)
        transaction.commit()
    }

    /**
     * updateCategories runs on POOL, and the result is awaited on the UI context so updateTabs
     * touches views on the main thread.
     */
    fun onFragmentViewCreated(): Deferred<Unit> = async(UI) {
        // Categories
        val timeToLoadTabs = async(POOL) { fragment.updateCategories() }

        updateTabs(timeToLoadTabs.await())
    }

    private fun initNavBar() {
        navbar.setElevation(true)
        navbar.setBackButton()
        // The branch uses the old state before it is flipped; toggleButton then shows the icon for
        // the new state, so after opening the map the button shows mapClose.
        navbar.setRightButton(mapOpen) { _ ->
            if(isMapOpen)
                closeMap()
            else
                openMap()

            isMapOpen = !isMapOpen
            toggleButton()
        }
        // The screen name comes from the intent extras, which must be present or the !! throws.
        title = AppViewHelpers.getAppScreenName(intent.extras!!)
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navbar.setTitle(title)
    }

    private fun initTabs(){
        tabs_view.apply {
            // Hidden until updateTabs has tabs to show.
            gone()
            setElevation(true)
            setBackgroundColor(BaseApp.theme.getNavBarBackgroundColor())
            setSelectedIndicatorColors(color)
            setTabClickListener(object : HorizontalTabView.OnTabClickListener {
                override fun onTabClick(container: ViewGroup, view: View, position: Int) {
                    val tab = tabs!![position]
                    Log.d(TAG, "Clicked tab: ${tab.nameEn}")
                    Analytics.event("PLACES", "FILTER", tab.nameEn.toUpperCase())
                    tabs_view.setSelectedPos(position)
                    fragment.filterEvents(tab.code)

                    // Saved so that getSavedPos selects the same category the next time tabs are
                    // loaded.
                    Registry.selectedCategory = tab.code

                    // Update currently displayed map points
                    if (isMapOpen) updateMapOptions()
                }
            })
        }

    }

    fun updateTabs(newTabs: List<Tab>) {
        // The loading container is removed only on the first call; later calls find nothing and
        // skip this step.
        findViewById<LinearLayout>(R.id.loading_container)?.let { (it.parent as? ViewGroup)?.removeView(it) }

        // With no categories the list is filtered with no code, the strip stays hidden and tabs
        // keeps its old value.
        if (newTabs.isEmpty()) {
            fragment.filterEvents()
            return
        }

        tabs = newTabs
        val pos = newTabs.getSavedPos()
        Log.d(TAG, "Update tabs. Size: ${newTabs.size}. Current pos: ${pos}")
        tabs_view.apply {
            setTabs(newTabs)
            setup()
            setTextColor(color)
            setSelectedPos(pos)
            fragment.filterEvents(newTabs[pos].code)
            visibility = View.VISIBLE
            distributeEvenlyIfFits()
            // Posted so the scroll runs after the strip has been laid out with its new tabs.
            post {
                scrollToTab(pos, 0)
            }
        }
    }

    /**
     * The index of the tab whose code equals the saved category; if the saved code matches the
     * third tab the result is 2, and a null or unmatched code (index -1) gives 0.
     */
    private fun List<Tab>.getSavedPos(): Int {
        val cat = Registry.selectedCategory
        return cat?.let { category ->
            this.indexOfFirst { it.code == category }.let { if (it >= 0) it else null }
        } ?: 0
    }

    private fun setupMap() {
        // A new map fragment is created on every open, and its options are set before the fragment
        // is committed.
        mapFragment = MySightMapFragment()
        updateMapOptions()

        mapContainer!!.visibility = View.VISIBLE

        val mapFragment = mapFragment!!

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.mapContainer, mapFragment, null)
        transaction.commit()
    }

    private fun openMap() {
        setupMap()
        Analytics.event("PLACES", "MAP_LIST")
    }

    /**
     * Hides the container and removes the fragment; mapFragment keeps the old reference until the
     * next open replaces it.
     */
    private fun closeMap() {
        Log.d(TAG, "Remove map")
        mapContainer!!.gone()
        val fragment = mapFragment!!
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commit()
    }

    private fun toggleButton() {
        navbar.setRightButtonDrawable(if (isMapOpen) mapClose else mapOpen)
    }

    /**
     * Called on open and after each tab change, so the map shows the fragment's currently filtered
     * points.
     */
    private fun updateMapOptions() {
        mapFragment!!.setRCMapOptions(BaseRouteCoreGoogleMapBridge.RCMapOptions()
                .displayPoints(fragment.currentPoints)
                .clickListener(mapClickListener)
        )
    }

    /**
     * A clicked map item is cast to Point and opened in ContentDetailActivity.
     */
    private val mapClickListener = object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
        override fun mapItemClicked(p: BaseRouteCoreGoogleMapBridge.MapItem) {
            PlaceIntentBuilder(this@PlacesActivity, ContentDetailActivity::class.java)
                    .point(p as Point)
                    .start()
        }
    }
}
