package com.renleren.common.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.widget.ImageView
import bolts.Task
import bolts.TaskCompletionSource
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.assist.ViewScaleType
import com.nostra13.universalimageloader.core.imageaware.NonViewAware
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import com.renleren.common.CFApp
import java.io.File
import java.io.IOException

/**
 * Universal-Image-Loader wrapper. URIs go through [getUri] first, so files bundled in the assets
 * and local paths load as well as http(s) URLs. A size of 0 or less means no size limit.
 */
object UIL {

    private const val DISK_CACHE_SIZE = 100 * 1024 * 1024

    /**
     * Memory and disk caching on, EXIF orientation honoured.
     */
    @JvmStatic
    fun initUIL(context: Context) {
        val options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build()
        val configuration = ImageLoaderConfiguration.Builder(context.applicationContext)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(DISK_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build()
        ImageLoader.getInstance().init(configuration)
    }

    @JvmStatic
    fun displayImage(uri: String?, imageView: ImageView) {
        ImageLoader.getInstance().displayImage(getUri(uri), imageView)
    }

    /**
     * Displays the image and tints it with the color.
     */
    @JvmStatic
    fun displayIconTinted(uri: String?, imageView: ImageView, @ColorInt color: Int) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        displayImage(uri, imageView)
    }

    /**
     * Displays the image tinted with the color, through the image tint from Lollipop on and a color
     * filter before it. Color.TRANSPARENT leaves the image untinted.
     */
    @JvmStatic
    fun displayTintedIconDependingOnSDK(uri: String?, imageView: ImageView, @ColorInt color: Int) {
        if (color == Color.TRANSPARENT) {
            imageView.clearColorFilter()
            ImageViewCompat.setImageTintList(imageView, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
            ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_IN)
        } else {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        displayImage(uri, imageView)
    }

    /**
     * Displays the image in the view and reports to the listener.
     */
    @JvmStatic
    fun load(uri: String?, imageView: ImageView, listener: ImageLoadingListener) {
        ImageLoader.getInstance().displayImage(getUri(uri), imageView, listener)
    }

    /**
     * Loads the image, with no view, and reports to the listener. Each call is its own load: the
     * loader's view-less target takes the URI as its id, so two loads of one URI at a time would
     * share a slot and one would end cancelled; this target's id is its own.
     */
    @JvmStatic
    fun load(uri: String?, maxWidth: Int, maxHeight: Int, listener: ImageLoadingListener) {
        val fullUri = getUri(uri)
        // A size of 0 makes the loader fall back to its maximum, as loadImage does with no size.
        val target = object : NonViewAware(fullUri, imageSize(maxWidth, maxHeight) ?: ImageSize(0, 0), ViewScaleType.CROP) {
            override fun getId() = System.identityHashCode(this)
        }
        ImageLoader.getInstance().displayImage(fullUri, target, listener)
    }

    /**
     * Loads the image, with no view, as a task. A failed load faults the task.
     */
    @JvmStatic
    fun loadTask(uri: String?, maxWidth: Int, maxHeight: Int): Task<Bitmap> {
        val tcs = TaskCompletionSource<Bitmap>()
        load(uri, maxWidth, maxHeight, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                tcs.trySetResult(loadedImage)
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                val cause = failReason?.cause
                tcs.trySetError(if (cause is Exception) cause else IOException("Failed to load $imageUri: ${failReason?.type}", cause))
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                tcs.trySetCancelled()
            }
        })
        return tcs.task
    }

    /**
     * Loads the image synchronously, scaled to fit the size asked; null when it fails. Not for the
     * main thread.
     */
    @JvmStatic
    @JvmOverloads
    fun getImage(uri: String?, maxWidth: Int = 0, maxHeight: Int = maxWidth): Bitmap? {
        val size = imageSize(maxWidth, maxHeight)
        val bitmap = ImageLoader.getInstance().loadImageSync(getUri(uri), size) ?: return null
        if (size == null) return bitmap
        // The loader decodes at a power-of-two reduction, which can leave the image larger than asked.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.width * scale)), Math.max(1, Math.round(bitmap.height * scale)), true)
    }

    @JvmStatic
    fun isDiskCached(uri: String?): Boolean =
            DiskCacheUtils.findInCache(getUri(uri), ImageLoader.getInstance().diskCache)?.exists() == true

    /**
     * Whether the file is bundled in the app's assets, e.g. "facebook.png".
     */
    @JvmStatic
    fun existsOnPackage(fileName: String?): Boolean {
        if (fileName == null || fileName.length == 0) return false
        return try {
            CFApp.getContext().assets.open(fileName).close()
            true
        } catch (e: IOException) {
            false
        }
    }

    @JvmStatic
    fun getUri(file: File): String = "file://" + file.absolutePath

    /**
     * URIs with a scheme stay as they are; a file bundled in the assets gives an assets:// URI and
     * an absolute path a file:// URI.
     */
    @JvmStatic
    fun getUri(uri: String?): String? = when {
        uri == null -> null
        uri.contains("://") -> uri
        existsOnPackage(uri) -> "assets://$uri"
        uri.startsWith("/") -> "file://$uri"
        else -> uri
    }

    private fun imageSize(maxWidth: Int, maxHeight: Int): ImageSize? =
            if (maxWidth > 0 && maxHeight > 0) ImageSize(maxWidth, maxHeight) else null
}
