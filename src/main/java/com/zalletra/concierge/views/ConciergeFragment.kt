/*
 * Shows a chat with a concierge service and keeps it in sync with a local message store and a
 * server. Messages shown in the list come from dbInteractor, or are local messages that addMessage
 * appends to the adapter and saves. Server replies arrive through saveMessagesAndState, which also
 * applies the concierge state that enables or blocks input. Unregistered users first go through a
 * name and phone exchange that ends in registerUser. onViewCreated sets up the views and adapter,
 * cleans welcome messages, loads the list, applies the state and only then starts the polling
 * loop. That loop shares isMakingRequest with sending.
 */
package com.zalletra.concierge.views

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import bolts.Capture
import bolts.Task

import com.android.volley.VolleyError
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.TaskUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.ConciergeBackgroundFetchManager
import com.zalletra.concierge.ConciergeStateManager
import com.zalletra.concierge.db.DBMessage
import com.zalletra.concierge.pojos.ConciergeState
import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.MessageData
import com.zalletra.concierge.pojos.asMessage
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.interactors.ConciergeDbInteractor
import com.zalletra.interactors.ConciergeServerInteractor
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.RegistrationHelpers
import com.zalletra.util.TimeUtils

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.koin.android.ext.android.inject

import pt.beware.common.Localization

/**
 * Registers itself with ConciergeActivity so a back press first closes an open web view before the
 * activity handles it.
 */
class ConciergeFragment : Fragment(), ConciergeActivity.OnBackPressedListener {

    /**
     * Dependencies are resolved lazily through Koin on first use.
     */
    private val conciergeStateManager by inject<ConciergeStateManager>()
    private val backgroundFetchManager by inject<ConciergeBackgroundFetchManager>()
    private val serverInteractor by inject<ConciergeServerInteractor>()
    private val dbInteractor by inject<ConciergeDbInteractor>()
    /**
     * Built on first access and needs both activity and view, so it must not be touched before
     * onCreateView has returned; initAdapter is its first use.
     */
    internal val adapter: ConciergeAdapter by lazy {
        ConciergeAdapter(
                activity!!,
                ArrayList(),
                ScreenshotGenerator(view!!.findViewById(R.id.container))
        )
    }

    /**
     * Used when registration fails: clears stored user data and every saved message, then reloads
     * the list from the database.
     */
    internal fun revertRegister() {
        ConciergeUtils.clearChatUserData()
        dbInteractor.cleanAllMessages()
                .onSuccess { loadAndDisplayMessages() }
    }

