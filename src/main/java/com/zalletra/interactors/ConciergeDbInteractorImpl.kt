/*
 * Stores concierge chat messages in a local ORMLite table and reads them back, running each
 * database call off the calling thread as a Bolts task or an RxJava Single. Server messages are
 * converted to DBMessage rows and inserted once per serverId. The newest server date in each saved
 * batch goes into the shared ConciergeStateStore, and getLastMessageDate later reads it back.
 * Reads are filtered by entityId and returned as ascending pages, while pending messages span all
 * entities, oldest first.
 */
package com.zalletra.interactors

import bolts.Task
import com.renleren.common.BaseDatabase
import com.renleren.common.utils.Log
import com.zalletra.concierge.ConciergeStateStore
import com.zalletra.concierge.db.DBMessage
import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.util.TimeUtils
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.Callable

class ConciergeDbInteractorImpl(private val stateStore: ConciergeStateStore) : ConciergeDbInteractor {
    /**
     * Passes Long.MAX_VALUE as the exclusive messageDate bound, so this returns the latest page
     * for the entity.
     */
    override fun getMessages(entityId: Int, limit: Long) =
            getMessages(entityId, limit, java.lang.Long.MAX_VALUE)

    /**
     * An empty list returns a finished task without touching the table or the fetch date.
     * Otherwise the lookup and inserts share one background transaction. For example, if a batch
     * has serverIds 5 and 6 and 5 is already stored, only 6 is created.
     */
    override fun saveMessages(dbMessages: List<DBMessage>): Task<Void?> {
        return if (dbMessages.isEmpty()) {
            Task.forResult(null)
        } else BaseDatabase.callInTransactionBackground(Callable {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()

            val serverMessages =
                    dbMessageDao.queryBuilder().where().`in`("serverId", dbMessages.map { it.serverId }).query()

            dbMessages.filter { it.serverId !in serverMessages.map { it.serverId } }.forEach {
                dbMessageDao.create(it)
                Log.d(TAG, "Inserted message in DB: " + it.toString())
            }

            // The maximum is taken over the whole batch, including rows skipped as already stored.
            // If no message has a serverDate, the stored fetch date stays unchanged.
            dbMessages
                    .mapNotNull { it.serverDate }
                    .max()?.also {
                        Log.i(TAG, "New fetch Date: $it")
                        stateStore.fetchDate = it
                    }
        }).makeVoid()
    }

    /**
     * Runs the block against the DAO on Bolts' background executor and returns its result as a
     * Task.
     */
    private fun <T> withDBMessageDao(f: RuntimeExceptionDao<DBMessage, Long>.() -> T) =
            Task.callInBackground { AppDatabaseHelper.getDBMessageDao().f() }

    /**
     * The !! turns a null block result into an error on the Single. Work runs on the computation
     * scheduler, and the result is delivered on the Android main thread.
     */
    private fun <T> singleWithDBMessageDao(f: RuntimeExceptionDao<DBMessage, Long>.() -> T): Single<T> =
            Single.fromCallable { AppDatabaseHelper.getDBMessageDao().f()!! }
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Looks up the row by local id and passes it the server's id, date and type through
     * updateFromServer. Only the returned value is logged.
     */
    override fun updateMessage(messageId: Long, message: Message): Task<Void?> {

        return Task.callInBackground {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
            Log.d(TAG, "Updating message with ID: $messageId")
            val updateFromServer = dbMessageDao.queryForId(messageId).updateFromServer(
                    message.id,
                    message.serverDate,
                    message.messageType)

            Log.d(TAG, "Affected rows $updateFromServer")


        }.makeVoid()

    }

    /**
     * The delete builder has no where clause, so rows of every entity are removed.
     */
    override fun cleanAllMessages(): Task<Void> {
        return Task.callInBackground {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
            Log.d(TAG, "Deleting rows")
            dbMessageDao.deleteBuilder().delete()
            Log.d(TAG, "Deleted rows")
        }.makeVoid()
    }

    override fun getLastMessageDate(): Task<String> {
        // With no stored fetch date, the epoch (Date(0)) formatted by TimeUtils.df is returned.
        val fetchDate = stateStore.fetchDate ?: TimeUtils.df.format(Date(0))
        return Task.forResult(fetchDate)
    }

    override fun convertAndSaveMessage(message: Message): Task<Long> {
        return saveMessage(asDBMessage(message))
    }

