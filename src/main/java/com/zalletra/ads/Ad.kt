package com.zalletra.ads

import android.os.Parcel
import android.os.Parcelable

/**
 * One ad as read from the ads list (Gson). The images come in up to three sizes; the standard photo
 * is the one every ad has, the small and full-screen ones fall back to it.
 */
data class Ad(
    val id: Long = 0,
    val title: String = "",
    val short: String? = null,
    val description: String? = null,
    val url: String? = null,
    val app: String? = null,
    val photo_standard: String = "",
    val photo_small: String? = null,
    val photo_fullscreen: String? = null,
    val gallery: List<String> = emptyList(),
    val analyticsLabel: String = "",
    val screens: List<String> = emptyList(),
    val latitude: Double? = null,
    val longitude: Double? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        id = source.readLong(),
        title = source.readString() ?: "",
        short = source.readString(),
        description = source.readString(),
        url = source.readString(),
        app = source.readString(),
        photo_standard = source.readString() ?: "",
        photo_small = source.readString(),
        photo_fullscreen = source.readString(),
        gallery = source.createStringArrayList() ?: emptyList<String>(),
        analyticsLabel = source.readString() ?: "",
        screens = source.createStringArrayList() ?: emptyList<String>(),
        latitude = source.readValue(Double::class.java.classLoader) as Double?,
        longitude = source.readValue(Double::class.java.classLoader) as Double?
    )

    /**
     * An ad with a link and no text of its own opens the link directly instead of a detail screen.
     */
    val isUrlOnly: Boolean get() = !url.isNullOrBlank() && description.isNullOrBlank()

    /**
     * The screens this ad is shown on.
     */
    fun adScreens(): List<AdScreen> = AdScreen.from(screens)

    /**
     * The ad's place on the map, or no items when it has no coordinates.
     */
    fun mapItems(): List<AdMapItem> {
        val lat = latitude ?: return emptyList()
        val lng = longitude ?: return emptyList()
        return listOf(AdMapItem(title, lat, lng))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(id)
            writeString(title)
            writeString(short)
            writeString(description)
            writeString(url)
            writeString(app)
            writeString(photo_standard)
            writeString(photo_small)
            writeString(photo_fullscreen)
            writeStringList(gallery)
            writeString(analyticsLabel)
            writeStringList(screens)
            writeValue(latitude)
            writeValue(longitude)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ad> = object : Parcelable.Creator<Ad> {
            override fun createFromParcel(source: Parcel) = Ad(source)
            override fun newArray(size: Int) = arrayOfNulls<Ad>(size)
        }
    }
}
