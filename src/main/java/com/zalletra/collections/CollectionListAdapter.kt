/*
 * Fills the rows of a route list: getView reuses a recycled row or builds one with newRow, then
 * writes the route at that position into the row's Holder. The Holder, stored as the row's tag,
 * carries the row's views and the route the row currently shows. The click listener, set once in
 * newRow, reads that route when the row is tapped.
 */
package com.zalletra.collections

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.ui.ShadeHelpers

import pt.beware.RouteCore.Route
import pt.beware.common.Localization

/**
 * The collections (routes) list: one picture row per route with its name and number of places.
 * Tapping a row hands the route to the handler.
 */
class CollectionListAdapter(
        context: Context,
        routes: List<Route>,
        handler: BaseRouteListAdapter.RouteListHandler
) : BaseRouteListAdapter(context, routes, handler) {

    /**
     * Kept as the row's tag so a recycled row finds its views without looking them up again; route
     * is rewritten on every bind.
     */
    private class Holder(view: View) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        var route: Route? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: newRow(parent)
        // Relies on every row reaching here having been made by newRow, which sets this tag.
        val holder = view.tag as Holder
        val route = getItem(position)!!

        holder.route = route
        holder.title.text = route.name
        // A route with 5 stops gets "5" followed by the translated label.
        holder.subtitle.text = "${route.stopCount} ${Localization.tf("Label_wdaa_contents_numberplaces")}"

        // A route without pictures shows none, so a recycled row keeps no other route's picture.
        val imageUrl = route.firstGalleryUrl
        if (imageUrl != null) {
            UIL.displayImage(imageUrl, holder.image)
        } else {
            holder.image.setImageDrawable(null)
        }
        return view
    }

    private fun newRow(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.route_list_item, parent, false)
        val holder = Holder(view)
        view.tag = holder

        // Styling is applied once per inflated row, since recycled rows keep it.
        val textColor = BaseApp.theme.colorOverImage()
        holder.title.setTextColor(textColor)
        holder.title.typeface = ResourcesCompat.getFont(context, R.font.opensanssemibold)
        holder.subtitle.setTextColor(textColor)
        view.findViewById<View>(R.id.shadow).background = ShadeHelpers.shadeDrawable(0, 0, 200)

        // Reads holder.route at tap time, not at build time, so a recycled row reports the route
        // it shows now; before the first bind a tap does nothing.
        view.setOnClickListener { holder.route?.let { handler.onRouteClicked(it) } }
        return view
    }
}
