/*
 * Adapts route Points to PoiCell views: each new cell is built from the parent's context and
 * filled by its setup call, and filtering matches on the point's name, with an empty string for a
 * null name.
 */
package com.zalletra.places

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import pt.beware.RouteCore.Point

class PlacesAdapter<T : Point>(context: Context, objects: List<T>) : BasePoiAdapter<T, PoiCell<@UnsafeVariance T>>(context, objects, true) {

    override fun instantiateView(parent: ViewGroup) = with(parent.context) { PoiCell<T>(this) }
    override fun setupView(view: PoiCell<@UnsafeVariance T>, item: T) = view.setup(item)

    override fun getFilterText(item: T) = item.name ?: ""

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (parent is GridView) {
            val firstVisiblePosition = parent.firstVisiblePosition

            if (convertView != null) {
                // Example: with firstVisiblePosition 3, a recycled view asked for position 0 is
                // hidden and returned without binding. The else branch makes it visible again,
                // because a recycled view may still be GONE from an earlier call.
                if (position == 0 && firstVisiblePosition > 1) {
                    convertView.visibility = View.GONE
                    return convertView
                } else convertView.visibility = View.VISIBLE
            }
        }

        return super.getView(position, convertView, parent)
    }
}
