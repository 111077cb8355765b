package com.zalletra.places

import android.content.Context
import android.view.ViewGroup

import pt.beware.RouteCore.Point

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The places of a collection as picture cells, nearest first.
 */
class CollectionPlacesAdapter<T : Point>(context: Context, objects: List<T>) : BasePoiAdapter<T, CollectionPlaceView<T>>(context, objects, false) {

    override fun setupView(view: CollectionPlaceView<T>, item: T) {
        view.setup(item)
    }

    override fun instantiateView(parent: ViewGroup): CollectionPlaceView<T> {
        @Suppress("UNCHECKED_CAST")
        return inflater.inflate(CollectionPlaceView.LAYOUT, parent, false) as CollectionPlaceView<T>
    }

    companion object {
        /**
         * Runs the cells' image and rating look-ups off the main thread.
         */
        @JvmField
        val EXECUTOR: Executor = Executors.newCachedThreadPool()
    }
}
