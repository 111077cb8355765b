/*
 * Tracks whether a WebView is loading and exposes it as an Rx stream. A page start pushes true. A
 * page finish, or an HTTP error on the main frame, pushes false.
 */
package com.zalletra.concierge.views

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * [WebViewClient] that provides a Rx interface for whether the [WebView] is loading.
 */
internal open class LoadingAwareWebViewClient : WebViewClient() {

    // we start with loading at true, since loading will always start
    private val isLoadingSubject = BehaviorSubject.createDefault(true)

    /**
     * New subscribers get the latest value at once, which is true before any callback fires.
     * Repeated equal values are dropped.
     */
    fun isLoading(): Observable<Boolean> {
        return this.isLoadingSubject.distinctUntilChanged()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        isLoadingSubject.onNext(false)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)

        // Before Lollipop the main frame is found by comparing the request URL with the WebView's
        // current URL. Errors on subresources leave the loading state unchanged.
        val isForMainFrame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.isForMainFrame
        } else {
            request.url?.toString() == view.url
        }

        if (isForMainFrame) {
            isLoadingSubject.onNext(false)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isLoadingSubject.onNext(true)
    }
}
