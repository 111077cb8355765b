package com.zalletra.concierge.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The web view of the web pages screens (layouts fragment_webview and
 * fragment_webview_in_scrollview).
 */
class GUWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The height of the whole page, so the owner can size the view to its content.
     */
    public override fun computeVerticalScrollRange(): Int = super.computeVerticalScrollRange()
}
