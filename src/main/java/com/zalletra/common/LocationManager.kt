package com.zalletra.common

import android.content.Context
import android.location.Address
import android.location.Location
import bolts.Task
import com.renleren.common.utils.Log
import com.renleren.common.extensions.retryWithBackoff
import com.zalletra.toTask
import io.reactivex.Single
import pt.beware.RouteCore.UI.MySightLocationManager
import xyz.fcampbell.rxplayservices.locationservices.RxGeocodingApi
import java.util.Locale

class LocationManager : MySightLocationManager() {

    val currentSelectedLocation: Location?
        get() {
            val location = lastLocation
            if (location != null) Log.d(TAG, "Using location: " + location)
            return location
        }

    class ReverseGeocodeFailure(cause: Throwable) : RuntimeException(cause)

    companion object {
        private val TAG = "LocationManager"

        @JvmStatic
        val manager by lazy { LocationManager() }

        @JvmStatic
        fun reverseGeocodeLocality(context: Context, lat: Double, lon: Double, locale: Locale): Task<String> = toTask(reverseGeocodeLocalityObs(context, lat, lon, locale))

        @JvmStatic
        fun reverseGeocodeLocalityObs(context: Context, lat: Double, lon: Double, locale: Locale): Single<String> {
            // Asks for at most one address and retries failures with backoff; only the first
            // emission is used. Any error, including an empty result list failing at addresses[0],
            // reaches callers as ReverseGeocodeFailure.
            return RxGeocodingApi(context).reverseGeocode(locale, lat, lon, 1)
                    .retryWithBackoff(TAG, "reverseGeocodeLocalityObs")
                    .firstOrError()
                    .map { addresses ->
                        val msg = getLocalityFromAddress(addresses[0])
                        Log.d(TAG, "Reverse geocoded (" + locale + "): " + msg)
                        msg
                    }
                    .onErrorResumeNext { e -> Single.error(ReverseGeocodeFailure(e)) }
        }

        /** Picks the most specific place name available, falling back to the country. */
        fun getLocalityFromAddress(a: Address): String {
            var locality: String? = a.locality
            if (locality == null) locality = a.subAdminArea
            if (locality == null) locality = a.adminArea
            // Needs at least two address lines; takes the second-to-last and strips its first run
            // of digits and hyphens, so "1000-001 Lisboa" becomes "Lisboa".
            if (locality == null) locality = a.takeIf { it.maxAddressLineIndex > 0 }?.getAddressLine(a.maxAddressLineIndex - 1)?.replaceFirst("[\\d-]+".toRegex(), "")?.trim()
            return locality ?: a.countryName
        }
    }
}
