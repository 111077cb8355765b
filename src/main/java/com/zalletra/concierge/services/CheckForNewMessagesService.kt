/*
 * Polls for new concierge messages each time the service handles an intent. With no concierge ID
 * registered, it cancels the background fetch and returns. Otherwise it chains Bolts tasks: it
 * reads the last stored message date, requests new messages from the server with that date,
 * reports the returned service state, saves any messages and notifies the state manager with the
 * count not sent by the user.
 */
package com.zalletra.concierge.services

import android.app.IntentService
import android.content.Intent

import bolts.Task

import com.renleren.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.concierge.ConciergeBackgroundFetchManager
import com.zalletra.concierge.ConciergeStateManager
import com.zalletra.concierge.pojos.Message

import org.koin.android.ext.android.inject

class CheckForNewMessagesService : IntentService(CheckForNewMessagesService::class.java.simpleName) {

    companion object {
        private const val TAG = "CheckForNewMessagesService"
    }

    private val dbInteractor = BaseApp.interactorsFactory.conciergeDbInteractor
    private val serverInteractor = BaseApp.interactorsFactory.conciergeServerInteractor
    private val conciergeBackgroundFetchManager by inject<ConciergeBackgroundFetchManager>()
    private val conciergeStateManager by inject<ConciergeStateManager>()

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "Checking for messages!")

        if (Registry.conciergeId == null) {
            conciergeBackgroundFetchManager.cancelConciergeService()
            Log.d(TAG, "No Concierge ID. Shutting down service.")
            return
        }

        // Cancelled tasks, from a null result or an empty list, skip onSuccess, so onNewMessages
        // runs only after a save. Faults pass through to continueWith, where they are only logged.
        dbInteractor.getLastMessageDate()
                .onSuccessTask { serverInteractor.getNewMessagesFromServer(it.result) }
                .onSuccessTask {
                    it.result?.let {
                        val messages = it.messages
                        // The state is reported before the empty check, so it updates even when no
                        // messages arrive.
                        conciergeStateManager.onState(it.conciergeServiceState)

                        if (messages.isEmpty()) {
                            Log.d(TAG, "No new messages")
                            return@onSuccessTask Task.cancelled<Int>()
                        }
                        else return@onSuccessTask saveMessagesInDB(messages)
                    } ?: return@onSuccessTask Task.cancelled<Int>()
                }
                .onSuccess { Log.d(TAG, "Notify with: ${it.result}"); conciergeStateManager.onNewMessages(it.result) }
                .continueWith { if (it.isFaulted) Log.w(TAG, "Error while checking for new messages", it.error) }
    }

    // Saves the messages and resolves to the number of messages not sent by the user
    private fun saveMessagesInDB(messages: List<Message>): Task<Int> {
        // The count comes from the input list, not the save result. For example, three messages
        // with one from the user resolve to 2.
        return dbInteractor.convertAndSaveMessages(messages)
                .onSuccess { messages.filter { !it.isFromUser }.size }
    }

}
