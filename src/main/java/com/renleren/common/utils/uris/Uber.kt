package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import com.renleren.common.utils.UrlUtils
import java.net.URLEncoder

object Uber {
    val PKG = "com.ubercab"

    /**
     * @param dropoff Optional GPS coordinates in a Location
     * @param dropoffName Optional name of destination
     */
    fun requestRide(context: Context, client_id: String, dropoff: Location?, dropoffName: String?): Intent {
        // The uber:// scheme URI
        var query = "?action=setPickup&pickup=my_location&client_id=$client_id"
        if (dropoff != null) {
            query += "&dropoff[latitude]=${dropoff.latitude}&dropoff[longitude]=${dropoff.longitude}"
            // The nickname is sent only together with coordinates, and only the nickname is
            // URL-encoded.
            if (dropoffName != null) query += "&dropoff[nickname]=${URLEncoder.encode(dropoffName, "UTF-8")}"
        }
        var url = "uber://" + query

        var intent = UrlUtils.intentForUrl(url)
        intent.`package` = PKG

        // Check for whether uber app is available, if not redirect to the Google play store
        intent = UrlUtils.intentOrFallback(context, intent, GooglePlayUris.intentForPackage(PKG))

        return intent
    }

}
