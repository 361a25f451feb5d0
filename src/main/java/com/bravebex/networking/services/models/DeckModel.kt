/*
 * Parcelable deck record holding title, description, sources, referred deck ids, owner profile,
 * visibility, layout and approval status. It can be copied, compared by value, turned into a JSON
 * request body by toDeckJson, and passed between Android components through writeToParcel and the
 * Parcel constructor. Those two must handle fields in the same order.
 */
package com.bravebex.networking.services.models

import android.os.Parcel
import android.os.Parcelable

import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.models.sources.SourceModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.ArrayList

open class DeckModel(id: String = "") : Parcelable {
  var id: String = id
  var title = ""
  var description = ""
  /**
   * Keyed by each source's id; the Parcel constructor rebuilds the map that way, and toDeckJson
   * sends only the keys.
   */
  var sources: HashMap<String, SourceModel> = HashMap()
  var referencesCount: Int = 0
  var categoryName = ""
  var referredDecks: ArrayList<String> = arrayListOf()
  var profile: ProfileItem = ProfileItem()
  var public: Boolean = false
  var layout: String = GRID_LAYOUT
  var approvalStatus: String = STATUS_APPROVE_IDLE

  /**
   * The sources map and the referredDecks list are copied into new collections, so edits to them
   * don't reach the original, but profile is the same object as in deckModel.
   */
  constructor(deckModel: DeckModel) : this(deckModel.id) {
    this.title = deckModel.title
    this.description = deckModel.description
    this.sources = HashMap(deckModel.sources)
    this.referencesCount = deckModel.referencesCount
    this.categoryName = deckModel.categoryName
    this.referredDecks = ArrayList(deckModel.referredDecks)
    this.profile = deckModel.profile
    this.public = deckModel.public
    this.layout = deckModel.layout
    this.approvalStatus = deckModel.approvalStatus
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeckModel) return false

    if (id != other.id) return false
    if (title != other.title) return false
    if (description != other.description) return false
    if (sources != other.sources) return false
    if (referencesCount != other.referencesCount) return false
    if (categoryName != other.categoryName) return false
    if (referredDecks != other.referredDecks) return false
    // Profiles count as equal when their uid matches, whatever their other fields hold.
    if (profile.uid != other.profile.uid) return false
    if (this.public != other.public) return false
    if (approvalStatus != other.approvalStatus) return false
    if (layout != other.layout) return false

    return true
  }

  /**
   * Folds the same eleven fields as equals, using profile.uid as equals does, so any field added
   * to equals must be added here too.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + sources.hashCode()
    result = 31 * result + referencesCount
    result = 31 * result + categoryName.hashCode()
    result = 31 * result + referredDecks.hashCode()
    result = 31 * result + profile.uid.hashCode()
    result = 31 * result + this.public.hashCode()
    result = 31 * result + approvalStatus.hashCode()
    result = 31 * result + layout.hashCode()
    return result
  }

  /**
   * Writes title, category, source ids, referred deck ids, public and layout, but leaves out id,
   * description, referencesCount, profile and approvalStatus. With categoryRequired false, an
   * empty categoryName omits the category key. With categoryRequired true, the key is always
   * written.
   */
  open fun toDeckJson(categoryRequired: Boolean = false): JsonObject {
    val jsonObject = JsonObject()

    jsonObject.addProperty("title", title)

    if (!categoryRequired) {
      if (categoryName.isNotEmpty()) {
        jsonObject.addProperty("category", categoryName)
      }
    } else {
      jsonObject.addProperty("category", categoryName)
    }

    val sourcesArray = JsonArray()

    for (source in sources.keys) {
      sourcesArray.add(source)
    }

    jsonObject.add("sources", sourcesArray)

    val sourcesReferredDecks = JsonArray()

    for (referredDeckId in referredDecks) {
      sourcesReferredDecks.add(referredDeckId)
    }

    jsonObject.add("referredDecks", sourcesReferredDecks)

    jsonObject.addProperty("public", this.public)
    jsonObject.addProperty("layout", layout)
    return jsonObject
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a null string comes back as an
   * empty string and a null profile as a new ProfileItem.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() ?: ""
  ) {
    title = parcel.readString() ?: ""
    description = parcel.readString() ?: ""
    val sourceList = ArrayList<SourceModel>()
    // Reads the list written from sources.values; if two entries share an id, the later one
    // replaces the earlier in the map.
    parcel.readTypedList(sourceList, SourceModel.CREATOR)
    // sources are keyed by their id
    sourceList.associateTo(sources) { it.id to it }
    referencesCount = parcel.readInt()
    categoryName = parcel.readString() ?: ""
    parcel.readStringList(referredDecks)
    profile = parcel.readParcelable<ProfileItem>(ProfileItem::class.java.classLoader) ?: ProfileItem()
    this.public = parcel.readByte() == 1.toByte()
    // A null layout becomes an empty string here, not GRID_LAYOUT as in the field initializer.
    layout = parcel.readString() ?: ""
    approvalStatus = parcel.readString() ?: ""
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(title)
    dest.writeString(description)
    // Only the map's values are written, in its iteration order; keys are restored from each
    // SourceModel's id when reading.
    dest.writeTypedList(sources.values.toList())
    dest.writeInt(referencesCount)
    dest.writeString(categoryName)
    dest.writeStringList(referredDecks)
    dest.writeParcelable(profile, flags)
    dest.writeByte(if (this.public) 1 else 0)
    dest.writeString(layout)
    dest.writeString(approvalStatus)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<DeckModel> {
      override fun createFromParcel(parcel: Parcel): DeckModel {
        return DeckModel(parcel)
      }

      override fun newArray(size: Int): Array<DeckModel?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Values for approvalStatus; a new deck starts at idle.
     */
    const val STATUS_APPROVE_PENDING = "pending"
    const val STATUS_APPROVE_APPROVED = "approved"
    const val STATUS_APPROVE_REJECTED = "rejected"
    const val STATUS_APPROVE_IDLE = "idle"

    /**
     * Values for layout; grid is the default for a new deck.
     */
    const val GRID_LAYOUT = "grid"
    const val LIST_LAYOUT = "list"
  }
}
