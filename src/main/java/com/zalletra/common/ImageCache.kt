/*
 * Keeps an in-memory bitmap cache, builds theme-tinted toolbar icons and holds the shared settings
 * and profile buttons. One instance is made by init and reached through the companion. The blurred
 * background for the current location runs from getBlurredLocationImage through getBlurredImage.
 * That step either loads a blurred PNG saved on disk or downloads, blurs and saves one on a
 * background thread. The result is cached only if the location is still the one it was requested
 * for.
 */
package com.zalletra.common

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.util.LruCache

import bolts.Task

import com.renleren.common.BlurBuilder
import com.renleren.common.extensions.writeToFileInBackground
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.concierge.views.ProfileActivity
import com.zalletra.services.Entity
import com.zalletra.settings.SettingsActivity

import pt.beware.RouteCore.Utils

class ImageCache(private val context: Context) {

	enum class Icon {
		BACK, FAVORITE, FAVORITE_FILL, PIN, MAP_OPEN, MAP_CLOSE, MENU_HAM, CLOSE, TIME
	}

	companion object {
		private const val TAG = "ImageCache"

		@JvmStatic
		lateinit var instance: ImageCache

		@JvmStatic
		fun init(context: Context) {
			// init must run before instance or the companion buttons are read, because lateinit
			// throws until it is set.
			instance = ImageCache(context)
		}

		val settingsButton: UIButton get() = instance.settingsButton

		val profileButton: UIButton get() = instance.profileButton
	}

	private val cache: LruCache<String, Bitmap> by lazy {

		val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		// An eighth of the app's memory class, in kilobytes (entries are sized in kilobytes)
		val maxKb = (activityManager.memoryClass * 1024) / 8

		object : LruCache<String, Bitmap>(maxKb) {
			/**
			 * Sizes are in kilobytes to match maxKb: a 1000x1000 ARGB_8888 bitmap is 4,000,000
			 * bytes, counted as 3906.
			 */
			override fun sizeOf(key: String, bitmap: Bitmap): Int = bitmap.byteCount / 1024

			/**
			 * Returning null keeps a miss a miss, so get yields null rather than building a value.
			 */
			override fun create(key: String?): Bitmap? {
				return null
			}

			override fun entryRemoved(evicted: Boolean, key: String?, oldValue: Bitmap?, newValue: Bitmap?) {
			}
		}
	}

	fun put(key: String, bitmap: Bitmap) {
		cache.put(key, bitmap)
	}

	/**
	 * Each call builds a new drawable, and icons are never stored in the LruCache.
	 */
	fun getIcon(key: Icon): BitmapDrawable? {
		return create(key)
	}

	private fun getBitmapIfExists(key: String): Bitmap? = cache.get(key)

	/**
	 * Creates the icon tinted with the theme color
	 * @param key the key
	 * @return an icon BitmapDrawable
	 */
	private fun create(key: Icon): BitmapDrawable {
		// Lazy, so the nav bar color is read only for icons that use it, and TIME uses
		// colorOverImage instead.
		val navBarTextColor by lazy { BaseApp.theme.getNavBarTextColor() }

		val (resId, colorInt) = when (key) {
			Icon.BACK -> R.drawable.back2x to navBarTextColor
			Icon.FAVORITE -> R.drawable.tab_icon_fav to navBarTextColor
			Icon.FAVORITE_FILL -> R.drawable.tab_icon_fav_filled to navBarTextColor
			Icon.PIN -> R.drawable.map_pin to navBarTextColor
			Icon.MAP_OPEN -> R.drawable.map to navBarTextColor
			Icon.MAP_CLOSE -> R.drawable.list to navBarTextColor
			Icon.MENU_HAM -> R.drawable.menu2x to navBarTextColor
			Icon.CLOSE -> R.drawable.close2x to navBarTextColor
			Icon.TIME -> R.drawable.ic_clock to BaseApp.theme.colorOverImage()
		}

		val drawable = ContextCompat.getDrawable(context, resId)
				              ?: throw IllegalStateException("Failed to get drawable!")
		drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
		// The cast throws ClassCastException if the resource is not a bitmap drawable.
		drawable as BitmapDrawable

		return drawable

	}

	/**
	 * Lazy, so one button is built on first access and then reused.
	 */
	val settingsButton by lazy {
		UIButton(R.drawable.ic_settings_2, "Label_wdaa_settings") { it.startActivity(Intent(it, SettingsActivity::class.java)) }
	}

	val profileButton by lazy {
		UIButton(R.drawable.profile, "Label_wdaa_user_profile") { it.startActivity(Intent(it, ProfileActivity::class.java)) }
	}

	private var cachedLocationId: Int? = 0

	fun getCachedBlurredLocationImage(): Bitmap? {
		// A bitmap cached for another location is ignored, even while it is still in the LruCache.
		if (cachedLocationId != Registry.locationId) return null
		return getBitmapIfExists("blurred_city_image")
	}

	private fun setBlurredLocationImage(task: Task<Bitmap>) {
		cachedLocationId = Registry.locationId
		put("blurred_city_image", task.result)
	}

	fun getBlurredLocationImage(context: Context): Task<Bitmap> {
		val cached = getCachedBlurredLocationImage()
		if (cached != null) return Task.forResult(cached)
		// Gives a cancelled task when the entity has no background URL.
		val url = getLocationImageUrl() ?: return Task.cancelled()
		// Captured so a result that arrives after the location changed is still returned but not
		// cached under the new location.
		val requestedLocationId = Registry.locationId
		// TODO what if this fails?
		return getBlurredImage(context, url).onSuccess { task ->
			if (requestedLocationId == Registry.locationId) setBlurredLocationImage(task)
			task.result
		}
	}

	/**
	 * The URL for the background image of the city
	 */
	private fun getLocationImageUrl(): String? = Entity.getEntity()!!.multimediaBackground

	/**
	 * Loads and blurs an image or loads a blurred cached image
	 * @param url the image URL
	 * @return the task with the Bitmap in the result
	 */
	private fun getBlurredImage(context: Context, url: String): Task<Bitmap> {
		// Replaces the last segment's final extension, so "paris.jpg" becomes "paris_blurred.png".
		// A segment with no extension stays unchanged.
		val blurredUrl = UrlUtils.getLastSegmentOfURL(url).replaceFirst("(\\.\\w+)\\z".toRegex(), "_blurred.png")
		val file = Utils.getFullPath(blurredUrl)!!

		if (file.exists()) {
			// If the blurred image already exists on file
			Log.i(TAG, "Cached Blurred image exists " + file.absolutePath)
			// Reuses the blurred file saved by an earlier call instead of downloading again.
			return UIL.loadTask(UIL.getUri(file), -1, -1)
		} else {
			// If it has to blur the original
			Log.i(TAG, "Generating Blurred image")
			// A load failure faults this task, and the onSuccess in getBlurredLocationImage passes
			// the fault on without caching anything.
			return Task.callInBackground {
				// Download and blur the image in a background thread.
				val bitmap: Bitmap = UIL.getImage(url, 0, 0) ?: throw RuntimeException("Failed to load image to blur from '$url'")

				val blurredBitmap: Bitmap = BlurBuilder.blur(context, bitmap)

				// Save to file.
				blurredBitmap.writeToFileInBackground(file)

				blurredBitmap
			}
		}
	}

}
