/*
 * Shows nearby points in a list and gives the same points to the host activity's map. After the
 * view is created, the list's padding and header are adjusted. A coroutine on the UI thread then
 * fetches the points on a background pool, fills the list, builds map options whose point clicks
 * open a detail screen, and asks the activity to redraw its map. mapOptions stays null until a
 * load succeeds.
 */
package com.zalletra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.BaseFragment
import com.zalletra.places.PlacesAdapter
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.MapItem
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.OnPointClick
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.RCMapOptions

class NearbyListFragment : BaseFragment(), FragmentWithPoints {
    companion object {
        fun newInstance() = NearbyListFragment()
    }

    /**
     * Null until getNearbyPoints finishes loading; after that it holds the options for the current
     * nearby points.
     */
    override var mapOptions: RCMapOptions? = null

    /**
     * Resolved on every use through view!!, so it must not be touched before onCreateView has
     * returned a view.
     */
    private val listView get() = view!!.findViewById<ObservableListView>(R.id.list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a header supplied by the parent, only the top padding is zeroed; the other three
        // sides are kept.
        if (parentHasHeader()) {
            listView.setPadding(listView.paddingLeft, 0, listView.paddingRight, listView.paddingBottom)
        }

        addHeaderIfNeeded(listView, view.findViewById<FrameLayout>(R.id.root))

        Log.i(TAG, "Loading Nearby")
        getNearbyPoints()
    }

    // Loads the nearby points in the background, then fills the list and the map options on the UI thread
    private fun getNearbyPoints(): Deferred<Unit> = async(UI) {
        val nearbyPoints = try {
            async(POOL) {
                NearByPoint.getAll()
            }.await()
        } catch (e: Exception) {
            Log.e(TAG, "Loading Nearby failed", e)
            return@async
        }
        // The fragment may be detached while the load is awaited, and listView and activity!!
        // would then throw.
        if (activity == null || view == null) return@async

        initListView(nearbyPoints)

        val options = RCMapOptions().displayPoints(nearbyPoints)
        options.clickListener(object : OnPointClick() {
            override fun mapItemClicked(p: MapItem) {
                // Each clicked map item is cast to Point before its detail intent is built.
                PlaceIntentBuilder(activity!!, ContentDetailActivity::class.java).point(p as Point).start()
            }
        })
        // Assigned before updateMap so the activity reads the new options.
        mapOptions = options

        (activity as GenericActivity).updateMap()
    }

    fun initListView(nearbyPoints:List<NearByPoint>) {
        listView.adapter = PlacesAdapter(activity!!, nearbyPoints)
    }

}
