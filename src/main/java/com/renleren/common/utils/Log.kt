package com.renleren.common.utils

import com.renleren.common.CFApp

/**
 * The project's logger. Messages go to logcat only on test devices (or inside [force]), and to the
 * remote logger, when one is set, from its minimum priority up.
 */
object Log {

    /**
     * Receives the log lines and the key/value diagnostics, e.g. a crash reporter.
     */
    interface RemoteLogger {
        fun setUserEmail(email: String)
        fun put(key: String, value: String?)
        fun put(key: String, value: Boolean)
        fun put(key: String, value: Double)
        fun put(key: String, value: Int)

        /**
         * Returns true when the line was handled, so it is not written to logcat again.
         */
        fun log(priority: Int, tag: String, message: String, tr: Throwable?): Boolean
    }

    private const val TAG = "Log"

    private var remoteLogger: RemoteLogger? = null
    private var remoteMinPriority = android.util.Log.VERBOSE

    /**
     * Above zero while a [force] block runs.
     */
    private var forced = 0

    @JvmStatic
    fun setRemoteLogger(logger: RemoteLogger?, minPriority: Int) {
        remoteLogger = logger
        remoteMinPriority = minPriority
    }

    @JvmStatic
    fun isConsoleLogging(): Boolean = forced > 0 || CFApp.isTestDevice()

    /**
     * Runs the block with console logging on, whatever the device.
     */
    @JvmStatic
    fun force(block: Runnable) {
        forced++
        try {
            block.run()
        } finally {
            forced--
        }
    }

    // VERBOSE

    @JvmStatic
    fun v(msg: String?) = log(android.util.Log.VERBOSE, callerTag(), msg, null)

    @JvmStatic
    fun v(tag: String?, msg: String?) = log(android.util.Log.VERBOSE, tag, msg, null)

    // DEBUG

    /**
     * Logs the name of the calling method.
     */
    @JvmStatic
    fun d() {
        val caller = caller()
        log(android.util.Log.DEBUG, caller?.className?.substringAfterLast('.') ?: TAG, (caller?.methodName ?: "?") + "()", null)
    }

    @JvmStatic
    fun d(msg: String?) = log(android.util.Log.DEBUG, callerTag(), msg, null)

    @JvmStatic
    fun d(tag: String?, msg: String?) = log(android.util.Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun d(tag: String?, format: String, vararg args: Any?) = log(android.util.Log.DEBUG, tag, if (args.isEmpty()) format else String.format(format, *args), null)

    // INFO

    @JvmStatic
    fun i(msg: String?) = log(android.util.Log.INFO, callerTag(), msg, null)

    @JvmStatic
    fun i(tag: String?, msg: String?) = log(android.util.Log.INFO, tag, msg, null)

    @JvmStatic
    fun i(tag: String?, format: String, vararg args: Any?) = log(android.util.Log.INFO, tag, if (args.isEmpty()) format else String.format(format, *args), null)

    // WARN

    @JvmStatic
    fun w(tag: String?, msg: String?) = log(android.util.Log.WARN, tag, msg, null)

    @JvmStatic
    fun w(tag: String?, tr: Throwable?) = log(android.util.Log.WARN, tag, tr?.toString(), tr)

    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?) = log(android.util.Log.WARN, tag, msg, tr)

    // ERROR

    @JvmStatic
    fun e(tag: String?, msg: String?) = log(android.util.Log.ERROR, tag, msg, null)

    @JvmStatic
    fun e(tag: String?, tr: Throwable?) = log(android.util.Log.ERROR, tag, tr?.toString(), tr)

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) = log(android.util.Log.ERROR, tag, msg, tr)

    // ASSERT

    @JvmStatic
    fun wtf(tag: String?, msg: String?) = log(android.util.Log.ASSERT, tag, msg, null)

    // KEY / VALUE diagnostics, logged at debug and handed to the remote logger.

    @JvmStatic
    fun put(tag: String?, key: String, value: String?) {
        d(tag, "$key: $value")
        remoteLogger?.put(key, value)
    }

    @JvmStatic
    fun put(tag: String?, key: String, value: Boolean) {
        d(tag, "$key: $value")
        remoteLogger?.put(key, value)
    }

    @JvmStatic
    fun put(tag: String?, key: String, value: Int) {
        d(tag, "$key: $value")
        remoteLogger?.put(key, value)
    }

    @JvmStatic
    fun put(tag: String?, key: String, value: Float) = put(tag, key, value.toDouble())

    @JvmStatic
    fun put(tag: String?, key: String, value: Double) {
        d(tag, "$key: $value")
        remoteLogger?.put(key, value)
    }

    private fun log(priority: Int, tag: String?, msg: String?, tr: Throwable?) {
        val t = tag ?: TAG
        val m = msg ?: "null"
        val remote = remoteLogger
        val handled = remote != null && priority >= remoteMinPriority && remote.log(priority, t, m, tr)
        if (!handled && isConsoleLogging()) {
            android.util.Log.println(priority, t, if (tr == null) m else m + '\n' + android.util.Log.getStackTraceString(tr))
        }
    }

    /**
     * The first stack frame outside this class: the code that called the logger.
     */
    private fun caller(): StackTraceElement? = Throwable().stackTrace.firstOrNull { it.className != Log::class.java.name }

    private fun callerTag(): String = caller()?.className?.substringAfterLast('.')?.substringBefore('$') ?: TAG
}
