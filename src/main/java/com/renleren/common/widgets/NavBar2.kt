/*
 * A custom LinearLayout navigation bar that inflates a layout holding a left button, a right
 * button and a title. Construction first reads the XML attributes for title and colors, then
 * inflates the layout, applies those values and hides both buttons. Callers then reveal buttons
 * through setBackButton, setLeftButton, setRightButton or showRightButton. The companion holds
 * app-wide defaults for colors, back icon, typeface and title translator, which only affect bars
 * built after they are set.
 */
package com.renleren.common.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.R
import com.renleren.common.extensions.isVisible
import com.renleren.common.utils.ResourceUtils

open class NavBar2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var xmlTitle: String? = null

    /**
     * Falls back to the companion default, else NO_COLOR (0), which setBackgroundColor renders as
     * fully transparent.
     */
    private var color: Int = defaultColor ?: NO_COLOR

    private var textColor = defaultTextColor ?: NO_COLOR

    /**
     * Set only when getXmlProperties finds a non-zero background color; otherwise it stays 0.
     */
    private var pressedColor: Int = 0
    /**
     * The lazy lookups must run only after viewSetup has inflated the layout, because lazy caches
     * whatever the first findViewById returns.
     */
    val leftButton by lazy { findViewById<ImageButton>(R.id.left_button) }
    val rightButton by lazy { findViewById<ImageButton>(R.id.right_button) }
    val titleView by lazy { findViewById<TextView>(R.id.nav_title) }
    val backButton: ImageView get() = leftButton

    /**
     * Attributes are read before viewSetup so that the title and colors already hold their final
     * values when viewSetup applies them.
     */
    init {
        if (attrs != null) getXmlProperties(attrs)
        viewSetup()
    }

    private fun getXmlProperties(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavBar2) ?: return
        try {
            // The title is ignored in edit mode and passed through the translator when one is set
            xmlTitle = typedArray.getString(1)?.takeIf { !isInEditMode }?.let { translator?.invoke(it) ?: it }
            // Styleable index 0 is the text color and index 2 the background; each falls back to
            // the companion default or 0.
            textColor = typedArray.getColor(0, defaultTextColor ?: NO_COLOR)
            color = typedArray.getColor(2, defaultColor ?: NO_COLOR)
            if (color != NO_COLOR) {
                // Darkens the background by DARKNESS (0.25) through ResourceUtils.
                pressedColor = computeDarkerColor(color)
            }
        } finally {
            // Recycling in finally returns the typed array even if a read throws.
            typedArray.recycle()
        }
    }

    private fun viewSetup() {
        // Inflating with this as the root adds the bar's children directly to this view.
        View.inflate(context, R.layout.nav_bar_new, this) // new bar
        xmlTitle?.let { setTitle(it) }
        defaultTypeface?.let { titleView.typeface = it }
        setBackgroundColor(color)
        setTextColor(textColor)
        // Both buttons start GONE, so the bar shows only the title until a caller reveals a
        // button.
        noButtons()
    }

    fun setRightButtonDrawable(drawable: Drawable) {
        rightButton.setImageDrawable(drawable)
    }

    fun setBackButtonDrawable(drawable: Drawable) {
        leftButton.setImageDrawable(drawable)
    }

    fun setTypeface(typeface: Typeface) {
        titleView.typeface = typeface
    }

    fun setTextColor(@ColorInt color: Int): NavBar2 {
        textColor = color
        titleView.setTextColor(textColor)
        return this
    }

    @JvmOverloads
    fun setBackButton(drawable: Drawable? = null, onClick: OnClickListener? = null) {
        // With no drawable and no defaultBackDrawable set, the !! throws a NullPointerException.
        val icon = drawable ?: defaultBackDrawable!!
        // The default listener casts the context to Activity, so a bar built with a non-Activity
        // context throws ClassCastException on click.
        setLeftButton(icon, onClick ?: OnClickListener { (context as Activity).finish() })
        // An INVISIBLE right button still takes its layout space, so the title gets the same room
        // on both sides.
        if (!rightButton.isVisible) setSpaceOnRight()
    }

    fun setLeftButton(icon: Drawable, onClick: OnClickListener) {
        leftButton.visibility = View.VISIBLE
        leftButton.setImageDrawable(icon)
        leftButton.setOnClickListener(onClick)
    }

    fun setRightButton(icon: Drawable, onClick: (View) -> Unit) {
        rightButton.visibility = View.VISIBLE
        rightButton.setImageDrawable(icon)
        rightButton.setOnClickListener(onClick)
    }

    // region Hide buttons

    fun noLeftButton() {
        leftButton.visibility = View.GONE
    }

    fun noRightButton() {
        rightButton.visibility = View.GONE
    }

    open fun noButtons() {
        noLeftButton()
        noRightButton()
    }

    // endregion

    // region Show buttons

    /**
     * Shows the right button and returns it so you can set it up
     */
    fun showRightButton(): ImageButton {
        rightButton.visibility = View.VISIBLE
        return rightButton
    }

    // endregion

    // region Title

    fun setTitle(title: CharSequence?): NavBar2 {
        // A null title clears the text to an empty string; the translator is not applied here.
        titleView.text = title ?: ""
        return this
    }

    fun setRightButtonClickListener(listener: OnClickListener): NavBar2 {
        rightButton.setOnClickListener(listener)
        return this
    }

    fun setSpaceOnRight() {
        // INVISIBLE keeps the button's space, whereas noRightButton's GONE gives that space up.
        rightButton.visibility = View.INVISIBLE
    }

    companion object {
        private const val TAG = "NavBar2"

        @ColorInt
        @JvmField
        var defaultColor: Int? = null

        @ColorInt
        @JvmField
        var defaultTextColor: Int? = null

        @JvmField
        var defaultBackDrawable: Drawable? = null

        @JvmField
        var defaultTypeface: Typeface? = null

        /**
         * Applied only to the XML title during construction, and never in edit mode.
         */
        var translator: ((String) -> String)? = null

        val DARKNESS = .25

        private fun computeDarkerColor(@ColorInt color: Int) = ResourceUtils.computeDarkerColor(color, DARKNESS)

        val NO_COLOR = 0
    }
}
