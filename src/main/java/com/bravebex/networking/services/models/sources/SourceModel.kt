/*
 * Defines the fields shared by every source kind and one parcel layout that all subclasses extend.
 * writeToParcel starts with the type tag, then writes id, name, url, image, description and the
 * notSafe byte. Subclasses append their own fields after calling super. SourceModel.CREATOR reads
 * the tag and picks the subclass whose Parcel constructor reads the rest, so the tag strings and
 * the read order must match the writes.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString
import com.google.gson.JsonObject

abstract class SourceModel : Parcelable {

    /**
     * Written first into every parcel and used by CREATOR to choose the subclass; it is also sent
     * as the JSON type.
     */
    abstract val type: String

    val id: String
    val name: String
    var url = ""
    var image = ""
    var description = ""
    var notSafe = false

    constructor(id: String, name: String) {
        this.id = id
        this.name = name
    }

    protected open fun readFromParcel(parcel: Parcel) {
        url = parcel.readAsString()
        image = parcel.readAsString()
        description = parcel.readAsString()
        notSafe = parcel.readByte() > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(image)
        parcel.writeString(description)
        parcel.writeByte((if (notSafe) 1 else 0).toByte())
    }

    /**
     * The body of POST sources: the fields parseCommonFields reads, plus title and type.
     */
    fun toJson(): JsonObject = JsonObject().also {
        it.addProperty("type", type)
        it.addProperty("title", name)
        it.addProperty("url", url)
        it.addProperty("iconUrl", image)
        it.addProperty("description", description)
        it.addProperty("notSafe", notSafe)
        // Only the RSS kind adds rssUrl; the fields of other subclasses are left out of the JSON.
        if (this is TextSourceModel) it.addProperty("rssUrl", rssUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two sources are equal only when they have the same runtime class and the same id, so a
     * TextSourceModel and a FeedSourceModel that share an id differ. hashCode uses id alone, which
     * stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val that = other as SourceModel
        return if (id != that.id) false else true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        const val TYPE_UNSPECIFIED = "unspecified"
        const val TYPE_RSS = "rss"
        const val TYPE_FEED = "feed"
        const val TYPE_WEB_CRAWLER = "crawler"
        const val TYPE_BRAVEBEX = "bravebex"

        @JvmField val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(parcel: Parcel): SourceModel {
                val sourceType = parcel.readString()
                // An unknown or null tag throws IllegalArgumentException.
                return when (sourceType) {
                    TYPE_UNSPECIFIED -> UnspecifiedSourceModel(parcel)
                    TYPE_RSS -> TextSourceModel(parcel)
                    TYPE_FEED -> FeedSourceModel(parcel)
                    TYPE_WEB_CRAWLER -> CrawlerSourceModel(parcel)
                    TYPE_BRAVEBEX -> BravebexSourceModel(parcel)
                    else -> throw IllegalArgumentException("unknown type of source $sourceType")
                }
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel?>(size)
            }
        }
    }
}
