package com.renleren.common.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.Shape
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.view.View

/**
 * Builds a state-list drawable (or color state list) from a normal state plus optional pressed,
 * selected and disabled states. Each state is a drawable or a color; a color is painted in the
 * [icon] shape when one is set, else as a plain rectangle. Resources are needed only by the *Res
 * setters.
 */
class MSDrawable(private val resources: Resources? = null) {

    constructor(context: Context) : this(context.resources)

    private var normal: Drawable? = null
    private var pressed: Drawable? = null
    private var selected: Drawable? = null

    @ColorInt private var normalColor: Int? = null
    @ColorInt private var pressedColor: Int? = null
    @ColorInt private var disabledColor: Int? = null
    private var pressedFromNormal = false

    private var shape: Shape? = null

    fun normal(drawable: Drawable, @ColorInt tint: Int? = null): MSDrawable {
        normal = tinted(drawable, tint)
        return this
    }

    fun normalRes(@DrawableRes res: Int, @ColorInt tint: Int? = null): MSDrawable = normal(drawable(res), tint)

    fun pressed(drawable: Drawable): MSDrawable {
        pressed = drawable
        return this
    }

    fun selected(drawable: Drawable, @ColorInt tint: Int? = null): MSDrawable {
        selected = tinted(drawable, tint)
        return this
    }

    fun selectedRes(@DrawableRes res: Int, @ColorInt tint: Int? = null): MSDrawable = selected(drawable(res), tint)

    fun normalColor(@ColorInt color: Int): MSDrawable {
        normalColor = color
        return this
    }

    /**
     * Without a color, the pressed color is the normal color made darker.
     */
    fun pressedColor(@ColorInt color: Int? = null): MSDrawable {
        pressedColor = color
        pressedFromNormal = color == null
        return this
    }

    fun disabledColor(@ColorInt color: Int): MSDrawable {
        disabledColor = color
        return this
    }

    /**
     * The shape that state colors are painted in.
     */
    fun icon(shape: Shape): MSDrawable {
        this.shape = shape
        return this
    }

    fun build(): StateListDrawable {
        val drawable = StateListDrawable()
        // The first matching state wins, so the plain normal state goes last.
        disabledColor?.let { drawable.addState(intArrayOf(-android.R.attr.state_enabled), colorDrawable(it)) }
        (pressed ?: pressedColorOrNull()?.let { colorDrawable(it) })?.let { drawable.addState(intArrayOf(android.R.attr.state_pressed), it) }
        selected?.let { drawable.addState(intArrayOf(android.R.attr.state_selected), it) }
        (normal ?: normalColor?.let { colorDrawable(it) })?.let { drawable.addState(intArrayOf(), it) }
        return drawable
    }

    fun asBackground(view: View) = ViewCompat.setBackground(view, build())

    /**
     * The state colors as a color state list; a missing normal color is transparent.
     */
    fun asColorStateList(): ColorStateList {
        val states = ArrayList<IntArray>()
        val colors = ArrayList<Int>()
        disabledColor?.let { states.add(intArrayOf(-android.R.attr.state_enabled)); colors.add(it) }
        pressedColorOrNull()?.let { states.add(intArrayOf(android.R.attr.state_pressed)); colors.add(it) }
        states.add(intArrayOf())
        colors.add(normalColor ?: 0)
        return ColorStateList(states.toTypedArray(), colors.toIntArray())
    }

    private fun pressedColorOrNull(): Int? =
            if (pressedFromNormal) normalColor?.let { ResourceUtils.computeDarkerColor(it, PRESSED_DARKNESS) } else pressedColor

    private fun colorDrawable(@ColorInt color: Int): Drawable =
            shape?.let { ShapeDrawable(it.clone()).apply { paint.color = color } } ?: ColorDrawable(color)

    private fun drawable(@DrawableRes res: Int): Drawable =
            ResourcesCompat.getDrawable(resources!!, res, null)!!

    /**
     * mutate() keeps the tint off other users of the same resource or cached drawable.
     */
    private fun tinted(drawable: Drawable, @ColorInt tint: Int?): Drawable =
            if (tint == null) drawable else drawable.mutate().apply { setColorFilter(tint, PorterDuff.Mode.SRC_ATOP) }

    companion object {
        private const val PRESSED_DARKNESS = 0.15
    }
}
