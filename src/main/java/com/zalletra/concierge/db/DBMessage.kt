/*
 * Maps one chat message to the ORMLite table Messages, and the row can save itself through
 * BaseDaoEnabled. A message may start pending; updateFromServer then copies in the server id, date
 * and type, clears the pending flag and writes the row back.
 */
package com.zalletra.concierge.db

import com.zalletra.util.TimeUtils
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import java.util.Date

@DatabaseTable(tableName = "Messages")
data class DBMessage(
        @DatabaseField(generatedId = true) val id: Long? = null,
        @DatabaseField var serverId: Long = 0,
        @DatabaseField val message: String? = null,
        @DatabaseField val messageState: Int = 0,
        @DatabaseField val messageUserId: Int = 0,
        @DatabaseField val messageUserName: String? = null,
        @DatabaseField var messageType: Int = 0,
        @DatabaseField val messagingUserState: Int = 0,
        @DatabaseField val deviceIdentifier: String? = null,
        @DatabaseField val entityId: Int = 0,
        @DatabaseField val isFromUser: Boolean = false,
        @DatabaseField var serverDate: String? = null,
        @DatabaseField var messageDate: Long = 0,
        @DatabaseField val hasClarice: Boolean = false,
        @DatabaseField var isPending: Boolean = false
) : BaseDaoEnabled<DBMessage, Long>() {

    // computed on each access, not persisted
    val isFromServer: Boolean get() = !this.isFromUser

    /**
     * Lazy, so the text is built once, on first read, and stays fixed even if updateFromServer
     * changes messageDate later. Transient keeps the delegate out of Java serialization.
     */
    @delegate:Transient
    val formattedDate: String by lazy {
        TimeUtils.getFormattedDateTime(Date(messageDate).time, true)
    }

    @Throws(SQLException::class)
    fun updateFromServer(serverId: Long, serverDate: String?, messageType: Int): Int {
        this.isPending = false
        this.serverId = serverId
        this.serverDate = serverDate
        // A null serverDate gives messageDate 0, the epoch.
        this.messageDate = serverDate?.let(TimeUtils::parseISO8601)
                ?.time ?: 0
        this.messageType = messageType

        // Returns ORMLite's count of updated rows and needs this object's DAO to be set.
        return this.update()
    }

    /**
     * A 50-character message prints as its first 37 characters plus "...", 40 in all.
     */
    override fun toString(): String = "CMessage($id @ $serverDate '${message?.let { s ->
        if (s.length > 40) s.substring(0, 37) + "..."
        else s
    }}')"
}
