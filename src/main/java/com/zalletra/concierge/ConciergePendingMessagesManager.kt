package com.zalletra.concierge

import com.zalletra.app.NetworkObservable
import com.zalletra.common.Registry
import com.zalletra.concierge.db.DBMessage
import com.zalletra.concierge.pojos.Message
import com.zalletra.interactors.ConciergeDbInteractor
import com.zalletra.interactors.ConciergeServerInteractor

import io.reactivex.Observable
import io.reactivex.Single

import org.koin.standalone.KoinComponent

class ConciergePendingMessagesManager(
        private val stateStore: ConciergeStateStore,
        private val conciergeDb: ConciergeDbInteractor,
        private val conciergeServer: ConciergeServerInteractor
) : KoinComponent {

    /**
     * Chains the resending of the pending messages stored in the db to the internet connection becoming available.
     */
    fun x() {
        NetworkObservable
                .getInternetConnectionObservable()
                .filter { it && stateStore.hasPendingMessages && Registry.conciergeHasPendingMessages }
                .concatMap { conciergeDb.getPendingMessagesSingle().flatMapObservable { Observable.fromIterable(it) } }
                .concatMapSingle {
                    resendMessage(it)
                }
                .subscribe({ }, { })
    }

    private fun resendMessage(dbMessage: DBMessage): Single<Message> {
        return Single.create<Message> { emitter ->
            conciergeServer.sendMessage(dbMessage.message!!)
                    .continueWith {
                        if (it.isFaulted) {
                            emitter.tryOnError(it.error)
                        } else {
                            it.result?.let { emitter.onSuccess(it) } ?: emitter.tryOnError(NullPointerException("Task result is null!"))
                        }
                    }
        }.doOnSuccess { conciergeDb.updateMessage(dbMessage.id!!, it) }
    }


    var hasPendingMessages: Boolean
        set(value) {
            stateStore.hasPendingMessages = value
        }
        get() {
            return stateStore.hasPendingMessages
        }


}
