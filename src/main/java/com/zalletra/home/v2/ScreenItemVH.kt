/*
 * Binds one home menu item into a TextView that shows its name with an image placed above the
 * text. The image comes from the item's URL if present, else its resource, else a light gray
 * color. It is limited to imgW by imgH and cropped to a path with rounded top corners. A click
 * starts the item's own intent from the view's context.
 */
package com.zalletra.home.v2

import android.graphics.Color
import android.graphics.Path
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.home.HomeMenuItem

class ScreenItemVH(val view: TextView, private val imgW: Int, private val imgH: Int) : RecyclerView.ViewHolder(view) {
    fun bind(item: HomeMenuItem) {
        view.text = item.name
        val img: Image = (item.imageUrl?.let { Image.url(it) }
            ?: item.imageRes?.let { Image.res(it) }
            ?: Image.color(Color.LTGRAY)).apply {
            this.crop = false
            this.maxWidth = imgW
            this.maxHeight = imgH
            this.crop = true
            this.clipPathForCrop = clipPath(imgW, imgH)
        }
        img.placeOn(view, CompoundPlacement.TOP)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val context = this@ScreenItemVH.view.context
                context.startActivity(item.intent)
            }
        })
    }

    companion object {
        /**
         * addRoundRect takes radius pairs for the top-left, top-right, bottom-right and
         * bottom-left corners. The first four values are 5dp and the last four are zero, so only
         * the top corners are rounded; at density 2 that is a 10px radius.
         */
        fun clipPath(w: Int, h: Int): Path {

            val f = 5 * ImageUtils.density
            val n = 0 * ImageUtils.density

            return Path().apply {
                addRoundRect(0f, 0f, w.toFloat(), h.toFloat(), floatArrayOf(f, f, f, f, n, n, n, n), Path.Direction.CW)
            }
        }
    }

}
