package com.zalletra.ads

/**
 * The image each ad view shows for an ad: the standard photo, or the size made for the view when
 * the ad has one.
 */
object StandardImageTransform : (Ad) -> String {
    override fun invoke(ad: Ad): String = ad.photo_standard
}

object SmallAdViewImageTransform : (Ad) -> String {
    override fun invoke(ad: Ad): String = ad.photo_small?.takeIf { it.isNotBlank() } ?: ad.photo_standard
}

object FullScreenAdViewImageTransform : (Ad) -> String {
    override fun invoke(ad: Ad): String = ad.photo_fullscreen?.takeIf { it.isNotBlank() } ?: ad.photo_standard
}
