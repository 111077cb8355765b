package com.renleren.common.utils

import bolts.Task
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio

/**
 * Downloads files over HTTP. [downloadFiles] queues downloads that one background thread works
 * through, telling the [Notification] set with [setNotifier] how the queue goes; [downloadTask]
 * downloads a single file at once.
 */
object FileDownloader {

    private const val TAG = "FileDownloader"

    /**
     * A file to fetch from url into file. Equal downloads are queued once.
     */
    data class Download(@JvmField val url: String, @JvmField val file: File)

    /**
     * Receives the progress of the queue: start(n) when a run starts with n downloads, queueUpdate(n)
     * each time the queue changes, with the n downloads still pending, and finished() when it is
     * empty. It does nothing by default.
     */
    open class Notification {
        open fun start(downloads: Int) {}
        open fun queueUpdate(i: Int) {}
        open fun finished() {}
    }

    private val client: OkHttpClient by lazy { OkHttpClient() }

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Pending downloads, the one in progress first. Guarded by itself, as is running.
     */
    private val queue = LinkedHashSet<Download>()
    private var running = false

    @Volatile
    private var notifier = Notification()

    @JvmStatic
    fun setNotifier(notification: Notification) {
        notifier = notification
    }

    /**
     * Queues the downloads. A run already going takes them in; otherwise a new run starts.
     */
    @JvmStatic
    fun downloadFiles(downloads: Collection<Download>) {
        val (start, size) = synchronized(queue) {
            queue.addAll(downloads)
            val start = !running
            running = true
            Pair(start, queue.size)
        }
        if (start) {
            notifier.start(size)
            executor.execute { runQueue() }
        } else {
            notifier.queueUpdate(size)
        }
    }

    /**
     * Downloads the file now, in the background; the task faults when the download fails.
     */
    @JvmStatic
    fun downloadTask(download: Download): Task<File> = Task.callInBackground {
        download(download)
        download.file
    }

    private fun runQueue() {
        while (true) {
            val download = synchronized(queue) {
                queue.firstOrNull() ?: run {
                    running = false
                    null
                }
            } ?: break
            try {
                download(download)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to download ${download.url} to ${download.file}", e)
            }
            val remaining = synchronized(queue) {
                queue.remove(download)
                queue.size
            }
            notifier.queueUpdate(remaining)
        }
        notifier.finished()
    }

    /**
     * Writes to a temporary file beside the target and renames it at the end, so the target only
     * exists once complete.
     */
    private fun download(download: Download) {
        val file = download.file
        Log.v(TAG, "GET --> ${download.url}")
        val response = client.newCall(Request.Builder().url(download.url).build()).execute()
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for ${download.url}")
            val body = it.body() ?: throw IOException("No body for ${download.url}")
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".part")
            Okio.buffer(Okio.sink(tmp)).use { sink -> sink.writeAll(body.source()) }
            if (!tmp.renameTo(file)) {
                tmp.delete()
                throw IOException("Could not rename $tmp to $file")
            }
        }
        Log.v(TAG, "GET <-- ${download.file}")
    }
}
