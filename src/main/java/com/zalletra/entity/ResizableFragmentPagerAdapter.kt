package com.zalletra.entity

import android.animation.Animator
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import android.view.ViewGroup

import com.renleren.common.extensions.measureHeight
import com.renleren.common.utils.AnimationUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimpleAnimatorListener
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

/**
 * Especial adapter with the following features:
 * - observes the current fragment's [View] and animates the [ViewPager] height
 *   changes as the child layout would pass
 * - exposes its primary fragment
 * - interface to add callbacks on its events: [onNewPrimary] and listen to the
 *   height change animation with [animationListener]
 */
abstract class ResizableFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Watches one fragment view's layout changes and animates the container height to match. It
     * subscribes on construction and completes when the container detaches; the owner disposes it
     * when the page changes.
     */
    class LayoutObserver(
        private val fView: View,
        val container: ViewGroup,
        val animationListener: Animator.AnimatorListener?
    ) {
        companion object {
            private const val TAG = "ResizableFragmentPagerAdapter\$LayoutObserver"
        }
        /**
         * True while a height animation runs, so layout changes caused by that animation are
         * dropped and cannot retrigger it.
         */
        val animatingSubj = BehaviorSubject.createDefault(false)
        /**
         * A 200 ms debounce merges bursts of layout passes. Repeated heights, and heights equal to
         * the container's current height, start no animation.
         */
        val disposable: Disposable = RxView.layoutChanges(fView)
            .map { /* Unit */ }
            .takeUntil(RxView.detaches(container).map { /* Unit */ })
            .withLatestFrom(animatingSubj, LayoutObserverLatestFromCombiner())
            .filter { it == false }
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { fView.measureHeight().coerceIn(container.minimumHeight, 8_388_607) }
            .distinctUntilChanged()
            .filter { container.height != it }
            .doOnNext(LayoutObserverHeightConsumer(this))
            .let { heightChanges ->
                // Verbose logging of the height changes only when logging to the console
                if (Log.isConsoleLogging()) heightChanges
                    .doOnEach(LayoutObserverDebugLogNotificationConsumer<Int>(TAG, "height changes"))
                    .doOnDispose { Log.v(TAG, "height changes [Dispose]") }
                    .doOnSubscribe(LayoutObserverDebugLogSubscribeConsumer<Int>(TAG, "height changes"))
                else heightChanges
            }
            .subscribe(Functions.emptyConsumer(), LayoutObserverErrorConsumer(TAG, "height changes"), LayoutObserverCompleteAction(TAG, "height changes"))
    }

    /**
     * Optional listener/animator
     */
    var animationListener: SimpleAnimatorListener? = null

    /**
     * Binds two observables, one listening to the current fragment's layout
     * changes, and another to the container's detach.  And imposing a few limitations.
     */
    private var layoutListener: LayoutObserver? = null

    /**
     * Exposes the current primary fragment (that's the one that always gets a setUserVisibleHint(true))
     */
    var primary: Fragment? = null
        private set

    /**
     * Optional callback in case updates needs to be done.
     */
    var onNewPrimary: ((fragment: Fragment, position: Int) -> Unit)? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        if (primary != obj) {
            primary = obj as Fragment
            onNewPrimary?.invoke(obj, position)
        }

        // setPrimaryItem is called repeatedly for the same page, so only a change of position
        // triggers a resize.
        if (position != mCurrentPosition && container is ResizableViewPager) {
            val primaryAsFragment = obj as? Fragment

            // Without a view, this returns before mCurrentPosition is updated, so a later call for
            // the same position retries.
            val frag = primaryAsFragment ?: return
            val view = frag.view ?: return

            // Drops the previous page's observer so only the current page drives the height.
            layoutListener?.disposable?.dispose()
            layoutListener = null
            mCurrentPosition = position

            // Measures at the container's exact width so the wrapped height matches what the pager
            // will lay out.
            view.measure(View.MeasureSpec.makeMeasureSpec(container.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(16_777_215, View.MeasureSpec.AT_MOST))
            val viewHeight = view.measureHeight().coerceIn(container.minimumHeight, 8_388_607)
            val animator = AnimationUtils.animateViewHeight(container, container.height, viewHeight, 500)
            animationListener?.let { animator.addListener(it) }
            animator.start()

            layoutListener = LayoutObserver(view, container, animationListener)
        }
    }

    /**
     * Starts at -1 so the first primary item always counts as a change of position.
     */
    private var mCurrentPosition = -1
}
