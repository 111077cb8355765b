/*
 * Gathers resource helpers: pixel text sizes, files under the app's external files dir, the
 * top-level asset names, and darker colors via HSVColor.
 */
package com.renleren.common.utils

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.DimenRes
import android.util.TypedValue
import android.widget.TextView

import com.renleren.common.CFApp

import java.io.File
import java.io.IOException

object ResourceUtils {
    private val TAG = "ResourceUtils"

    @JvmStatic
    fun TextView.setTextSizeRes(@DimenRes sizeRes: Int) {
        // getDimension already returns pixels, so COMPLEX_UNIT_PX avoids scaling the size a second
        // time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
    }

    @JvmStatic
    fun getFullPath(localPath: String): File? {
        // getExternalFilesDir returns null when shared storage is unavailable, and then no File is
        // built.
        val externalFilesDir = CFApp.context.getExternalFilesDir(null) ?: return null
        return File(externalFilesDir, localPath)
    }

    @JvmStatic
    fun getAssets(context1: Context): HashSet<String> {
        return try {
            context1.assets.list("").toHashSet()
        } catch (e: IOException) {
            Log.w(TAG, "${e.message}", e)
            HashSet()
        }
    }

    @JvmStatic
    @ColorInt
    fun computeDarkerColor(@ColorInt color: Int, darkness: Double): Int {
        val hsvColor = HSVColor(color)
        hsvColor.add(2, -darkness)
        return hsvColor.color()
    }
}
