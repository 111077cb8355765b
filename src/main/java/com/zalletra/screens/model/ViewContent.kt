/*
 * Holds one content entry of a view and exposes it through the RouteCore Requestable and Content
 * interfaces and through Android parcelling. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so the two must change together. afterDeserialization
 * normalizes url, requestURL and icon after JSON loading.
 */
package com.zalletra.screens.model

import android.os.Parcel
import android.os.Parcelable
import com.renleren.common.utils.JSONDeserializable
import java.io.Serializable
import pt.beware.RouteCore.Content
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Utils

data class ViewContent(
    val id: Int = 0,
    private val viewId: Int = 0,
    private val isMainContent: Boolean = false,
    var url: String? = null,
    private val requestTypeId: Int = 0,
    private var requestURL: String? = null,
    private val displayOrder: Int = 0,
    private val timeChange: String? = null,
    val title: String? = null,
    private val titleEn: String? = null,
    private val description: String? = null,
    val images: ArrayList<String>? = null,
    var icon: String? = null
) : Requestable, Parcelable, Content, Serializable, JSONDeserializable {

    /**
     * CREATOR calls this constructor. Each read must match the write order and type in
     * writeToParcel, or every later field receives misaligned data.
     */
    constructor(source: Parcel) : this(
        id = source.readInt(),
        viewId = source.readInt(),
        isMainContent = source.readInt() == 1,
        url = source.readString(),
        requestTypeId = source.readInt(),
        requestURL = source.readString(),
        displayOrder = source.readInt(),
        timeChange = source.readString(),
        title = source.readString(),
        titleEn = source.readString(),
        description = source.readString(),
        images = source.createStringArrayList(),
        icon = source.readString()
    )

    override fun afterDeserialization() {
        // Trims each value and turns a blank one into null: "  " becomes null, " a " becomes "a".
        requestURL = requestURL?.trim()?.takeIf { it.isNotEmpty() }
        url = url?.trim()?.takeIf { it.isNotEmpty() }
        icon = icon?.trim()?.takeIf { it.isNotEmpty() }
    }

    override fun getName(): String? = title
    /**
     * Falls back to title when titleEn is absent.
     */
    fun getNameEn(): String? = titleEn ?: title
    override fun isRequestable() = Utils.isRequestable(this)

    override fun getRequestTypeId() = requestTypeId

    override fun getRequestURL(): String? = requestURL

    override fun getRequestContentId(): Int? = id

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeInt(viewId)
            // The boolean is stored as 1 or 0, and the constructor treats only 1 as true.
            writeInt(if (isMainContent) 1 else 0)
            writeString(url)
            writeInt(requestTypeId)
            writeString(requestURL)
            writeInt(displayOrder)
            writeString(timeChange)
            writeString(title)
            writeString(titleEn)
            writeString(description)
            // Read back with createStringArrayList, so a null list stays null.
            writeStringList(images)
            writeString(icon)
        }
    }

    override fun describeContents() = 0

    override fun getDescription(): String? = description

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's parcel machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ViewContent> = object : Parcelable.Creator<ViewContent> {
            override fun createFromParcel(source: Parcel) = ViewContent(source)
            override fun newArray(size: Int) = arrayOfNulls<ViewContent>(size)
        }
    }
}
