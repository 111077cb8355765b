/*
 * Hosts a list of points inside a white frame, with a centred empty-state message layered over it.
 * It fills or refills its adapter each time a new point list arrives. Subclasses supply the
 * collection view, the adapter and the way to attach it. The first list creates the adapter, and
 * later lists clear and refill the same one. onCreateView must run before setupAdapter or
 * setSorted, since both touch the warning view it creates.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.Fragment
import com.zalletra.common.Colorizer
import kotlin.math.roundToInt
import pt.beware.RouteCore.Point
import pt.beware.common.Localization

abstract class BasePoisFragment<T : Point> : Fragment() {

    protected var adapter: BasePoiAdapter<T, *>? = null
    protected var isEmptyWarningAllowed: Boolean = false
    /**
     * When set, this callback receives the cleared adapter and the new points and takes over
     * adding them instead of addSorted.
     */
    protected var listener: ((adapter: BasePoiAdapter<T, *>, points: List<T>) -> Unit)? = null
    private lateinit var warning: TextView

    protected abstract fun getPoints(): List<T>

    protected abstract fun setupItemCollection(): AdapterView<*>

    protected abstract fun setAdapterOnCollectionView(adapter: BasePoiAdapter<T, *>)

    protected abstract fun createAdapter(activity: Context, points: List<T>): BasePoiAdapter<T, *>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.WHITE)
        }

        rootView.addView(setupItemCollection(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        val mainText = BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT)
        warning = TextView(activity).apply {
            text = Localization.tf("Label_wdaa_no_favorites")
            setTextColor(mainText)
            gravity = Gravity.CENTER
            textSize = 20f
            visibility = View.GONE
            // Spacing between icon and text scales with density; for example, 10 × 2.0 gives 20
            // px.
            compoundDrawablePadding = (10 * ImageUtils.getDensity()).roundToInt()
        }

        Image.res(R.drawable.tab_icon_fav).tint(mainText).placeOn(warning, CompoundPlacement.TOP)

        rootView.addView(warning, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })

        return rootView
    }

    protected open fun setupAdapter(withPoints: List<T>, context: Context) {
        // The message shows only when it is allowed and the list is empty; an empty list with
        // isEmptyWarningAllowed false leaves it hidden.
        warning.visibility = if (isEmptyWarningAllowed && withPoints.isEmpty()) View.VISIBLE else View.GONE

        if (adapter == null) {
            adapter = createAdapter(context, withPoints)
            setAdapterOnCollectionView(adapter!!)
        } else {
            Log.d(TAG, "Adapter already created add points")
            val a = adapter
            if (a != null) {
                a.updateLocation()
                a.setNotifyOnChange(false)
                a.clear()
                a.setNotifyOnChange(true)
                // invoke returns Unit for a set listener, so the result is null only when no
                // listener exists, and the points are then added here.
                if (listener?.invoke(a, withPoints) == null) {
                    a.addSorted(withPoints)
                }
            }
        }
    }

    open fun setSorted(points: List<T>) {
        warning.visibility = if (isEmptyWarningAllowed && points.isEmpty()) View.VISIBLE else View.GONE
        // context!! requires the fragment to be attached when this is called.
        setupAdapter(points, context!!)
    }
}
