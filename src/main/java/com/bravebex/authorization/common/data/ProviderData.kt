/*
 * The id and name of one provider, as parsed from JSON by Gson.
 */
package com.bravebex.authorization.common.data

import com.google.gson.annotations.SerializedName

data class ProviderData(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
