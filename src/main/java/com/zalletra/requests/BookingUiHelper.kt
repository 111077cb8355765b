/*
 * Configures "book"/request buttons for bookable content: it decides whether each button is shown,
 * sets its text and style, and wires a click that logs an analytics event and opens the request
 * form built by RequestsFormFragment.Builder. The companion functions need no Context; they
 * resolve a RequestType from its id through the global configuration. The instance methods use the
 * held Context to build and start the form intent. Each entry point hides the button when there is
 * neither a usable request type nor a request URL. Otherwise it routes through setupButton, which
 * styles the button with styleButton.
 */
package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.Button

import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.places.BookIcon
import com.zalletra.screens.model.ViewContent
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.RequestType

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route
import pt.beware.common.Localization

class BookingUiHelper(private val context: Context) {

    companion object {
        private val TAG = "BookingUiHelper"

        @JvmStatic fun getSmallButtonTitle(requestable: Requestable): String =
                getSmallButtonTitle(getRequestType(requestable.requestTypeId))
        private fun getSmallButtonTitle(requestType: RequestType?) =
                requestType?.requestButtonText ?: Localization.tf("Label_wdaa_request_book", "Book")
        /**
         * The button is shown only when the id resolves to a configured RequestType. Its text is
         * that type's button text, or the localized "Book" fallback when the type has none.
         */
        @JvmStatic fun initBookingButton(bookingBtn: BookIcon, requestable: Requestable) {
            val requestType = getRequestType(requestable.requestTypeId)
            if (requestType != null) {
                bookingBtn.visibility = View.VISIBLE
                bookingBtn.setText(getSmallButtonTitle(requestType))
            } else {
                bookingBtn.visibility = View.GONE
            }
        }
        /**
         * A null, zero or negative id returns null without reading the configuration, so 0 and
         * null both mean "no request type". A positive id such as 7 requires a loaded
         * configuration; the `!!` throws otherwise.
         */
        private fun getRequestType(requestTypeId: Int?): RequestType? {
            return if ((requestTypeId ?: 0) > 0)
                ConfigurationManager.getConfiguration()!!.getRequestTypeById(requestTypeId!!)
            else null
        }

        /**
         * Rounded buttons take the theme's over-white colors. Other buttons get a drawable
         * background in the over-white color with a pressed state, and text in the contrasting
         * color.
         */
        fun styleButton(bookingBtn: Button, rounded: Boolean) {
            bookingBtn.isAllCaps = true

            bookingBtn.typeface = ResourcesCompat.getFont(bookingBtn.context, R.font.opensansregular)
            if (rounded)
                BaseApp.theme.setColorsOnButtonOverWhite(bookingBtn)
            else {
                MSDrawable()
                        .normalColor(BaseApp.theme.colorOverWhite())
                        .pressedColor()
                        .asBackground(bookingBtn)
                bookingBtn.setTextColor(BaseApp.theme.colorOverColorOverWhite())
            }
        }
    }

    private fun getButtonTitle(requestType: RequestType?) = requestType?.requestButtonText ?: Localization.tf("Label_wdaa_booking", "Book Now")
    /**
     * The title falls back from the type's name, to its button text, to the localized "Book Now".
     * A null type yields "Book Now".
     */
    private fun getTitle(requestType: RequestType?) = requestType?.name ?: requestType?.requestButtonText ?: Localization.tf("Label_wdaa_booking", "Book Now")

    // ---- Rectangular Button ----
    fun initBookingButtonRect(bookingBtn: Button, request: Entity.EntityRequest, source: String) {
        val requestType = request.requestType
        val requestURL = request.requestURL
        if (requestType != null) {
            // An unimplemented type is still usable when it has a non-blank URL, which the form
            // opens instead. Only with no URL as well is the button hidden.
            if (!requestType.isImplemented) {
                if (requestURL.isBlank()) {
                    bookingBtn.visibility = View.GONE
                    return
                }
            }
            val buttonTitle = getButtonTitle(requestType)
            // For type id 5 with source "home", this builds "REQUEST:5:<nameEN> (home)". It is the
            // analytics label used both on click and in the intent.
            val label = "REQUEST:${request.requestTypeId}:${request.requestType?.nameEN} ($source)"
            setupButton(bookingBtn, buttonTitle, getRequestIntent(requestType, getTitle(requestType), label, requestURL), false, label)
        } else {
            bookingBtn.visibility = View.GONE
        }
    }

