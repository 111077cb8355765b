package com.zalletra.places

import android.graphics.drawable.Drawable
import com.zalletra.common.ImageCache

/** Icon of the button that shows the map, in the nav bar colour. */
fun mapOpenDrawable(): Drawable = ImageCache.instance.getIcon(ImageCache.Icon.MAP_OPEN)!!

/** Icon of the button that goes back from the map to the list, in the nav bar colour. */
fun mapCloseDrawable(): Drawable = ImageCache.instance.getIcon(ImageCache.Icon.MAP_CLOSE)!!
