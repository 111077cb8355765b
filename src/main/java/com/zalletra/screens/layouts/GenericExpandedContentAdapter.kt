package com.zalletra.screens.layouts

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.Content
import com.zalletra.screens.GenericListItem

/**
 * The expanded contents list: each content in full (title, pictures, text, link and booking
 * button). Titles are left out when showTitles is false. While sendAnalytics is on, each
 * requestable content shown is reported.
 */
class GenericExpandedContentAdapter<T : Content<*>>(
        context: Context,
        contents: List<T>,
        private val showTitles: Boolean
) : CFArrayAdapter<T>(context, ArrayList(contents)) {

    var sendAnalytics = false

    private fun reportShown(content: T) {
        if (sendAnalytics && content.isRequestable) StatisticConstants.RequestsMarketplace.openScreenWithRequest(content)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val content = getItem(position)!!
        reportShown(content)
        // A row is reused only for the same content, since a shown booking button is never hidden
        // again.
        (convertView as? GenericListItem)?.takeIf { it.tag === content }?.let { return it }
        val row = GenericListItem(context)
        row.tag = content

        row.setTitle(if (showTitles) content.name else null)
        row.setImages(content.imageUrlsSync)
        row.setText(content.description) { url -> content.onTextLinkClicked(Uri.parse(url)) }
        row.setUrl(content.url)

        val requestable = content.asRequestable
        if (requestable != null && content.isRequestable) {
            row.setBookable(requestable, content.fullAnalyticsLabel)
        }
        return row
    }
}
