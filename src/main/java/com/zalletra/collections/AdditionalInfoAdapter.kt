package com.zalletra.collections

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import bolts.Continuation
import bolts.Task

import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.entity.CollapsibleIconTitleImageDescription
import com.zalletra.ui.IconInCircle

import pt.beware.RouteCore.AdditionalInfo

/**
 * The additional information of a content (opening hours, prices, ...): one row each with its icon,
 * name, text and picture. The details are shown; tapping a row folds them away or back.
 */
class AdditionalInfoAdapter(context: Context, infos: List<AdditionalInfo>) : CFArrayAdapter<AdditionalInfo>(context, infos) {

    private val folded = HashSet<AdditionalInfo>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val info = getItem(position)!!
        // A row is reused only for the same item, since its icon cannot be cleared.
        val view = (convertView as? CollapsibleIconTitleImageDescription)?.takeIf { it.tag === info }
                ?: newRow(info)

        view.setDetailsVisible(info !in folded)
        return view
    }

    private fun newRow(info: AdditionalInfo): CollapsibleIconTitleImageDescription {
        val view = CollapsibleIconTitleImageDescription(context)
        view.tag = info
        view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.title = info.name
        view.description = info.description
        view.multimedia(info.multimedia)

        info.icon?.let { icon ->
            IconInCircle.iconInCircleAsync(icon, 40).onSuccess(Continuation<BitmapDrawable, Unit> { task ->
                view.icon(task.result)
            }, Task.UI_THREAD_EXECUTOR)
        }

        view.setOnClickListener {
            if (!folded.remove(info)) folded.add(info)
            view.setDetailsVisible(info !in folded)
        }
        return view
    }
}
