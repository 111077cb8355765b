/*
 * Rewrites restaurant links from a booking site into affiliate redirect links that open the
 * restaurant's reservation page. check adds a missing scheme and unfurls the url, then passes the
 * result to processTheFork, keeping the unfurled url whenever that returns null, and delivers the
 * result on the main thread. processTheFork accepts either an existing affiliate redirect link or
 * a direct link on one of the listed mobile hosts. It rebuilds the link from the restaurant id and
 * the current language.
 */
package com.zalletra.content

import android.net.Uri
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.fixMissingHttp
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.services.Entity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLDecoder
import pt.beware.RouteCore.Utils
import pt.beware.common.Localization

object AffiliateLinks {

    /**
     * The whole host must equal one of these four names, so other subdomains of the same sites
     * fall through to null.
     */
    private val theForkHostRegex = "m\\.thefork\\.com|m\\.lafourchette\\.com|m\\.thefork\\.pt|m\\.eltenedor\\.es".toRegex()

    const val defaultAffiliateId = "AWIN_AFFILIATE_ID"

    /**
     * Shared, mutable state read each time a link is built, so it must be set before check runs.
     */
    var affiliateId = defaultAffiliateId

    /**
     * Unanchored, so the first "restaurant/" followed by digits anywhere in the path matches;
     * "/fr_FR/restaurant/12345/x" yields 12345.
     */
    private val theForkRestaurantIdRegex: Regex = "restaurant/(\\d+)".toRegex()

    /**
     * Checks the url to see if it is a TheFork one. If so, replaces it with an affiliate equivalent that has
     * deep linking configured.
     */
    @JvmStatic
    fun check(url: String): Single<String> = UrlUtils.tryUnfurlSingle(url.fixMissingHttp()).map { processTheFork(it) ?: it }.observeOn(AndroidSchedulers.mainThread())

    /**
     * Go from a Fork url to an affiliated url with parameters to go directly into the restaurant booking.
     */
    private fun processTheFork(url: String): String? {
        var forkUrl = url
        val uri = Uri.parse(url)

        // The target of an existing affiliate link is decoded from its p parameter and rebuilt
        // with the current affiliate id and click reference.
        if (uri.host == "www.awin1.com") {
            val param = uri.getQueryParameter("p")
            forkUrl = URLDecoder.decode(param, "UTF-8")
        } else {
            if (theForkHostRegex.matchEntire(uri.host) == null) return null
        }

        val thefUri = Uri.parse(forkUrl)

        val restaurantMatch = theForkRestaurantIdRegex.find(thefUri.path)

        if (restaurantMatch == null) {
            return null

        } else {

            val restaurantId = restaurantMatch.groupValues[1]
            val demotxt = if (GuestHelper.get.demoDevice) "-DEMO" else ""
            val restaurantName: String = Entity.getEntity()?.name ?: ""
            // The click reference is the app id, a dash, and the machinified entity name cut to 30
            // characters, with "-DEMO" appended on demo devices.
            val awAffId = Registry.appId.toString() + "-" + Utils.machinify(restaurantName).take(30) + demotxt

            // Uses the upper-cased first two letters of the language code, so "fr_FR" picks "FR".
            // Any other language, or no language, returns null.
            return when (Localization.getCurrentLanguage()?.substring(0, 2)?.toUpperCase()) {
                "FR" -> "https://www.awin1.com/cread.php?awinmid=7325&awinaffid=$affiliateId&clickref=$awAffId&p=https%3A%2F%2Fm.lafourchette.com%2Ffr_FR%2Frestaurant%2F$restaurantId%2Freservation%2Fdate"
                "PT" -> "https://www.awin1.com/cread.php?awinmid=10697&awinaffid=$affiliateId&clickref=$awAffId&p=https%3A%2F%2Fm.thefork.pt%2Fpt_PT%2Frestaurant%2F$restaurantId%2Freservation%2Fdate%3Fcc%3D18532-b12%26utm_source%3Dzanox%26utm_medium%3Daffiliation_platf%26utm_campaign%3D%21%21%21affid%21%21%21%26zanpid%3D%21%21%21awc%21%21%21"
                "ES" -> "https://www.awin1.com/cread.php?awinmid=11081&awinaffid=$affiliateId&clickref=$awAffId&p=https%3A%2F%2Fm.eltenedor.es%2Fes_ES%2Frestaurant%2F$restaurantId%2Freservation%2Fdate"
                "EN" -> "https://www.awin1.com/cread.php?awinmid=7325&awinaffid=$affiliateId&clickref=$awAffId&p=https%3A%2F%2Fm.thefork.com%2Fen_GB%2Frestaurant%2F$restaurantId%2Freservation%2Fdate"
                else -> null
            }

        }

    }
}
