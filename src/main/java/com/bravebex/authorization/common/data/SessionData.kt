/*
 * A session token paired with the profile it belongs to, parsed from JSON by Gson.
 */
package com.bravebex.authorization.common.data

import com.google.gson.annotations.SerializedName

data class SessionData (

        @SerializedName("session_token")
        val token : String,
        @SerializedName("profile")
        val profile : ProfileProviderData
)
