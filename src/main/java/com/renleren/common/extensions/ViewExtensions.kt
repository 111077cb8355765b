/*
 * Extension helpers for Android views and contexts. They build LinearLayout and FrameLayout params
 * with margins, set, add or animate padding, toggle visibility, hide the soft keyboard or watch
 * whether it is hidden, measure heights and resolve themed drawables. Margin and padding helpers
 * resolve each side the same way: the single-side argument first, then the pair argument, then the
 * all-sides argument, then the current value. Layout-param setters assign layoutParams back to the
 * view after changing them, which is what makes the view lay out again.
 */
@file:JvmName("ViewExtensions")

package com.renleren.common.extensions

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.FontRes
import android.support.annotation.Px
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable

/**
 * Null when the view has no parent or its parent is not a ViewGroup.
 */
inline val View.parentView get() = parent as? ViewGroup

/**
 * Throws if layoutParams is null or is not a MarginLayoutParams.
 */
inline val View.marginLayoutParams get() : ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams

fun ProgressBar.indeterminateTint(color: Int) {
    // On Lollipop and later a tint list is set. Older versions get a color filter on the
    // indeterminate drawable, and SRC_ATOP keeps the drawable's own alpha shape.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        indeterminateTintList = ColorStateList.valueOf(color)
    } else {
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}

/**
 * The default argument requires the view's context to be an Activity; any other context makes the
 * cast throw.
 */
fun View.getPositionOfViewInActivity(activity: Activity = context as Activity): Point {
    val rectangle = Rect()
    val window = activity.window
    window.decorView.getWindowVisibleDisplayFrame(rectangle)
    // The top of the visible display frame is taken as the status bar height. For example, a
    // window y of 300 with a frame top of 72 gives a point y of 228.
    val statusBarHeight = rectangle.top

    val location = IntArray(2)
    this.getLocationInWindow(location)
    return Point(location[0], location[1] - statusBarHeight)
}

fun View.keyboardIsHidden(): Observable<Boolean> {
    // Only the first global layout is used, to capture the root view height as a fixed baseline.
    val data = RxView.globalLayouts(this).map(VoidToUnit)
        .take(1).map { this to rootView.height }

    // Each later layout is paired with that baseline. The keyboard counts as hidden when the
    // view's bottom on screen meets the baseline: with a root of 1920, a view at y 1800 and height
    // 120 gives true; if it is pushed up to y 1000, 920 ≠ 120 gives false. distinctUntilChanged
    // emits only on a change.
    return RxView.globalLayouts(this).map(VoidToUnit)
        .withLatestFrom<Pair<View, Int>, Pair<View, Int>>(data) { _, pair -> pair }
        .map { (view, rootHeight) ->
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rootHeight - location[1] == view.height
        }
        .distinctUntilChanged()
}

/**
 * NULL means doesn't change.
 */
fun linearLP(w: Int, h: Int, gravity: Int = Gravity.NO_GRAVITY, weight: Float = 0f, @Px left: Int? = null, @Px top: Int? = null, @Px right: Int? = null, @Px bottom: Int? = null, @Px leftRight: Int? = null, @Px topBottom: Int? = null,
             @Px margins: Int? = null): LinearLayout.LayoutParams {
    val linearLP = LinearLayout.LayoutParams(w, h, weight)
    linearLP.gravity = gravity

    // A side-specific value wins over its pair value, which wins over margins. With left 4,
    // leftRight 8 and margins 2, the margins become left 4, right 8, top 2 and bottom 2. New
    // params start at 0, so an unset side stays 0.
    linearLP.setMargins(left ?: leftRight ?: margins ?: linearLP.leftMargin,
        top ?: topBottom ?: margins ?: linearLP.topMargin,
        right ?: leftRight ?: margins ?: linearLP.rightMargin,
        bottom ?: topBottom ?: margins ?: linearLP.bottomMargin)

    return linearLP
}

/**
 * NULL means doesn't change.
 */
fun frameLP(w: Int, h: Int, @Px left: Int? = null, @Px top: Int? = null, @Px right: Int? = null, @Px bottom: Int? = null, @Px leftRight: Int? = null, @Px topBottom: Int? = null, @Px margins: Int? = null): FrameLayout.LayoutParams {
    // Same margin resolution as linearLP, without gravity or weight.
    val frameLP = FrameLayout.LayoutParams(w, h)

    frameLP.setMargins(left ?: leftRight ?: margins ?: frameLP.leftMargin,
        top ?: topBottom ?: margins ?: frameLP.topMargin,
        right ?: leftRight ?: margins ?: frameLP.rightMargin,
        bottom ?: topBottom ?: margins ?: frameLP.bottomMargin)

    return frameLP
}

