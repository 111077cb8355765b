/*
 * Builds an intent that deep-links into the Cabify app to request a ride from the current
 * location, optionally to a given drop-off. A JSON stops payload is URL-encoded into a cabify URL,
 * and the Play Store listing serves as the fallback.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import kotlin.jvm.JvmOverloads
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Cabify {

    const val PKG = "com.cabify.rider"

    private const val TAG = "Cabify"

    @JvmOverloads fun requestRide(context: Context, dropoff: Location? = null, dropoffName: String? = null): Intent {
        try {
            var v: JSONObject? = null
            if (dropoff != null) {
                v = JSONObject().apply {
                    put("loc", JSONObject().apply {
                        put("latitude", dropoff.latitude)
                        put("longitude", dropoff.longitude)
                    })
                    if (dropoffName != null) put("name", dropoffName)
                }
            }

            // The stops are always "current" first, then the drop-off if one was given, e.g.
            // {"stops":["current",{"loc":{"latitude":1.0,"longitude":2.0},"name":"Home"}]}.
            val stops = JSONArray().apply {
                put("current")
                if (v != null) put(v)
            }

            val json = JSONObject().apply {
                put("stops", stops)
            }

            val s = json.toString()

            // The JSON contains braces and quotes, so it is percent-encoded to fit in the query
            // parameter.
            val s1 = java.net.URLEncoder.encode(s, "UTF-8")

            val url = "cabify://cabify/journey?json=$s1"

            Log.i(TAG, url)

            val intent = UrlUtils.intentForUrl(url).apply {
                `package` = PKG
            }
            return UrlUtils.intentOrFallback(context, intent, GooglePlayUris.intentForPackage(PKG))

        } catch (e: JSONException) {
            // org.json throws here, for example, when a coordinate is NaN; the user is then sent
            // to the store page instead.
            Log.w(TAG, e)
            return GooglePlayUris.intentForPackage(PKG)
        }
    }
}
