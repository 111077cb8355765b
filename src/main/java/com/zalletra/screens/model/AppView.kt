/*
 * Models one screen section read from JSON through Gson and loads its contents from the API
 * according to its ViewType. contentObservable() caches a BehaviorSubject made by
 * createObservable(), which picks the matching API loader, seeds the subject with an empty loader
 * that reports loading, and forwards the result. The transient fields contents, contentsLang and
 * contentObservable hold that cache and the language it was loaded in. In maintenance mode, only a
 * cache loaded in the current language is returned; otherwise the subscriber gets an error.
 */
package com.zalletra.screens.model

import com.google.gson.annotations.SerializedName
import com.zalletra.ads.AdScreen
import com.zalletra.content.Content
import com.zalletra.guest.GuestHelper
import com.zalletra.guest.InMaintenanceException
import com.zalletra.screens.model.ViewType.COLLECTIONS
import com.zalletra.screens.model.ViewType.GENERIC_CONTENT
import com.zalletra.screens.model.ViewType.PLACES
import com.zalletra.services.API
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import pt.beware.RouteCore.Point
import pt.beware.common.Localization

/**
 * Screen section
 */
data class AppView(
        val id: Int = 0,
        @SerializedName("name") val nameCode: String? = null,
        val screenId: Int = 0,
        private val viewContentTypeId: Int = 0,
        val viewContentTypeCode: String? = null,
        private val displayOrder: Int? = null,
        @SerializedName("webViewURL") private var webViewURLCode: String? = null,
        val requestTypeId: Int? = null,
        private val timeChange: String? = null,
        @SerializedName("_links") private val links: AppViewLink? = null,
        @SerializedName("shortcutName") private val shortcutNameCode: String? = null,
        private val isExpanded: Boolean? = null,
        val shortcutIcon: String? = null,
        val openInBrowser: Boolean? = null
) : Serializable {

    /**
     * Transient, so Java serialization and Gson's default settings skip these cache fields; a copy
     * read back starts with no cache and loads again.
     */
    @Transient
    private var contents: List<Content<*>>? = null
    @Transient
    private var contentsLang: String? = null
    @Transient
    private var contentObservable: Observable<GenericLoader<Content<Any>>>? = null
    /**
     * Throws if viewContentTypeCode is null or does not name a ViewType constant; the result is
     * computed once on first access.
     */
    val type: ViewType by lazy { ViewType.valueOf(viewContentTypeCode!!) }

    val name: String
        get() = Localization.tf(nameCode)

    val nameEN: String
        get() = Localization.tfEN(nameCode)

    fun hasShortcut() = shortcutIcon != null

    /**
     * A missing value counts as expanded.
     */
    fun isExpanded() = isExpanded ?: true

    /**
     * Null whenever there is no shortcut icon, even if shortcutNameCode is set.
     */
    val shortcutName: String?
        get() = if (shortcutIcon != null) Localization.ttf(shortcutNameCode, nameCode ?: "") else null

    /**
     * Trims the code and treats blank as null, e.g. "  " gives null; otherwise it returns the
     * localized text if one exists, else the trimmed code itself.
     */
    val webViewURL: String?
        get() = webViewURLCode?.let { url ->
            url.trim().takeUnless { it.isEmpty() }
                    ?.let { Localization.tOrNull(it) ?: it }
        }

    fun contentObservable(): Observable<out GenericLoader<Content<Any>>> {
        // No request is started in maintenance mode; a cached subject is reused only while its
        // contents match the current language.
        if (GuestHelper.get().isInMaintenance()) {
            return contentObservable.takeIf { it != null && hasLoadedContents() } ?:
            Observable.error<GenericLoader<Content<Any>>>(InMaintenanceException(GuestHelper.get().maintenanceText()))
        }
        // Rebuilds when there is no subject, the language changed, or contents is still null,
        // which includes a request that has not yet succeeded.
        if (contentObservable == null || Localization.getCurrentLanguage() != contentsLang || contents == null) {
            contentObservable = createObservable()
        }

        return contentObservable!!
    }

    private fun createObservable(): BehaviorSubject<GenericLoader<Content<Any>>> {

        val obs = when (type) {
            PLACES -> loadPlaceContents()
            GENERIC_CONTENT -> loadViewContents()
            COLLECTIONS -> loadRouteContents()
            else -> throw IllegalStateException("Type $type is not handled by this class")
        }

        // The default loader has null contents, so its isLoading is true until real data arrives.
        val defValue = when (type) {
            PLACES -> PlaceContentLoader() as GenericLoader<Content<Any>>
            GENERIC_CONTENT -> ViewContentLoader() as GenericLoader<Content<Any>>
            COLLECTIONS -> RouteContentLoader() as GenericLoader<Content<Any>>
            else -> throw IllegalStateException("Type $type is not handled by this class")
        }
        // New subscribers at once receive the latest loader, starting with the loading
        // placeholder.
        val subject = BehaviorSubject.createDefault(defValue)

        // The request starts here. If the Maybe completes empty, as with no contents link, nothing
        // is forwarded and the subject keeps the loading value.
        obs.subscribe({ subject.onNext(it as GenericLoader<Content<Any>>) }, { subject.onError(it) })

        return subject
    }

    private fun loadViewContents() = loadContents { L, lang ->
        API.getViewContents(L, lang)
                .map { ViewContentLoader(it.map { Content.ViewContentContent(it) }) }
    }

    private fun loadPlaceContents() = loadContents { L, lang ->
        API.getPlaceContents(L, lang)
                .map { PlaceContentLoader(it.map { Content.PlaceContent(it) }) }
    }

    private fun loadRouteContents() = loadContents { L, lang ->
        API.getRouteContents(L, lang)
                .map { RouteContentLoader(it.map { Content.RouteContent(it) }) }
    }

    /**
     * Also clears contents when the language differs, so a stale list is never reported as loaded.
     */
    private fun hasLoadedContents() = (contentsLang == Localization.getCurrentLanguage())
            .apply { if (!this) contents = null } && contents != null

    /**
     * Returns an empty Maybe when there is no contents link. It throws IllegalStateException if no
     * current language is set. contentsLang is recorded before the request, and contents is stored
     * only on success.
     */
    private fun <T, C : Content<out T>, L : GenericLoader<out C>> loadContents(retrieve: (link: String, lang: String) -> Single<L>): Maybe<L> {
        val contentsLink = links?.contents ?: return Maybe.empty()
        val lang = checkNotNull(Localization.getCurrentLanguage())
        contentsLang = lang
        return retrieve(contentsLink, lang)
                .doOnSuccess { contents = it.contents }
                .toMaybe()
    }

    /**
     * isLoading is fixed at construction from whether contents is null. The point hooks do nothing
     * unless a subclass overrides them.
     */
    open class GenericLoader<C : Content<*>>(val contents: List<C>? = null, val showMap: Boolean = false, val showAd: AdScreen? = null) {
        val isLoading = contents == null

        open fun doIfPoints(t: () -> Unit) {

        }

        open fun doWithPoints(t: (List<Point>) -> Unit) {

        }

        /**
         * Blank means a blank description, no usable URL and no images.
         */
        open fun contentIsBlank(content: Content<*>) = content.description.isBlank() &&
                content.url.takeUnless { it.isNullOrBlank() } == null &&
                content.imageUrlsSync.isEmpty()

    }

    /**
     * Generic contents show neither a map nor an ad.
     */
    class ViewContentLoader(contents: List<Content.ViewContentContent>? = null) : AppView.GenericLoader<Content.ViewContentContent>(contents)

    /**
     * Places show a map and the Places ad; their points are each content's original value.
     */
    class PlaceContentLoader(contents: List<Content.PlaceContent>? = null) : AppView.GenericLoader<Content.PlaceContent>(contents, true, AdScreen.Places) {

        override fun doWithPoints(t: (List<Point>) -> Unit) {
            contents?.let {
                t(it.map { it.original })
            }
        }

        override fun doIfPoints(t: () -> Unit) {
            if (contents != null) {
                t()
            }
        }
    }

    /**
     * Routes show no map but use the Collections ad.
     */
    class RouteContentLoader(contents: List<Content.RouteContent>? = null) : AppView.GenericLoader<Content.RouteContent>(contents, false, AdScreen.Collections)

    companion object {
        /**
         * Utility method to create a screen view that is not retrieved from the server
         *
         * @param viewType The type of this AppView
         * @return A new view created from the parameters
         */
        @JvmStatic
        fun makeView(viewType: ViewType): AppView {
            // Has no links, so loading its contents completes empty and the view stays in the
            // loading state.
            return AppView(viewContentTypeCode = viewType.toString())
        }

        /**
         * Utility method to create a screen view that is not retrieved from the server
         *
         * @param url The url for the WebView
         * @param title The title of this AppView
         * @return A new view created from the parameters
         */
        fun makeWebView(url: String, title: String): AppView {
            // The title is stored as the name code, so name still passes it through
            // Localization.tf.
            return AppView(nameCode = title, viewContentTypeCode = ViewType.WEBVIEW.toString(), webViewURLCode = url)
        }
    }

}
