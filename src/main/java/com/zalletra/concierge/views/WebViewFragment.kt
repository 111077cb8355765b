/*
 * Shows a URL from the fragment arguments in a web view, or hands it off when the web view cannot
 * show it. onViewCreated reads the URL, configures the web view through both setupWebView methods
 * and swaps PDF links to a hosted viewer. It then asks canLoadOnWebView whether to load, registers
 * a back-press listener and binds the progress bar to isLoading. The page-finished callback pushes
 * false into isLoading and, when the view sits under an AbsListView, starts fitting the web view
 * to its content height. onDestroyView removes the back-press listener and ends the loading
 * subscription.
 */
package com.zalletra.concierge.views

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.ProgressBar

import androidx.core.os.bundleOf

import com.renleren.common.CFActivity
import com.renleren.common.extensions.setLpHeight
import com.renleren.common.utils.ActivityStateListener
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.fixMissingHttp
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.entity.BaseFragment
import com.zalletra.guest.GuestHelper

import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import pt.beware.common.Localization

class WebViewFragment : BaseFragment() {

    lateinit var mWebView: GUWebView
    private lateinit var progressBar: ProgressBar
    private var showLoading: Disposable? = null
    /**
     * True when some ancestor of the web view is an AbsListView. It is set in onViewCreated and
     * read on every page finish to decide whether to resize.
     */
    var wrap = false
    /**
     * Starts at true so the progress bar shows until the first page finishes. As a BehaviorSubject
     * it hands its latest value to a subscriber that arrives late.
     */
    val isLoading = BehaviorSubject.createDefault(true)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A parent with a header gets the layout whose ObservableScrollView root is later padded
        // down by headerHeight() in onViewCreated.
        return if (parentHasHeader()) {
            inflater.inflate(R.layout.fragment_webview_in_scrollview, container, false)
        } else {
            inflater.inflate(R.layout.fragment_webview, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mWebView = view.findViewById(R.id.webview)
        progressBar = view.findViewById(R.id.progressBar)

        val url = arguments?.getString("url")
        wrap = isContainedInAScrollView(mWebView)

        // A null or blank URL hides the progress bar and skips setup, loading, back-press
        // registration and the loading subscription, so showLoading stays null.
        if (url.isNullOrBlank()) {
            progressBar.visibility = View.GONE
            Log.w(TAG, "URL IS EMPTY!")
            return
        }

        var url2 = url!!.fixMissingHttp()
        if (parentHasHeader()) {
            val root: ObservableScrollView = view.findViewById(R.id.root)
            root.setPadding(root.paddingLeft, headerHeight(), root.paddingRight, root.paddingBottom)
            root.setScrollViewCallbacks(this)
        }

        // The settings and the page-finished client must be in place before loadUrl below, or the
        // first finished page would not reach isLoading.
        setupWebView()

        // A URL ending in .PDF, with case ignored, gets GOOGLE_PDF_VIEWER put in front. A URL that
        // already contains the viewer path is left as it is, so it is never wrapped twice.
        if (url2.isReplaceablePdf()) {
            url2 = url2.prependGooglePdfViewer()
        }
        GuestHelper.get.log("Loading $url2")

        // When this returns false nothing is loaded here; canLoadOnWebView may already have
        // started an intent or shown a dialog. The analytics event below is still sent.
        if (canLoadOnWebView(url2)) {
            mWebView.loadUrl(url2)
        }

        Analytics.event("WEBVIEW", "OPEN_URL", url2)
        registerForBackButton()

        // Maps each isLoading value onto the progress bar: false hides it and true shows it. The
        // disposable is kept so onDestroyView can end it.
        showLoading = isLoading
            .doOnNext { progressBar.visibility = if (!it) View.GONE else View.VISIBLE }
            .subscribe(
                Functions.emptyConsumer(),
                SubscribeErrorsConsumer(TAG, "showLoading"),
                SubscribeErrorsAction(TAG, "showLoading")
            )

        // PROGRESS BAR COLOR

        val colorOverWhite = BaseApp.theme.colorOverWhite()

        // Tint lists are only available from Lollipop, so older versions recolor the indeterminate
        // drawable with a color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(colorOverWhite)
        } else {
            progressBar.indeterminateDrawable
                .setColorFilter(colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        }

    }

    private fun String.isReplaceablePdf() = endsWith(".pdf", true) && !contains("drive.google.com/viewerng")

    private fun String.prependGooglePdfViewer() = GOOGLE_PDF_VIEWER + this

    /**
     * Walks up the parent chain recursively. It stops at the first AbsListView, or at a parent
     * that is not a View, such as the view root.
     */
    private fun isContainedInAScrollView(view: View): Boolean {
        val parent = view.parent
        return parent is AbsListView || parent is View && isContainedInAScrollView(parent)
    }

    /** Added with the view and removed with it, so a gone web view no longer takes back presses. */
    private val backListener = object : ActivityStateListener.Interface {
        override fun onBackPressed(): Boolean {
            // Returning true marks the press as used to step back in the web history; false lets
            // other handling take it.
            return if (mWebView.canGoBack()) {
                mWebView.goBack()
                true
            } else {
                false
            }
        }
    }

    private fun registerForBackButton() {
        (activity as? CFActivity)?.activityStateListener?.addListener(backListener)
    }

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    private fun setupWebView(webView: WebView) {
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.requestFocus(View.FOCUS_DOWN)

        val context = webView.context

        val webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false

        // The database path is set only below KitKat, and the geolocation path further down only
        // below N, both under the app's files directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.databasePath = "${context.filesDir}/databases/"
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // enable cookies for all
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        webSettings.setAppCacheEnabled(true)

        webSettings.useWideViewPort = true

        // Enable GeoLocation
        webSettings.setGeolocationEnabled(true)

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false

        webView.zoomOut()

        webSettings.loadWithOverviewMode = true

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            webSettings.setGeolocationDatabasePath("${context.filesDir}/databases/")
        }

        webView.webChromeClient = object : WebChromeClient() {}
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        setupWebView(mWebView as WebView)
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Every finished page, including later navigations in the same view, emits false
                // and installs the content-sizing listener again.
                isLoading.onNext(false)
                if (wrap) {
                    tryToWrapToContent()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? CFActivity)?.activityStateListener?.removeListener(backListener)
        showLoading?.dispose()
    }

