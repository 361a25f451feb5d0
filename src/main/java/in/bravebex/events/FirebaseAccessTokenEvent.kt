/*
 * Result event holding a Firebase access token or an error code, with constants naming the
 * register errors for an existing token or nickname.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.SocialBaseEvent

class FirebaseAccessTokenEvent(
    requestIdentity: Int,
    status: Int,
    val accessToken: String = "",
    val errorCode: String = ""
) : SocialBaseEvent(requestIdentity, status) {

    companion object {
        const val TOKEN_EXIST_ERROR = "register/token-exists"
        const val USERNAME_EXIST_ERROR = "register/nickname-exists"
    }

}
