package com.zalletra.app

import android.app.NotificationManager

/**
 * A notification channel the app posts to (Android O and later group notifications by channel).
 */
abstract class Channel(val id: String, val name: String, val importance: Int, val description: String)

/** Messages of the concierge chat. */
object ChatChannel : Channel("chat", "Chat", NotificationManager.IMPORTANCE_HIGH, "Messages from the concierge")

/** Pushed news: places, events, collections and texts. */
object NotificationsChannel : Channel("notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT, "News and suggestions")
