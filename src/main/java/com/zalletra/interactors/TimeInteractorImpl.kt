/*
 * Fetches a Time by passing a location's latitude and longitude to the API.
 */
package com.zalletra.interactors

import android.location.Location
import com.zalletra.concierge.pojos.Time
import com.zalletra.services.API
import io.reactivex.Single

class TimeInteractorImpl : TimeInteractor {

    override fun getTime(location: Location): Single<Time> {
        // The Single is returned as is, with no scheduler set here.
        return API.getTime(location.latitude, location.longitude)
    }
}
