/*
 * Kotlin extensions on Context and a few system types for launching activities by class, reading
 * this app's package data, resolving resources, posting a notification and getting typed system
 * services. The activity launchers build a fresh explicit Intent, add flags, then extras, then run
 * the caller's builder lambda, and only then start it. Most helpers hold no state and query the
 * system on each call, while appContext hands out the context kept by CFApp.
 */
package com.renleren.common.extensions

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.UserManager
import android.os.Vibrator
import android.provider.Settings
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.FontRes
import android.support.annotation.RequiresPermission
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager

import com.renleren.common.CFApp
import com.renleren.common.R
import com.renleren.common.utils.Log

import kotlin.reflect.KClass

/**
 * Builds an explicit Intent for T through the reified type, with no flags or extras.
 */
private inline fun <reified T> Context.intent(): Intent = Intent(this, T::class.java)

fun Context.startActivity(cls: KClass<out Activity>) {
    startActivity(Intent(this, cls.java))
}

/**
 * Does nothing and returns null when the fragment has no context, such as when it is detached.
 */
fun Fragment.startActivity(cls: KClass<out Activity>) = context?.let { it.startActivity(Intent(it, cls.java)) }

/**
 * The builder runs before startActivity, so any extras or flags it sets are part of the launch.
 */
fun Context.startActivity(cls: KClass<out Activity>, intentBuilder: Intent.() -> Unit) {
    val intent = Intent(this, cls.java)
    intentBuilder(intent)
    startActivity(intent)
}

/**
 * NEW_TASK allows starting from a context that is not an Activity, such as a service or the
 * application context.
 */
fun Context.startActivityNewTask(cls: KClass<out Activity>) {
    val intent = Intent(this, cls.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

/**
 * The builder runs after the flag is added, so it can add more flags or extras on top.
 */
fun Context.startActivityNewTask(cls: KClass<out Activity>, intentBuilder: Intent.() -> Unit) {
    val intent = Intent(this, cls.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentBuilder()
    }
    startActivity(intent)
}

/**
 * CLEAR_TASK together with NEW_TASK removes the activities of the target task, so the started
 * activity becomes its root; null extras are skipped.
 */
fun Context.startActivityNewTaskClear(cls: KClass<out Activity>, extras: Bundle? = null) {
    val intent = Intent(this, cls.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (extras != null) {
            putExtras(extras)
        }
    }
    startActivity(intent)
}

/**
 * Extras go in before the builder runs, so a builder that puts the same key overwrites the value
 * from the bundle.
 */
fun Context.startActivityNewTaskClear(cls: KClass<out Activity>, extras: Bundle? = null, intentBuilder: Intent.() -> Unit) {
    val intent = Intent(this, cls.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (extras != null) {
            putExtras(extras)
        }
        intentBuilder()
    }
    startActivity(intent)
}

fun Context.appVersionName(): String = packageManager.getPackageInfo(this.packageName, 0).versionName

@Suppress("DEPRECATION")
fun Context.appVersionCode(): Int = packageManager.getPackageInfo(this.packageName, 0).versionCode

/**
 * Any failure, including a null metaData bundle when the manifest has no meta-data, is logged and
 * returned as null; a key whose value is not a String also gives null.
 */
fun Context.getManifestMetadata(key: String): String? = try {
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(key)
} catch (e: Throwable) {
    Log.w("Context.getManifestMetadata", e.message, e)
    null
}

@ColorInt
fun Context.colorRes(@ColorRes res: Int): Int {
    // API 23 and later use Context.getColor, which applies the theme; older versions fall back to
    // Resources.getColor.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(res)
    } else {
        @Suppress("DEPRECATION")
        resources.getColor(res)
    }
}

fun Context.drawableRes(@DrawableRes res: Int): Drawable {
    // Throws IllegalStateException with this message instead of returning null.
    return checkNotNull(ContextCompat.getDrawable(this, res)) { "Failed to get drawable!" }
}

/**
 * Defaults are evaluated in order, so largeIconBitmap defaults to decoding largeIcon, which
 * defaults to the app icon; channelId has no default, so callers that skip earlier arguments must
 * pass it by name.
 */
@Suppress("UNUSED_PARAMETER")
fun Context.sendNotification(msg: String,
                             title: String = applicationInfo.loadLabel(packageManager).toString(),
                             smallIcon: Int = 0,
                             @ColorInt color: Int = 0,
                             @DrawableRes largeIcon: Int = applicationInfo.icon,
                             largeIconBitmap: Bitmap? = BitmapFactory.decodeResource(resources, largeIcon),
                             contentIntent: PendingIntent? = null,
                             channelId: String) {

    // Only on API 21 to 23, this looks up the platform "right_icon" view id and makes that view
    // invisible in each non-null RemoteViews; a missing id returns quietly and errors are only
    // logged.
    fun Context.hideSmallIcon(notification: Notification) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.M) {
            try {
                val icons = listOfNotNull(notification.contentView, notification.headsUpContentView, notification.bigContentView)
                val id = resources.getIdentifier("right_icon", "id", android.R::class.java.`package`.name)
                        .takeIf { it != 0 } ?: return

                icons.forEach { it.setViewVisibility(id, View.INVISIBLE) }
            } catch (e: Exception) {
                Log.w("sendNotification", "hideSmallIcon failed :( ", e)
            }
        }
    }

    val systemNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val builder = NotificationCompat.Builder(this, channelId).apply {
        // Zero means no icon was given, so the library's bundled notification icon is used.
        setSmallIcon(if (smallIcon != 0) smallIcon else R.drawable.ic_notifications_active_white_24px)
        setLargeIcon(largeIconBitmap)
        setColor(color)
        setContentTitle(title)
        setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        setContentText(msg)
        setTicker(msg)
        setAutoCancel(true)
        // Pattern: no initial delay, vibrate 200 ms, pause 100 ms, vibrate 200 ms.
        setVibrate(longArrayOf(0, 200, 100, 200))
        setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        setContentIntent(contentIntent)
    }

    val n = builder.build()
    hideSmallIcon(n)
    // The id is uptime in tenths of a second, e.g. 123456 ms gives 1234, so posts at least 100 ms
    // apart get distinct ids, while posts within the same window share one and the later replaces
    // the earlier.
    systemNotificationManager.notify((SystemClock.uptimeMillis() / 100).toInt(), n)
}

