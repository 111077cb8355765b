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

    /**
     * The cell layout's views are inflated into a new cell, which then binds them.
     */
    override fun instantiateView(parent: ViewGroup): CollectionPlaceView<T> {
        val view = CollectionPlaceView<T>(parent.context)
        inflater.inflate(CollectionPlaceView.LAYOUT, view, true)
        view.init()
        return view
    }

    companion object {
        /**
         * Runs the cells' image and rating look-ups off the main thread.
         */
        @JvmField
        val EXECUTOR: Executor = Executors.newCachedThreadPool()
    }
}
