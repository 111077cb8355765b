package com.zalletra.content

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.UIL
import com.zalletra.R
import pt.beware.common.Localization

/**
 * Adapter for a Grid of cells with elements that have a title and an image.
 */
class SmallContentAdapter<T>(context: Context, requests: ArrayList<SmallContent<T>>) : CFArrayAdapter2<SmallContentAdapter.SmallContent<T>, ViewGroup>(context, requests) {

    override fun instantiateView(parent: ViewGroup): ViewGroup {
        return inflater.inflate(R.layout.small_request, parent, false) as ViewGroup
    }

    override fun setupView(view: ViewGroup, item: SmallContent<T>) {
        val imageUrl = item.imageUrl
        (view.getChildAt(0) as ImageView).let { UIL.displayImage(imageUrl, it) }

        // The layout is read by position: child 0 is the image and child 1 is the title.
        view.getChildAt(1).let { it as TextView }.text = item.title
        view.getChildAt(1).let { it as TextView }.typeface = ResourcesCompat.getFont(view.getChildAt(1).context, R.font.opensanssemibold)
    }

    data class SmallContent<T>(var imageUrl: String?, var title: String, var original: T?)

    companion object {
        /**
         * Transforms a List of T in a [SmallContentAdapter.SmallContent] using the passed lambda.
         * Limits the result to three times the passed maxRows.
         * Adds a "See All" item if there are more elements to show.
         */
        @JvmStatic fun <T> convert(maxRows: Int, items: List<T>, transformer: (T) -> SmallContent<T>?): ArrayList<SmallContent<T>>? {
            val size = items.size
            // Fewer than 3 items yields null rather than a partial row.
            if (size < 3) return null

            // finds the maximum amount of items that will fit in multiples of 3 and up to maxRows*3
            var i = maxRows * 3
            // With maxRows 2, 8 items give limit 6. With 5 items, 6 fails and 3 is used.
            do {
                if (size >= i) return convert(items, i, transformer)
                i -= 3
            } while (i != 0)
            return null
        }

        @JvmStatic private fun <T> convert(items: List<T>, limit: Int, transformer: (T) -> SmallContent<T>?): ArrayList<SmallContent<T>> {
            var limit = limit
            val content = ArrayList<SmallContent<T>>()
            // When more items exist than fit, the last cell becomes "See All", so only limit − 1
            // real items are kept. For example, 8 items at limit 6 give 5 items plus See All.
            val hasMore = items.size > limit
            if (hasMore) limit--
            for (it in items) {
                // Items the transformer maps to null are skipped, so the result can hold fewer
                // cells than limit.
                val smallContent = transformer(it) ?: continue
                content.add(smallContent)
                if (content.size == limit) break
            }
            if (hasMore) {
                // The See All cell reuses the first item from the original limit index onward that
                // transforms. Its original is set to null to mark it. If none of those transform,
                // no See All cell is added.
                items.subList(limit + 1, items.size).forEach {
                    val smallContent = transformer(it)
                    if (smallContent != null) {
                        smallContent.title = Localization.tf("Label_wdaa_see_all")
                        smallContent.original = null
                        content.add(smallContent)
                        return content
                    }
                }
            }
            return content
        }
    }
}