/**
 * The !! throws NullPointerException if the font cannot be loaded.
 */
fun Context.getFont(@FontRes font: Int): Typeface = ResourcesCompat.getFont(this, font)!!

/**
 * True while the keyguard is restricting input, i.e. the lock screen is showing.
 */
val Context.onLockscreen: Boolean get() = (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).inKeyguardRestrictedInputMode()

// ///////////////////////////////////////////////////
//        GET MANAGER EXTENSIONS
// ///////////////////////////////////////////////////

val Context.nfcManager: NfcManager get() = getSystemService(Context.NFC_SERVICE) as NfcManager
/**
 * The API level is only marked for lint, so callers must check for API 23 themselves before
 * reading it.
 */
@get:TargetApi(23) val Context.canDrawOverlays: Boolean get() = Settings.canDrawOverlays(this)
val Context.keyguardManager: KeyguardManager get() = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
@get:TargetApi(17) val Context.userManager: UserManager get() = getSystemService(Context.USER_SERVICE) as UserManager
val Context.alarmManager: AlarmManager get() = getSystemService(Context.ALARM_SERVICE) as AlarmManager
val Context.connectivityManager: ConnectivityManager get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
/**
 * Fetched through the application context rather than the receiver context.
 */
val Context.wifiManager: WifiManager get() = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
val Context.telephonyManager: TelephonyManager get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
val Context.vibratorManager: Vibrator get() = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
val Context.windowManager: WindowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * networkId is -1 when the device is not associated with a Wi-Fi network.
 */
@SuppressLint("MissingPermission")
fun WifiManager.isConnected(): Boolean = connectionInfo.networkId != -1

// ///////////////////////////////////////////////////
//        HELPERS
// ///////////////////////////////////////////////////

/** Applications with android.permission.ACCESS_NETWORK_STATE can get this data. */
@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun ConnectivityManager.allNetworkInfos(): Sequence<NetworkInfo> {
    // On API 21 and later, each Network is mapped to its NetworkInfo lazily, only as the sequence
    // is iterated.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        allNetworks.asSequence().map { this.getNetworkInfo(it) }
    } else {
        @Suppress("DEPRECATION")
        allNetworkInfo.asSequence()
    }
}

/**
 * Use this on functions consumed by other libs that need a context.
 */
val appContext: Context get() = CFApp.context

/**
 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps to
 * false.
 */
fun PackageManager.isApplicationInstalled(packageName: String) = try {
    getPackageInfo(packageName, 0) != null
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * Reverses the receiver so that a fully built Intent can be started at the end of a call chain.
 */
fun Intent.start(context: Context) {
    context.startActivity(this)
}
