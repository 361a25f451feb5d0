/*
 * Request event pairing a request id with a credentials string.
 */
package `in`.bravebex.events

import com.bravebex.infrastructure.events.IRequestEvent

class FirebaseLinkRequestEvent(
    override val requestId: Int,
    val credentials: String = ""
) : IRequestEvent
