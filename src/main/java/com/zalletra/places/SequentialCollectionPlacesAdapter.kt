package com.zalletra.places

import android.content.Context
import android.view.ViewGroup

import com.zalletra.R

import pt.beware.RouteCore.RoutePoint

/**
 * The stops of a sequential collection as numbered cells joined by a line. They keep the route's
 * order; a new location only updates their distances.
 */
class SequentialCollectionPlacesAdapter(context: Context, objects: List<RoutePoint>) : BasePoiAdapter<RoutePoint, SequentialCollectionPlaceView<RoutePoint>>(context, objects, false) {

    override fun setupView(view: SequentialCollectionPlaceView<RoutePoint>, item: RoutePoint) {
        view.setup(item)
    }

    override fun instantiateView(parent: ViewGroup): SequentialCollectionPlaceView<RoutePoint> {
        @Suppress("UNCHECKED_CAST")
        return inflater.inflate(R.layout.collection_place_cell_sequential, parent, false) as SequentialCollectionPlaceView<RoutePoint>
    }

    /**
     * Stops stay in route order; only their distances are refreshed.
     */
    override fun sort() {
        notifyDataSetChanged()
    }
}
