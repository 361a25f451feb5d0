/*
 * Request event carrying a username and credentials along with a request mean and identity, and
 * its companion holds the register and auth codes, 0 and 1.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.AbstractRequestEvent

class FirebaseRequestEvent(
    requestMean: Int,
    requestIdentity: Int,
    val username: String = "",
    val credentials: String = ""
) :
    AbstractRequestEvent(requestMean, requestIdentity) {
    companion object {
        val REQUEST_REGISTER: Int = 0
        var REQUEST_AUTH: Int = 1
            private set
    }
}
