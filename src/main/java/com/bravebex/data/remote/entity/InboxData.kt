/*
 * Request body for inbox reports, serialized under the keys type and payload.
 */
package com.bravebex.data.remote.entity

import com.google.gson.annotations.SerializedName

data class InboxData(
    @SerializedName("type")
    val type: String,
    @SerializedName("payload")
    val payload: Any
)
