/*
 * Keeps the concierge chat user's identity and chat state in Registry and drives the user's
 * registration with the server. checkSaveAndRegisterUserTask checks the form input and compares it
 * with the saved values. Only when they differ does it save the fields and call
 * registerUserAndFetchMessages. That method chains server registration, cloud messaging
 * registration, an optional fetch of the whole message history into the database interactor, and
 * the start of the concierge service. If registration fails, it clears the saved user data and
 * stored messages. checkConciergeStateDiffers stores a new ConciergeState and posts an EventBus
 * event only when the state changed.
 */
package com.zalletra.concierge.utils

import android.content.Context

import bolts.Task

import com.renleren.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.concierge.ConciergeStateChangedEvent
import com.zalletra.concierge.pojos.ConciergeState
import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.MessageData
import com.zalletra.util.RegistrationHelpers
import com.zalletra.util.TimeUtils

import de.greenrobot.event.EventBus

import java.util.Date

object ConciergeUtils {

private const val TAG = "ConciergeUtils"

fun saveUserId(id: Int) {
    Registry.conciergeId = id
}

fun clearChatUserData() {
    Registry.conciergeUserName = null
    Registry.conciergeId = null
    Registry.conciergeUserCode = null
    Registry.phoneNumber = null
    Registry.email = null
}

val hasUsername: Boolean
    get() {
        return Registry.conciergeUserName != null
    }

val hasUserPhoneNumber: Boolean
    get() {
        return Registry.phoneNumber != null
    }

fun getUserPhoneNumber(): String? {
    return Registry.phoneNumber
}

fun getUsername(): String? {
    return Registry.conciergeUserName
}

/**
 * @return if the user has already be use the ConciergeServerInteractor.registerUser()
 */
fun isUserRegistered(): Boolean {
    return Registry.conciergeId != null
}

/**
 * Compares with equality. An equal state returns false, with no store and no event. Otherwise it
 * stores the state and posts the inverse of isUserInputBlocked: blocked = true logs OFFLINE and
 * posts false.
 */
fun checkConciergeStateDiffers(state: ConciergeState): Boolean {
    val availableForUserInput = !state.isUserInputBlocked
    val currentStatus = Registry.conciergeState
    if (currentStatus == state) {
        return false
    }
    Log.d(TAG,"New Concierge state is: " + if (availableForUserInput) "ACTIVE" else "OFFLINE")
    Registry.conciergeState = state
    EventBus.getDefault().post(ConciergeStateChangedEvent(availableForUserInput))
    return true
}

/**
 * A blank name fails the task at once. A blank phone or email matches any saved value and is not
 * saved. So a registered user who enters the same name with a blank phone gets an already
 * completed task and no new registration. Any other difference saves the given fields and
 * registers again.
 */
fun checkSaveAndRegisterUserTask(context: Context,userName: String, userPhone: String, userEmail: String): Task<Void> {
    val nameIsNotEmpty = userName.isNotBlank()
    val phoneIsEmpty = userPhone.isBlank()
    val emailIsEmpty = userEmail.isBlank()
    if (!nameIsNotEmpty) {
        return Task.forError<Void>(RuntimeException("Field Name is empty"))
    }

    //check if the user in concierge flow was registered
    val sameUserAsSaved = (isUserRegistered()
            && getUsername() == userName
            && (phoneIsEmpty || getUserPhoneNumber() == userPhone)
            && (emailIsEmpty || Registry.email == userEmail))

    if ((!isUserRegistered()) || !sameUserAsSaved) {
        saveUsername(userName)
        if (!phoneIsEmpty) savePhoneNumber(userPhone)
        if (!emailIsEmpty) Registry.email = userEmail
        return registerUserAndFetchMessages(context)
    } else { //registered user
        return Task.forResult<Void>(null)
    }
}

fun registerUserAndFetchMessages(context: Context): Task<Void> {
    val cs = BaseApp.interactorsFactory.conciergeServerInteractor
    val db = BaseApp.interactorsFactory.conciergeDbInteractor

    // Used only on failure. It clears every Registry field that clearChatUserData resets and asks
    // the database interactor to delete all messages.
    fun revertRegister(): Task<Void> {
        //In case there was an error
        clearChatUserData()
        return db.cleanAllMessages()
    }

    // When the server sends no messages, it returns an empty list and never touches the database.
    fun saveMessagesAndState(data: MessageData): List<Message> {
        val messages = data.messages
        if (messages.count() == 0) {
            Log.d(TAG,"No new messages, return")
            return emptyList()
        }
        Log.d(TAG,"Got " + messages.count() + " messages from server")
        db.convertAndSaveMessages(messages)
        return messages
    }

    // continueWith runs on success and on failure alike. Rethrowing the error makes onSuccessTask
    // skip, so the returned task faults. Cloud messaging registration therefore happens only after
    // a successful registration.
    return cs.registerUser().continueWith { task ->
        if (task.isFaulted) {
            revertRegister()
            Log.w(TAG, "There was an error with the operation ", task.error)
            throw task.error
        }
        RegistrationHelpers.cloudMessagingRegistration(context)
        return@continueWith task.result
    }.onSuccessTask<Void> {
        var task: Task<Void>? = null
        // When Utils.hasConciergeAndLog() is false, the chain completes without fetching messages
        // or starting the service.
        if (Utils.hasConciergeAndLog()) {
            // Date(0), the epoch, is sent as the from date, formatted with TimeUtils.df.
            val from = Date(0)
            task = cs.getOlderMessagesFromServer(TimeUtils.df.format(from)).onSuccess<Void> {
                saveMessagesAndState(it.result!!)
                // The service starts only after the fetched messages have been handed to the
                // database interactor.
                BaseApp.initConciergeService()
                return@onSuccess null
            }
        } else {
            task = Task.forResult(null)
        }
        task
    }.makeVoid()
}

/**
 * Trims the name and stores null for an empty result, so "  Ann " is stored as "Ann" and "   "
 * clears the name.
 */
fun saveUsername(username: String) {
    val newUserName = username.trim()
    Registry.conciergeUserName = if (newUserName.isNotEmpty()) newUserName else null
}

/**
 * Null, empty and whitespace-only input all store null. Other input is stored trimmed.
 */
fun savePhoneNumber(phoneNumber: String?) {
    val s = phoneNumber?.trim()
    var cleanPhoneNumber = if (s!=null) {
        if (s.isNotEmpty()) s else null
    } else {
        null
    }
    Registry.phoneNumber = cleanPhoneNumber
}
}
