/*
 * Shows rating points in a container of TextViews, one per rating type, with each view chosen by
 * the type's ordinal. setRatings hides every view, then looks up each rating's type in the
 * configuration. The first time a view is used, it loads a tinted icon as the view's left
 * drawable, and it reveals the view with the points once that icon task succeeds. Views for types
 * without a rating stay hidden.
 */
package com.zalletra.util

import android.support.annotation.ColorInt
import android.support.v4.content.res.ResourcesCompat
import android.view.ViewGroup
import android.widget.TextView
import bolts.Task
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image.Companion.url
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.services.ConfigurationManager
import kotlin.math.roundToInt
import pt.beware.RouteCore.RatingPoints

class RatingHelper(container: ViewGroup) {

    // One text view per supported rating type, indexed by the type's ordinal
    private val ratingViews: List<TextView> by lazy {
        (0 until container.childCount).map { container.getChildAt(it) as TextView }
    }

    @ColorInt private val color = BaseApp.theme.colorOverImage()

    init {
        init()
    }

    fun init() {
        ratingViews.forEach {
            it.setTextColor(color)
            it.textSize = 14f
            it.typeface = ResourcesCompat.getFont(it.context, R.font.opensansregular)
        }
    }

    fun setRatings(ratings: List<RatingPoints>?) {

        // Hiding everything first keeps a rating missing from the new list from leaving a stale
        // value visible.
        ratingViews.forEach { it.setGone(true) }

        if (ratings == null) return

        ratings.forEach { setRatingOnSpecificView(ratingViews, it, color) }
    }


    private fun setRatingOnSpecificView(list: List<TextView>, rating: RatingPoints, @ColorInt color: Int) {

        val ratingPointType = ConfigurationManager.getConfiguration()!!.getRatingType(rating.ratingTypeId) ?: return

        val type = ratingPointType.type ?: return
        // The container needs a child for each ordinal; ordinal 2, for example, needs at least
        // three children.
        val view = list[type.ordinal]

        var imageTask: Task<Void> = Task.forResult(null)

        // A left drawable already present means the icon was loaded earlier, so only the text
        // changes.
        if (view.compoundDrawables[0] == null) {
            if (ratingPointType.iconImagePath == null) return

            imageTask = url(ratingPointType.iconImagePath!!)
                    .tint(color)
                    .apply {
                        crop = false
                        // Caps the icon at 20×12 dp in pixels; a density of 2.0 gives 40×24.
                        maxWidth = (20 * ImageUtils.getDensity()).roundToInt()
                        maxHeight = (12 * ImageUtils.getDensity()).roundToInt()
                    }
                    .placeOn(view, CompoundPlacement.LEFT)
                    .makeVoid()
        }

        // If the icon load fails or is cancelled, the view stays hidden.
        imageTask.onSuccess {
            view.text = rating.points.toString()
            view.setGone(false)
        }
    }

}
