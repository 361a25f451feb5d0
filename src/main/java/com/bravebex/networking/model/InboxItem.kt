/*
 * Holds one inbox entry as a Gson-mapped type string and an untyped payload.
 */
package com.bravebex.networking.model

import com.google.gson.annotations.SerializedName

data class InboxItem(
    @SerializedName("type")
    val type: String,
    @SerializedName("payload")
    val payload: Any
) {
}
