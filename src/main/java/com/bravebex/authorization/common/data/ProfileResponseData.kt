/*
 * Fuller profile parsed from JSON by Gson, where most fields may be absent and the count
 * properties derive from the nullable lists.
 */
package com.bravebex.authorization.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ProfileResponseData(

    @SerializedName("_id")
    val uid: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("title")
    val description: String?,
    @SerializedName("connectionCount")
    val connectionCount: Int?,
    @SerializedName("referralsCount")
    val referralsCount: Int?,
    @SerializedName("created")
    val createdAt: Date,
    @SerializedName("reactions")
    val reactions: Map<String, Int>?,
    @SerializedName("achievements")
    val achievements: Map<String, String>?,
    @SerializedName("following")
    val following: List<String>?,
    @SerializedName("followers")
    val followers: List<String>?,
    @SerializedName("roles")
    val roles: List<String>?,
    @SerializedName("friends")
    val friends: List<String>?,
    @SerializedName("topFriends")
    val topFriends: List<String>?,
    @SerializedName("providers")
    val providers: List<ProviderData>?,
    @SerializedName("currentProvider")
    val currentProvider: ProviderData?
) {
    /**
     * Reads the friends list size when friends is present, otherwise the stored field, which
     * starts at 0 and is settable; with two friends it reads 2 even after being set to 5, and with
     * friends null it reads 5.
     */
    var buddiesCount: Int = 0
        get() {
            return friends?.size ?: field
        }

    /**
     * Computed on each read with no backing field, so a null following list counts as 0.
     */
    val followingCount: Int
        get() {
            return following?.size ?: 0
        }

    val followersCount: Int
        get() {
            return followers?.size ?: 0
        }
}
