/*
 * Builds a Citymapper deep-link intent for directions to a coordinate, with the Play Store listing
 * as fallback.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import com.renleren.common.utils.UrlUtils
import java.net.URLEncoder

object CityMapper {

    @Suppress("MemberVisibilityCanBePrivate")
    var PKG = "com.citymapper.app.release"

    @Suppress("unused")
    fun directions(context: Context, location: Location, name: String?): Intent {
        // A null name becomes "Destination". Only the name is URL-encoded; the coordinates are
        // inserted as plain decimals.
        val url = "directions?endcoord=${location.latitude},${location.longitude}&endname=" + URLEncoder.encode(name ?: "Destination", "UTF-8")
        val intent = UrlUtils.intentForUrl("citymapper://" + url).apply {
            `package` = PKG
        }
        return UrlUtils.intentOrFallback(context, intent, GooglePlayUris.intentForPackage(PKG))
    }
}
