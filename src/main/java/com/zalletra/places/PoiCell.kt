/*
 * Builds a grid cell that shows one point: its title, distance, favourite marker, top badge,
 * ratings, booking button, category icon and first gallery image, and it opens the point when
 * tapped. The constructor inflates the layout and styles the text and icons in the theme's colour
 * for drawing over images. `setup` binds a point, and when the same point is bound again it
 * refreshes only the distance and the favourite marker. Ratings and the gallery URL load on the
 * background executor and are applied on the UI thread only if the cell still holds the point that
 * started the request, because the cell can be rebound while a task is running.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import bolts.Continuation
import bolts.Task

import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.MySightPOI
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.favorites.FavoritesManager
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.BookingUiHelper
import com.zalletra.util.RatingHelper

import kotlin.math.roundToInt

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Requestable

class PoiCell<T>(context: Context) : FrameLayout(context), View.OnClickListener where T : Point {

    /**
     * Created on first use, which happens only when a non-empty ratings list arrives.
     */
    private val ratingHelper by lazy {
        RatingHelper(ratingsContainer)
    }
    /**
     * Looked up with findViewById on every access rather than cached.
     */
    private val ratingsContainer : LinearLayout
        get() = findViewById(R.id.ratingsContainer)
    /**
     * Null until `setup` is first called, and `onClick` requires it to be set.
     */
    private var point: T? = null

    private val shadow: RelativeLayout
        get() = findViewById(R.id.shadow)

    init {
        View.inflate(context, LAYOUT, this as ViewGroup)

        // Alpha stops 0, 0, 200 leave the upper two thirds clear and shade the bottom third toward
        // black at alpha 200.
        shadow.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0, 0, 200).map { Color.argb(it, 0, 0, 0) }.toIntArray())

        findViewById<View>(R.id.selectorView).setOnClickListener(this)

        // The cell stores itself as its own tag.
        tag = this

        val textColor = BaseApp.theme.colorOverImage()

        findViewById<TextView>(R.id.title_view).setTextColor(textColor)
        findViewById<TextView>(R.id.distance_view).setTextColor(textColor)

        findViewById<ImageView>(R.id.icon).setColorFilter(textColor)
        findViewById<ImageView>(R.id.route_icon).setColorFilter(textColor)

        findViewById<TextView>(R.id.title_view).typeface = ResourcesCompat.getFont(findViewById<TextView>(R.id.title_view).context, R.font.opensanssemibold)
        findViewById<TextView>(R.id.distance_view).typeface = ResourcesCompat.getFont(findViewById<TextView>(R.id.distance_view).context, R.font.opensansregular)

        // Gives 10dp padding on the left, top and right, with none at the bottom; at density 2
        // this is 20px.
        val i = (10 * ImageUtils.getDensity()).roundToInt()
        setPadding(i, i, i, 0)
    }

    fun setup(point: T) {
        // Uses T's equals, so an equal but different instance also counts as the same point.
        val keepPoint = point == this.point

        findViewById<TextView>(R.id.distance_view).text = BasePoiAdapter.distanceToText(point.lastDistance)
        findViewById<ImageView>(R.id.fav).visibility = if (FavoritesManager.isFavorite(point)) View.VISIBLE else View.GONE

        // Same point as before: only distance and favourite state need refreshing
        if (keepPoint) return

        this.point = point

        findViewById<TextView>(R.id.title_view).text = point.name

        findViewById<TopIcon>(R.id.top_view).visibility = if (point.isTop) View.VISIBLE else View.GONE
        setRatings(point)
        // The point must also implement Requestable, or this cast throws ClassCastException.
        BookingUiHelper.initBookingButton(findViewById<BookIcon>(R.id.bookable), point as Requestable)

        val iconForPoint = MySightPOI.iconForPoint(point)
        findViewById<ImageView>(R.id.icon).visibility = if (iconForPoint == null) View.GONE else View.VISIBLE
        if (iconForPoint != null) {
            UIL.displayImage(iconForPoint, findViewById<ImageView>(R.id.icon))
        }

        // The equality check drops an image URL from an earlier binding that finishes after the
        // cell has moved to another point.
        point.getFirstGalleryUrlTask(Task.BACKGROUND_EXECUTOR).onSuccess(Continuation<String, Unit> { task ->
            if (this.point == point) UIL.displayImage(task.result, findViewById<ImageView>(R.id.image_view))
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun setRatings(point: T) {
        // Ratings are fetched only when GuestHelper allows place ratings. Otherwise the container
        // is hidden at once.
        if (GuestHelper.get().showPlaceRatings()) {
            point.getRatingsTask(Task.BACKGROUND_EXECUTOR).onSuccess(Continuation<ArrayList<RatingPoints>, Unit> { task ->
                if (this.point == point) setRating(task.result)
            }, Task.UI_THREAD_EXECUTOR)
        } else {
            setRating(null)
        }
    }

    /**
     * A null or empty list hides the container, and any other list shows it and hands it to the
     * helper.
     */
    private fun setRating(it: List<RatingPoints>?) {
        if (it == null || it.isEmpty()) {
            ratingsContainer.setGone(true)
        } else {
            ratingsContainer.visibility = View.VISIBLE
            ratingHelper.setRatings(it)
        }
    }

    override fun onClick(v: View) {
        BasePoiAdapter.openPoint(context, point!!)
    }

    companion object {
        val LAYOUT = R.layout.poi_grid_item
    }
}
