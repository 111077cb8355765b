/*
 * Lets the user pick an installed app to open a coordinate in, then launches that app at the
 * location. The companion's stuff looks up the apps that handle a geo URI for the point. If Google
 * Maps is the only one, it opens a query built from the name and coordinates directly. Otherwise
 * it constructs this class, and construction alone builds the grid and shows the dialog. Tapping
 * an entry starts a geo intent limited to that app's package, then dismisses the dialog.
 */
package com.renleren.common.utils.uris

import android.app.AlertDialog
import android.content.Context
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UrlUtils
import kotlin.math.roundToInt

class OpenDirections @JvmOverloads constructor(private val context: Context, private val name: String, private val lat: Double, private val lng: Double, private val infos: List<ResolveInfo> = getInfos(context, lat, lng)) : AdapterView.OnItemClickListener {

    /**
     * Padding is 10 and column width 90, both scaled by density, so at density 2 they come to 20
     * px and 180 px.
     */
    private val gridView: GridView = GridView(context).apply {
        val d = 10 * ImageUtils.density
        setPadding(d.roundToInt(), d.roundToInt(), d.roundToInt(), d.roundToInt())
        numColumns = 2
        columnWidth = (90 * ImageUtils.density).roundToInt()
        adapter = Coordinates.ShareIntentListAdapter(context, infos)
        onItemClickListener = this@OpenDirections
    }

    /**
     * Kotlin runs initializers in declaration order, so gridView must already exist when this
     * builds and shows the dialog.
     */
    private val dialog = AlertDialog.Builder(context)
            .setView(gridView)
            .show()

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The adapter is built from the same infos list, so a grid position indexes it directly.
        val packageName = infos[position].activityInfo.packageName
        val url = when (packageName) {
            // Only Google Maps gets the name-labelled query. Other apps get bare coordinates; lat
            // 1.5, lng 2.0 gives "geo:1.5,2.0".
            GOOGLE_MAPS_PKG -> "geo:0,0?q=" + Coordinates.buildQuery(name, lat, lng)
            else -> String.format("geo:%s,%s", lat, lng)
        }

        val intent = UrlUtils.intentForUrl(url)
        // Setting the package makes the chosen app handle the intent instead of whichever handler
        // the system would pick.
        intent.`package` = packageName
        UrlUtils.startIntent(context, intent)

        dismiss()
    }

    private fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        const val GOOGLE_MAPS_PKG = "com.google.android.apps.maps"

        @JvmStatic
        fun stuff(context: Context, name: String, lat: Double, lng: Double) {
            val infos = getInfos(context, lat, lng)

            if (infos.size == 1 && GOOGLE_MAPS_PKG == infos[0].activityInfo.packageName) {
                Coordinates.tryOpenUrl(context, "geo:0,0?q=" + Coordinates.buildQuery(name, lat, lng))
            } else {
                OpenDirections(context, name, lat, lng, infos)
            }
        }

        /**
         * Also serves as the constructor's default for infos.
         */
        fun getInfos(context: Context, lat: Double, lng: Double): List<ResolveInfo> = UrlUtils.appsForIntent(context, UrlUtils.intentForUrl(Coordinates.urlForCoordinates(lat, lng)))
    }
}
