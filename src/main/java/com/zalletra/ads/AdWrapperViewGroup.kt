/*
 * Shows or hides a wrapper's bar and ad view together, and takes the shown state from the ad view
 * alone.
 */
package com.zalletra.ads

import android.view.View
import android.view.ViewGroup

interface AdWrapperViewGroup {
    val bar: ViewGroup
    val adView: BaseAdView
    var show: Boolean
        get() = adView.visibility == View.VISIBLE
        set(value) {
            // GONE, unlike INVISIBLE, releases the views' layout space while hidden.
            bar.visibility = if (value) View.VISIBLE else View.GONE
            adView.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun willReappear() {
        adView.willReappear()
    }
}
