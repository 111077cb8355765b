/*
 * Builds fixed-size tiles for a horizontal RecyclerView, each tile being one auto-sizing
 * AppCompatTextView with a transparent placeholder drawable set above up to two lines of grey
 * text. The tile height itemH is split into a 40dp text band and the remaining image height imgH.
 * ScreenItemVH receives the view, itemW and imgH, and binding is delegated to its bind.
 */
package com.zalletra.home.v2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.AutoSizeableTextView
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.home.HomeMenuItem
import kotlin.math.roundToInt

class HorizontalAdapter(val items: List<HomeMenuItem>, private val itemW: Int, private val itemH: Int) : RecyclerView.Adapter<ScreenItemVH>() {

    companion object {
        /**
         * 40dp in pixels, computed once for all adapters; at density 2.0 this is 80px.
         */
        private val textHeight = (40 * ImageUtils.getDensity()).roundToInt()
    }

    /**
     * Image area height; e.g. itemH 300 at density 2.0 gives 300 - 80 = 220.
     */
    private val imgH = itemH - textHeight

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenItemVH {
        return ScreenItemVH(createTextView(parent), itemW, imgH)
    }

    private fun createTextView(parent: ViewGroup): TextView = AppCompatTextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(itemW, itemH)
        setTextColor(Color.GRAY)

        setLineSpacing(0f, 0.9f)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END

        // Throws IllegalStateException if the view lacks auto-size support, since the compat
        // auto-size call below needs it.
        check(this is AutoSizeableTextView) { "TextView is not AutoSizeableTextView. Try using AppCompatTextView instead." }
        // Text shrinks from 14sp to 12sp in 1sp steps to fit the tile.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 12, 14, 1, TypedValue.COMPLEX_UNIT_SP)

        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        compoundDrawablePadding = (3 * ImageUtils.getDensity()).roundToInt()
        setCompoundDrawablesWithIntrinsicBounds(null, placeholderDrawable, null, null)
    }

    /**
     * One drawable instance is shared by every tile this adapter creates.
     */
    private val placeholderDrawable = ColorDrawable(Color.TRANSPARENT).apply {
        // Reads imgH, so imgH must stay declared above this property or it would still be 0 here.
        setBounds(0, 0, itemW, imgH)
    }

    override fun onBindViewHolder(holder: ScreenItemVH, position: Int) {
        holder.bind(items[position])
    }

}
