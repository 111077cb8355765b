/*
 * Supplies list adapters for content items. The expanded view always uses
 * GenericExpandedContentAdapter. The compact view checks the first item's original and uses
 * PlacesContentAdapter when it is a Place, and GenericCompactContentAdapter otherwise.
 */
package com.zalletra.screens.layouts

import android.view.ViewGroup
import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.content.Content
import com.zalletra.places.PlacesContentAdapter
import com.zalletra.screens.GenericContentFragment
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.Place

/** List of Contents */
open class ContentLayoutManager<T : Content<*>>(root: ViewGroup, appView: AppView, fragment: GenericContentFragment) : LayoutManager<T>(root, appView, fragment) {
    /**
     * Stays null until getCompactAdapter runs, then holds the latest places decision.
     */
    private var isPlaces: Boolean? = null

    override fun getExpandedAdapter(contents: List<@UnsafeVariance T>, showTitles: Boolean): CFArrayAdapter<@UnsafeVariance T> = GenericExpandedContentAdapter(context, contents as List<Content<*>>, showTitles) as CFArrayAdapter<T>

    override fun getCompactAdapter(contents: List<@UnsafeVariance T>, showTitles: Boolean): CFArrayAdapter<@UnsafeVariance T> {
        // Only the first item decides the adapter, so an empty list gets the generic compact
        // adapter.
        var isPlaces = contents.firstOrNull()?.original is Place
        this.isPlaces = isPlaces
        return if (isPlaces) {
            PlacesContentAdapter(context, contents as List<Content.PlaceContent>) as CFArrayAdapter<T>
        } else {
            GenericCompactContentAdapter(context, contents) as CFArrayAdapter<T>
        }
    }

}
