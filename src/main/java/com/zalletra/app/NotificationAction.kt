/*
 * Holds an optional content id and screen name, both null by default.
 */
package com.zalletra.app

data class NotificationAction(
        val contentId: Int? = null,
        val screen: String? = null)
