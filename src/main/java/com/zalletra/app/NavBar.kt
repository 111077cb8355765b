package com.zalletra.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renleren.common.widgets.NavBar2
import com.zalletra.common.ImageCache
import com.zalletra.concierge.views.ConciergeView

/**
 * The app's toolbar: a [NavBar2] (with the entity's colours that the theme sets as its defaults)
 * whose title can give way to another view (a logo), and whose right button to the concierge bubble.
 */
class NavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NavBar2(context, attrs, defStyleAttr) {

    /** The concierge bubble, once [setConciergeView] has placed it. */
    var conciergeView: ConciergeView? = null
        private set

    var title: CharSequence?
        get() = titleView.text
        @JvmName("setTitleText") set(value) {
            setTitle(value)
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
        setBackgroundColor(BaseApp.theme.getNavBarBackgroundColor())
        setTextColor(BaseApp.theme.getNavBarTextColor())
    }

    /** The back arrow with the listener. */
    fun setBackButton(onClickListener: OnClickListener) {
        setBackButton(null, onClickListener)
    }

    /** The close cross; a tap runs the listener, or finishes the activity without one. */
    @JvmOverloads
    fun setDefaultCloseButton(onClick: OnClickListener? = null) {
        setBackButton(ImageCache.instance.getIcon(ImageCache.Icon.CLOSE), onClick)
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
}
