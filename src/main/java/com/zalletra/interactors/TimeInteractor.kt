/*
 * Declares an asynchronous lookup of a Time value for a device location.
 */
package com.zalletra.interactors

import android.location.Location
import com.zalletra.concierge.pojos.Time
import io.reactivex.Single

interface TimeInteractor {
    fun getTime(location: Location): Single<Time>
}