/**
 * Returns the receiver whether or not it had a ViewGroup parent to be removed from; a null
 * receiver returns null.
 */
fun View?.remove(): View? = (this?.parent as? ViewGroup)?.removeView(this).let { this }

fun View.hideKeyboard() {
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Making the parent focusable in touch mode gives it a place to take focus when clearFocus runs,
 * so the field does not keep it.
 */
fun EditText.hideKeyboard() {
    (parent as? ViewGroup)?.isFocusableInTouchMode = true

    clearFocus()
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Each styling argument is applied only when non-null. textSize is given in sp because the float
 * setter interprets its value as sp.
 */
fun Context.textView(text: String?, textSizeSp: Int? = null, @ColorInt textColor: Int? = null, @FontRes typeFace: Int? = null, gravity: Int? = null, background: Drawable? = null): TextView = TextView(this).apply {
    this@apply.text = text
    if (textSizeSp != null) textSize = textSizeSp.toFloat()
    if (textColor != null) setTextColor(textColor)
    if (typeFace != null) typeface = ResourcesCompat.getFont(this@apply.context, typeFace)
    if (gravity != null) this@apply.gravity = gravity

    if (background != null) this@apply.background = background
}

/**
 * Returns the layoutParams height when it's positive, otherwise measures the view at the given width
 * (the screen width when zero) and returns the measured height.
 */
fun View.measureHeight(width: Int = this.width): Int {
    // A positive explicit height returns early. 0, MATCH_PARENT and WRAP_CONTENT fall through to a
    // real measure.
    layoutParams?.height?.takeIf { it > 0 }?.let { return it }
    val measureWidth = width.takeIf { it != 0 } ?: resources.displayMetrics.widthPixels
    // AT_MOST with a large cap lets the view report its natural height at the exact width.
    measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0xFFFFFF, View.MeasureSpec.AT_MOST))
    return measuredHeight
}

/**
 * Changes the height of all the Views in the collection, in layoutParams.
 */
fun List<View>.lpHeight(newHeight: Int) {
    // Uses the lpHeight setter, so views without layoutParams keep their size.
    forEach { it.lpHeight = newHeight }
}

/**
 * Changes the width of all the Views in the collection, in layoutParams.
 */
fun List<View>.lpWidth(newWidth: Int) {
    forEach { it.lpWidth = newWidth }
}

fun View.lp(width: Int? = null, height: Int? = null) {
    layoutParams?.also {
        // Only non-null arguments overwrite the width or height. Assigning the params back is what
        // triggers a new layout.
        width?.let { that -> it.width = that }
        height?.let { that -> it.height = that }
    }.also { layoutParams = it }
}

fun View.addPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    // Adds to the current padding rather than replacing it; negative values shrink it.
    setPadding(paddingLeft + left, paddingTop + top, paddingRight + right, paddingBottom + bottom)
}


fun TextView.setFont(@FontRes font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
}

/**
 * NULL means doesn't change.
 */
fun View.padding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null, leftRight: Int? = null, topBottom: Int? = null, all: Int? = null) {
    setPadding(left ?: leftRight ?: all ?: paddingLeft,
        top ?: topBottom ?: all ?: paddingTop,
        right ?: leftRight ?: all ?: paddingRight,
        bottom ?: topBottom ?: all ?: paddingBottom)
}

/**
 * NULL means doesn't change.
 */
fun View.animatePadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null, leftRight: Int? = null, topBottom: Int? = null, all: Int? = null, duration: Long = 200L) {
    // A null target leaves that side at its starting padding for the whole animation.
    val l = left ?: leftRight ?: all
    val t = top ?: topBottom ?: all
    val r = right ?: leftRight ?: all
    val b = bottom ?: topBottom ?: all

    val oldL = paddingLeft
    val oldT = paddingTop
    val oldR = paddingRight
    val oldB = paddingBottom

    ValueAnimator.ofFloat(0f, 1f).apply {
        this.duration = duration
        addUpdateListener {
            // Each frame interpolates linearly from the starting padding: from 10 to 30 at
            // fraction 0.5 gives 10 + 20 × 0.5 = 20, truncated by toInt.
            setPadding(
                l?.let { oldL + ((it - oldL) * animatedFraction).toInt() } ?: oldL,
                t?.let { oldT + ((it - oldT) * animatedFraction).toInt() } ?: oldT,
                r?.let { oldR + ((it - oldR) * animatedFraction).toInt() } ?: oldR,
                b?.let { oldB + ((it - oldB) * animatedFraction).toInt() } ?: oldB)
        }
        start()
    }

}

