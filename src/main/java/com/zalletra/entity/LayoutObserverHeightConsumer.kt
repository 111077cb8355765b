/*
 * Takes each new target height and animates the observer's container to it over 500 ms, keeping
 * animatingSubj true for the animation's duration.
 */
package com.zalletra.entity

import androidx.core.animation.doOnEnd

import com.renleren.common.utils.AnimationUtils

import io.reactivex.functions.Consumer

internal class LayoutObserverHeightConsumer(private val observer: ResizableFragmentPagerAdapter.LayoutObserver) :
    Consumer<Int> {
    override fun accept(it: Int) {
        // True here makes the observer's filter drop layout changes that the animation itself
        // causes.
        observer.animatingSubj.onNext(true)
        AnimationUtils.animateViewHeight(observer.container, it, 500).apply {
            doOnEnd {
                observer.animatingSubj.onNext(false)
            }
            observer.animationListener?.let { this.addListener(it) }
            start()
        }
    }
}
