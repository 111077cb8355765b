/*
 * Shows a swiping carousel of ads on top of Gallery, or collapses it to zero height when there are
 * none. Construction starts a load that merges cached and network ads, filters them for the given
 * screen and, once the view is in a window, displays them shuffled on the main thread. Display
 * sets up click handling, a page listener that logs each shown ad, and a four-second auto-advance
 * timer that stops when the activity pauses, stops or is destroyed. After the first load,
 * willReappear reloads if the demo-ads setting changed or nothing is shown; otherwise it restarts
 * the timer and steps one page.
 */
package com.zalletra.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.widgets.Gallery
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.guest.GuestAnalytics
import com.zalletra.guest.GuestHelper
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.support.v4.view.RxViewPager
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Hide it if added while it doesn't have ads.
 */
abstract class BaseAdView(context: Context, var screen: AdScreen, private var onDisplay: (() -> Unit)? = null) : Gallery(context) {
    /**
     * Last list passed to display; an equal list arriving again, such as the network result
     * matching the cache, is skipped.
     */
    private var displayingAds: AdsList? = null
    private var pageChangeListener: ViewPager.SimpleOnPageChangeListener? = null
    var disposable: Disposable? = null
    /**
     * Set when the guest has no ads or after a non-empty list is displayed; an empty filtered list
     * leaves it false, so willReappear does nothing.
     */
    private var initialLoadDone = false
    val analytics: GuestAnalytics by lazy { GuestHelper.analytics }

    /**
     * Emits once the view is in a window: at once if already attached, else on the next attach
     * event.
     */
    private val attach: Maybe<Unit> get() = if (ViewCompat.isAttachedToWindow(this)) Maybe.just(Unit) else RxView.attaches(this).map(VoidToUnit).firstElement()

    /**
     * Demo-ads flag as read at construction or the last change; willReappear reloads when it
     * differs.
     */
    private var lastAdSetting = false

    init {
        lastAdSetting = GuestHelper.get.demoAds()
        scaleUp()
        load(screen)
    }

