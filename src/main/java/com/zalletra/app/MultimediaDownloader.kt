package com.zalletra.app

import com.renleren.common.utils.FileDownloader
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.UIL
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.Utils
import java.io.File

/**
 * Gathers multimedia (absolute URLs or paths relative to the multimedia base URL) and downloads
 * the files that are neither in the package nor on disk yet into the RouteCore files directory,
 * named as RouteCore names them.
 */
class MultimediaDownloader {

    private val downloads = LinkedHashSet<FileDownloader.Download>()

    private val dir: File? by lazy { Utils.getFullPath("") }

    private val baseMultimediaUrl: String by lazy { RouteCore.getCore().anyBaseMultimediaUrl }

    /** Blank values are skipped. */
    fun addURL(multimedia: String?) {
        if (multimedia == null || multimedia.isBlank()) return
        val dir = dir ?: return

        // Spaces are encoded before the URL and the file name are derived.
        val path = multimedia.replace(" ", "%20")
        val url: String
        val filename: String
        if (path.startsWith("http")) {
            url = path
            filename = NetworkingUtils.getLastSegmentOfURL(path)
        } else {
            url = baseMultimediaUrl + path
            filename = path
        }

        if (UIL.existsOnPackage(filename)) return
        val file = File(dir, filename)
        if (!file.exists()) downloads.add(FileDownloader.Download(url, file))
    }

    fun download() {
        if (downloads.isEmpty()) return
        Log.i(TAG, "Requesting ${downloads.size} files.")
        dir?.mkdirs()
        FileDownloader.downloadFiles(downloads)
    }

    companion object {
        private const val TAG = "MultimediaDownloader"
    }
}
