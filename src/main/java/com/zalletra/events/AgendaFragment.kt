/*
 * Provides the agenda screen: a white ListView of events backed by AgendaAdapter, plus category
 * tabs and filtering by event subtype. getPoints loads every valid event and keeps it as
 * originalPoints, the list that filters always start from, while currentPoints holds what is on
 * show. updateCategories builds tabs from the distinct subtype codes, and filterEvents rebuilds
 * the adapter from the matching events. The host must be an AgendaActivity, which is told once
 * this fragment's view exists.
 */
package com.zalletra.events

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.ads.WrapperAdView
import com.zalletra.filtertabs.AllTab
import com.zalletra.filtertabs.Tab
import com.zalletra.places.BasePoiAdapter
import com.zalletra.places.BasePoisFragment
import com.zalletra.services.EventFacade
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import kotlin.math.roundToInt

class AgendaFragment : BasePoisFragment<Event>() {

    private val allCode = AllTab.allCode
    private var originalPoints: List<Event> = emptyList()
    var currentPoints: List<Event> = emptyList()
        private set
    private var currentCategoryCode: String? = null
    private var adView: WrapperAdView? = null

    private val agendaActivity: AgendaActivity
        get() = context as AgendaActivity

    private var listView: ListView? = null

    /**
     * Each call reloads from EventFacade and resets both lists, dropping any filter result held in
     * currentPoints.
     */
    override fun getPoints(): List<Event> {
            val allValid = EventFacade.getAllValid()
            originalPoints = allValid
            currentPoints = allValid.toMutableList()
            Log.d(TAG, "Points: ${originalPoints.size}")
            return originalPoints
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // New points are added in sorted order and the list scrolls back to its first row.
        listener = { adapter, points ->
            if (adapter != null) {
                adapter.addSorted(points)
                adapter.notifyDataSetChanged()
                listView?.setSelection(0)
            }
        }
        // Called after the listener is set, so the activity can rely on it being in place.
        agendaActivity.onFragmentViewCreated()
    }

    override fun setupItemCollection(): AdapterView<*> {
        val listView = ListView(activity)
        this.listView = listView

        // Style
        listView.divider = null

        listView.setPadding(0, 0, 0, (10 * ImageUtils.density).roundToInt())
        // With clipToPadding off, rows scroll through the 10 dp bottom padding instead of being
        // cut off at it.
        listView.clipToPadding = false

        listView.setBackgroundColor(Color.WHITE)
        listView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        return listView
    }

    override fun createAdapter(activity: Context, points: List<Event>): BasePoiAdapter<Event, out View> {
        Log.d(TAG, "Create adapter")
        return AgendaAdapter(activity, points.toMutableList())
    }

    override fun setAdapterOnCollectionView(adapter: BasePoiAdapter<Event, out View>) {
        Log.d(TAG, "Set adapter on view")
        // Needs setupItemCollection to have run first, since that is where listView is assigned.
        listView!!.adapter = adapter
        updateAdView()
        Log.d(TAG, "Notified data set changed")
    }

    override fun onStart() {
        super.onStart()
        if (adView != null) adView!!.willReappear()
    }

    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }

    private fun updateAdView(screen: String = "PLACES") {
    }

    /**
     * The default argument calls getPoints, which reloads events and resets the filter lists.
     * Codes are trimmed and blanks dropped; for " music", "music", "" and "theatre" the tabs are
     * All, music, theatre. A single category gives no tabs.
     */
    fun updateCategories(points: List<Point> = getPoints()): List<Tab> {
        Log.d(TAG, "Get event types")
        val distinctCategoryCodes = points
                .mapNotNull { it.subTypeNameCode?.trim()?.takeIf { it.isNotEmpty() } }
                .distinct()
        val tabs = distinctCategoryCodes
                .map { Tab(it) }
                .sortedBy { it.code }
                .takeIf { it.size > 1 }
                ?.toMutableList()
                ?.apply { add(0, AllTab()) }

        Log.d(TAG, "Set filter types: $tabs")
        return tabs ?: emptyList()
    }

    fun filterEvents(selectedTypeCode: String = allCode) {

        // Já estamos a vista com o filtro aplicado.
        if (currentCategoryCode == selectedTypeCode) return
        // The first call with allCode still passes, because currentCategoryCode starts as null.
        currentCategoryCode = selectedTypeCode

        isEmptyWarningAllowed = false

        currentPoints = if (selectedTypeCode == allCode) {
            updateAdView()
            originalPoints
        } else {
            updateAdView(currentCategoryCode!!)
            filterByType(selectedTypeCode)
        }

        Log.d(TAG, "Original list size: " + originalPoints.size + " Filtered list size: " + currentPoints.size)
        setupAdapter(currentPoints, context!!)
    }

    private fun filterByType(selectedType: String) = originalPoints.filter {
        // Trimmed like the tab codes in updateCategories, so a code with stray spaces still
        // matches its tab.
        return@filter it.getSubTypeNameCode()?.trim() == selectedType
    }

}
