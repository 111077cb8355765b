package com.renleren.common.utils

import android.content.Context
import android.content.res.Resources
import java.io.File
import java.io.IOException

object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * The names in an assets folder; a null path lists the assets root.
     */
    @JvmStatic
    fun assetsFileList(resources: Resources, path: String?): List<String> =
            resources.assets.list(path ?: "")?.toList() ?: emptyList()

    /**
     * Copies the asset to the file, creating its folder. Returns false, after logging, when the copy
     * fails.
     */
    @JvmStatic
    fun copyFromAssets(context: Context, assetName: String, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        context.assets.open(assetName).use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        true
    } catch (e: IOException) {
        Log.w(TAG, "Failed to copy asset $assetName to $file", e)
        false
    }

    /**
     * The whole file as UTF-8 text.
     */
    @JvmStatic
    fun strFromFile(file: File): String = file.readText()

    /**
     * Writes the text to the file as UTF-8, replacing its content.
     */
    @JvmStatic
    fun strToFile(str: String, file: File) {
        file.writeText(str)
    }
}
