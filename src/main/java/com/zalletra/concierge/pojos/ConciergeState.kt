/*
 * Holds the concierge service's state, including whether user input is blocked.
 */
package com.zalletra.concierge.pojos

data class ConciergeState(
    val id: Int = 0,
    val name: String? = null,
    val message: String? = null,
    val color: String? = null,
    val isUserInputBlocked: Boolean = false
)
