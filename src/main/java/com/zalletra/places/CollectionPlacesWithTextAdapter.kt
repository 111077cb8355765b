/*
 * Shows points in expanded collection place cells, setting up each row from its point; no initial
 * location is applied at construction.
 */
package com.zalletra.places

import android.content.Context
import android.view.ViewGroup
import com.zalletra.R
import pt.beware.RouteCore.Point
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class CollectionPlacesWithTextAdapter<T : Point>
(context: Context, objects: List<T>) : BasePoiAdapter<T, CollectionPlaceView<T>>(context, objects, false) {

    override fun setupView(view: CollectionPlaceView<T>, item: T) {
        view.setup(item)
    }

    override fun instantiateView(parent: ViewGroup): CollectionPlaceView<T> {
        return inflater.inflate(R.layout.collection_place_cell_expanded, parent, false) as CollectionPlaceView<T>
    }

    companion object {
        /**
         * A cached thread pool held once in the companion and visible within the module.
         */
        internal val EXECUTOR: Executor = Executors.newCachedThreadPool()
    }
}
