package com.zalletra.app

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalletra.R
import com.zalletra.common.ImageCache
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.services.ConfigurationManager

/**
 * The app's toolbar: a left button (back or close), the title and a right button, in the
 * entity's colours. The title can give way to another view (a logo), and the right button to the
 * concierge bubble.
 */
class NavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    val leftButton: ImageButton
    val rightButton: ImageButton
    val titleView: TextView

    val backButton: ImageView get() = leftButton

    /** The concierge bubble, once [setConciergeView] has placed it. */
    var conciergeView: ConciergeView? = null
        private set

    var title: CharSequence?
        get() = titleView.text
        @JvmName("setTitleText") set(value) = setTitle(value)

    init {
        // The layout's children (left button, title, right button) become this bar's children.
        View.inflate(context, R.layout.nav_bar_new, this)
        leftButton = findViewById<ImageButton>(R.id.left_button)!!
        rightButton = findViewById<ImageButton>(R.id.right_button)!!
        titleView = findViewById<TextView>(R.id.nav_title)!!
        // The colours come from the configuration, so they wait for one.
        if (!isInEditMode && ConfigurationManager.getConfiguration() != null) setDefaultColors()
        noButtons()
    }

    /** A null title clears the text. */
    fun setTitle(title: CharSequence?) {
        titleView.text = title ?: ""
    }

    /** Puts the view where the title is, with the title's layout. */
    fun replaceTitle(view: View) {
        val parent = titleView.parent as ViewGroup
        val index = parent.indexOfChild(titleView)
        parent.removeView(titleView)
        parent.addView(view, index, titleView.layoutParams)
    }

    /** Background and title in the entity's nav bar colours. */
    fun setDefaultColors() {
        val theme = BaseApp.theme
        setBackgroundColor(theme.getNavBarBackgroundColor())
        titleView.setTextColor(theme.getNavBarTextColor())
    }

    // region Left button

    /** The back arrow; a tap finishes the activity. */
    fun setBackButton() {
        setLeftButton(ImageCache.instance.getIcon(ImageCache.Icon.BACK), OnClickListener { finishActivity() })
    }

    /** The close cross; a tap runs the listener, or finishes the activity without one. */
    @JvmOverloads
    fun setDefaultCloseButton(onClick: OnClickListener? = null) {
        setLeftButton(ImageCache.instance.getIcon(ImageCache.Icon.CLOSE), onClick ?: OnClickListener { finishActivity() })
    }

    fun setBackButtonDrawable(drawable: Drawable?) {
        leftButton.setImageDrawable(drawable)
    }

    private fun setLeftButton(icon: Drawable?, onClick: OnClickListener) {
        leftButton.visibility = View.VISIBLE
        leftButton.setImageDrawable(icon)
        leftButton.setOnClickListener(onClick)
        // Keeps the title centred when there is nothing on the right.
        if (rightButton.visibility != View.VISIBLE) setSpaceOnRight()
    }

    private fun finishActivity() {
        (context as? Activity)?.finish()
    }

    // endregion

    // region Right button

    fun setRightButton(icon: Drawable, onClick: (View) -> Unit) {
        rightButton.visibility = View.VISIBLE
        rightButton.setImageDrawable(icon)
        rightButton.setOnClickListener(onClick)
    }

    fun setRightButtonDrawable(drawable: Drawable) {
        rightButton.setImageDrawable(drawable)
    }

    /** The right button takes no taps but keeps its room, so the title stays centred. */
    fun setSpaceOnRight() {
        rightButton.visibility = View.INVISIBLE
    }

    /** Puts the concierge bubble in the right button's place and returns it. */
    fun setConciergeView(): ConciergeView {
        val existing = conciergeView
        if (existing != null) return existing
        val view = ConciergeView(context)
        addView(view, indexOfChild(rightButton), LinearLayout.LayoutParams(rightButton.layoutParams))
        rightButton.visibility = View.GONE
        conciergeView = view
        return view
    }

    // endregion

    fun noButtons() {
        leftButton.visibility = View.GONE
        rightButton.visibility = View.GONE
    }
}