var View.padTop
    get() = paddingTop
    set(value) {
        setPadding(paddingLeft, value, paddingRight, paddingBottom)
    }

var View.padBottom
    get() = paddingBottom
    set(value) {
        setPadding(paddingLeft, paddingTop, paddingRight, value)
    }


/**
 * LayoutParam Width
 */
inline var View.lpWidth: Int
    get() = this.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
    set(newWidth) {
        this.layoutParams?.also { it.width = newWidth }.also { this.layoutParams = it }
    }

/**
 * LayoutParam Height
 */
var View.lpHeight: Int
    get() = this.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
    set(newHeight) {
        this.layoutParams?.also { it.height = newHeight }.also { this.layoutParams = it }
    }

/**
 * Short aliases for the MATCH_PARENT and WRAP_CONTENT constants, for use in the LP builders.
 */
inline val m get() = ViewGroup.LayoutParams.MATCH_PARENT
inline val w get() = ViewGroup.LayoutParams.WRAP_CONTENT

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // false maps to GONE, not INVISIBLE.
        visibility = if (value) View.VISIBLE else View.GONE
    }
var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) {
        // false maps to VISIBLE, even if the view was INVISIBLE before.
        visibility = if (value) View.GONE else View.VISIBLE
    }
var View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // false maps to VISIBLE, even if the view was GONE before.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }
// Function forms of the properties above for Kotlin callers; the JVM names keep clear of the
// property accessors that Java calls.
@JvmName("getLpHeightOf")
fun View.getLpHeight(): Int = lpHeight
@JvmName("setLpHeightTo")
fun View.setLpHeight(height: Int) {
    lpHeight = height
}
@JvmName("setGoneTo")
fun View.setGone(gone: Boolean) {
    isGone = gone
}
@JvmName("setInvisibleTo")
fun View.setInvisible(invisible: Boolean) {
    isInvisible = invisible
}

/**
 * Pads the start so that children narrower than the group sit in its middle; wider contents
 * get no such padding.
 */
fun ViewGroup.centerViewGroupContentsIfPossible() {
    // Runs after every layout of the group. Each call adds another listener.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val contentWidth = (0 until childCount).sumBy { getChildAt(it).width }
        // With a width of 1000 and children of 300 and 200, the left padding becomes 250. Contents
        // wider than the group clamp to 0.
        val left = maxOf(0, (width - contentWidth) / 2)
        if (contentWidth > 0 && left != paddingLeft) {
            // The padding is posted rather than set inside the layout callback. Comparing with
            // paddingLeft first stops the next layout from setting it again.
            post { setPadding(left, paddingTop, paddingRight, paddingBottom) }
        }
    }
}
inline fun View.invisible() {
    isInvisible = true
}
inline fun View.gone() {
    isGone = true
}
inline fun View.visible() {
    visibility = View.VISIBLE
}


@get:DrawableRes
val Context.selectedItemBackgroundRes: Int
    get() {
        val outValue = TypedValue()
        // resolveRefs is true so the attribute resolves to its final resource; resourceId is 0 if
        // it is not a resource.
        theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        return outValue.resourceId
    }


inline fun Context.obtainStyledAttribute(attr: Int): Drawable? {
    // Index 0 reads the only attribute requested.
    return obtainStyledAttributes(intArrayOf(attr)) { ta -> ta.getDrawable(0) }
}

inline fun <T> Context.obtainStyledAttributes(ints: IntArray, f: (TypedArray) -> T): T {
    val ta = obtainStyledAttributes(ints)
    // finally recycles the TypedArray even when f throws, after its result has been taken.
    try {
        return f(ta)
    } finally {
        ta.recycle()
    }
}


val Context.selectedItemBackgroundDrawable: Drawable?
    get() {
        // Same resolve-and-recycle pattern as obtainStyledAttributes, written out inline.
        val styledAttributes = obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        try {
            return styledAttributes.getDrawable(0)
        } finally {
            styledAttributes.recycle()
        }
    }
