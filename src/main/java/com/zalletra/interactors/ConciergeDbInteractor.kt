/*
 * Declares how concierge chat messages are stored locally: converting server messages to DBMessage
 * rows, saving them, reading them back by entity or pending state, and clearing them. Every
 * operation returns an asynchronous Bolts Task, and pending messages can also be read as an RxJava
 * Single.
 */
package com.zalletra.interactors

import bolts.Task

import com.zalletra.concierge.db.DBMessage
import com.zalletra.concierge.pojos.Message

import io.reactivex.Single

interface ConciergeDbInteractor {

    fun convertAndSaveMessages(messages: List<Message>): Task<Void?>
    fun convertAndSaveMessage(message: Message): Task<Long>

    fun saveMessage(dbMessage: DBMessage): Task<Long>
    fun saveMessages(dbMessages: List<DBMessage>): Task<Void?>

    fun getPendingMessages(): Task<List<DBMessage>>
    fun getPendingMessagesSingle(): Single<List<DBMessage>>

    fun getMessages(entityId: Int, limit: Long): Task<List<DBMessage>>
    /**
     * The lastMessageDate argument is a Long here, while getLastMessageDate returns a String.
     */
    fun getMessages(entityId: Int, limit: Long, lastMessageDate: Long): Task<List<DBMessage>>

    fun getLastMessageDate(): Task<String>

    fun cleanAllMessages(): Task<Void>

    fun isEmpty(entityId: Int): Task<Boolean>

    /**
     * The Boolean result reports whether the entity has no messages left after the cleanup.
     */
    fun cleanupWelcomeMessagesReturnEmptiness(entityId: Int): Task<Boolean>

    fun updateMessage(messageId: Long, message: Message): Task<Void?>
}
