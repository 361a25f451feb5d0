package a.a.a.b.d

import com.bravebex.eventsender.lib.EventMessage

/**
 * Listener told of every event EventSender sends (EventSenderConfig.eventListener).
 */
fun interface a_2 {
    fun a(message: EventMessage)
}
