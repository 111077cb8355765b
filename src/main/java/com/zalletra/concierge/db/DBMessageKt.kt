/*
 * Turns stored message rows into Message objects, keeping the list order.
 */
package com.zalletra.concierge.db

import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.asMessage

fun List<DBMessage>.asListOfMessages(): List<Message> = this.map { entry -> entry.asMessage() }
