/*
 * Pairs a list of messages with the concierge state; both default to empty values.
 */
package com.zalletra.concierge.pojos

data class MessageData(
    val messages: List<Message> = emptyList(),
    val conciergeServiceState: ConciergeState = ConciergeState()
)
