package com.zalletra.screens.layouts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.screens.GenericCompactListItem

/**
 * The compact contents list: a picture row per content with its title. Tapping a row opens the
 * content's detail screen. The search filters by name.
 */
class GenericCompactContentAdapter<T : Content<*>>(context: Context, contents: List<T>) : CFArrayAdapter<T>(context, ArrayList(contents)) {

    private val filter = ContentFilter(ArrayList(contents)) { filtered ->
        @Suppress("UNCHECKED_CAST")
        val items = filtered as List<T>
        setNotifyOnChange(false)
        clear()
        addAll(items)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as? GenericCompactListItem ?: GenericCompactListItem(context)
        val content = getItem(position)!!

        row.setTitle(content.name)
        row.setImages(content.imageUrlsSync)
        // The booking icon shows or hides itself by the content's request type.
        content.asRequestable?.let { row.setBookable(it) }
        row.setOnClickListener {
            content.statisticSelect()
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).content(content).start()
        }
        return row
    }
}
