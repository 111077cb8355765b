/*
 * Kotlin extensions for translated strings, non-localized app labels, binding Rx streams to an
 * activity's destroy event, and looping an animated drawable. The looping property registers or
 * clears animation callbacks. bindLoopingToActivity drives it from the activity lifecycle: it
 * loops while resumed, stops after pause, and lets the subscription end at DESTROY.
 */
package com.zalletra

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.graphics.drawable.Animatable2Compat
import android.support.graphics.drawable.AnimatedVectorDrawableCompat

import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable

import pt.beware.common.Localization

val String.translated: String
    get() = Localization.tf(this)

/**
 * getApplicationInfo throws NameNotFoundException for a package that is not installed. The result
 * is null when the label exists only as a string resource, because nonLocalizedLabel is then
 * unset.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.englishNameOfPackage(packageName: String) = englishNameOfAppInfo(getApplicationInfo(packageName, 0))
fun PackageManager.englishNameOfAppInfo(appInfo: ApplicationInfo) = appInfo.nonLocalizedLabel?.toString()

fun <T> Observable<T>.bindUntilDestroy(activity: LifecycleProvider<ActivityEvent>): Observable<T> = bindUntilEvent(activity, ActivityEvent.DESTROY)

// Restarts the animation each time it ends while looping is enabled
private var Drawable.looping: Boolean
    get() = (this as Animatable).isRunning
    set(value) {
        // Drawables that are not Animatable are ignored by the setter, so setting looping on them
        // has no effect.
        if (this !is Animatable) return
        if (value) {
            AnimatedVectorDrawableCompat.registerAnimationCallback(this, object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // The restart is queued on the main thread's looper rather than run inside the
                    // end callback itself.
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            start()
                        }
                    })
                }
            })
            this.start()
        } else {
            // This removes every callback on the drawable, not only the looping one. It does not
            // stop the current run; the animation plays to its end and then is not restarted.
            AnimatedVectorDrawableCompat.clearAnimationCallbacks(this)
        }
    }

fun Drawable.bindLoopingToActivity(lifecycleProvider: LifecycleProvider<ActivityEvent>) {
    // The subscription is ended by bindUntilEvent at DESTROY, so no explicit disposal is kept.
    lifecycleProvider.lifecycle()
            .bindUntilEvent(lifecycleProvider, ActivityEvent.DESTROY)
            .doOnNext {
                when (it) {
                    ActivityEvent.RESUME -> looping = true
                    ActivityEvent.PAUSE -> looping = false
                    else -> Unit
                }
            }
            .subscribe()
}
