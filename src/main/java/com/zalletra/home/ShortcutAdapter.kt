/*
 * A RecyclerView adapter that shows shortcut items as fixed-size, two-line, all-caps text labels
 * with an icon above the text. For each bound item the holder picks an icon source, turns it into
 * a drawable through its ShortcutDrawableMaker, and places it on top of the text. The adapter
 * itself is the click and long-click listener for every row. It gets the holder back from the
 * view's tag and the item from the holder's adapterPosition. setItems swaps the whole list and
 * redraws every row.
 */
package com.zalletra.home

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.AutoSizeableTextView
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bolts.Continuation
import bolts.Task

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.ResourceUtils
import com.renleren.common.utils.UIL
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * items may be null; getItemCount then reports 0, so binding and clicks only happen once a list is
 * set.
 */
class ShortcutAdapter(private val mContext: Activity, private var items: List<ShortcutItem>?) : RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder>(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Both colors are read once per adapter; pressedColor is regularColor darkened by a factor of
     * .1 through ResourceUtils.computeDarkerColor.
     */
    val regularColor: Int = getNormalColor()
    val pressedColor: Int = getPressedColor(getNormalColor())

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShortcutViewHolder {
        return ShortcutViewHolder(AppCompatTextView(mContext))
    }

    override fun onBindViewHolder(viewHolder: ShortcutViewHolder, position: Int) {
        val item = items!![position]

        viewHolder.text = item.name
        // Clearing lastUrl makes a URL load still pending from an earlier binding fail its lastUrl
        // check, so it cannot overwrite this item's icon.
        viewHolder.lastUrl = null
        // Icon source priority: explicit drawable, then iconRes (0 means none), then a non-empty
        // iconUrl, otherwise an icon built from null.
        if (item.drawable != null) viewHolder.setIcon(item.drawable)
        else if (item.iconRes != 0) viewHolder.setIcon(item.iconRes)
        else if (item.iconUrl != null && item.iconUrl.isNotEmpty()) viewHolder.setIcon(item.iconUrl)
        else viewHolder.setIcon(null as BitmapDrawable?)
        viewHolder.itemView.setOnClickListener(this)
        // A long-click listener is attached only when the item has one, so other rows keep the
        // default long-press behaviour.
        viewHolder.itemView.setOnLongClickListener(if (item.longClickListener != null) this else null)
    }

    fun setItems(items: List<ShortcutItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }


    inner class ShortcutViewHolder(var textView: TextView) : RecyclerView.ViewHolder(textView) {
        var lastUrl: String? = null
        private val drawableMaker: ShortcutDrawableMaker

        var text: CharSequence?
            get() = textView.text
            set(value) {
                textView.text = value
            }

        init {

            drawableMaker = shortcutDrawableMaker(textView.resources, regularColor, pressedColor)

            textView.setTextColor(BaseApp.theme.colorOverWhite())
            textView.setLines(2)
            // Size is 76 x 75 dp in pixels; at density 2.0 that is 152 x 150 px.
            textView.layoutParams = RecyclerView.LayoutParams((76 * ImageUtils.getDensity()).roundToInt(), (75 * ImageUtils.getDensity()).roundToInt())
            textView.gravity = Gravity.CENTER_HORIZONTAL
            textView.isAllCaps = true

            // The auto-size call needs an AutoSizeableTextView; onCreateViewHolder passes an
            // AppCompatTextView, which meets this.
            if (textView !is AutoSizeableTextView) throw IllegalStateException("TextView is not AutoSizeableTextView. Try using AppCompatTextView instead.")
            // Text shrinks uniformly between 8 and 9 sp in 1 sp steps to fit the two lines.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 8, 9, 1, TypedValue.COMPLEX_UNIT_SP)

            textView.setTextColor(MSDrawable().normalColor(regularColor).pressedColor(pressedColor).asColorStateList())
            (2 * ImageUtils.getDensity()).roundToInt().let { textView.setPadding(it, 0, it, 0) }
            textView.compoundDrawablePadding = (3 * ImageUtils.getDensity()).roundToInt()
            // onClick and onLongClick recover the holder from this tag.
            textView.tag = this
        }


        /**
         * The resource must resolve to a BitmapDrawable. A missing drawable throws
         * IllegalStateException, and another drawable type fails the cast.
         */
        fun setIcon(iconRes: Int) = setIcon((ContextCompat.getDrawable(itemView.context, iconRes)
                ?: throw IllegalStateException("Failed to get drawable!")) as BitmapDrawable)

        /**
         * Shows the empty icon right away and records the URL, then loads the bitmap and handles
         * the result on the UI thread.
         */
        fun setIcon(url: String) {
            setIcon(null as BitmapDrawable?)
            lastUrl = url

            UIL.loadTask(url, 0, 0).continueWith(Continuation<Bitmap, Any> { task ->
                // Skip results for a URL this holder no longer shows
                if (lastUrl == url) {
                    // Log prefix made of the URL and the view's identity hash, to tell apart loads
                    // for different holders.
                    val tag = url + " " + Integer.toHexString(System.identityHashCode(textView)) + " "
                    if (task.isCancelled) Log.w(TAG, tag + "Canceled!")
                    if (task.isFaulted) Log.w(TAG, tag + task.error)
                    val result = task.result
                    if (!task.isCancelled && !task.isFaulted && result == null) Log.w(TAG, tag + "null bitmap")
                    // Every outcome without a bitmap (cancelled, faulted or null) falls back to
                    // the empty icon.
                    setIcon(if (result != null) BitmapDrawable(itemView.resources, result) else null)
                }
                null
            }, Task.UI_THREAD_EXECUTOR)

        }

        /**
         * Every bitmap, or null, passes through the holder's ShortcutDrawableMaker before it is
         * shown.
         */
        fun setIcon(icon: BitmapDrawable?) {
            setIcon(drawableMaker.build(icon))
        }

        fun setIcon(icon: Drawable?) {
            // The icon goes in the top compound-drawable slot, above the text; AnimationDrawables
            // are started so they play.
            textView.setCompoundDrawables(null, icon, null, null)
            if (icon is AnimationDrawable) icon.start()
        }
    }

    data class ShortcutItem(val name: String,
                            val iconUrl: String? = null,
                            val iconRes: Int = 0,
                            val drawable: Drawable? = null,
                            val intent: Intent? = null,
                            val clickListener: ((View) -> Unit)? = null,
                            val longClickListener: ((View) -> Unit)? = null) {
        /**
         * Shorthand for a URL icon that opens an intent, with no click listeners.
         */
        constructor(name: String, iconUrl: String?, intent: Intent?)
                : this(name, iconUrl, 0, null, intent, null, null)

        constructor(name: String, iconRes: Int, intent: Intent?)
                : this(name, null, iconRes, null, intent, null, null)
    }


    override fun onClick(v: View) {
        val tag = v.tag as ShortcutViewHolder
        val position = tag.adapterPosition
        val item = items!![position]

        // When an item has both an intent and a clickListener, the activity starts first and the
        // listener runs after it.
        item.intent?.let { mContext.startActivity(it) }
        item.clickListener?.invoke(v)
    }

    override fun onLongClick(v: View): Boolean {
        val tag = v.tag as ShortcutViewHolder
        val position = tag.adapterPosition
        val item = items!![position]
        // invoke returns Unit, which is non-null, so the long click counts as consumed exactly
        // when a listener is present.
        return item.longClickListener?.invoke(v) != null
    }

    companion object {
        const val TAG = "ShortcutAdapter"
        /**
         * Both sizes are converted from dp on first access and cached, e.g. 30 dp at density 3.0
         * gives 90 px.
         */
        @JvmStatic val ICON_SIZE: Int by lazy { (30 * ImageUtils.getDensity()).roundToInt() }
        @JvmStatic val BTN_SIZE: Int by lazy { (45 * ImageUtils.getDensity()).roundToInt() }

        @JvmStatic fun getNormalColor(): Int = BaseApp.getColor(Colorizer.ColorTypes.SECONDARY)
        @JvmStatic fun getPressedColor(normalColor: Int = getNormalColor()): Int = ResourceUtils.computeDarkerColor(normalColor, .1)
        /**
         * Defaults derive the pressed color from whatever regular color is passed in.
         */
        fun shortcutDrawableMaker(resources: Resources, regularColor: Int = getNormalColor(), pressedColor: Int = getPressedColor(regularColor)) = ShortcutDrawableMaker(resources, regularColor, pressedColor)
    }
}
