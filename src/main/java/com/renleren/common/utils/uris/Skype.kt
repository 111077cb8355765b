/*
 * Builds skype: URIs and opens them. When Skype isn't installed, it falls back to a dialog that
 * shows the user name.
 */
package com.renleren.common.utils.uris

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import com.renleren.common.utils.UrlUtils

object Skype {
    const val PKG = "com.skype.raider"

    /**
     * Returns a skype URI for an username.
     */
    @JvmStatic fun getUserUri(username: String, suffix: String = "chat")= "skype:" + username + "?" + suffix

    /**
     * Returns false only for URLs without the skype: prefix. When Skype is missing, it returns
     * true after showing the alert.
     */
    fun tryOpenFromUrl(context: Context, url: String) =
            if (!url.startsWith("skype:")) false
            else if (isInstalled(context)) UrlUtils.tryStartIntentForUrl(context, url)
            else {
                // Drops everything from the first '?' and then the scheme, so "skype:alice?chat"
                // becomes "alice".
                val userName = url.split('?',limit = 2)[0].removePrefix("skype:")

                AlertDialog.Builder(context)
                        .setTitle("Skype")
                        .setMessage(userName)
                        .setPositiveButton("OK", null)
                        .show()

                true
            }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false.
     */
    fun isInstalled(context: Context) = try {
        null != context.packageManager.getPackageInfo(PKG, 0)
    } catch (exception: PackageManager.NameNotFoundException) {
        false
    }

}
