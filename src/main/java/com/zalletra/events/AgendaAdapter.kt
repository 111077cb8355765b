/*
 * Shows agenda events as list rows, each with a gallery image, a name carrying a tinted subtype
 * icon, an optional date block over a dark gradient, and a booking button. When no row view exists
 * to reuse, getView inflates one and keeps its child views in an EventHolder stored on the view's
 * tag, so later reuse skips the lookups. setName and setDate then rebind that holder for the
 * current event. Tapping a row opens the event's detail screen. sort orders events by start date.
 */
package com.zalletra.events

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.customViews.DateView
import com.zalletra.places.BasePoiAdapter
import com.zalletra.places.BookIcon
import com.zalletra.places.PoiCell
import com.zalletra.requests.BookingUiHelper
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Requestable
import kotlin.math.roundToInt

/**
 * The base adapter is given true as its third argument; instantiateView and setupView supply
 * PoiCell views for it, while getView builds its own agenda rows.
 */
class AgendaAdapter<T : Event>(context: Context, objects: List<T>) : BasePoiAdapter<T, PoiCell<in T>>(context, objects, true) {

    init {
        // Runs once for each adapter that is built, before any row is bound.
        DateView.updateTimezone()
    }

    /**
     * Read once when the adapter is built; later theme changes reach the icon tint in setName but
     * not this text colour.
     */
    private val color = BaseApp.theme.colorOverImage()

    override fun instantiateView(parent: ViewGroup) = PoiCell<T>(parent.context)

    override fun setupView(view: PoiCell<in T>, item: T) {
        view.setup(item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val e: Event = getItem(position)!!

        // A reused row view carries the holder set on its tag when it was inflated, so the cast
        // holds for views that came from this method.
        val (view, holder) =
                if (convertView == null) {
                    val v = LayoutInflater.from(context).inflate(R.layout.agenda_row, parent, false)
                    val holder = EventHolder(
                            v.findViewById(R.id.eventImage),
                            v.findViewById(R.id.eventName),
                            v.findViewById(R.id.eventLocation),
                            v.findViewById(R.id.bookable),
                            v.findViewById(R.id.dateView),
                            v.findViewById(R.id.selectorView),
                            v.findViewById(R.id.shadow))

                    v.tag = holder
                    v to holder
                } else {
                    convertView to convertView.tag as EventHolder
                }

        UIL.displayImage(e.firstGalleryUrl, holder.imageView)

        setName(holder, e)

        setDate(holder, e)

        // A new listener is set on each bind, so a reused row opens the event it now shows rather
        // than the one it first showed.
        holder.selectorView.setOnClickListener {
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(e).start()
        }

        BookingUiHelper.initBookingButton(holder.bookable, e as Requestable)

        return view
    }

    private fun setDate(holder: EventHolder, e: Event) {
        val startDate = e.startDate
        val endDate = e.endDate

        // The width is set on the date view's parent, so collapsing it also drops any margin the
        // parent gives.
        val viewMargin = holder.dateView.parent as ViewGroup
        val layoutParams = viewMargin.layoutParams

        // With neither date set, the date area is collapsed and the gradient stays clear until its
        // last third, which is 200 alpha black.
        if (startDate == null && endDate == null) {
            layoutParams.width = 0
            holder.dateView.setGone(true)
            holder.shadow.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0, 0, 200).map { Color.argb(it, 0, 0, 0) }.toIntArray())
        } else {
            // The width is restored only when it is 0, which undoes the collapse on a reused row;
            // 150 dp at density 2.0 gives 300 px.
            if (layoutParams.width == 0) layoutParams.width = (150 * ImageUtils.density).roundToInt()

            holder.dateView.visibility = View.VISIBLE
            // Clears what the view showed for an earlier event before the new dates are set.
            holder.dateView.reset()
            holder.dateView.setDates(startDate, endDate)

            // Four stops make the gradient start darkening halfway down, at 140 alpha, and end at
            // 170.
            holder.shadow.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(0, 0, 140, 170).map { Color.argb(it, 0, 0, 0) }.toIntArray())
        }
    }

    private fun setName(holder: EventHolder, e: Event) {
        holder.name.setTextColor(color)
        holder.name.text = e.name
        // At density 3.0 the 8 dp gap is 24 px and the 15 dp icon is 45 px.
        holder.name.compoundDrawablePadding = (8 * ImageUtils.density).roundToInt()

        val size = (15 * ImageUtils.density).roundToInt()
        Image.url(e.subTypeMultimedia!!)
                .apply {
                    crop = false
                    maxWidth = size
                    maxHeight = size
                    crop = true
                    clipPathForCrop = null
                }
                .tint(BaseApp.theme.colorOverImage())
                .placeOn(holder.name, CompoundPlacement.LEFT)
    }

    override fun sort() {
        // compareValues puts a null start date before every non-null one, so undated events come
        // first.
        sort(Comparator { a, b -> compareValues(a.startDate, b.startDate) })
    }


    /**
     * Holds one row's child views, fetched once at inflation.
     */
    class EventHolder(
            val imageView: ImageView,
            val name: TextView,
            val location: TextView,
            val bookable: BookIcon,
            val dateView: DateView,
            val selectorView: View,
            val shadow: View)
}
