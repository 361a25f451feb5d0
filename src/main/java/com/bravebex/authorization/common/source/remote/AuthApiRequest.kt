package com.bravebex.authorization.common.source.remote

import com.google.gson.annotations.SerializedName

/**
 * SerializedName values are the JSON field names sent to the server. Bravebex and Firebase share
 * the "credentials" key. A null username is left out under Gson's default settings.
 */
internal sealed class AuthApiRequest {

    data class Bravebex(
        @SerializedName("credentials")
        val bravebexToken: String,
    ) : AuthApiRequest()

    data class Facebook(
        @SerializedName("access_token")
        val facebookToken: String,
    ) : AuthApiRequest()

    data class Firebase(
        @SerializedName("credentials")
        val firebaseToken: String,
        @SerializedName("username")
        val username: String? = null,
    ) : AuthApiRequest()

    data class Provider(
        @SerializedName("name")
        val providerName: String,
        @SerializedName("token")
        val providerToken: String,
        @SerializedName("username")
        val username: String? = null,
    ) : AuthApiRequest()
}
