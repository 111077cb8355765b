/*
 * Creates Play Store intents for a package and opens them, using the web store URL when no app
 * handles the market: scheme.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renleren.common.utils.UrlUtils
import kotlin.jvm.JvmStatic

object GooglePlayUris {

    @JvmStatic fun intentForPackage(packageName: String) = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).apply {
        addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
    }

    fun fallbackUrl(packageName: String) = "http://play.google.com/store/apps/details?id=" + packageName

    /**
     * By default this opens the listing of the calling app's own package.
     */
    fun tryOpenForPackage(context: Context, packageName: String = context.packageName) {
        var intent: Intent? = intentForPackage(packageName)
        // If nothing can handle the market: intent, it is dropped, and the http store URL is
        // started instead.
        if (!UrlUtils.canHandleIntent(context, intent, false)) intent = null
        context.startActivity(intent ?: UrlUtils.intentForUrl(fallbackUrl(packageName)))
    }
}
