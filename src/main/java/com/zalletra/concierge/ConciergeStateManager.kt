package com.zalletra.concierge

import com.zalletra.concierge.pojos.ConciergeState
import com.zalletra.interactors.ConciergeDbInteractor
import com.zalletra.interactors.ConciergeServerInteractor

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ConciergeStateManager(
        private val stateStore: ConciergeStateStore,
        private val conciergeDb: ConciergeDbInteractor,
        private val conciergeServer: ConciergeServerInteractor,
        val pendingManager: ConciergePendingMessagesManager
) {
    private val stateSubject = BehaviorSubject.create<ConciergeState>()
    val unreadCountSubject = BehaviorSubject.createDefault(stateStore.unreadCount)
    private val messageDataChangesSubject = PublishSubject.create<Unit>()

    fun reset() {
        stateStore.reset()
        conciergeDb.cleanAllMessages()
    }

    val isCurrentlyActive: Boolean
        get() = stateSubject.value?.isUserInputBlocked == false

    val stateObservable: Observable<ConciergeState>
        get() = stateSubject.distinctUntilChanged()

    val isActiveObservable: Observable<Boolean>
        get() = stateSubject.map { !it.isUserInputBlocked }.distinctUntilChanged()

    fun onState(state: ConciergeState) {
        stateSubject.onNext(state)
    }

    fun onNewMessages(count: Int) {
        unreadCountSubject.onNext(unreadCountSubject.value!! + count)
    }

    fun markAllAsRead() {
        unreadCountSubject.onNext(0)
    }

    val messageDataChanges: Observable<Unit>
        get() = messageDataChangesSubject

    fun messageDataChanged() {
        messageDataChangesSubject.onNext(Unit)
    }
}
