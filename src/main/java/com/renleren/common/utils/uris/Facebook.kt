/*
 * Checks whether a URL is a facebook.com web link and, only for matches, passes it to UrlUtils to
 * start an intent.
 */
package com.renleren.common.utils.uris

import android.content.Context
import com.renleren.common.utils.UrlUtils
import java.util.regex.Pattern

object Facebook {

	private const val TAG = "Facebook"
	val PKG = "com.facebook.katana"

	// Matches links to facebook.com pages
	private val PATTERN: Pattern by lazy { Pattern.compile("^https?://(www\\.|m\\.)?facebook\\.com/.*$") }

	fun tryOpenUrl(context: Context, url: String?): Boolean =
		url != null && PATTERN.matcher(url).matches() && UrlUtils.tryStartIntentForUrl(context, url, false)
}
