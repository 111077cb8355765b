/*
 * Builds a nav bar button from two child views stacked in a FrameLayout: an icon filling the view
 * and a small count bubble pinned to its top end corner. The icon's look comes from two
 * independent inputs, a tint colour and the active flag, and updateIcon reapplies both whenever
 * either changes. Between attach and detach the view follows the injected ConciergeStateManager's
 * unread count and active state on the main thread, and ConciergeStateChangedEvent through
 * EventBus; detaching drops all three.
 */
package com.zalletra.concierge.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renleren.common.utils.Log
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.concierge.ConciergeStateChangedEvent
import com.zalletra.concierge.ConciergeStateManager

import de.greenrobot.event.EventBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlin.math.roundToInt

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

import pt.beware.common.Localization

/**
 * The concierge button of the nav bar: the chat icon with a bubble counting the unread messages.
 * The icon is dimmed while the concierge is offline. While attached it follows the concierge state
 * (also as the chat learns it) and the unread count.
 */
class ConciergeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Resolved lazily by Koin on first use, which happens in onAttachedToWindow after the
     * edit-mode check, so layout previews never resolve it.
     */
    private val stateManager by inject<ConciergeStateManager>()
    private val disposables = CompositeDisposable()

    private val iconView = ImageView(context)
    private val messagesView = TextView(context)

    /**
     * Starts true so the icon is at full opacity until a state arrives.
     */
    private var active = true
    /**
     * Null means no tint, and the drawable keeps its own colours.
     */
    private var activeColor: Int? = null

    init {
        val density = resources.displayMetrics.density
        // At density 2 this gives 20 px of padding on each side.
        val iconPadding = (10 * density).roundToInt()
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        iconView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))

        val bubbleSize = (18 * density).roundToInt()
        messagesView.gravity = Gravity.CENTER
        messagesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        // Setting the minimum width to the bubble's height keeps a one-digit bubble as wide as it
        // is tall.
        messagesView.minWidth = bubbleSize
        messagesView.setPadding((4 * density).roundToInt(), 0, (4 * density).roundToInt(), 0)
        messagesView.visibility = View.GONE
        addView(messagesView, LayoutParams(LayoutParams.WRAP_CONTENT, bubbleSize, Gravity.TOP or Gravity.END))
        // Skipped in layout previews, as is the subscription work in onAttachedToWindow.
        if (!isInEditMode) contentDescription = Localization.tf(AppTranslationKeys.CONCIERGE_TITLE)
    }

    /**
     * Active when the concierge takes messages; an inactive icon is dimmed.
     */
    fun setState(active: Boolean): ConciergeView {
        this.active = active
        updateIcon()
        return this
    }

    fun setIcon(icon: Drawable): ConciergeView {
        iconView.setImageDrawable(icon)
        updateIcon()
        return this
    }

    fun setMessagesBackground(background: Drawable): ConciergeView {
        messagesView.background = background
        return this
    }

    fun setMessagesTextColor(color: Int): ConciergeView {
        messagesView.setTextColor(color)
        return this
    }

    fun setClickListener(listener: (View) -> Unit): ConciergeView {
        setOnClickListener { listener(it) }
        return this
    }

    /**
     * The colour of the icon, following the nav bar's foreground colour.
     */
    fun setActiveColor(color: Int) {
        activeColor = color
        updateIcon()
    }

    /**
     * Shows the unread count in the bubble; no bubble for zero.
     */
    fun setMessageCount(count: Int) {
        // A count of 150 shows "99+" and a count of 7 shows "7". Zero or a negative count hides
        // the bubble, though its text is still set.
        messagesView.text = if (count > 99) "99+" else count.toString()
        messagesView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun updateIcon() {
        val color = activeColor
        // SRC_IN paints the tint over the drawable's opaque pixels, so the icon keeps its shape
        // but its colours are replaced.
        if (color != null) iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN) else iconView.clearColorFilter()
        // Dimming uses the view's alpha, separate from the tint, so each setting leaves the other
        // in place.
        iconView.alpha = if (active) 1f else 0.5f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        // Observed on the main thread because the handlers touch views. An error ends that
        // subscription after it is logged, and the value stops updating until the next attach.
        disposables += stateManager.unreadCountSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setMessageCount(it) }, { Log.w(TAG, "unread count: error", it) })
        disposables += stateManager.isActiveObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setState(it) }, { Log.w(TAG, "state: error", it) })
        EventBus.getDefault().register(this)
    }

    /** The state the chat posts when it learns that the concierge opened or closed. */
    fun onEventMainThread(event: ConciergeStateChangedEvent) {
        // This event and isActiveObservable both call setState, so the state shown is whichever
        // arrived last.
        setState(event.isActive)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        // clear, not dispose, leaves the composite usable for the subscriptions added on the next
        // attach.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "ConciergeView"
    }
}
