/*
 * Builds a scrolling contacts screen for the current entity. Regular contacts become rows in a
 * LinearLayout inside an ObservableScrollView, followed by a horizontal strip of social and review
 * icons, a map container and sometimes a booking button. Contacts are loaded lazily through the
 * companion and split into two lists by type. Tapping a row or icon passes the contact url to
 * UrlUtils.tryAll. After layout, adjustFooterViews grows the map so the last footer view ends at
 * the bottom of the visible area.
 */
package com.zalletra.entity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.CFApp
import com.renleren.common.extensions.centerViewGroupContentsIfPossible
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.setTextOrHide
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBarActivity
import com.zalletra.common.Colorizer
import com.zalletra.common.ResizableMySightMapFragment
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.EntityDetailActivity
import com.zalletra.requests.BookingUiHelper
import com.zalletra.requests.RequestFormActivity
import com.zalletra.services.Entity
import com.zalletra.util.SpacingItemDecoration

import kotlin.math.roundToInt

class ContactsFragment : BaseFragment() {

    /**
     * Read once when the fragment is constructed. It tints regular contact icons and becomes the
     * oval background of every social icon holder.
     */
    private val tintColor = BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT)
    /**
     * Non-null only while a created booking button is visible in the list. adjustFooterViews uses
     * it to pick which bottom edge to measure.
     */
    private var bookBtn: Button? = null
    /**
     * Dereferenced with !! in adjustFooterViews, so that method must only run after onViewCreated
     * has set it.
     */
    private var mapView: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = view.context

        // Both lateinit properties must be set here, before addHeaderIfNeeded and the row loop use
        // them.
        list = view.findViewById<LinearLayout>(R.id.list) as LinearLayout
        scrollView = view.findViewById<ObservableScrollView>(R.id.scrollview) as ObservableScrollView

        addHeaderIfNeeded(scrollView, view.findViewById<FrameLayout>(R.id.root) as FrameLayout?)

        // Reading regularContacts here is what first loads the contacts through
        // Entity.getEntity().
        val contactsAdapter = ContactsAdapter(ctx, regularContacts, tintColor)

        for (i in 0 until contactsAdapter.count) {
            // Rows are built eagerly with a null convertView, so every row is a fresh view and
            // nothing is recycled.
            val row = contactsAdapter.getView(i, null, list)!!
            // The index i is captured, so getItem(i) is looked up when the row is clicked.
            row.setOnClickListener { UrlUtils.tryAll(ctx, contactsAdapter.getItem(i).url) }
            list.addView(row)
        }

        // The footer is added only when at least one Social or Review contact exists.
        if (socialNetworkContacts.isNotEmpty()) {
            list.addView(makeSocialFooter(socialNetworkContacts))
        }

        mapView = makeMapView()
        list.addView(mapView)

        if (activity is EntityDetailActivity) {
            val r = RequestFormActivity.accommodationRequest
            if (r != null) {
                StatisticConstants.RequestsMarketplace.openScreenWithRequest("REQUEST:${r.requestTypeId}:${r.requestType?.nameEN} (${"Entity->Contacts"})")

                bookBtn = Button(ctx)
                BookingUiHelper(ctx).initBookingButtonRect(bookBtn!!, r, "Entity->Contacts")
                // initBookingButtonRect may leave the button hidden. In that case it is never
                // added and bookBtn is cleared, so footer padding measures the map instead.
                if (bookBtn!!.visibility == View.VISIBLE) list.addView(bookBtn) else bookBtn = null
            }
        } else {
            // Outside EntityDetailActivity the footer is adjusted once after the first layout
            // change. In EntityDetailActivity it is adjusted only from setUserVisibleHint.
            CodeUtils.runOnceOnLayoutChange(list) { adjustFooterViews() }
        }
    }

    /**
     * When shown, makes sure the footer views reach the bottom of the screen (where possible)
     * by padding the map above them.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) return
        // The hint can arrive while the fragment is detached. adjustFooterViews reads resources,
        // which requires an attached activity.
        if (activity == null) {
            return
        }
        adjustFooterViews()
    }

    private fun adjustFooterViews() {
        // Walks up from the list to the first ancestor no taller than the screen and treats its
        // height as the visible area. For example, with a 1920 px screen, a 2500 px list and a
        // 1700 px scroll view, p is the scroll view.
        val h = resources.displayMetrics.heightPixels
        var p: View = list
        while (p.measuredHeight > h) {
            p = p.parent as View
        }
        // At density 3 this reserves 300 px, so allowedHeight in the example above becomes 1400.
        val extraPadding = if (activity is EntityDetailActivity) (100 * ImageUtils.getDensity()).roundToInt() else 0 // Leave space for the request button
        val allowedHeight = p.measuredHeight - extraPadding

        CodeUtils.runOnLayoutChange(list) {
            val viewToPad: View
            val bottomY: Int
            if (bookBtn != null) {
                // Returns false while the button is not yet attached, because its y and height
                // would not be meaningful. Both branches pad the map.
                if (bookBtn!!.parent == null) return@runOnLayoutChange false
                viewToPad = mapView!!
                bottomY = (bookBtn!!.y + bookBtn!!.height).toInt()
            } else {
                viewToPad = mapView!!
                bottomY = (mapView!!.y + mapView!!.height).toInt()
            }
            // Worked example: allowedHeight 1400 and a button at y 1100 with height 150 gives
            // bottomY 1250. The padding is 150, which pushes the button down to end at 1400. A
            // negative or zero result leaves the map unchanged.
            val padding = allowedHeight - bottomY
            if (padding > 0) {
                val view = viewToPad
                // Adding the same amount to the top padding and to the height shifts the map
                // content down without shrinking it.
                view.setPadding(view.paddingLeft + 0, view.paddingTop.plus(padding), view.paddingRight + 0, view.paddingBottom + 0)
                view.layoutParams.height += padding
                viewToPad.requestLayout()
            }
            true
        }
    }

    lateinit var list: LinearLayout
    lateinit var scrollView: ObservableScrollView

    private val contacts : List<Entity.Contact> by lazy {
        // Entity.getEntity() is dereferenced with !!, so this throws when no entity is loaded.
        Companion.getContacts()
    }

    private val regularContacts : List<Entity.Contact> by lazy {
        // Together with socialNetworkContacts, this splits contacts so that each one lands in
        // exactly one of the two lists.
        contacts.filter { it.type != Entity.Contact.Type.Social && it.type != Entity.Contact.Type.Review }
    }

    private val socialNetworkContacts : List<Entity.Contact> by lazy {
        contacts.filter { it.type == Entity.Contact.Type.Social || it.type == Entity.Contact.Type.Review }
    }


    /**
     * Creates the frame holding the map fragment
     */
    private fun makeMapView() : FrameLayout {
        val dm = CFApp.context.resources.displayMetrics
        val width = dm.widthPixels

        val frame = FrameLayout(activity)
        frame.id = com.xtourmaker.myfriends.R.id.mapContainer
        // The height is a fixed fraction of the screen width; a 1080 px width gives 479 px after
        // truncation.
        frame.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (width * 0.4444444444444444).toInt())

        val mapFragment = ResizableMySightMapFragment()
        mapFragment.setRCMapOptions(EntityDetailActivity.getHotelMapOptions(null))

        val transaction = childFragmentManager.beginTransaction()
        // The frame has this id before the fragment is added. commit() runs asynchronously, after
        // onViewCreated has added the frame to list.
        transaction.add(com.xtourmaker.myfriends.R.id.mapContainer, mapFragment, "map")
        transaction.commit()

        // Hook the navbar to the map fragment
        if (activity is NavBarActivity) {
            mapFragment.setNavBar((activity as NavBarActivity).navBar)
        }

        return frame
    }

    private fun makeSocialFooter(contacts: List<Entity.Contact>) : View {
        val frame = FrameLayout(activity)
        // The outer frame is 100 dp tall, and the 60 dp RecyclerView is centered inside it.
        frame.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (100 * ImageUtils.getDensity()).roundToInt())

        val recyclerView = RecyclerView(activity!!)

        recyclerView.adapter = SocialContactsAdapter(contacts, tintColor)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.clipToPadding = false

        recyclerView.setPadding((16f * ImageUtils.getDensity()).roundToInt(), 0, (16f * ImageUtils.getDensity()).roundToInt(), 0)

        // Calculate how much padding between items to be able to show about 5 items
        var availableWidth = (resources.displayMetrics.widthPixels - recyclerView.paddingLeft).toFloat()
        // Example at density 3 with a 1080 px width: paddingLeft is 48 and available is 1032.
        // 1032/5.4 gives 191, minus WIDTH 150 gives a spacing of 41. Only the left padding is
        // subtracted.
        var padding = (availableWidth / 5.4f).toInt() - SocialContactsAdapter.ImageViewHolder.WIDTH

        // If it doesn't fit, make fit!
        if (padding < (5 * ImageUtils.getDensity()).roundToInt()) {
            // Example with a 720 px width at density 3: the first try gives 124-150 = -26, which
            // is below 15. The second gives 672/4.4 = 152, minus 150 gives 2.
            padding = (availableWidth / 4.4f).toInt() - SocialContactsAdapter.ImageViewHolder.WIDTH
        }

        recyclerView.addItemDecoration(SpacingItemDecoration(padding, 0))

        recyclerView.centerViewGroupContentsIfPossible()

        frame.addView(recyclerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (60 * ImageUtils.getDensity()).roundToInt(), Gravity.CENTER))

        return frame
    }

    /**
     * Shows each social contact as a round icon in a horizontal list. Tapping an icon opens the
     * contact url.
     */
    private class SocialContactsAdapter(private val contacts: List<Entity.Contact>, private val tintColor: Int) : RecyclerView.Adapter<SocialContactsAdapter.ImageViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = ImageView(parent.context)
            return ImageViewHolder(view, tintColor)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val contact = contacts[position]

            val imgName = contact.refCode.toLowerCase() + ".png"
            // A packaged image named after the lowercased refCode wins; for example, refCode "FB"
            // looks for "fb.png". Otherwise the contact multimedia is used.
            val uri = if (UIL.existsOnPackage(imgName)) UIL.getUri(imgName)!! else contact.multimedia

            UIL.displayIconTinted(uri, holder.imageView, BaseApp.theme.colorOverColorOverWhite())

            holder.imageView.setOnClickListener { UrlUtils.tryAll(it.context, contact.url) }
        }

        override fun getItemCount(): Int {
            return contacts.size
        }

        /**
         * Each holder is a WIDTH-square ImageView with 12 dp inner padding and an oval background
         * in the given color.
         */
        class ImageViewHolder(val imageView: ImageView, backgroundColor: Int) : RecyclerView.ViewHolder(imageView) {

            init {
                val padding = (12 * ImageUtils.getDensity()).roundToInt()
                imageView.setPadding(padding, padding, padding, padding)
                imageView.layoutParams = RecyclerView.LayoutParams(WIDTH, WIDTH)
                imageView.background = ImageUtils.getOvalDrawable(backgroundColor)
            }

            companion object {
                /**
                 * Computed from the density when the companion is first used. makeSocialFooter
                 * relies on it for spacing, so item size and spacing stay consistent.
                 */
                val WIDTH: Int = (50 * ImageUtils.getDensity()).roundToInt()
            }
        }
    }

    inner class ContactsAdapter(context: Context, objects: List<Entity.Contact>, private val tintColor: Int) : CFArrayAdapter<Entity.Contact>(context, objects) {

        private val dp20 = (20 * ImageUtils.getDensity()).roundToInt()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // A convertView is reused only if it is a ViewGroup. Its tag must then be the
            // ContactHolder that createView stored.
            val view = (convertView as? ViewGroup) ?: createView(parent)
            val holder = view.tag as ContactHolder

            val contact = getItem(position)

            val multimedia = contact.multimedia

            setImage(holder, multimedia, contact.type)
            holder.contact.text = contact.contact
            holder.description.setTextOrHide(contact.description)

            // Fix some look'n'feel
            val url = contact.url
            // Web links are shown on one ellipsized line, with text and icon centered vertically.
            if (url != null && url.startsWith("http")) {
                holder.contact.setSingleLine()
                holder.contact.ellipsize = TextUtils.TruncateAt.END
                (holder.contact.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
                (holder.icon.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
            }

            if (BaseApp.useCustomTypeFaceOnBody()) {
                holder.contact.typeface = ResourcesCompat.getFont(holder.contact.context, R.font.opensansregular)
            }
            return view
        }


        private fun createView(parent: ViewGroup): ViewGroup {
            val view = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false) as ViewGroup

            // The holder keeps the three child views so getView does not look them up again. Each
            // icon is forced to 20 dp square below.
            val holder = ContactHolder(view.findViewById<TextView>(R.id.value) as TextView, view.findViewById<TextView>(R.id.description_view) as TextView, view.findViewById<ImageView>(R.id.imagekey) as ImageView)

            // Fix the icon size
            holder.icon.layoutParams.let {
                it.width = dp20
                it.height = dp20
            }

            BaseApp.theme.setupBody(holder.contact, null)
            BaseApp.theme.setupBody(holder.description, null)

            view.tag = holder

            return view
        }

        private fun setImage(holder: ContactHolder, url: String, type: Entity.Contact.Type) {
            // Social and Review icons get a transparent tint; every other type is tinted with
            // tintColor.
            UIL.displayTintedIconDependingOnSDK(url, holder.icon, if (type == Entity.Contact.Type.Social || type == Entity.Contact.Type.Review) Color.TRANSPARENT else tintColor)
        }

        inner class ContactHolder(var contact: TextView, var description: TextView, var icon: ImageView)
    }

    companion object {
        fun getContacts(): List<Entity.Contact> {
            val entity = Entity.getEntity()!!
            // BookingMail contacts are excluded before the regular and social split.
            return entity.contacts.filter { it.type != Entity.Contact.Type.BookingMail }
        }
    }
}
