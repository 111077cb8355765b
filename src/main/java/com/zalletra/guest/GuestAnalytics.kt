/*
 * Collects guest-facing analytics calls. The ad methods are final and pass a fixed action name,
 * together with the ad and screen, to the private adEvent. Every other event is an open no-op that
 * a subclass can override to record it.
 */
package com.zalletra.guest

import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.common.keys.StatisticConstants
import java.util.concurrent.TimeUnit

open class GuestAnalytics {
    fun adDisplayed(ad: Ad, screen: AdScreen) {
        adEvent("AD_DISPLAYED", ad, screen)
    }

    fun adOpened(ad: Ad, screen: AdScreen) {
        adEvent("AD_OPENED", ad, screen)
    }

    fun adClickedLink(ad: Ad, screen: AdScreen) {
        adEvent("AD_CLICKED_LINK", ad, screen)
    }

    fun adClickedApp(ad: Ad, screen: AdScreen) {
        adEvent("AD_CLICKED_APP", ad, screen)
    }

    fun directionsToAd(ad: Ad, screen: AdScreen, app: StatisticConstants.AppForDirections) {
        // Maps each AppForDirections value to its action name. The when has no else branch, so a
        // new enum constant must get its own branch before this compiles.
        adEvent(when (app) {
            StatisticConstants.AppForDirections.GMAPS -> "DIRECTIONS_GOOGLE"
            StatisticConstants.AppForDirections.UBER -> "UBER_REQUEST"
            StatisticConstants.AppForDirections.CITYMAPPER -> "DIRECTIONS_CITYMAPPER"
            StatisticConstants.AppForDirections.CABIFY -> "REQUEST_CABIFY"
            StatisticConstants.AppForDirections.GP_CABIFY -> "REQUEST_GP_CABIFY"
        }, ad, screen)
    }

    fun adClickedDescriptionTel(ad: Ad, screen: AdScreen) {
        adEvent("AD_CLICKED_DESCRIPTION_TEL", ad, screen)
    }

    fun adClickedDescriptionLink(ad: Ad, screen: AdScreen) {
        adEvent("AD_CLICKED_DESCRIPTION_LINK", ad, screen)
    }

    /**
     * Shared path for every ad callback above: the action string names the event and is paired
     * with the ad and the screen it appeared on.
     */
    private fun adEvent(action: String, ad: Ad, screen: AdScreen) {

    }

    // General App Navigation
    open fun reset() {}
    open fun openPhone() {}
    open fun openPhoneFromLink(number: String) {}
    open fun makeInternalCall(number: String) {}
    open fun screenOnCheckin() {}
    open fun screenOnAway() {}
    open fun screenOnAccommodation() {}
    open fun unlocked() {}
    open fun callReception() {}
    open fun openAppList() {}
    open fun openApp(appName: String) {}

    // App's Shortcut
    open fun openAppShortcut(appName: String) {}

    // Policy stats
    open fun policyShow() {}
    open fun policyShowAfterReject() {}
    open fun policyRejectAgain() {}
    open fun policyReject() {}
    open fun policyHide() {}
    /**
     * label defaults to null, so callers may pass only the test id and key.
     */
    open fun abTest(id: String, key: String, label: String? = null) {}

    open fun enableHotspot() {}
    open fun disableHotspot() {}
    open fun openHotspot() {}

    open fun checkIn() {}
    open fun nearCheckin() {}
    open fun awayFromCheckin() {}
    open fun mktSurveyAnswer(str: String) {}

    open fun makeExternalCall(number: String) {}
    open fun signOut() {}
    /**
     * The duration arrives as a value plus its TimeUnit, for example 30 and SECONDS, so an
     * override picks the unit it converts to.
     */
    open fun screenOff(value: Long, unit: TimeUnit) {}

    open fun interactedWithOnboarding() {}
    open fun interactedWithOnboardingAfterScreenOnBecauseOfCharging() {}
    open fun callTimeExpired() {}

    open fun chargerConnected() {}
    open fun chargerDisconnected() {}

    open fun feedbackAppeared() {}
    open fun cancelFeedbackPopup() {}
    open fun delayFeedbackPopup() {}
    open fun openFeedbackFromShortcut() {}
    open fun feedbackRated(rating: Int, mandatory: Boolean) {}
    open fun feedbackWithText(enteredText: Boolean) {}

    open fun loadingTime(value: Long, unit: TimeUnit) {}

    companion object {
        /**
         * Category and screen name constants that callers and overriding classes can reach through
         * the companion.
         */
        const val kStatCategoryAd = "AD"

        const val kStatScreenAdDetail = "AD_DETAIL_SCREEN"
    }

}
