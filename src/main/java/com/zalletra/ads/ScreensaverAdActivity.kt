/*
 * Same layout as FullAdActivity but for AdScreen.Saver, and its window may show above the lock
 * screen through FLAG_SHOW_WHEN_LOCKED. start launches it only when hasAds() is true and the
 * cached-plus-network ads hold at least one Saver ad.
 */
package com.zalletra.ads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.guest.GuestHelper

import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import kotlin.math.roundToInt

class ScreensaverAdActivity : AppCompatActivity() {

    private val fullScreenAdView by lazy { FullScreenAdView.wrapped(this, AdScreen.Saver) }
    private val closeButton: ImageButton by lazy {
        ImageButton(this).apply {
            setImageResource(R.drawable.ic_close_black_48dp)
            setOnClickListener { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        setContentView(fullScreenAdView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addContentView(closeButton, ViewGroup.LayoutParams((50f * ImageUtils.density).roundToInt(), (50f * ImageUtils.density).roundToInt()))
    }

    companion object {
        /**
         * Matches the AdScreen.Saver the activity's own view uses, so the check and the display
         * look at the same screen.
         */
        private val screen = AdScreen.Saver
        fun start(context: Context) {
            if (!GuestHelper.get.hasAds()) return

            // Having a Saver ad only decides whether to start. None is passed on, and the activity
            // shows its own Saver ad.
            AdLoader.loadCacheAndNetwork()
                    .map { it.adsForScreen(screen) }
                    .filter { it.isNotEmpty() }
                    .doOnSuccess {
                        context.startActivity(Intent(context, ScreensaverAdActivity::class.java))
                    }
                    .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { Log.w("ScreensaverAdActivity", "start" + ": error", it) })
        }
    }

}