    /**
     * Main-thread handler for UI work triggered from continuations that do not specify the UI
     * executor.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Evaluated once; throws if Entity.getEntity() is null at first access.
     */
    private val entityId: Int by lazy { Entity.getEntity()!!.id }
    /**
     * Holds the state-change subscription and the polling loop; both stop in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    // Loads older messages once the list is scrolled up to its first item
    private val scrollListener = object : AbsListView.OnScrollListener {

        private var firstVisibleItem: Int = 0
        private var visibleItemCount: Int = 0
        private var totalItemCount: Int = 0
        private var lastFirstVisibleItem = 0

        // Starts true so the first state change only records the current item count; loading more
        // is armed after that. Example: 20 items shown, previousTotal 0, so loading becomes false
        // and previousTotal 20; a later upward scroll to item 0 calls loadMore; when 10 more
        // arrive, 30 > 20 re-arms it.
        private var loading = true
        private var previousTotal = 0
        private var scrollingUp: Boolean = false

        // Runs only on scroll state changes, since onScroll is empty, so a load is checked when
        // scrolling starts or stops, not on every frame.
        override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
            isScrollingUp(absListView)

            visibleItemCount = view!!.findViewById<ListView>(R.id.list_view).childCount
            totalItemCount = adapter.count
            firstVisibleItem = view!!.findViewById<ListView>(R.id.list_view).firstVisiblePosition

            if (loading && totalItemCount > previousTotal) {
                Log.d(TAG, "It's loading")
                loading = false
                previousTotal = totalItemCount
            }
            if (!loading && firstVisibleItem == 0 && scrollingUp) {
                Log.d(TAG, "Load More")
                loading = true
                loadMore()
            }

        }

        // Compares the current first position with the one seen last time; an unchanged position
        // keeps the previous direction.
        private fun isScrollingUp(list: AbsListView) {
            val currentFirstVisibleItem = list.firstVisiblePosition
            if (currentFirstVisibleItem > lastFirstVisibleItem) {
                scrollingUp = false
            } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
                scrollingUp = true
            }
            lastFirstVisibleItem = currentFirstVisibleItem

        }

        override fun onScroll(
                absListView: AbsListView, firstVisibleItem: Int,
                visibleItemCount: Int, totalItemCount: Int
        ) {
        }
    }


    /**
     * Volatile because the polling filter reads it on the interval's scheduler thread, while
     * sending sets it on the main thread and clears it in a continuation.
     */
    @Volatile
    private var isMakingRequest: Boolean = false
    /**
     * Captured from Registry when the view is created; a null value later disables input and
     * suppresses welcome messages.
     */
    private var lastConciergeState
            : ConciergeState? = null
    /**
     * A server-style notice kept only in the adapter, never saved, so it can be swapped or removed
     * on each state change.
     */
    private var offlineMessage
            : Message? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_concierge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "View created")

        // Reading it here forces the lazy entity lookup before any asynchronous work uses it.
        val entityId = entityId
        lastConciergeState = Registry.conciergeState
        Registry.print()

        // Every message-data change reloads the latest messages from the database until the view
        // is destroyed.
        disposables += conciergeStateManager.messageDataChanges
                .doOnNext { loadAndDisplayMessages() }
                .subscribe()

        initViews()
        initAdapter()

        // Background fetching is paused while this screen exists and restarted in onDestroy.
        backgroundFetchManager.cancelConciergeService()

        // The database says whether it is empty after removing welcome messages; welcome messages
        // are added only when it is empty and a non-blocking state is known. Then the list loads,
        // the state is applied and polling starts. A failure at any step skips the rest and is
        // only logged.
        dbInteractor.cleanupWelcomeMessagesReturnEmptiness(entityId)
                .onSuccessTask({ task ->
                    val isEmpty = task.result
                    Log.d(TAG, "Is empty: $isEmpty")
                    if (isEmpty && (lastConciergeState != null && !lastConciergeState!!.isUserInputBlocked)) {
                        addWelcomeMessages()
                    }
                    return@onSuccessTask loadAndDisplayMessages()
                }, Task.UI_THREAD_EXECUTOR)
                .onSuccess {
                    updateConciergeState(lastConciergeState)
                    initHandler()
                }.continueWith(TaskUtils::logTaskError)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "Closing the handler")
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundFetchManager.initConciergeService()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so messages count as read whenever the screen becomes visible.
        conciergeStateManager.markAllAsRead()
    }

    /**
     * If the host is not a ConciergeActivity, the cast fails, a warning is logged and back presses
     * are not routed here.
     */
    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        try {
            (context as ConciergeActivity).setListener(this)
        } catch (e: ClassCastException) {
            Log.w(TAG, e)
        }
    }

    /**
     * Shows the welcome text, then asks for the name, or for the phone number if a name is already
     * stored; with both stored only the welcome is added.
     */
    private fun addWelcomeMessages() {
        Log.d(TAG, "Add welcome messages")
        val welcomeMessage = buildFakeMessageFromServer(
                Localization.tf("Label_wdaa_concierge_msg_welcome")
        )
        welcomeMessage.hasClarice(true)
        welcomeMessage.messageType = -1
        addMessage(welcomeMessage)
        if (!ConciergeUtils.hasUsername) {
            askForName()
        } else if (!ConciergeUtils.hasUserPhoneNumber) {
            askForPhoneNumberAgain()
        }
    }

    /**
     * The send button ignores blank input and, without a network, shows a toast and keeps the
     * text. Otherwise the text is sent when the user is registered or treated as the next
     * registration answer, and the field is cleared.
     */
    private fun initViews() {
        view!!.findViewById<EditText>(R.id.edit_text).hint = Localization.tf(
                "Label_wdaa_concierge_input_placeholder_text"
        )
        view!!.findViewById<EditText>(R.id.edit_text).setTextColor(ConfigurationManager.mainTextColor)
        with(view!!.findViewById<Button>(R.id.send_btn)) {
            BaseApp.theme.setColorsOnButtonOverWhite(this)
            text = Localization.tf("Label_wdaa_concierge_screen_sendbutton")
            setOnClickListener {
                val editText =
                        view!!.findViewById<EditText>(R.id.edit_text)
                val message = editText.text.toString().trim()
                if (message.isEmpty()) {
                    return@setOnClickListener
                }
                if (!NetworkingUtils.isConnectedToANetwork()) {
                    CodeUtils.toast(
                            Localization.tf("Label_wdaa_no_internet")
                    )
                    return@setOnClickListener
                }
                if (ConciergeUtils.isUserRegistered()) {
                    processMessage(message)
                } else {
                    handleRegistration(message)
                }

                scrollToBottom(true)

                view!!.findViewById<EditText>(R.id.edit_text).setText("")
            }
        }
        view!!.findViewById<ListView>(R.id.list_view).setOnScrollListener(scrollListener)
        // Tapping outside the web view content closes it.
        view!!.findViewById<FrameLayout>(R.id.webview_container).setOnClickListener {
            Log.d(TAG, "Clicked webview container")
            removeWebView()
        }
        Log.d(TAG, "Views initialized")
    }

    private fun initAdapter() {

        // Links open in a WebViewFragment inside the child fragment manager; the back stack entry
        // is what removeWebView later pops.
        adapter.linkClickedListener = { url ->
            Log.d(TAG, "Open url: $url")
            view!!.findViewById<FrameLayout>(R.id.webview_container).visibility = View.VISIBLE
            val fragmentManager = childFragmentManager
            val ft = fragmentManager.beginTransaction()
            ft.replace(
                    com.xtourmaker.myfriends.R.id.webview_container,
                    WebViewFragment.newInstance(url),
                    WebViewFragment::class.java.name
            )
            ft.addToBackStack(WebViewFragment::class.java.name)
            ft.commit()
        }

        view!!.findViewById<ListView>(R.id.list_view).adapter = adapter
        Log.d(TAG, "Adapter initialized")
    }

    /**
     * Each prompt is shown at once and saved like any other message; the returned task yields the
     * saved row id.
     */
    private fun askForName(): Task<Long> {
        val askForNameMessage = buildFakeMessageFromServer(
                Localization.tf("Label_wdaa_concierge_msg_askforname")
        )
        return addMessage(askForNameMessage)
    }

    private fun askForPhoneNumber(): Task<Long> {
        val askForNameMessage = buildFakeMessageFromServer(
                Localization.tf("Label_wdaa_concierge_msg_askforphone")
        )
        return addMessage(askForNameMessage)
    }

    private fun askForPhoneNumberAgain(): Task<Long> {
        val askForNameMessage = buildFakeMessageFromServer(
                Localization.tf("Label_wdaa_concierge_msg_askforphoneagain")
        )
        return addMessage(askForNameMessage)
    }


    /**
     * Posted to the list so it runs after pending layout; if the view is gone by then, nothing
     * happens.
     */
    internal fun scrollToBottom(smooth: Boolean) {
        view?.findViewById<ListView>(R.id.list_view)?.post {
            if (smooth) {
                view?.findViewById<ListView>(R.id.list_view)?.smoothScrollToPosition(
                        (adapter.count - 1)
                )
            } else {
                view?.findViewById<ListView>(R.id.list_view)?.setSelection(adapter.count - 1)
            }
        }
    }

    /**
     * Returns true only when an open web view was closed, telling the activity the press was
     * consumed.
     */
    override fun onBackPressed(): Boolean {
        return removeWebView()
    }

    /**
     * Pops the child back stack and hides the container when a web view fragment is present.
     */
    private fun removeWebView(): Boolean {
        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentById(com.xtourmaker.myfriends.R.id.webview_container) != null) {
            Log.d(TAG, "Pop webview fragment")
            fragmentManager.popBackStack()
            view!!.findViewById<FrameLayout>(R.id.webview_container).visibility = View.GONE
            return true
        }
        return false
    }


    /**
     * The pending message is shown and saved, its row id kept, the text sent, and the row updated
     * with the server's answer. On any failure the pending flag is set and an error toasted; on
     * success a data change reloads the list. isMakingRequest stays true throughout so polling
     * skips its ticks.
     */
    private fun processMessage(message: String) {
        Log.d(TAG, "Processing message $message")
        isMakingRequest = true
        // Carries the saved row id across continuations to the update step.
        val messageId = Capture<Long>()
        addMessage(buildPendingMessageFromUser(message))
                .onSuccessTask({ task ->
                    messageId.set(task.result)
                    Log.d(TAG, "Written in db with ID: ${messageId.get()}")
                    serverInteractor.sendMessage(message)
                })
                .onSuccessTask { t ->
                    Log.d(TAG, "Sent message with success ${t.result}")
                    dbInteractor.updateMessage(messageId.get(), t.result)
                }
                .continueWith { task ->
                    if (task.isFaulted) {
                        Log.d(TAG, "Task is faulted message not sent")
                        conciergeStateManager.pendingManager.hasPendingMessages = true
                        toastError(task.error)
                    } else {
                        StatisticConstants.Chat.post(Registry.conciergeId!!)
                        Log.d(TAG, "Updated with success notify")
                        conciergeStateManager.messageDataChanged()
                    }
                    isMakingRequest = false
                    // Clears the request flag on both paths; null is the continuation's result.
                    null
                }
                .continueWith(TaskUtils::logTaskError)
    }

    /**
     * For a VolleyError both the cause's message and its own are toasted, so two toasts can
     * appear; other error types show nothing.
     */
    private fun toastError(error: Exception) {
        if (error is VolleyError) {
            val cause = error.cause
            if (cause != null) {
                cause.message?.let { CodeUtils.toast(it) }
            }
            error.message?.let { CodeUtils.toast(it) }
        } else if (error is IOException) {
            error.message?.let { CodeUtils.toast(it) }
        }
    }

    /**
     * Applies the state only when ConciergeUtils reports it differs from the stored one.
     */
    private fun checkConciergeState(state: ConciergeState) {
        if (ConciergeUtils.checkConciergeStateDiffers(state)) {
            updateConciergeState(state)
        }
    }

    /**
     * Input is disabled when the state is null or blocks input. The UI work is posted to the main
     * thread and dropped if the view is gone by then.
     */
    private fun updateConciergeState(state: ConciergeState?) {
        Log.d(TAG, "Update UI for state: $state")
        val disable = state == null || state.isUserInputBlocked
        uiHandler.post {
            val view = view ?: return@post

            if (disable) {
                view.findViewById<LinearLayout>(R.id.input_group)!!.alpha = 0.5f
                view.findViewById<EditText>(R.id.edit_text).isEnabled = false
                if (offlineMessage != null) {
                    adapter.remove(offlineMessage)
                }
                // The notice uses the state's text or "Offline", but it is only shown when a state
                // exists; with a null state it is built and kept without being added.
                offlineMessage = buildFakeMessageFromServer(state?.message ?: "Offline")
                if (state != null) {
                    adapter.appendMessage(offlineMessage!!)
                }
            } else {
                view.findViewById<LinearLayout>(R.id.input_group)!!.alpha = 1f
                view.findViewById<EditText>(R.id.edit_text).isEnabled = true
                if (offlineMessage != null) {
                    adapter.remove(offlineMessage)
                    offlineMessage = null
                    // After an unblock removes the notice, an empty list gets the welcome messages
                    // again.
                    if (adapter.isEmpty) {
                        addWelcomeMessages()
                    }
                }
            }
            scrollToBottom(true)
        }

    }


    /**
     * Loads the newest 20 messages for this entity and shows them on the UI thread.
     */
    private fun loadAndDisplayMessages(): Task<Unit> {
        return dbInteractor.getMessages(entityId, 20).onSuccess(
                { task -> displayMessages(task.result) },
                Task.UI_THREAD_EXECUTOR
        )
    }

    /**
     * Each answer is first shown as a user message. Without a stored name the answer is checked as
     * a name; otherwise, without a stored phone, as a phone number. Once both are stored, the user
     * is registered with the server.
     */
    private fun handleRegistration(message: String) {
        if (ConciergeUtils.isUserRegistered()) {
            return
        }
        Log.d(TAG, "Handling registration")

        addMessage(buildFakeMessageFromUser(message))

        val hasUsername = ConciergeUtils.hasUsername
        val hasPhoneNumber = ConciergeUtils.hasUserPhoneNumber

        if (!hasUsername) {
            // Letters, hyphens, spaces, dots and apostrophes only: "Ana-Maria O'Neil" passes, "R2"
            // fails on the digit.
            if (NAME_REGEX.matcher(message).matches()) {
                ConciergeUtils.saveUsername(message)
                askForPhoneNumber()
                StatisticConstants.Chat.registerName(message)
            } else {
                addMessage(buildFakeMessageFromServer(Localization.tf("Label_wdaa_concierge_msg_invalidname")))
            }
            return
        }

        if (!hasPhoneNumber) {
            val m = Patterns.PHONE.matcher(message)
            // A number must match Patterns.PHONE and be longer than 6 characters; "12345" is
            // rejected. "+351 912 345" is stored as "+351912345".
            if (!m.matches() || message.length <= 6) {
                addMessage(buildFakeMessageFromServer(Localization.tf("Label_wdaa_concierge_msg_invalidphone")))
                return
            }
            val phoneNumber = Patterns.digitsAndPlusOnly(m)
            ConciergeUtils.savePhoneNumber(phoneNumber)
            StatisticConstants.Chat.registerPhone(phoneNumber)
        }

        Log.d(TAG, "We have both register user")
        // Send is disabled and dimmed until registration finishes; the final UI-thread
        // continuation restores it whatever the outcome.
        with(view!!.findViewById<Button>(R.id.send_btn)) {
            isEnabled = false
            alpha = 0.5f
        }

        serverInteractor
                .registerUser()
                .continueWithTask { task ->
                    if (task.isFaulted) {
                        revertRegister()
                        Log.w(TAG, "There was an error with the operation ", task.error)
                        serverInteractor.registerUser().continueWithTask { task2 ->
                            when {
                                task2.isCancelled -> Task.cancelled<Unit>()
                                task2.isFaulted -> Task.forError<Unit>(task2.error)
                                else -> Task.forResult<Unit>(null)
                            }
                        }
                    } else {
                        // Push token registration runs separately and only logs its failure.
                        RegistrationHelpers
                                .registerPushToken(activity!!)
                                .subscribe(
                                        Functions.EMPTY_ACTION,
                                        { e -> Log.w(TAG, "registerPushToken failed: error", e) }
                                )

                        // Asks for older messages with the epoch date formatted by TimeUtils.df,
                        // saves them, appends them, then adds the help message.
                        serverInteractor.getOlderMessagesFromServer(
                                TimeUtils.df.format(Date(0))
                        )
                                .onSuccess { t -> saveMessagesAndState(t.result!!) }
                                .onSuccess(
                                        { t ->
                                            adapter.appendMessages(t.result)
                                            addMessage(
                                                    buildFakeMessageFromServer(
                                                            Localization.tf("Label_wdaa_concierge_msg_help")
                                                    )
                                            )
                                            scrollToBottom(true)
                                        },
                                        Task.UI_THREAD_EXECUTOR
                                )
                                .continueWithTask { t ->
                                    when {
                                        t.isCancelled -> Task.cancelled<Unit>()
                                        t.isFaulted -> Task.forError<Unit>(t.error)
                                        else -> Task.forResult<Unit>(null)
                                    }
                                }
                    }
                }
                .continueWith(
                        {
                            view?.findViewById<Button>(R.id.send_btn)?.isEnabled = true
                            view?.findViewById<Button>(R.id.send_btn)?.alpha = 1f
                            null
                        },
                        Task.UI_THREAD_EXECUTOR
                )
                .continueWith(TaskUtils::logTaskError)
    }


    // Polls the server for new messages while no send request is running
    private fun initHandler() {
        // First tick after 1 second, then every 10 seconds; ticks are skipped while a send is
        // running. flatMapCompletable does not wait, so slow updates can overlap. A failed update
        // ends the stream and is logged, and no further polls run.
        disposables += Observable.interval(1, 10, TimeUnit.SECONDS)
                .filter { !isMakingRequest }
                .flatMapCompletable {
                    Completable.create { emitter ->
                        update().continueWith { task ->
                            if (task.isFaulted) {
                                emitter.tryOnError(task.error)
                            } else
                                emitter.onComplete()
                        }
                    }
                }
                .subscribe(Functions.EMPTY_ACTION, { e -> Log.w(TAG, "Update: error", e) })
    }


    /**
     * Asks the server for messages newer than the last stored date and saves them along with the
     * state. When any arrive, a data change reloads the list and it scrolls down. Errors are
     * logged and rethrown so callers see the failed task.
     */
    fun update(): Task<Void> {
        return dbInteractor.getLastMessageDate()
                .onSuccessTask { task -> serverInteractor.getNewMessagesFromServer(task.result) }
                .onSuccess { task -> saveMessagesAndState(task.result) }
                .onSuccess(
                        { task ->
                            if (task.result.isNotEmpty()) {
                                conciergeStateManager.messageDataChanged()
                                scrollToBottom(true)
                            }
                        },
                        Task.UI_THREAD_EXECUTOR
                )
                .makeVoid()
                .continueWith { task ->
                    if (TaskUtils.logTaskError(task)) {
                        throw task.error
                    }
                    task.result
                }
    }

    private fun buildPendingMessageFromUser(message: String): Message {
        return Message.buildPendingMessageFromUser(message, entityId)
    }

    private fun buildFakeMessageFromUser(message: String): Message {
        return Message.buildFakeMessageFromUser(message, entityId)
    }

    /**
     * Throws on a null text.
     */
    internal fun buildFakeMessageFromServer(message: String?): Message {
        return Message.buildFakeMessageFromServer(message!!, entityId)
    }

    /**
     * The message is shown at once; the returned task completes when the save finishes and yields
     * the new row id.
     */
    internal fun addMessage(message: Message): Task<Long> {
        adapter.appendMessage(message)
        return dbInteractor.convertAndSaveMessage(message)
    }

    /**
     * Maps database rows to messages, replaces the adapter's whole content and jumps to the bottom
     * without animation.
     */
    private fun displayMessages(dbMessages: List<DBMessage>) {
        val messages: List<Message>
        if (dbMessages.isEmpty()) {
            messages = ArrayList()
        } else {
            Log.d(
                    TAG,
                    "Gonna add ${dbMessages.size} messages to list. Last message date ${dbMessages.last().serverDate}"
            )
            Log.d(TAG, "-> $dbMessages")

            messages = dbMessages.map { it.asMessage() }
        }

        adapter.setMessagesAndUpdate(messages)
        scrollToBottom(false)
    }


    /**
     * Checks the concierge state before anything else, even when the server sent no messages. The
     * save is started but not awaited, and the server's messages are returned for display.
     */
    internal fun saveMessagesAndState(data: MessageData): List<Message> {
        checkConciergeState(data.conciergeServiceState)

        val messages = data.messages
        if (messages.isEmpty()) {
            Log.d(TAG, "No new messages, return")
            return emptyList()
        }

        Log.d(TAG, "Got ${messages.size} messages from server")
        dbInteractor.convertAndSaveMessages(messages)

        return messages
    }

    /**
     * Loads up to 10 stored messages older than the top item and prepends them; an empty adapter
     * has no reference date, so nothing loads.
     */
    private fun loadMore() {
        val listView = view!!.findViewById<ListView>(R.id.list_view)
        if (listView != null && !adapter.isEmpty) {

            val dateOfTopMostMessage = adapter.getItem(0).dateOfMessage
            Log.d(TAG, "Load more for date: $dateOfTopMostMessage")

            dbInteractor.getMessages(
                    entityId,
                    10,
                    dateOfTopMostMessage.time
            ).onSuccess {
                val messages = it.result
                Log.d(TAG, "Got ${messages.size} messages from db")
                appendToStartOfList(messages.map { it.asMessage() })
            }
        }
    }

    /**
     * setSelection(messages.size) keeps the previous top item in view: after prepending 10, that
     * item is at index 10.
     */
    private fun appendToStartOfList(messages: List<Message>) {
        if (messages.isEmpty()) {
            Log.d(TAG, "No new messages")
            return
        }
        uiHandler.post {
            adapter.prepend(messages)
            view?.findViewById<ListView>(R.id.list_view)?.setSelection(messages.size)
        }
    }


    companion object {
        const val TAG = "ConciergeFragment"
        internal val NAME_REGEX: Pattern = Pattern.compile("^[\\p{L}- .']+$")

        /**
         * Creates the fragment with the given arguments attached.
         */
        fun newInstance(args: Bundle): ConciergeFragment {
            val conciergeFragment = ConciergeFragment()
            conciergeFragment.arguments = args
            return conciergeFragment
        }
    }


}