    /**
     * Returns true only for network URLs that may go to the web view. Other URLs are passed to
     * tryStartIntentForUrl; if that fails, a dialog that cannot be canceled appears. In either
     * case the result is false.
     */
    fun canLoadOnWebView(url: String): Boolean {
        var ret = true

        // The YouTube check is about the page shown; with none shown yet only the URL checks run.
        (mWebView.originalUrl ?: "").let {
            val uri = Uri.parse(it)
            val host = uri.host
            // If the page now shown has a host ending in youtube.com and a first path segment of
            // embed, any new URL is refused without an intent or dialog.
            if (host != null && host.endsWith("youtube.com") && uri.pathSegments.getOrNull(0).equals("embed", ignoreCase = true)) {
                ret = false
            }

            if (ret) {
                if (URLUtil.isNetworkUrl(url)) {
                    return true
                }
                // Be flexibel and try to start an intent if that fails
                if (!UrlUtils.tryStartIntentForUrl(activity!!, url, true)) {
                    AlertDialog.Builder(activity!!)
                        .setTitle("Sorry")
                        .setMessage("The URL \"$url\" cannot be opened.")
                        .setNeutralButton(Localization.tf("ok")) { di, i ->
                            if (mWebView.originalUrl == null) {
                                activity!!.finish()
                            } else {
                                di.dismiss()
                            }
                        }
                        .setCancelable(false)
                        .show()
                }
                ret = false
            }
        }

        return ret
    }

    /**
     * Sets a picture listener that resizes the view on each redraw. For example, a content scroll
     * range of 2400 with a layout height of 1200 sets the height to 2400. A range of 0, before
     * content is measured, changes nothing.
     */
    fun tryToWrapToContent() {
        mWebView.setPictureListener { _view, _picture ->
            val contentHeight = mWebView.computeVerticalScrollRange()
            if (contentHeight > 0) {
                if (mWebView.layoutParams.height != contentHeight) {
                    mWebView.setLpHeight(contentHeight)
                }
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(url: String): WebViewFragment {
            // A blank URL only triggers a toast. The fragment is still built, and onViewCreated
            // then hides the progress bar and loads nothing.
            if (url.isBlank())
                CodeUtils.toast("No URL.")

            val fragment = WebViewFragment()
            val args = bundleOf("url" to url)
            fragment.arguments = args

            return fragment
        }

        private const val GOOGLE_PDF_VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url="
    }
}
