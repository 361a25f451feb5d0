/*
 * Describes one video or web-article resource: identity, display text, URL, provider, social
 * counters, comments, connections and an emotion histogram. It also carries that resource through
 * Android parcels. updateSocialInfo merges the counters, lists and flags of a fresher copy into
 * this one and reports whether any of them differed. The provider setter, the merge and the parcel
 * constructor can each change notSafe.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.models.sources.SourceModel
import java.net.URI
import java.util.Arrays

/**
 * type defaults to TYPE_VIDEO, and the title argument is trimmed before it is stored.
 */
class ResourceModel(val schemeId: String, title: String, val type: Int = TYPE_VIDEO): Parcelable {

    var provider: SourceModel? = null
        set(provider) {
            field = provider
            // A provider can raise notSafe but never lower it, so assigning an unsafe provider and
            // then null leaves notSafe true.
            notSafe = notSafe || provider != null && provider.notSafe
        }
    // A blank title falls back to the URL's domain without a leading "www."
    var title: String = title.trim()
        get() = if (field.isBlank()) {
            val uri = URI(url)
            val host = uri.host ?: ""
            if (host.startsWith("www.") && host.length > 4) host.substring(4) else host
        } else field
    // The part of schemeId after the first ':', or the whole schemeId
    var id: String = ""
        get() {
            val index = schemeId.indexOf(':')
            // For example, "a:b:c" gives "b:c" and ":x" gives "x".
            return if (index < 0) schemeId else schemeId.substring(index + 1)
        }
        private set
    var description: String = ""
        set(description) {
            field = description.trim()
        }
    var icon: String = ""
        set(icon) {
            field = icon.trim()
        }
    var viewCount = 0
    var commentCount = 0
    var reactionCount = 0
    var bookmarkCount = 0
    var created = 0L
    var duration = 0L
    var totalConnectionCount = 0
    var reactionTag = ""
    var comments = emptyList<CommentModel>()
    var connections = emptyList<ProfileItem>()
    var metaTags = emptyList<String>()
    /**
     * Sized from EMOTIONS_TAGS; the parcel constructor refills this array in place, and
     * Parcel.readIntArray throws if the written array has a different length.
     */
    var emotionsAmounts = IntArray(DomainConstants.EMOTIONS_TAGS.size)
    var likeAmount = 0
    var dislikeAmount = 0
    var isBookmarked = false
    var ownerId = ""
    var facebookScope = ""
    var url: String = ""
        set(url) {
            field = url.trim()
        }
    var creationDate = 0L
    var contentAuthor = ""
    var notSafe = false
    /**
     * Neither parcelled nor merged by updateSocialInfo, so an unparcelled copy starts with an
     * empty list.
     */
    val categories = ArrayList<String>()

    /**
     * Passes an empty title, so title reads as the URL's domain until the url is set.
     */
    constructor(schemeId: String, type: Int) : this(schemeId, "", type)

    /**
     * Compares first and then copies, so the result reflects the values before the overwrite;
     * provider, text fields, url, duration, creationDate and contentAuthor are left untouched.
     */
    fun updateSocialInfo(other: ResourceModel): Boolean {
        var changed = viewCount != other.viewCount || commentCount != other.commentCount || reactionCount != other.reactionCount || bookmarkCount != other.bookmarkCount
        changed = changed or (created != other.created)
        changed = changed or (totalConnectionCount != other.totalConnectionCount)
        // The non-short-circuit or evaluates every test; CommentModel does not override equals, so
        // comment lists match only when they hold the same instances in the same order.
        changed = changed or
            (comments != other.comments) or
            (connections != other.connections) or
            (reactionTag != other.reactionTag) or
            (metaTags != other.metaTags) or
            (!Arrays.equals(emotionsAmounts, other.emotionsAmounts)) or
            (likeAmount != other.likeAmount) or
            (dislikeAmount != other.dislikeAmount) or
            (ownerId != other.ownerId) or
            (facebookScope != other.facebookScope) or
            (notSafe != other.notSafe) or
            (isBookmarked != other.isBookmarked)

        viewCount = other.viewCount
        commentCount = other.commentCount
        reactionCount = other.reactionCount
        bookmarkCount = other.bookmarkCount
        created = other.created
        totalConnectionCount = other.totalConnectionCount
        // Lists and the emotion array are taken by reference, so this instance and other share the
        // same emotionsAmounts array afterwards.
        comments = other.comments
        connections = other.connections
        reactionTag = other.reactionTag
        metaTags = other.metaTags
        emotionsAmounts = other.emotionsAmounts
        likeAmount = other.likeAmount
        dislikeAmount = other.dislikeAmount
        isBookmarked = other.isBookmarked
        ownerId = other.ownerId
        facebookScope = other.facebookScope
        notSafe = other.notSafe
        isBookmarked = other.isBookmarked
        return changed
    }

