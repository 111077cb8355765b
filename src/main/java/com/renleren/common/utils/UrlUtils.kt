package com.renleren.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.URLUtil
import com.renleren.common.utils.uris.Coordinates
import com.renleren.common.utils.uris.Facebook
import com.renleren.common.utils.uris.Skype
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * URL and intent helpers. Where a flag excludeOwnApp is taken, true leaves this app out of the apps
 * that may handle the intent.
 */
object UrlUtils {

    private const val TAG = "UrlUtils"

    private val client: OkHttpClient by lazy { OkHttpClient() }

    /**
     * A VIEW intent for the URL.
     */
    @JvmStatic
    fun intentForUrl(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @JvmStatic
    fun appsForIntent(context: Context, intent: Intent): List<ResolveInfo> =
            context.packageManager.queryIntentActivities(intent, 0)

    @JvmStatic
    fun canHandleIntent(context: Context, intent: Intent?, excludeOwnApp: Boolean): Boolean =
            intent != null && appsForIntent(context, intent).any { !excludeOwnApp || it.activityInfo.packageName != context.packageName }

    @JvmStatic
    fun canHandleUrl(context: Context, url: String): Boolean = canHandleIntent(context, intentForUrl(url), false)

    /**
     * The intent when some app can handle it, otherwise the fallback.
     */
    @JvmStatic
    fun intentOrFallback(context: Context, intent: Intent, fallback: Intent): Intent =
            if (canHandleIntent(context, intent, false)) intent else fallback

    /**
     * Starts the intent; outside an Activity it goes to a new task.
     */
    @JvmStatic
    fun startIntent(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Starts the intent when an app can handle it. Returns whether it was started.
     */
    @JvmStatic
    @JvmOverloads
    fun tryStartIntent(context: Context, intent: Intent, excludeOwnApp: Boolean = false): Boolean {
        if (!canHandleIntent(context, intent, excludeOwnApp)) return false
        val apps = appsForIntent(context, intent)
        val target = if (excludeOwnApp && apps.any { it.activityInfo.packageName == context.packageName })
            apps.firstOrNull { it.activityInfo.packageName != context.packageName }
                    ?.activityInfo?.let { Intent(intent).setClassName(it.packageName, it.name) } ?: return false
        else intent
        return try {
            startIntent(context, target)
            true
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No activity for $intent", e)
            false
        }
    }

    @JvmStatic
    @JvmOverloads
    fun tryStartIntentForUrl(context: Context, url: String?, excludeOwnApp: Boolean = false): Boolean =
            url != null && tryStartIntent(context, intentForUrl(url), excludeOwnApp)

    /**
     * Opens the URL with the first handler that takes it: Skype, Facebook, a map for geo: URLs, then
     * any app (a URL without a scheme is taken as http). Returns whether one did.
     */
    @JvmStatic
    fun tryAll(context: Context, url: String?): Boolean {
        if (url == null || url.isBlank()) return false
        val trimmed = url.trim()
        return Skype.tryOpenFromUrl(context, trimmed) ||
                Facebook.tryOpenUrl(context, trimmed) ||
                Coordinates.tryOpenUrl(context, trimmed) ||
                tryStartIntentForUrl(context, if (Uri.parse(trimmed).scheme == null) trimmed.fixMissingHttp() else trimmed)
    }

    /**
     * The URL without scheme, "www." and trailing slash: "https://www.site.com/" gives "site.com".
     */
    @JvmStatic
    fun simplifyUrlForDisplay(url: String?): String? = url
            ?.trim()
            ?.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://"), "")
            ?.removePrefix("www.")
            ?.removeSuffix("/")

    /**
     * The URL when it is an http(s) one, otherwise null.
     */
    @JvmStatic
    fun filterHttp(url: String?): String? = url?.trim()?.takeIf { URLUtil.isNetworkUrl(it) }

    /**
     * A tel: URL for the number, spaces and separators removed.
     */
    @JvmStatic
    fun urlForTel(number: String?): String? = number?.let { "tel:" + it.replace(Regex("[^0-9+*#,;]"), "") }

    @JvmStatic
    fun urlForEmail(email: String?): String? = email?.let { "mailto:" + it.trim() }

    /**
     * The part after the last slash: "http://a.b/c/d.jpg" gives "d.jpg". Nothing is decoded.
     */
    @JvmStatic
    fun getLastSegmentOfURL(url: String): String = url.substring(url.lastIndexOf('/') + 1)

    /**
     * Follows the URL's redirects (e.g. of a short link) and gives the final URL, or the URL itself
     * when that fails.
     */
    @JvmStatic
    fun tryUnfurlSingle(url: String): Single<String> = Single.fromCallable {
        client.newCall(Request.Builder().url(url).head().build()).execute().use { it.request().url().toString() }
    }
            .subscribeOn(Schedulers.io())
            .doOnError { Log.w(TAG, "Failed to unfurl $url", it) }
            .onErrorReturnItem(url)
}
