/*
 * Loads a web page in an off-screen WebView inside the given container and passes the page title
 * and a bitmap drawing of the page to callbacks. Callbacks are grouped in a map keyed by uri.
 * generateScreenshot starts a load only when it has just created that uri's list, so requests made
 * while a load is pending share it. The chrome client sends each received title to every callback
 * for the uri. On the first report of 100% progress it draws the view into a bitmap and notifies
 * the callbacks. It then removes and destroys the WebView and drops the uri's entry, so a later
 * request starts a fresh load.
 */
package com.zalletra.concierge.views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renleren.common.utils.Log;
import com.zalletra.concierge.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates a Bitmap screenshot of a given web page.
 */
public class ScreenshotGenerator {

	private static final String TAG = "ScreenshotGenerator";
	private ViewGroup container;
	/**
	 * Callbacks waiting on each uri; an entry lives from the first request until its load reaches
	 * 100% progress.
	 */
	private Map<String, List<OnScreenShotGenerated>> listeners;

	public ScreenshotGenerator(ViewGroup container) {
		this.container = container;
		this.listeners = new HashMap<>();
	}

	/**
	 * Listeners are grouped by uri. Only the first listener stored while no load is pending for a uri
	 * starts a WebView load. Later listeners for that uri share its title and bitmap callbacks.
	 */
	public void generateScreenshot(String uri, OnScreenShotGenerated listener) {
		List<OnScreenShotGenerated> listenersForUri = listeners.get(uri);
		if (listenersForUri == null) {
			listenersForUri = new ArrayList<>();
			listenersForUri.add(listener);
		} else {
			listenersForUri.add(listener);
		}
		listeners.put(uri, listenersForUri);
		Log.d(TAG, "Listeners for url: " + uri + " size: " + listenersForUri.size());
		// A size of one means this call created the list, so no WebView is loading this uri yet.
		if (listenersForUri.size() == 1) {
			addWebView(uri, listener);
		}
	}

	private void notifyListeners(String uri, Bitmap bitmap) {
		List<OnScreenShotGenerated> listeners = this.listeners.get(uri);
		for (OnScreenShotGenerated listener : listeners) {
			listener.onScreenShotGenerated(bitmap);
		}
	}

	private void notifyListenersTitleReceived(String uri, String title) {
		List<OnScreenShotGenerated> listeners = this.listeners.get(uri);
		for (OnScreenShotGenerated listener : listeners) {
			listener.onTitleReceived(title);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void addWebView(final String uri, final OnScreenShotGenerated listener) {
		Log.d(TAG, "Add webview for uri: " + uri);
		final WebView webView = new WebView(container.getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(layoutParams);
		// Move the WebView off-screen
		webView.setY(-Utils.getScreenHeight(container.getContext()));
		// JavaScript is enabled so that script-built pages render before they are captured.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			// Progress can report 100 more than once; this flag makes the capture and teardown run
			// once per WebView.
			private boolean loaded = false;

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				Log.d(TAG, "onJsConfirm");
				// Page confirm dialogs are accepted at once with no UI shown, so the page goes on
				// loading unattended.
				result.confirm();
				return true;
			}

			@Override public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100 && listener != null && !loaded) {
					loaded = true;
					Log.d(TAG, "Get bitmap");
					// The size comes from layout: full container width with wrap-content height.
					// If either is zero, no bitmap callback fires, but teardown below still runs.
					int w = view.getMeasuredWidth();
					int h = view.getMeasuredHeight();
					if (h > 0 && w > 0) {
						Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(bitmap);
						view.draw(c);
						Log.d(TAG, "Bitmap h: " + bitmap.getHeight() + " w: " + bitmap.getWidth());
						notifyListeners(uri, bitmap);
					} else {
						Log.d(TAG, "Width or height is zero");
					}
					// The WebView is removed and destroyed once the load completes.
					container.removeView(view);
					view.destroy();
					// Dropping the entry lets the next request for this uri create a new list and
					// start a new WebView.
					listeners.remove(uri);

				}
			}

			@Override public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d(TAG, "Received title: " + title);
				notifyListenersTitleReceived(uri, title);
			}
		});
		// The view must be in the container to be measured and drawn; the negative Y set above
		// keeps it out of sight.
		container.addView(webView);
		webView.loadUrl(uri);
	}

	/**
	 * A title may arrive before the bitmap, and onReceivedTitle can fire more than once per load.
	 */
	public interface OnScreenShotGenerated {
		void onScreenShotGenerated(Bitmap bitmap);
		void onTitleReceived(String title);
	}
}
