/*
 * Models a chat message that Gson can map from JSON, reading the JSON field messagingType into
 * messageType. The date views are computed lazily, once, from the transient date or else from the
 * server's messageDate string, and are left out of serialization. Companion builders create local
 * user or server messages with id 0.
 */
package com.zalletra.concierge.pojos

import com.google.gson.annotations.SerializedName
import com.zalletra.util.TimeUtils
import java.util.Date

data class Message(
    val id: Long = 0,
    val message: String = "",
    val messageState: Int = 0,
    val messageUserId: Int = 0,
    val messageUserName: String? = null,
    @SerializedName("messagingType")
    var messageType: Int = 0,
    val messagingUserState: Int = 0,
    val deviceIdentifier: String? = null,
    val entityId: Int = 0,
    val isFromUser: Boolean = false,
    @Transient
    private var date: Date? = Date(),
    @Transient
    val isPending: Boolean = false,
    var hasClarice: Boolean = false,
    private var messageDate: String? = null
) {

    /**
     * Uses date first, then messageDate parsed as ISO 8601, then the current time; the result is
     * fixed after the first read.
     */
    @delegate:Transient
    val dateOfMessage: Date by lazy { date ?: (messageDate?.let(TimeUtils::parseISO8601) ?: Date()) }
    @delegate:Transient
    val serverDate: String? by lazy { messageDate }
    /**
     * Formats the epoch milliseconds of dateOfMessage, so this value is also fixed after the first
     * read.
     */
    @delegate:Transient
    val formattedDate: String? by lazy { TimeUtils.getFormattedDateTime(dateOfMessage.time, true) }

    /**
     * Changes this instance and returns it for chaining; no copy is made.
     */
    fun hasClarice(hasClarice: Boolean): Message {
        this.hasClarice = hasClarice
        return this
    }

    companion object {

        @JvmStatic
        fun buildPendingMessageFromUser(message: String, entityId: Int): Message {
            return Message(
                message = message,
                entityId = entityId,
                isFromUser = true,
                isPending = true
            )
        }

        /**
         * The fake builders set messageType to -1, while the pending builder keeps 0.
         */
        @JvmStatic
        fun buildFakeMessageFromUser(message: String, entityId: Int): Message {
            return Message(
                message = message,
                entityId = entityId,
                messageType = -1,
                isFromUser = true
            )
        }

        @JvmStatic
        fun buildFakeMessageFromServer(message: String, entityId: Int): Message {
            return Message(
                message = message,
                entityId = entityId,
                messageType = -1,
                isFromUser = false
            )
        }
    }
}
