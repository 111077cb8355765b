/*
 * Reads install state and metadata for one package name from the system PackageManager, which the
 * companion fetches from CFApp.context on each access. No property caches anything: every read
 * queries the PackageManager again. A package that is not installed yields null instead of
 * throwing NameNotFoundException.
 */
package com.zalletra.guest

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.renleren.common.CFApp

open class AppInfo(val packageName: String) {

    val packageInfo: PackageInfo?
        get() = try { packageManager.getPackageInfo(packageName, 0) } catch (e: PackageManager.NameNotFoundException) { null }

    val appInfo: ApplicationInfo?
        get() = try { packageManager.getApplicationInfo(packageName, 0) } catch (e: PackageManager.NameNotFoundException) { null }

    val installedVersion: Int?
        get() = packageInfo?.versionCode

    val installedVersionName: String?
        get() = packageInfo?.versionName

    val launchIntent: Intent?
        get() = packageManager.getLaunchIntentForPackage(packageName)

    /**
     * True if either lookup succeeds, so a package with no launcher activity still counts as
     * installed through its application info.
     */
    val installed: Boolean
        get() = launchIntent != null || appInfo != null

    val icon: Drawable?
        get() = appInfo?.loadIcon(packageManager)

    val name: String?
        get() = appInfo?.loadLabel(packageManager)?.toString()

    /**
     * Android leaves nonLocalizedLabel null when the manifest label is a resource, so this can be
     * null even for an installed app.
     */
    val englishName: String?
        get() = appInfo?.nonLocalizedLabel?.toString()

    override fun toString(): String {
        return "AppInfo[$packageName]"
    }

    companion object {

        internal val packageManager: PackageManager
            get() = context.packageManager

        @JvmStatic
        fun isInstalled(packageName: String): Boolean = AppInfo(packageName).installed

        internal val context: Context
            get() = CFApp.context
    }
}
