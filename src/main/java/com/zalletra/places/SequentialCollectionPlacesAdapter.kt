package com.zalletra.places

import android.content.Context
import android.view.ViewGroup

import pt.beware.RouteCore.RoutePoint

/**
 * The stops of a sequential collection as numbered cells joined by a line. They keep the route's
 * order; a new location only updates their distances.
 */
class SequentialCollectionPlacesAdapter(context: Context, objects: List<RoutePoint>) : BasePoiAdapter<RoutePoint, SequentialCollectionPlaceView<RoutePoint>>(context, objects, false) {

    override fun setupView(view: SequentialCollectionPlaceView<RoutePoint>, item: RoutePoint) {
        view.setup(item)
    }

    /**
     * The cell layout's views are inflated into a new cell, which then binds them.
     */
    override fun instantiateView(parent: ViewGroup): SequentialCollectionPlaceView<RoutePoint> {
        val view = SequentialCollectionPlaceView<RoutePoint>(parent.context)
        inflater.inflate(SequentialCollectionPlaceView.LAYOUT, view, true)
        view.init()
        return view
    }

    /**
     * Stops stay in route order; only their distances are refreshed.
     */
    override fun sort() {
        notifyDataSetChanged()
    }
}
