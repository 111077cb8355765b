package com.renleren.common.utils

import bolts.Task
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches URLs in the background as bolts tasks.
 */
object DownloadURLTask {

    private const val TAG = "DownloadURLTask"

    private const val TIMEOUT_MS = 30_000

    /**
     * The response body of a GET as text. A status of 400 or more faults the task.
     */
    @JvmStatic
    fun downloadString(url: String): Task<String> = Task.callInBackground {
        Log.d(TAG, "GET --> $url")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val code = connection.responseCode
            Log.d(TAG, "GET <-- $code $url")
            if (code >= 400) throw IOException("HTTP $code for $url")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
