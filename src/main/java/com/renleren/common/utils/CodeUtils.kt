package com.renleren.common.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.renleren.common.CFApp
import java.util.Arrays

object CodeUtils {

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Null-safe equality: two nulls are equal.
     */
    @JvmStatic
    fun equals(a: Any?, b: Any?): Boolean = a == b

    /**
     * A hash code combining the values, in order.
     */
    @JvmStatic
    fun hash(vararg values: Any?): Int = Arrays.hashCode(values)

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * A short toast with the app context; from any thread.
     */
    @JvmStatic
    fun toast(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    /**
     * A long toast with the app context; from any thread.
     */
    @JvmStatic
    fun ltoast(text: CharSequence?) = toast(text, Toast.LENGTH_LONG)

    private fun toast(text: CharSequence?, duration: Int) {
        val show = Runnable { Toast.makeText(CFApp.getContext(), text, duration).show() }
        if (isMainThread()) show.run() else mainHandler.post(show)
    }

    /**
     * Calls the block after the view's next layout, once.
     */
    @JvmStatic
    fun <T : View> runOnceOnLayoutChange(view: T, block: (T) -> Unit) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                block(view)
            }
        })
    }

    /**
     * Calls the block after each layout of the view, until it returns true (a block returning
     * anything else runs on every layout).
     */
    @JvmStatic
    fun <T : View, R> runOnLayoutChange(view: T, block: (T) -> R) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if ((block(view) as Any?) == true) v.removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Calls the block on the view tree's next global layout, once.
     */
    @JvmStatic
    fun <T : View> runOnFirstGlobalLayout(view: T, block: (T) -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block(view)
            }
        })
    }
}

/**
 * Calls the block after the view's next layout, once.
 */
fun <T : View> T.runOnceOnLayoutChange(block: (T) -> Unit) = CodeUtils.runOnceOnLayoutChange(this, block)

/**
 * Calls the block after each layout of the view, until it returns true.
 */
fun <T : View, R> T.runOnLayoutChange(block: (T) -> R) = CodeUtils.runOnLayoutChange(this, block)
