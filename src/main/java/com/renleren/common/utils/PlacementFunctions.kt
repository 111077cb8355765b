package com.renleren.common.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Where an [Image] puts its drawable: a view's background, an ImageView's image or a TextView's
 * compound drawable.
 */
object PlacementFunctions {

    /**
     * Reads and writes the drawable at one place of a view.
     */
    interface DrawableDelegate {
        var drawable: Drawable?
    }

    class BackgroundOfView(private val view: View) : DrawableDelegate {
        override var drawable: Drawable?
            get() = view.background
            set(value) = ViewCompat.setBackground(view, value)
    }

    /**
     * A non-null [scaleType] is set on the view with each drawable.
     */
    class ImageOfImageView(private val view: ImageView, private val scaleType: ImageView.ScaleType?) : DrawableDelegate {
        override var drawable: Drawable?
            get() = view.drawable
            set(value) {
                scaleType?.let { view.scaleType = it }
                view.setImageDrawable(value)
            }
    }

    /**
     * The other compound drawables are kept. The drawable is drawn at its own bounds.
     */
    class CompoundOfTextView(private val view: TextView, private val placement: CompoundPlacement) : DrawableDelegate {
        private val index get() = when (placement) {
            CompoundPlacement.LEFT -> 0
            CompoundPlacement.TOP -> 1
        }

        override var drawable: Drawable?
            get() = view.compoundDrawables[index]
            set(value) {
                val drawables = view.compoundDrawables
                drawables[index] = value
                view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
            }
    }

    /**
     * Cross-fades from the delegate's current drawable (or nothing) to a new one.
     */
    class XFade(private val delegate: DrawableDelegate) {
        fun setDrawable(drawable: Drawable) {
            val current = delegate.drawable ?: ColorDrawable(Color.TRANSPARENT)
            val transition = TransitionDrawable(arrayOf(current, drawable))
            transition.isCrossFadeEnabled = true
            // Compound drawables are drawn at their bounds, so the fade takes the new drawable's.
            transition.bounds = drawable.copyBounds()
            delegate.drawable = transition
            transition.startTransition(DURATION_MS)
        }
    }

    private const val DURATION_MS = 300
}
