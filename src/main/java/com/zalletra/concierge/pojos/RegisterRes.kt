package com.zalletra.concierge.pojos

/**
 * Response of "messagingregisteruser": the user code the server keeps for the user and the id of
 * the messaging user.
 */
data class RegisterRes(
        val userCode: String? = null,
        val id: Int? = null
)
