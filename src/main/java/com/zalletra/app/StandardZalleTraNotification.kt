package com.zalletra.app

import android.content.Context
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object StandardZalleTraNotification {

    private const val TAG = "StandardZalleTraNotification"

    /**
     * Tries to display a standard notification.
     *
     * @param context Context.
     * @param data    Message data.
     */
    fun tryDisplayStandardNotif(context: Context, data: Map<String, String>) :Boolean {
        val notif = getNotif(context, data)
        if (notif != null) {
            notif.display()
            return true
        } else {
            return false
        }
    }

    /**
     * Tries to get a standard notification from the message data.
     *
     * @param context Context.
     * @param data    Message data.
     * @return Returns the appropriate notification or `null` if no notifications should be
     * shown.
     */
    private fun getNotif(context: Context, data: Map<String, String>): Notif? {
        // Without an "alert" entry nothing is shown and tryDisplayStandardNotif returns false.
        val alert = data["alert"] ?: return null
        // A missing "action" still shows the alert as a default notification.
        val actionJsonString = data["action"] ?: return Notif.defaultNotif(context, alert)

        val notificationAction: NotificationAction
        try {
            notificationAction = Gson().fromJson(actionJsonString, NotificationAction::class.java)
                ?: return Notif.defaultNotif(context, alert)
        } catch (e: JsonSyntaxException) {
            Log.w(TAG, "Failed to parse json of $actionJsonString", e)
            return Notif.defaultNotif(context, alert)
        }

        // Point, Event and Collection need a contentId. Without one they fall through to the
        // default notification.
        if (notificationAction.contentId != null) {
            if (notificationAction.screen == "Point") {
                return Notif.placeNotif(context, alert, notificationAction.contentId)
            } else if (notificationAction.screen == "Event") {
                return Notif.eventNotif(context, alert, notificationAction.contentId)
            } else if (notificationAction.screen == "Collection") {
                return Notif.collectionNotif(context, alert, notificationAction.contentId)
            }
        }

        // Concierge needs no contentId. Unknown screens get the default notification.
        return if (notificationAction.screen == "Concierge") {
            Notif.conciergeNotif(context, alert)
        } else Notif.defaultNotif(context, alert)
    }
}
