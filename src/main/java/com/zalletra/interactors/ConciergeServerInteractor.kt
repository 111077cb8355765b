/*
 * Declares the concierge server calls: registering the user, sending requests and messages, and
 * fetching newer or older messages relative to a date. Each call returns a Bolts Task.
 */
package com.zalletra.interactors

import bolts.Task

import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.MessageData
import com.zalletra.concierge.pojos.RegisterRes
import com.zalletra.requests.SendRequest

import java.io.UnsupportedEncodingException

interface ConciergeServerInteractor {
    fun registerUser(): Task<RegisterRes>

    fun sendRequest(request: SendRequest): Task<SendRequest>

    /**
     * Declares the checked exception so that Java callers have to handle it.
     */
    @Throws(UnsupportedEncodingException::class)
    fun sendMessage(message: String): Task<Message>

    fun getNewMessagesFromServer(lastMessageDate: String): Task<MessageData>

    /**
     * Unlike the newer-messages call, this Task's result type is nullable.
     */
    fun getOlderMessagesFromServer(lastMessageDate: String): Task<MessageData?>
}
