/*
 * Builds round button drawables: a coloured oval background with an optional icon layered on top,
 * shrunk to fit ICON_SIZE and centred in a BTN_SIZE square. build returns a normal/pressed state
 * drawable through MSDrawable, and uses only the two circles when no icon is given.
 * buildSingleState returns one layered drawable on the normal circle. processIcon optionally tints
 * the icon white and computes the insets, which makeSingleStateIcon applies to the icon layer.
 */
package com.zalletra.home

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import com.renleren.common.extensions.tint
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.zalletra.home.ShortcutAdapter.Companion.BTN_SIZE
import com.zalletra.home.ShortcutAdapter.Companion.ICON_SIZE

open class ShortcutDrawableMaker(val resources: Resources, normalColor: Int = 0, pressedColor: Int = 0) {

    /**
     * Created on first use from the constructor colours. The same instance then serves as the
     * background layer of every drawable this maker builds, so changing it shows in all of them.
     */
    private val circleDrawable by lazy { backgroundForColor(normalColor) }
    private val pressedCircleDrawable by lazy { backgroundForColor(pressedColor) }

    //region BUILDERS

    fun build(icon: BitmapDrawable?, tint: Boolean = true): Drawable {
        val final: Drawable = if (icon == null) {
            MSDrawable().normal(circleDrawable).pressed(pressedCircleDrawable).build()
        } else {
            val (icon: BitmapDrawable, margin: Rect) = processIcon(icon, tint)
            makeNormalAndPressedIcon(icon, margin)
        }
        // Fixes the bounds to the BTN_SIZE square that updateMargin assumes, so the icon insets
        // line up with the drawn area.
        final.setBounds(0, 0, BTN_SIZE, BTN_SIZE)
        return final
    }

    fun buildSingleState(icon: BitmapDrawable, tint: Boolean = true): LayerDrawable {
        val (icon: BitmapDrawable, margin: Rect) = processIcon(icon, tint)
        val final = makeSingleStateIcon(circleDrawable, icon, margin)
        final.setBounds(0, 0, BTN_SIZE, BTN_SIZE)
        return final
    }

    //endregion

    //region COMPOSERS

    private fun makeNormalAndPressedIcon(icon: BitmapDrawable, margin: Rect): StateListDrawable {
        val normal = makeSingleStateIcon(circleDrawable, icon, margin)
        val pressed = makeSingleStateIcon(pressedCircleDrawable, icon, margin)
        return MSDrawable().normal(normal).pressed(pressed).build()
    }

    //endregion

    /**
     * Tints the icon white if requested and calculates the margin that centers the icon, fitted to [ICON_SIZE],
     * inside the button.
     *
     * @param icon The icon to process
     * @param tint Whether to tint the icon or not
     * @return A pair containing the icon to use and the calculated margin to be used in the composition
     */
    protected fun processIcon(icon: BitmapDrawable, tint: Boolean = true): Pair<BitmapDrawable, Rect> {
        val newIcon = if (tint) {
            // Tinting wraps a new bitmap, but the margin below is still measured from the original
            // icon's intrinsic size.
            BitmapDrawable(resources, icon.bitmap.tint(Color.WHITE))
        } else {
            icon
        }
        val margin = updateMargin(icon)
        return Pair(newIcon, margin)
    }

    private fun updateMargin(icon: BitmapDrawable): Rect {
        val src = Rect(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        val dst = Rect(0, 0, ICON_SIZE, ICON_SIZE)
        ImageUtils.scaleRectToFit(src, dst, true)

        // The margin is taken from src after scaleRectToFit has run on it against the ICON_SIZE
        // box. Each inset is half of the space left in BTN_SIZE, so left equals right and top
        // equals bottom. Example: BTN_SIZE 100 and fitted width 61 give insets of 19, because
        // integer division drops the odd pixel, and the icon is drawn 62 wide.
        return Rect(
                (BTN_SIZE - src.width()) / 2,
                (BTN_SIZE - src.height()) / 2,
                (BTN_SIZE - src.width()) / 2,
                (BTN_SIZE - src.height()) / 2)
    }


    protected fun backgroundForColor(normalColor: Int): ShapeDrawable {
        val shape = ShapeDrawable(OvalShape())
        shape.paint.color = normalColor
        return shape
    }

    protected fun makeSingleStateIcon(background: ShapeDrawable, icon: Drawable, margin: Rect): LayerDrawable {
        val final = LayerDrawable(arrayOf(background, icon))
        // Layer 1 is the icon, so only it is inset; the background at layer 0 fills the whole
        // bounds.
        final.setLayerInset(1, margin.left, margin.top, margin.right, margin.bottom)
        return final
    }
}
