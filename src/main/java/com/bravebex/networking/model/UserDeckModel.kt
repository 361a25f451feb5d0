/*
 * Extends a deck with a type string and an enabled flag, and both take part in equality, hashing,
 * Parcel round trips and a small JSON form. The Parcel constructor and writeToParcel read and
 * write the superclass part first, then these two fields in the same order.
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.services.models.DeckModel
import com.google.gson.JsonObject

class UserDeckModel : DeckModel {

    var type: String = DECK_TYPE_CUSTOM

    var enabled: Boolean = false

    constructor(id: String, type: String) : super(id) {
        this.type = type
    }

    constructor(deckModel: DeckModel, type: String, enabled: Boolean) : super(deckModel) {
        this.type = type
        this.enabled = enabled
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null type read from the parcel becomes an empty string, not the custom default.
        type = parcel.readString() ?: ""
        // Enabled is stored as a single byte: 1 means true and 0 means false.
        enabled = parcel.readByte().toInt() == 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserDeckModel) return false
        // Two decks are equal only if the base deck fields match and the type and enabled flag
        // match too.
        if (!super.equals(other)) return false

        if (type != other.type) return false
        if (enabled != other.enabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }

    /**
     * True only for user-default decks whose sources map has a non-null entry under feed.
     */
    val isFeedDeck: Boolean
        get() = type == DECK_TYPE_USER_DEFAULT && sources["feed"] != null

    /**
     * Builds the JSON for a user deck from only id, type and the enabled flag, which goes under
     * the show key.
     */
    fun toUserDeckJson(): JsonObject {
        val `object` = JsonObject()
        `object`.addProperty("_id", id)
        `object`.addProperty("type", type)
        `object`.addProperty("show", enabled)
        return `object`
    }

    /**
     * The write order must match the Parcel constructor: superclass fields, then type, then the
     * enabled byte.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(type)
        dest.writeByte((if (enabled) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val DECK_TYPE_CUSTOM = "custom"
        const val DECK_TYPE_USER_DEFAULT = "user_default"

        @JvmField
        val CREATOR: Parcelable.Creator<UserDeckModel> = object : Parcelable.Creator<UserDeckModel> {
            override fun createFromParcel(parcel: Parcel): UserDeckModel {
                return UserDeckModel(parcel)
            }

            override fun newArray(size: Int): Array<UserDeckModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
