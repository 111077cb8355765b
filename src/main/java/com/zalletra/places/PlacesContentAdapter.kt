/*
 * Does the same cell work as PlacesAdapter, but for PlaceContent wrappers: cells are built from
 * the parent's context and bound to the wrapped original Place, while filtering reads the
 * wrapper's own name.
 */
package com.zalletra.places

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.zalletra.content.Content
import com.zalletra.screens.model.Place

class PlacesContentAdapter(context: Context, objects: List<Content.PlaceContent>) : BasePointContentAdapter<Place, Content.PlaceContent, PoiCell<Place>>(context, objects, true) {

    override fun instantiateView(parent: ViewGroup) = with(parent.context) { PoiCell<Place>(this) }
    /**
     * The cell is given item.original, the Place inside the wrapper, so what it shows comes from
     * that Place rather than from the wrapper's fields.
     */
    override fun setupView(view: PoiCell<Place>, item: Content.PlaceContent) = view.setup(item.original)

    override fun getFilterText(item: Content.PlaceContent) = item.name ?: ""

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (parent is GridView) {
            val firstVisiblePosition = parent.firstVisiblePosition

            if (convertView != null) {
                // The grid hides a recycled view for position 0 once its first visible position is
                // past 1, and returns it unbound. In every other case it restores visibility,
                // because the recycled view may have been hidden before.
                if (position == 0 && firstVisiblePosition > 1) {
                    convertView.visibility = View.GONE
                    return convertView
                } else convertView.visibility = View.VISIBLE
            }
        }

        return super.getView(position, convertView, parent)
    }
}
