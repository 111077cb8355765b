/*
 * Resolves stored file paths against an external-storage folder, turns names into ASCII
 * identifiers and tests whether a request source is usable.
 */
package pt.beware.RouteCore

import android.os.Environment
import java.io.File
import java.text.Normalizer
import kotlin.jvm.JvmStatic

/** Folder under external storage that holds the downloaded multimedia. */
const val ROUTECORE_EXTERNAL_FILES_DIR = "RouteCore"

/**
 * Basic Utilities
 */
object Utils {

    var NO_INTERNET = "no_internet"
    /**
     * Existing absolute paths are returned unchanged; other paths, missing absolute ones included,
     * resolve under the RouteCore folder.
     */
    @JvmStatic fun getFullPath(localPath: String?): File? {
        if (localPath == null) return null
        var file: File? = null
        if (localPath.startsWith("/")) {
            val t = File(localPath)
            file = if (t.exists()) t else null
            if (file != null) return file
        }
        return File(externalFilesDir, localPath)
    }

    @JvmStatic fun machinify(n: String): String {
        // For example, "  São Paulo " becomes "São_Paulo"; NFD then splits ã into a plus a mark
        // that the regex strips, giving "Sao_Paulo".
        return ASCIIfy(n.trim().replace(" ", "_").replace("__", "_"))
    }

    private val ASCIIfyPattern: Regex by lazy { Regex("[^\\p{ASCII}]") }
    @JvmStatic private fun ASCIIfy(n: String): String {
        return Normalizer.normalize(n, Normalizer.Form.NFD).replace(ASCIIfyPattern, "")
    }

    @JvmStatic fun isRequestable(requestable: Requestable): Boolean {
        // Zero or negative ids need a non-blank URL.
        return requestable.requestTypeId > 0 || !requestable.requestURL.isNullOrBlank()
    }

    private val externalFilesDir by lazy { File(Environment.getExternalStorageDirectory(), ROUTECORE_EXTERNAL_FILES_DIR) }

}