    // ---- Bound Button ----
    fun initBookingButton(bookingBtn: Button, requestable: Requestable, label: String) {
        initBookingButton(bookingBtn, requestable, true, label)
    }

    fun initBookingButtonRect(bookingBtn: Button, requestable: Requestable, label: String) {
        initBookingButton(bookingBtn, requestable, false, label)
    }

    /**
     * A non-blank URL wins over the request type. In that case the type is passed as null, so the
     * intent carries only the URL and no request type id. An implemented type is used only when
     * there is no URL.
     */
    private fun initBookingButton(bookingBtn: Button, requestable: Requestable, rounded: Boolean, label: String) {
        if (!requestable.isRequestable) {
            bookingBtn.visibility = View.GONE
            return
        }
        val requestType = getRequestType(requestable.requestTypeId)
        val buttonTitle = getButtonTitle(requestType)
        val title = getTitle(requestType)
        val requestURL = requestable.requestURL
        when {
            !requestURL.isNullOrBlank() ->
                setupButton(bookingBtn, buttonTitle, getRequestIntent(null, requestable, title, label), rounded, label)

            requestType?.isImplemented == true ->
                setupButton(bookingBtn, buttonTitle, getRequestIntent(requestType, requestable, title, label), rounded, label)

            else ->
                bookingBtn.visibility = View.GONE
        }
    }

    private fun setupButton(bookingBtn: Button, title: String, intent: Intent, rounded: Boolean, label: String) {
        // The intent is built once, here at setup time. A click therefore opens the form with the
        // values captured when the button was initialized.
        bookingBtn.setOnClickListener {
            Analytics.event("REQUESTS_MARKETPLACE", "REQUEST_BUTTON_PRESSED", label)
            context.startActivity(intent)
        }
        bookingBtn.text = title
        bookingBtn.visibility = View.VISIBLE

        styleButton(bookingBtn, rounded)
    }

    private fun getRequestIntent(requestType: RequestType?, requestable: Requestable, title: String, label: String): Intent {
        // Unknown Requestable classes still produce an intent with content type NONE; only a
        // warning is logged.
        val contentType = when (requestable) {
            is Event    -> RequestsFormFragment.RequestContentType.EVENT
            is Route    -> RequestsFormFragment.RequestContentType.COLLECTION
            is Point    -> RequestsFormFragment.RequestContentType.PLACE
            is ViewContent  -> RequestsFormFragment.RequestContentType.GENERIC
            else        -> {
                Log.w(TAG, RuntimeException(String.format("Class %s not supported as a Request Content Type", requestable.javaClass.simpleName)))
                RequestsFormFragment.RequestContentType.NONE
            }
        }
        val requestContentId = requestable.requestContentId

        return getRequestIntent(requestType, title, label, requestable.requestURL, contentType, requestContentId)
    }

    private fun getRequestIntent(requestType: RequestType?, title: String, label: String, requestURL: String?,
                                 contentType: RequestsFormFragment.RequestContentType = RequestsFormFragment.RequestContentType.NONE, originalId: Int? = 0): Intent {
        // This check guards against intents with nothing to request. The callers in this class
        // pass either a non-null type or a non-blank URL.
        if (requestType == null && requestURL == null)
            throw IllegalStateException("Both request type and request url are null!")

        return with(RequestsFormFragment.Builder()) {
            analyticsLabel = label
            requestTypeId = requestType?.id
            // The default originalId of 0 becomes contentId 0L, while a null id stays null.
            contentId = originalId?.toLong()
            // A blank URL is passed as none, so the form is shown rather than an empty web page.
            this.requestURL = requestURL?.trim()?.takeIf { it.isNotEmpty() }
            this.contentType = contentType
            this.title = title
            newIntent(context)
        }
    }
}
