/*
 * Compound vertical view showing a weather icon, either a current temperature or a min/max pair,
 * and a subtitle. Child views inflate lazily on first access, so the overridable layout is read
 * after subclass construction. Setters return the cell for chaining; call setColor before icon,
 * since only icon reads the stored color.
 */
package com.zalletra.weather.views

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import kotlin.math.roundToInt

open class WeatherCell
@JvmOverloads
constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Runs once, on the first child lookup; horizontal padding is 5 dp, so density 2 gives 10 px
    // per side.
    private val view: View by lazy {
        orientation = LinearLayout.VERTICAL
        setPadding((ImageUtils.getDensity() * 5f).roundToInt(), 0, (5f * ImageUtils.getDensity()).roundToInt(), 0)
        LayoutInflater.from(context).inflate(layout, this, true)
    }

    protected open val layout: Int
        get() = R.layout.weather

    // Icon, current and subtitle must exist in the layout; the !! throws if one is missing.
    internal val icon: ImageView by lazy { view.findViewById<ImageView>(android.support.v4.R.id.icon)!! }
    private val current: TextView by lazy { view.findViewById<TextView>(R.id.current)!! }
    // Max, min and their wrapper may be absent from a layout; writes to them are then skipped.
    private val max: TextView? by lazy { view.findViewById<TextView?>(R.id.max) }
    private val min: TextView? by lazy { view.findViewById<TextView?>(R.id.min) }
    private val maxmin: ViewGroup? by lazy { view.findViewById<ViewGroup?>(R.id.maxminwrapper) }
    private val subtitle: TextView by lazy { view.findViewById<TextView>(R.id.subtitle)!! }
    private var color = Color.BLACK

    fun icon(res: Int) = apply {
        // A resource of 0 clears the image; otherwise it is tinted with the color held at this
        // moment.
        icon.setImageDrawable(if (res == 0) null else ImageUtils.tint(context, res, color))
    }

    fun current(temp: String) = apply {
        current.visibility = View.VISIBLE
        maxmin?.visibility = View.GONE
        current.text = temp
    }

    fun minMax(min: String, max: String) = apply {
        // Hides the single temperature and shows the max/min wrapper; current does the reverse.
        current.visibility = View.GONE
        maxmin?.visibility = View.VISIBLE
        this.max?.text = max
        this.min?.text = min
    }

    fun subtitle(text: String?) = apply {
        subtitle.text = text
    }

    fun setColor(@ColorInt color: Int) {
        // Recolors text only; an icon already shown keeps its earlier tint.
        this.color = color
        current.setTextColor(color)
        subtitle.setTextColor(color)
        max?.setTextColor(color)
        min?.setTextColor(color)
    }
}
