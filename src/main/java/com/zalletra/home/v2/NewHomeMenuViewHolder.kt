/*
 * Builds and binds the RecyclerView view holders for the home menu sections. createViewForType
 * maps an integer view type to a factory that creates the holder's view. The header, shortcuts and
 * ad views come from or are registered with the HomeActivity and are fully set up at creation, so
 * their bind does nothing. The Entity and Generic holders size a header and a nested horizontal
 * list at bind time, then give HorizontalAdapter the item width and list height. The private set
 * extension applies RecyclerView.LayoutParams with match-parent width and an optional top padding.
 */
package com.zalletra.home.v2

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renleren.common.extensions.centerViewGroupContentsIfPossible
import com.renleren.common.extensions.getLpHeight
import com.renleren.common.extensions.measureHeight
import com.renleren.common.extensions.setLpHeight
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.ads.StandardAdView
import com.zalletra.ads.WrapperAdView
import com.zalletra.app.NavBar
import com.zalletra.app.Router
import com.zalletra.home.HomeActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import kotlin.math.roundToInt

/**
 * The private constructor means only the nested holder classes can extend this base; bind receives
 * the section whose type matches the holder.
 */
abstract class NewHomeMenuViewHolder<T : NewHomeMenuSection> private constructor(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)


    /// Section views

    // Header can be a navigationBar OR it can be an image

    class HeaderVH(val view: ImageView) : NewHomeMenuViewHolder<NewHomeMenuSection.Header>(view) {
        override fun bind(item: NewHomeMenuSection.Header) {
            Image.url(item.logoUrl).placeOn(view, ImageView.ScaleType.CENTER_INSIDE)
            view.setBackgroundColor(item.backgroundColor)
        }
    }

    class Header2VH(val root: ViewGroup) : NewHomeMenuViewHolder<NewHomeMenuSection.Header>(root) {
        override fun bind(item: NewHomeMenuSection.Header) {
            // fully filled at creation
        }
    }

    class EntityVH(val root: ViewGroup,
                   private val header: TextView,
                   private val recyclerView: RecyclerView) : NewHomeMenuViewHolder<NewHomeMenuSection.Entity>(root) {

        /**
         * The width available to the horizontal list is the screen width minus the list's
         * horizontal padding, read once when the holder is constructed.
         */
        private val visibleWidth: Int = root.context.resources.displayMetrics.widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        private val visibleWidthHeader: Int = root.context.resources.displayMetrics.widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight

        override fun bind(item: NewHomeMenuSection.Entity) {
            header.text = item.header

            // The header is measured at each bind because its text changes, and the list gets the
            // rest of the root's fixed height. For example, at density 2 the root is 380px from
            // createEntityVH, so a 40px header leaves the list 340px.
            val headerHeight = header.measureHeight(visibleWidthHeader)
            recyclerView.setLpHeight(root.getLpHeight() - headerHeight)

            // With one screen the item fills the width less 10dp, and with two each takes half
            // less 10dp. With three or more the width divided by 2.8 lets a partial third item
            // show. For example, with visibleWidth 1000 and density 2 this gives 980, 480 or 357.
            val w: Int = when (item.screens.size) {
                1 -> visibleWidth - (10 * ImageUtils.density).roundToInt()
                2 -> visibleWidth / 2 - (10 * ImageUtils.density).roundToInt()
                else -> (visibleWidth / 2.8).toInt()
            }

            // A new adapter is built on every bind, and each item's height equals the list height.
            recyclerView.adapter = HorizontalAdapter(item.screens, w, recyclerView.getLpHeight())
        }

    }

    class ShortcutsVH(val view: RecyclerView) : NewHomeMenuViewHolder<NewHomeMenuSection.Shortcuts>(view) {
        override fun bind(item: NewHomeMenuSection.Shortcuts) {
        }
    }

    class GenericVH(val root: ViewGroup,
                    private val header: TextView,
                    private val recyclerView: RecyclerView) : NewHomeMenuViewHolder<NewHomeMenuSection.Generic>(root) {

        private val visibleWidth: Int = root.context.resources.displayMetrics.widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        private val visibleWidthHeader: Int = root.context.resources.displayMetrics.widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight

        override fun bind(item: NewHomeMenuSection.Generic) {
            header.text = item.header

            val headerHeight = header.measureHeight(visibleWidthHeader)

            // Unlike EntityVH, the list height here depends on the screen count (150, 170 or
            // 200dp), and the root is then resized to fit it, replacing the 175dp it was created
            // with.
            val w: Int = when (item.screens.size) {
                1 -> {
                    recyclerView.setLpHeight((150 * ImageUtils.density).roundToInt())
                    visibleWidth - (10 * ImageUtils.density).roundToInt()
                }
                2 -> {
                    recyclerView.setLpHeight((170 * ImageUtils.density).roundToInt())
                    visibleWidth / 2 - (10 * ImageUtils.density).roundToInt()
                }
                else -> {
                    recyclerView.setLpHeight((200 * ImageUtils.density).roundToInt())
                    (visibleWidth / 2.8).toInt()
                }
            }

            // This must follow the when block, because it reads the list height that block has
            // just set.
            root.setLpHeight(recyclerView.getLpHeight() + headerHeight)

            recyclerView.adapter = HorizontalAdapter(item.screens, w, recyclerView.getLpHeight())
        }

    }

    class SmallAdVH(val view: WrapperAdView) : NewHomeMenuViewHolder<NewHomeMenuSection.SmallAd>(view) {
        override fun bind(item: NewHomeMenuSection.SmallAd) {
            // fully filled at creation
        }
    }

    class MediumAdVH(val view: WrapperAdView) : NewHomeMenuViewHolder<NewHomeMenuSection.MediumAd>(view) {
        override fun bind(item: NewHomeMenuSection.MediumAd) {
            // fully filled at creation
        }
    }

    class FooterVH(val view: TextView) : NewHomeMenuViewHolder<NewHomeMenuSection.Footer>(view) {
        @SuppressLint("SetTextI18n")
        override fun bind(item: NewHomeMenuSection.Footer) {
            view.text = "www.hostsite.example"
            view.setTextColor(Color.BLACK)
            view.gravity = Gravity.CENTER
            // A click builds a web view screen, wraps it in an AppScreen and starts it through
            // Router's single-screen intent, using the footer view's context.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    val context = this@FooterVH.view.context
                    val screenView = AppView.makeWebView("http://www.hostsite.example", "Powered by")
                    val intent = screenView?.let {
                        val navBarScreen = AppScreen.makeScreen(it)
                        Router.getSingleScreenIntent(context, navBarScreen)
                    }
                    context.startActivity(intent!!)

                }
            })
        }
    }

    companion object {
        /**
         * Any type code outside 0 to 6 throws NotImplementedError. Code 0 produces the
         * navigation-bar Header2VH, not the image-based HeaderVH.
         */
        fun createViewForType(parent: ViewGroup, type: Int, activity: HomeActivity): NewHomeMenuViewHolder<*> {
            return when (type) {
                0 -> createHeaderVH(activity)
                1 -> createEntityVH(parent)
                2 -> createShortcutsVH(activity)
                3 -> createGenericVH(parent)
                4 -> createSmallAdVH(activity)
                5 -> createMediumAdVH(activity)
                6 -> createFooterVH(parent)
                else -> throw NotImplementedError()
            }
        }

        /**
         * A new NavBar is handed to the activity through initNavbar before its view is taken as
         * the holder's root at 80dp height.
         */
        private fun createHeaderVH(activity: HomeActivity): Header2VH {

            val navigationBarViewController = NavBar(activity)
            activity.initNavbar(navigationBarViewController)

            return Header2VH(
                navigationBarViewController.set(
                    height = (80 * ImageUtils.density).roundToInt()
                ) as ViewGroup
            )
        }


        private fun createEntityVH(parent: ViewGroup): EntityVH {
            // Calling set() with no arguments leaves the root's layout params unchanged, so the
            // 190dp height given to createSectionLayout stays in place.
            return createSectionLayout(parent.context, (190 * ImageUtils.density).roundToInt()) { root, header, recyclerView -> EntityVH(root.set(), header, recyclerView) }
        }

        private fun createShortcutsVH(activity: HomeActivity): ShortcutsVH {
            // This wraps the activity's existing shortcutsView rather than creating a new one, at
            // the height fixed by HomeActivity.shortcutsHeight.
            val v = activity.shortcutsView.set(height = HomeActivity.shortcutsHeight) as RecyclerView

            val padding = (10 * ImageUtils.density).roundToInt()
            v.setPadding(0, padding, 0, padding)

            v.centerViewGroupContentsIfPossible()
            return ShortcutsVH(v)
        }

        private fun createGenericVH(parent: ViewGroup): GenericVH {
            return createSectionLayout(parent.context, (175 * ImageUtils.density).roundToInt()) { root, header, recyclerView -> GenericVH(root.set(), header, recyclerView) }
        }

        private fun createFooterVH(parent: ViewGroup): FooterVH {
            val view = TextView(parent.context)
            view.typeface = ResourcesCompat.getFont(view.context, R.font.opensanssemibold)
            view.textSize = 12f
            return FooterVH(view.set(height = (50 * ImageUtils.density).roundToInt()))
        }


        private fun createSmallAdVH(activity: HomeActivity): SmallAdVH {
            // Each ad view created here is added to the activity's adViews. The cast relies on
            // wrapped() returning a WrapperAdView.
            val v = SmallAdView.wrapped(activity, AdScreen.Home).set(height = ViewGroup.LayoutParams.WRAP_CONTENT, topPadding = (20 * ImageUtils.density).roundToInt()) as WrapperAdView
            activity.adViews.add(v)
            return SmallAdVH(v)
        }

        private fun createMediumAdVH(activity: HomeActivity): MediumAdVH {
            val v = StandardAdView.wrapped(activity, AdScreen.Home).set(height = ViewGroup.LayoutParams.WRAP_CONTENT, topPadding = (20 * ImageUtils.density).roundToInt()) as WrapperAdView
            activity.adViews.add(v)
            return MediumAdVH(v)
        }

        /**
         * A null argument leaves that property untouched. A height replaces any existing layout
         * params with new match-parent-width RecyclerView params, and topPadding keeps the other
         * three paddings.
         */
        private fun <T : View> T.set(height: Int? = null, topPadding: Int? = null): T {
            if (height != null) layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            if (topPadding != null) this.setPadding(this.paddingLeft, topPadding, this.paddingRight, this.paddingBottom)
            return this
        }
    }
}
