/*
 * Builds and posts system notifications that open a chosen screen when tapped. The companion's
 * factory methods create a Notif on a channel and set its target intent; display then fills any
 * unset title, small icon, color or bitmap with a default and passes everything to
 * sendNotification. Loading the companion registers both channels on Android O and later. The
 * pending intent is built on the first display and reused after that, so the target intent must be
 * set before then.
 */
package com.zalletra.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger
import com.renleren.common.CFApp
import com.renleren.common.extensions.sendNotification
import com.zalletra.R
import com.zalletra.concierge.services.CheckForNewMessagesService
import com.zalletra.concierge.views.ConciergeActivity
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.guest.GuestHelper

/**
 * Returns at once below Android O, where notification channels do not exist, so callers need no
 * version check of their own.
 */
fun createNotificationChannel(channel: Channel) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val chatChannel = NotificationChannel(channel.id, channel.name, channel.importance)
    chatChannel.description = channel.description
    CFApp.context.getSystemService(NotificationManager::class.java).createNotificationChannel(chatChannel)
}


/**
 * The private constructor holds only the required fields; the public constructor below adds the
 * title, bitmap and intent.
 */
class Notif private constructor(private val context: Context,
                                private val message: String,
                                private var channelId: String) {

    private var title: String? = null
    private var bitmap: Bitmap? = null
    private var intent: Intent? = null
    private var smallIcon: Int? = null
    private var color: Int? = null
    private var pendingIntent: PendingIntent? = null

    /**
     * Default arguments are evaluated on each call, so every factory call decodes the launcher
     * bitmap and builds a splash intent, even when the factory then replaces that intent.
     */
    constructor(context: Context, message: String, title: String = defaultTitle(context), bitmap: Bitmap = defaultBitmap(context), intent: Intent = defaultIntent(context, message), channelId: String) : this(context, message, channelId) {
        this.bitmap = bitmap
        this.intent = intent
        this.title = title
    }

    fun display() {
        context.sendNotification(message, title
                                          ?: defaultTitle(context), smallIcon
                                                                    ?: defaultSmallIcon(), color ?: defaultColor(), 0, bitmap
                                                                                                                       ?: defaultBitmap(context), getOrCreatePendingIntent(),
                                 channelId)
    }

    /**
     * Builds the pending intent once per instance, from intent or from the splash default if
     * intent is null.
     */
    private fun getOrCreatePendingIntent(): PendingIntent {
        var pendingIntent = pendingIntent
        if (pendingIntent != null) return pendingIntent

        // The request code comes from a counter seeded with uptime in milliseconds, so each
        // notification gets a distinct code.
        pendingIntent = PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent
                                                                                                        ?: defaultIntent(context, message), 0)
        this.pendingIntent = pendingIntent
        // Once the pending intent exists, intent is released, and assigning intent after the first
        // display has no effect.
        intent = null
        return pendingIntent
    }

    private fun defaultColor() = 0

    companion object {

        /**
         * The counter is shared by all instances and threads; incrementAndGet keeps codes unique
         * within the process, and toInt truncates the uptime, so the seed may be negative.
         */
        private val requestCodes = AtomicInteger(SystemClock.uptimeMillis().toInt())

        /**
         * Runs once when the companion loads, so both channels exist before any factory's
         * notification is posted.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(ChatChannel)
                createNotificationChannel(NotificationsChannel)
            }
        }

        private fun defaultSmallIcon() = R.mipmap.launcher_icon

        private fun defaultLargeIconRes() = R.mipmap.launcher_icon

        fun defaultTitle(context: Context): String = context.getString(R.string.app_name)

        fun defaultNotif(context: Context, message: String): Notif {
            return Notif(context, message, channelId = NotificationsChannel.id)
        }

        /**
         * Returns null when the chat screen is showing: that screen is told to refresh and nothing
         * is posted. Otherwise it starts the message-check service and opens chat directly if sync
         * can be skipped, or goes through the splash screen with "open" set to "chat".
         */
        fun conciergeNotif(context: Context, message: String): Notif? {
            if (ConciergeActivity.isActive()) {
                ConciergeActivity.updateActiveInstance()
                return null
            }

            context.startService(Intent(context, CheckForNewMessagesService::class.java))
            val notif = Notif(context, message, channelId = ChatChannel.id)
            notif.intent = if (GuestHelper.get.canSkipSync())
                Intent(context, ConciergeActivity::class.java)
            else
                Intent(context, SplashScreen::class.java).putExtra("open", "chat")

            return notif
        }

        /**
         * This method, placeNotif and collectionNotif differ only in which id the detail-screen
         * intent carries.
         */
        fun eventNotif(context: Context, message: String, pointId: Int): Notif {
            val notif = Notif(context, message, channelId = NotificationsChannel.id)
            notif.intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).eventId(pointId).build()
            return notif
        }

        fun placeNotif(context: Context, message: String, pointId: Int): Notif {
            val notif = Notif(context, message, channelId = NotificationsChannel.id)
            notif.intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).pointId(pointId).build()
            return notif
        }

        fun collectionNotif(context: Context, message: String, collectionId: Int): Notif {
            val notif = Notif(context, message, channelId = NotificationsChannel.id)
            notif.intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).collection(collectionId).build()
            return notif
        }

        private fun defaultBitmap(context: Context): Bitmap = BitmapFactory.decodeResource(context.resources, defaultLargeIconRes())

        /**
         * The message rides along as "txt". CLEAR_TASK with NEW_TASK starts the splash screen in a
         * fresh task.
         */
        private fun defaultIntent(context: Context, message: String?): Intent {
            val intent = Intent(context, SplashScreen::class.java)

            if (message != null) intent.putExtra("txt", message)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            return intent
        }
    }
}
