/*
 * Holds a token and a new-user flag; the Gson key names stay fixed even if properties are renamed.
 */
package com.bravebex.authorization.firebase.coroutines.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirebaseAccessData(
    @SerializedName(value = "isNewUser")
    val isNewUser: Boolean,
    @SerializedName(value = "token")
    val token: String
): Serializable