    /**
     * The schemeId, title and type reads go through the primary constructor, matching the first
     * three writes.
     */
    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString(), parcel.readInt()) {
        provider = parcel.readParcelable<SourceModel>(SourceModel::class.java.classLoader)
        description = parcel.readAsString()
        icon = parcel.readAsString()
        viewCount = parcel.readInt()
        commentCount = parcel.readInt()
        reactionCount = parcel.readInt()
        bookmarkCount = parcel.readInt()
        created = parcel.readLong()
        duration = parcel.readLong()
        totalConnectionCount = parcel.readInt()
        reactionTag = parcel.readAsString()

        // readTypedList appends into a fresh mutable list, which is then copied to a read-only
        // list.
        val comments = ArrayList<CommentModel>()
        parcel.readTypedList(comments, CommentModel.CREATOR)
        this.comments = comments.toList()

        val connections = ArrayList<ProfileItem>()
        parcel.readTypedList(connections, ProfileItem.CREATOR)
        this.connections = connections.toList()

        val metaTags = ArrayList<String>()
        parcel.readStringList(metaTags)
        this.metaTags = metaTags.toList()

        parcel.readIntArray(emotionsAmounts)

        likeAmount = parcel.readInt()
        dislikeAmount = parcel.readInt()
        isBookmarked = parcel.readByte() != 0x0.toByte()
        ownerId = parcel.readAsString()
        facebookScope = parcel.readAsString()
        url = parcel.readAsString()
        creationDate = parcel.readLong()
        contentAuthor = parcel.readAsString()
        // Read after provider is set, so the parcelled value overrides whatever the provider
        // setter derived.
        notSafe = parcel.readByte() > 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(schemeId)
        // Writes the getter's result, so a blank title is stored as the URL's domain and comes
        // back as a real title after unparcelling.
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeParcelable(provider, flags)
        dest.writeString(description)
        dest.writeString(icon)
        dest.writeInt(viewCount)
        dest.writeInt(commentCount)
        dest.writeInt(reactionCount)
        dest.writeInt(bookmarkCount)
        dest.writeLong(created)
        dest.writeLong(duration)
        dest.writeInt(totalConnectionCount)
        dest.writeString(reactionTag)
        dest.writeTypedList(comments)
        dest.writeTypedList(connections)
        dest.writeStringList(metaTags)
        dest.writeIntArray(emotionsAmounts)
        dest.writeInt(likeAmount)
        dest.writeInt(dislikeAmount)
        // Booleans travel as one byte, 1 or 0, and are decoded on read by comparing with zero.
        dest.writeByte((if (isBookmarked) 1 else 0).toByte())
        dest.writeString(ownerId)
        dest.writeString(facebookScope)
        dest.writeString(url)
        dest.writeLong(creationDate)
        dest.writeString(contentAuthor)
        dest.writeByte((if (notSafe) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object {
        const val TYPE_VIDEO = 0
        const val TYPE_WEB_ARTICLE = 1

        @JvmField
        val CREATOR: Parcelable.Creator<ResourceModel> = object : Parcelable.Creator<ResourceModel> {
            override fun createFromParcel(parcel: Parcel) = ResourceModel(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ResourceModel>(size)
        }
    }
}