    fun load(scrn: AdScreen) {
        // With no ads for the guest, the view collapses once attached, and the load counts as
        // done.
        if (!GuestHelper.get.hasAds()) {
            attach.doOnSuccess { hide() }
                    .subscribe({}, { Log.w(TAG, "load: error", it) })
            initialLoadDone = true
            return
        }
        val cacheAndNetwork = AdLoader.loadCacheAndNetwork().toObservable()
        val window = attach.toObservable()

        // Waits for both an ads result and attachment, then re-emits for each cache or network
        // result, so cached ads can show first and be replaced later.
        Observables.combineLatest(cacheAndNetwork, window) { s, _ -> s }
                .let { observable ->
                    if (Log.isConsoleLogging()) {
                        observable
                                .doOnEach {
                                    when {
                                        it.isOnNext -> Log.v(TAG, "adView observable [Next: ${it.value}]")
                                        it.isOnError -> Log.v(TAG, "adView observable [Error: ${it.error}]")
                                        it.isOnComplete -> Log.v(TAG, "adView observable [Completed]")
                                        else -> TODO()
                                    }
                                }
                                .doOnDispose { Log.v(TAG, "adView observable [Dispose]") }
                                .doOnSubscribe { Log.v(TAG, "adView observable [Subscribe]") }
                    } else {
                        observable
                    }
                }
                .map { it.filter(scrn) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { display(it) }
                .subscribe({ }, { Log.w(TAG, "load: error", it) }, { Log.d(TAG, "load: completed") })
    }

    fun display(ads: AdsList) {
        // An equal list returns early, so the pages, listener and timer are left untouched.
        if (displayingAds == ads) return
        displayingAds = ads
        Log.d(TAG, "ad count: ${ads.size}")
        // onDisplay stays pending and initialLoadDone stays unchanged when the filtered list is
        // empty.
        if (ads.isEmpty()) {
            hide()
            return
        }
        // Shuffles in place, so displayingAds and the page listener see the same order as the
        // pages.
        Collections.shuffle(ads)
        val urls = ads.map {
            imageTransform(it)
        }

        setupWithUrlsForObjects(urls, ads, Gallery.OnItemClickListener<Ad> { onAdClicked(it) })

        setPageChangeListener(ads)

        // The first ad is logged here directly; later pages are logged by the listener.
        analytics.adDisplayed(ads[0],screen)
        relayout(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = 3 * ImageUtils.getDensity()
        }
        // Cleared after its first call, so the callback runs once for this view.
        onDisplay?.invoke()
        onDisplay = null
        initialLoadDone = true

        if (ads.size <= 1) return

        setupTimedSlideshow()
    }

    /**
     * Log Ad displays
     */
    private fun setPageChangeListener(ads: AdsList) {
        // Drops the old listener so each selection is logged once, against the current list.
        pageChangeListener?.let {
            super.removeOnPageChangeListener(it)
            pageChangeListener = null
        }
        val listener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                analytics.adDisplayed(ads[position],screen)
            }
        }
        super.addOnPageChangeListener(listener)
        pageChangeListener = listener
    }

    /**
     * Setup timer to advance to next Ad.
     * RETURN TRUE if timer is active.
     */
    private fun setupTimedSlideshow(): Boolean {
        if (count <= 1) return false

        (context as? LifecycleProvider<ActivityEvent>)?.let { lm ->
            disposable?.dispose()
            disposable = RxViewPager.pageSelections(this)
                    // cancels the previous timer and starts a new one every time a page is selected
                    .switchMap { Observable.timer(4, TimeUnit.SECONDS) }
                    .take((count - 1).toLong())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { setCurrentItem((currentItem + 1) % count, true) }
                    .subscribe({}, { Log.w(TAG, ".AD.Timer: error", it) }, { Log.d(TAG, ".AD.Timer: completed") })

            // Disposes the timer on the first pause, stop or destroy; willReappear starts a new
            // one.
            lm.lifecycle().filter { it in listOf(ActivityEvent.PAUSE, ActivityEvent.STOP, ActivityEvent.DESTROY) }.firstOrError()
                    .subscribe { _ -> disposable?.dispose() }
            return true
        }
        return false
    }

    open fun onAdClicked(it: Ad) {
        analytics.adOpened(it, screen)
        // URL-only ads open their url; others open the detail screen with the ad and this screen's
        // name. The context must be an Activity.
        val intent: Intent = if (it.isUrlOnly) {
            UrlUtils.intentForUrl(it.url!!)
        } else {
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).ad(it).build().putExtra("SCREEN_ID", screen.name)
        }
        (context as Activity).startActivity(intent)
    }

    fun willReappear() {
        if (!initialLoadDone) return

        if (!GuestHelper.get.hasAds()) {
            attach.doOnSuccess { hide() }
                    .subscribe({}, { Log.w(TAG, "willReappear: error", it) })
            return
        }

        val nuvalue = GuestHelper.get.demoAds()
        if (lastAdSetting != nuvalue) {
            lastAdSetting = nuvalue
            load(screen)
        } else {

            // A null adapter means no list was ever displayed, for example because the earlier one
            // was empty.
            if (adapter == null) {
                // nothing is displayed yet, so load again
                load(screen)
            } else {

                if (count <= 1) return

                setupTimedSlideshow()

                // The jump also restarts the four-second wait, because the new timer listens to
                // page selections.
                setCurrentItem((currentItem + 1) % count, false)

            }
        }
    }

    private fun hide() {
        relayout(false)
    }

    private fun relayout(show: Boolean) {
        Log.d(TAG, "show: $show")
        (parent as? AdWrapperViewGroup)?.apply {
            // Inside an AdWrapperViewGroup, the wrapper's flag is set and the height is only
            // changed when showing; elsewhere the height is set directly.
            this.show = show
            if (show) adjustHeight(show)
        } ?: adjustHeight(show)
    }

    private fun adjustHeight(show: Boolean) {
        // Width times ratioHoW, so 1080 pixels at 0.5 gives 540; hiding sets 0.
        layoutParams?.apply { height = if (show) (resources.displayMetrics.widthPixels * ratioHoW).toInt() else 0 }
        requestLayout()
    }

    /**
     * Height-to-width ratio of the carousel, set by each subclass.
     */
    abstract val ratioHoW: Double
    /**
     * Maps each ad to the image URL shown on its page.
     */
    abstract val imageTransform: (Ad) -> String

    companion object {
        private const val TAG = "BaseAdView"
    }
}
