package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Adapter of rows that are all views of type V: a row is built once with [instantiateView] and
 * filled for each item with [setupView], reusing the recycled row when there is one. A subclass
 * that builds its rows in its own getView needs neither.
 *
 * T is `in` and V `out` so that subclasses may declare them with the same variance.
 */
abstract class CFArrayAdapter2<in T, out V : View>(context: Context, objects: List<@UnsafeVariance T>) :
        CFArrayAdapter<@UnsafeVariance T>(context, objects) {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    protected val mInflater: LayoutInflater get() = inflater

    /** Builds an empty row; [setupView] fills it. */
    open fun instantiateView(parent: ViewGroup): V =
            throw UnsupportedOperationException("${javaClass.simpleName} must override instantiateView or getView")

    open fun setupView(view: @UnsafeVariance V, item: T) {}

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row always comes from instantiateView, so it is a V.
        val view = convertView as V? ?: instantiateView(parent)
        setupView(view, getItem(position))
        return view
    }
}
