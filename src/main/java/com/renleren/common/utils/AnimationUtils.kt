package com.renleren.common.utils

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView

object AnimationUtils {

    /**
     * Animates the view's layout height from its current height. The animator is not started.
     */
    @JvmStatic
    fun animateViewHeight(view: View, toHeight: Int, duration: Int): ValueAnimator = animateViewHeight(view, view.height, toHeight, duration)

    /**
     * Animates the view's layout height from [fromHeight] to [toHeight] pixels over [duration] ms.
     * The animator is not started. A view without layout params is left alone.
     */
    @JvmStatic
    fun animateViewHeight(view: View, fromHeight: Int, toHeight: Int, duration: Int): ValueAnimator =
            ValueAnimator.ofInt(fromHeight, toHeight).apply {
                this.duration = duration.toLong()
                addUpdateListener { animator ->
                    view.layoutParams?.let {
                        it.height = animator.animatedValue as Int
                        view.layoutParams = it
                    }
                }
            }

    /**
     * Cross-fades from the view's current image (or nothing) to the bitmap over [duration] ms.
     */
    @JvmStatic
    fun setImageBitmapWithXFade(imageView: ImageView, bitmap: Bitmap, duration: Int) {
        val current = imageView.drawable ?: ColorDrawable(Color.TRANSPARENT)
        val transition = TransitionDrawable(arrayOf(current, BitmapDrawable(imageView.resources, bitmap)))
        transition.isCrossFadeEnabled = true
        imageView.setImageDrawable(transition)
        transition.startTransition(duration)
    }
}
