package com.zalletra.concierge.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The chat message table of database versions before 35, kept so the upgrade can drop it.
 * Messages are in [DBMessage] now.
 */
@DatabaseTable
class CMessage {
    @DatabaseField(generatedId = true)
    var id: Long? = null
}
