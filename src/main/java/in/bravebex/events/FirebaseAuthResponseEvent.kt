/*
 * Response event carrying a token or a message along with the request identity and status.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.SocialBaseEvent

class FirebaseAuthResponseEvent(
    requestIdentity: Int,
    status: Int,
    val token: String = "",
    val message: String = ""
) : SocialBaseEvent(requestIdentity, status)