    override fun convertAndSaveMessages(messages: List<Message>): Task<Void?> {
        return saveMessages(serverMessagesToDBMessages(messages))
    }

    /**
     * Registered users always get false without any read. Otherwise up to 20 newest messages are
     * checked. For example, two server messages of type -1 are deleted and the task yields true,
     * while three messages yield false. An empty list also passes the all() check, so it too
     * clears the table and yields true.
     */
    override fun cleanupWelcomeMessagesReturnEmptiness(entityId: Int): Task<Boolean> {
        return if (ConciergeUtils.isUserRegistered()) {
            Task.forResult(false)
        } else getMessages(entityId, 20).onSuccessTask { t ->
            val result = t.result
            val onlyWelcomeMessage = result.size <= 2 && result.all { it.messageType == -1 && it.isFromServer }

            if (onlyWelcomeMessage) {
                cleanAllMessages().onSuccess { true }
            } else Task.forResult(result.isEmpty() || onlyWelcomeMessage)
        }
    }

    /**
     * lastMessageDate is an exclusive upper bound on messageDate, which lets a caller page
     * backwards by passing the oldest date it already holds.
     */
    override fun getMessages(entityId: Int, limit: Long, lastMessageDate: Long): Task<List<DBMessage>> {
        return Task.callInBackground {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
            val messages = dbMessageDao.queryBuilder()
                    .apply {
                        where()
                                .eq("entityId", entityId)
                                .and().lt("messageDate", lastMessageDate)
                        // Descending order makes the limit keep the newest rows. They are reversed
                        // below so callers get them in ascending order. The app's own messages have
                        // no server date or id, so their time and row id order them.
                        orderBy("serverDate", false)
                                .orderBy("serverId", false)
                                .orderBy("messageDate", false)
                                .orderBy("id", false)
                                .orderBy("messageType", false)

                                .limit(limit)
                    }
                    .query()

            messages.reversed().also { Log.d(TAG, "Messages: $it") }
        }
    }

    /**
     * Not filtered by entity. It returns every pending row ordered by messageDate ascending.
     */
    override fun getPendingMessages() = Task.callInBackground {
        val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
        val builder = dbMessageDao.queryBuilder()
        builder.where().eq("isPending", true)
        builder.orderBy("messageDate", true)
        builder.query()
    }

    /**
     * Same query as getPendingMessages, but as a Single that runs on the computation scheduler and
     * delivers on the main thread.
     */
    override fun getPendingMessagesSingle(): Single<List<DBMessage>> {
        return Single.fromCallable {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
            val builder = dbMessageDao.queryBuilder()
            builder.where().eq("isPending", true)
            builder.orderBy("messageDate", true)
            builder.query()
        }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * ORMLite's create fills the generated id into dbMessage, which is why id is read back as the
     * new row's key.
     */
    override fun saveMessage(dbMessage: DBMessage): Task<Long> {

        return Task.callInBackground {
            val dbMessageDao = AppDatabaseHelper.getDBMessageDao()
            dbMessageDao.create(dbMessage)
            Log.d(TAG, "Inserted message in DB: " + dbMessage.toString())

            dbMessage.id!!
        }


    }

    /**
     * Yields true when no row has this entityId.
     */
    override fun isEmpty(entityId: Int) = Task.callInBackground {
        val dao = AppDatabaseHelper.getDBMessageDao()
        dao.queryForEq("entityId", entityId).isEmpty()
    }


    companion object {
        const val TAG = "ConciergeDbInteractorImpl"

        /**
         * Converts each message in order with asDBMessage and logs the count.
         */
        fun serverMessagesToDBMessages(messages: List<Message>): List<DBMessage> {
            return messages.map { asDBMessage(it) }.also { Log.d(TAG, "Mapped ${it.size} messages") }
        }

        /**
         * Builds a DBMessage positionally, with null as the first argument and false as the last.
         * dateOfMessage is passed as epoch milliseconds.
         */
        private fun asDBMessage(message: Message): DBMessage {
            return message.let {
                DBMessage(null, it.id, it.message,
                        it.messageState,
                        it.messageUserId,
                        it.messageUserName,
                        it.messageType,
                        it.messagingUserState,
                        it.deviceIdentifier,
                        it.entityId,
                        it.isFromUser, it.serverDate, it.dateOfMessage.time, it.hasClarice, false)
            }
        }
    }
}
