/*
 * Shows the places section as a filterable list. getPoints loads the PLACES and COLLECTIONS_PLACES
 * points, keeps one point per originalId and stores them as the full set. updateCategories builds
 * filter tabs from that set, and filterEvents turns a chosen tab code into a subset and rebuilds
 * the adapter. Because every filter reads originalPoints, getPoints has to run first. onResume
 * reloads the favourites subset when the favourite count has changed.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.ads.WrapperAdView
import com.zalletra.concierge.utils.Utils
import com.zalletra.favorites.FavoritesManager
import com.zalletra.filtertabs.AllTab
import com.zalletra.filtertabs.FavTab
import com.zalletra.filtertabs.Tab
import com.zalletra.filtertabs.TopTab
import kotlin.math.roundToInt
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

class PlacesFragment : BasePoisFragment<Point>() {


    /**
     * These are the tab codes that filterEvents compares the selected code against; any other code
     * is treated as a subtype code.
     */
    private val allCode = AllTab.allCode
    private val topCode = TopTab.topCode
    private val favCode = FavTab.favCode

    /**
     * originalPoints is the full set every filter starts from. currentPoints is the subset shown
     * last, and it can only be changed from inside this class.
     */
    private var originalPoints = emptyList<Point>()
    var currentPoints = emptyList<Point>()
        private set

    /**
     * This is computed on first access and then cached, so it reflects originalPoints at that
     * moment; later getPoints calls don't refresh it.
     */
    private val top by lazy { originalPoints.filter { it.isTop } }
    private var topPoints: List<Point>? = null
    private var listView: ListView? = null
    private var adView: WrapperAdView? = null

    private fun getPlacesActivity() = context as PlacesActivity

    override fun getPoints(): List<Point> {
        // distinctBy keeps the first point for each originalId. The also block then resets the
        // full set to that result and currentPoints to a separate copy of it.
        return Utils.getPointsOfAppSection(Route.AppSectionCode.PLACES, Route.AppSectionCode.COLLECTIONS_PLACES).distinctBy { it.originalId }
                .also {
                    originalPoints = it
                    currentPoints = ArrayList(it)
                    Log.d(TAG, "Points: ${it.size}")
                }
    }

    private var currentCategoryCode: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When new events arrive, they are merged in sorted order into func, the list is redrawn
        // and scrolled to the top, and topPoints is cleared.
        super.listener = listener@{ func, events ->
            if (func == null) return@listener
            func.addSorted(events)
            func.notifyDataSetChanged()
            listView?.setSelection(0)
            topPoints = null
        }
        getPlacesActivity().onFragmentViewCreated()
    }

    override fun setupItemCollection(): AdapterView<*> {
        // The ListView is kept in a field because setAdapterOnCollectionView and the listener use
        // it. The bottom padding is 10 scaled by density, for example 10 × 2.0 = 20 px, and
        // clipToPadding false lets rows scroll into that gap.
        listView = ListView(activity)
        return listView!!.apply {
            divider = null
            setPadding( 0, 0, 0, (10 * ImageUtils.getDensity()).roundToInt())
            clipToPadding = false
            setBackgroundColor(Color.WHITE)
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        }
    }

    override fun createAdapter(activity: Context, points: List<Point>): BasePoiAdapter<Point, out View> {
        Log.d(TAG, "Create adapter")
        // toMutableList hands the adapter its own list, separate from the caller's.
        return PlacesAdapter(activity, points.toMutableList())
    }
    override fun setAdapterOnCollectionView(adapter: BasePoiAdapter<Point, out View>) {
        Log.d(TAG, "Set adapter on view")
        // This needs setupItemCollection to have created listView first, or the !! throws.
        listView!!.adapter = adapter
        updateAdView()
        Log.d(TAG, "Notified data set changed")
    }

    override fun onStart() {
        super.onStart()
        adView?.willReappear()
    }

    override fun onResume() {
        super.onResume()
        // On the favourites filter, the list is rebuilt only when the favourite count differs from
        // what is shown; the other filters just redraw.
        if (currentCategoryCode == favCode) {
            val favs = getFavs()
            if (currentPoints.size != favs.size) {
                currentPoints = favs
                setSorted(favs)
            }
        } else {
            val adapter = this.adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The default argument calls getPoints, which also resets originalPoints and currentPoints.
     * Example: codes " B", "A" and no top points give [All, Fav, A, B], while a single code with
     * no top points gives an empty list.
     */
    fun updateCategories(points: List<Point> = getPoints()): List<Tab> {
        Log.d(TAG, "Get event types")
        val tabs = points
                .mapNotNull { it.subTypeNameCode?.trim()?.takeIf { it.isNotEmpty() } }
                .distinct()
                .map { Tab(it) }
                .sortedBy { it.name }
        val hasTop = points.firstOrNull { it.isTop } != null
        // Tabs are offered only when there are at least two types or any top point. All goes at
        // index 0, Fav at 1 and Top at 2, ahead of the type tabs.
        return (if (tabs.size > 1 || hasTop) tabs.toMutableList() else null)
                ?.also { it.add(0, AllTab()); it.add(1, FavTab()) }
                ?.also { if (hasTop) it.add(2, TopTab())  }
                .also { Log.d(TAG, "Set filter types: $it") }
                ?: emptyList()
    }

    fun filterEvents(selectedTypeCode: String = allCode) {
        // Choosing the active code again returns at once, so the adapter isn't rebuilt. The empty
        // warning is turned back on only for favourites.
        if (currentCategoryCode == selectedTypeCode) return
        currentCategoryCode = selectedTypeCode
        isEmptyWarningAllowed = false
        currentPoints = when (selectedTypeCode) {
            allCode -> { updateAdView(); ArrayList(originalPoints) }
            topCode -> { updateAdView(); ArrayList(top) }
            favCode -> { isEmptyWarningAllowed = true; updateAdView(); getFavs() }
            else -> { updateAdView(currentCategoryCode!!); filterByType(selectedTypeCode) }
        }

        Log.d(TAG, "Original list size: ${originalPoints.size} Filtered list size: ${currentPoints.size}")

        // context!! requires the fragment to be attached when a filter is chosen.
        setupAdapter(currentPoints, context!!)
    }

    private fun filterByType(selectedType: String) : List<Point> {
        // The point's code is trimmed here just as updateCategories trims codes, so codes with
        // surrounding spaces still match.
        return originalPoints.filter { it.subTypeNameCode?.trim() == selectedType }
    }

    private fun getFavs(): List<Point> {
        return FavoritesManager.selectFavorites(originalPoints)
    }

    private fun updateAdView(screen: String = "PLACES") {
    }
}
