/*
 * Shows a list of entity members and, when header text is given, places it above the list as a
 * description. If that description is too tall, it is cut to a fixed height and given an expand
 * button. Members come from the constructor: an explicit list, else the given location's members,
 * else those of the current entity. initList converts them into EntitiesListAdapter items and
 * passes each tap back to the OnClickListener as the original member. The companion newInstance
 * overloads choose which of these sources apply and clean up the header text.
 */
package com.zalletra.changelocation

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.renleren.common.extensions.setLpHeight
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer
import com.zalletra.entity.BaseFragment
import com.zalletra.entity.EntityMember
import com.zalletra.services.Entity

import kotlin.math.roundToInt

/**
 * Lists entity members, optionally below an expandable description header.
 */
class ChooseMembersFragment @SuppressLint("ValidFragment") constructor(
    private val location: Entity.Location? = null,
    private var clickListener: ChooseMembersFragment.OnClickListener? = null,
    private val members: List<EntityMember>? = location?.members ?: Entity.getEntity()!!.entityMembers,
    private val headerText: String? = null
) : BaseFragment() {

    private lateinit var listView: ObservableListView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.list_rounded_observable, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById<ObservableListView>(R.id.list)
        // remove top padding
        listView.apply { setPadding(paddingLeft, 0, paddingRight, paddingBottom) }

        initList()
    }

    private fun initList() {
        val adapter = EntitiesListAdapter(activity, null, EntitiesListAdapter.EntityItem.convertMembers(members))
        // Only the original member is passed on; the rest of the EntityItem is dropped.
        adapter.setListener(object : EntitiesListAdapter.OnEntityClick {
            override fun onEntityClicked(item: EntitiesListAdapter.EntityItem) {
                clickListener?.onMemberClicked(item.originalMember)
            }
        })

        // Called before the description header and before the adapter is set, so any header from
        // here comes first and all headers precede the adapter.
        addHeaderIfNeeded(listView, listView.parent as ViewGroup)
        // Nothing is added when headerText is null; the header overload turns blank text into
        // null.
        headerText?.let {
            val header = LayoutInflater.from(activity).inflate(R.layout.expandable_description, listView, false)
            val expandButton = header.findViewById<Button>(R.id.expand)
            val textView = header.findViewById<TextView>(R.id.text)
            textView.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
            textView.text = it
            listView.addHeaderView(header)

            // The text's height is known only after layout, so the check waits for the text view's
            // first global layout.
            CodeUtils.runOnFirstGlobalLayout(textView) { textView ->
                val measuredHeight = textView.measuredHeight
                // Text taller than 150 dp is cut to 125 dp: at density 3.0, text measuring 600 px
                // exceeds 450 px and is set to 375 px, and the button later restores it to 600 px.
                if (measuredHeight > (150 * ImageUtils.getDensity()).roundToInt()) {
                    val height = (125 * ImageUtils.getDensity()).roundToInt()
                    textView.setLpHeight(height)
                    expandButton.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
                    expandButton.visibility = View.VISIBLE
                    // The button background fades from transparent at its top to white below.
                    expandButton.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#00FFFFFF"), Color.WHITE, Color.WHITE, Color.WHITE))
                    // The full height is the one measured at that first layout and is captured
                    // once.
                    expandButton.setOnClickListener {
                        // toggle between the collapsed and the full height
                        textView.setLpHeight(if (textView.layoutParams.height == height) measuredHeight else height)
                    }
                } else {
                    // Short text is shown in full with no button.
                    expandButton.visibility = View.GONE
                }
            }

        }
        // The adapter is set last, after all header views have been added.
        listView.adapter = adapter
    }


    interface OnClickListener {
        fun onMemberClicked(member: EntityMember)
    }

    companion object {

        /**
         * Members come from the location, or from the current entity when location is null; no
         * header is shown.
         */
        fun newInstance(location: Entity.Location?, locationClickListener: OnClickListener) = ChooseMembersFragment(location, locationClickListener)

        fun newInstance(members: List<EntityMember>, locationClickListener: OnClickListener) = newInstance(null, members, locationClickListener)

        /**
         * The header is trimmed of spaces and of zero-width joiner and direction-mark characters,
         * then of whitespace; text left empty becomes null, so no header is shown.
         */
        fun newInstance(headerText: String?, members: List<EntityMember>, locationClickListener: OnClickListener) =
            ChooseMembersFragment(null, locationClickListener, members, headerText?.trim(' ', '\u200c', '\u200d', '\u200e', '\u200f')?.trim()?.takeIf { it.isNotEmpty() })

        /**
         * Uses the current entity's description as the header and its members as the list; the !!
         * throws if getEntity returns null.
         */
        fun newInstance(locationClickListener: OnClickListener) =
            with(Entity.getEntity()!!) { newInstance(description, entityMembers, locationClickListener) }
    }
}
