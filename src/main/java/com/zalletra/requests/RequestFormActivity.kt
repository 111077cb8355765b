/*
 * Hosts a request screen below a navbar. It reads the intent extras through
 * RequestsFormFragment.Builder and shows a web page for a request URL, or a form fragment for a
 * configured request type id. A URL wins over a type id. The activity finishes when neither is
 * given or when the type id has no configuration. The companion builds launch intents from entity
 * requests and finds the accommodation request.
 */
package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.webkit.URLUtil
import com.renleren.common.Rx2CFActivity
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.NavBar
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.content.AffiliateLinks
import com.zalletra.guest.GuestHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity

/**
 * Wrapper para RequestsFormFragment.
 */
class RequestFormActivity : Rx2CFActivity() {

    /**
     * Lazy, so the navbar is looked up only on first use; the first setTitle call in onCreate
     * comes after setContentView.
     */
    private val navBar by lazy { 
        (findViewById<NavBar>(R.id.navbar)).apply { 
            noButtons()
            setBackButton()
            setSpaceOnRight()
            setDefaultColors()
            titleView.gravity = Gravity.CENTER
        }
    }

    /**
     * Mirrors every title change into the navbar's title view.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.title = title
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_navbar_fragment)

        val arguments = intent.extras
        val p = RequestsFormFragment.Builder(arguments)
        val formTypeId = p.requestTypeId
        val requestUrl = p.requestURL
        val formTypeName = p.title

        // With neither a URL nor a type id there is nothing to show, so the activity finishes
        // before any configuration lookup.
        if (formTypeId == null && requestUrl == null) {
            Log.w(TAG, IllegalStateException("Request Type Id and URL are null!"))
            finish()
            return
        }

        // Looked up only when there is a type id; getConfiguration() must be non-null here or the
        // !! throws.
        val config = if (formTypeId != null) ConfigurationManager.getConfiguration()!!.getRequestTypeById(formTypeId) else null

        // The title falls back from the builder's title to the configured type name, and then to
        // "Request".
        title = formTypeName ?: config?.name ?: "Request"

        if (requestUrl != null) {
            Analytics.event("REQUESTS",
                when(p.contentType) {
                    RequestsFormFragment.RequestContentType.GENERIC -> "SELECT_GENERIC_WEB_REQUEST"
                    RequestsFormFragment.RequestContentType.EVENT -> "SELECT_EVENT_WEB_REQUEST"
                    RequestsFormFragment.RequestContentType.PLACE -> "SELECT_PLACE_WEB_REQUEST"
                    RequestsFormFragment.RequestContentType.COLLECTION -> "SELECT_COLLECTON_WEB_REQUEST"
                    else -> null
                },
                p.analyticsLabel
            )
            // The fragment is added only when the URL check succeeds; an error is only logged, so
            // the container stays empty.
            AffiliateLinks.check(requestUrl)
                    .doOnSuccess { setFragment(WebViewFragment.newInstance(it)) }
                    .subscribe({}, { Log.w(TAG, "Request URL" + ": error", it) })
        }
        else if (config != null) {
            Analytics.event("REQUESTS",
                when(p.contentType) {
                    RequestsFormFragment.RequestContentType.GENERIC -> "SELECT_GENERIC_FORM_REQUEST"
                    RequestsFormFragment.RequestContentType.EVENT -> "SELECT_EVENT_FORM_REQUEST"
                    RequestsFormFragment.RequestContentType.PLACE -> "SELECT_PLACE_FORM_REQUEST"
                    RequestsFormFragment.RequestContentType.COLLECTION -> "SELECT_COLLECTON_FORM_REQUEST"
                    else -> null
                },
                p.analyticsLabel
            )
            // Reached only with no URL and a configuration found for the type id.
            setFragment(p.newFragment())
            GuestHelper.get().checkInMaintenanceAndAlert(this, true)
        } else {
            Log.w(TAG, "NO FORM TYPE $formTypeId")
            finish()
        }
    }

    private fun setFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        fragmentManager.beginTransaction().also {
            // The fragment is added into the container rather than replacing anything already
            // there.
            it.add(android.support.design.R.id.container, fragment, null)
            it.commit()
        }
    }

    companion object {
        @JvmStatic
        private val ACCOMMODATION_ID = 8

        /**
         * Null when the current entity has no request with type id 8; Entity.getEntity() must be
         * non-null.
         */
        @JvmStatic
        val accommodationRequest
        get() = Entity.getEntity()!!.entityRequests.firstOrNull { it.requestTypeId == ACCOMMODATION_ID }

        @JvmStatic
        fun hasBooking() = accommodationRequest != null

        @JvmStatic
        fun getIntent(context: Context, request: Entity.EntityRequest, analyticsSendOpen: Boolean = false): Intent {
            // Non-web URLs open directly when some app can handle them
            val url = request.requestURL?.trim()?.takeIf { it.isNotEmpty() }
            // A non-http(s) URL, for example "tel:…", gets an intent that opens it directly, but
            // only when some app can handle it. Otherwise the in-app screen is used.
            if (url != null && !URLUtil.isNetworkUrl(url)) {

                val intent = UrlUtils.intentForUrl(url)

                if (intent != null && UrlUtils.canHandleIntent(context, intent, true))                    
                    return intent
            }

            // The extras are packed by the same Builder that onCreate uses to read them back.
            return RequestsFormFragment.Builder().apply { 
                requestTypeId = request.requestTypeId 
                // The trimmed URL is passed here. A blank one becomes null.
                requestURL = url
                this.analyticsSendOpen = analyticsSendOpen
            }.newIntent(context)

        }
    }
}
