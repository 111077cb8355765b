/*
 * Converts a stored DBMessage into a Message; id must be non-null, and null text becomes an empty
 * string.
 */
@file:JvmName("MessageKt")

package com.zalletra.concierge.pojos

import com.zalletra.concierge.db.DBMessage
import java.util.Date

fun DBMessage.asMessage() =
    Message(id!!, message ?: "", 0, 0, messageUserName, 0, 0, null, 0, isFromUser,
        Date(messageDate), isPending = isPending, hasClarice = hasClarice)
