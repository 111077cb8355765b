package com.zalletra.services

import bolts.Task
import com.zalletra.ads.AdLoader
import com.zalletra.ads.AdsList
import com.zalletra.guest.GuestHelper
import com.zalletra.toTask

/**
 * Ads step of the sync: with ads on, the ads of the current language are fetched and cached for
 * the ad views. Without ads it does nothing.
 */
object AdsManager {

    @JvmStatic
    fun adsSyncTask(): Task<AdsList> {
        if (!GuestHelper.get().hasAds()) return Task.forResult(null)

        return AdLoader.loadCacheAndNetwork()
                .doOnSuccess { AdLoader.saveToCache(it) }
                .toTask()
    }
}
