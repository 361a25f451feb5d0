/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.bravebex.eventsender.lib

/**
 * Listener told of every event EventSender sends (EventSenderConfig.eventListener).
 */
fun interface EventListener {
    fun onEvent(message: EventMessage)
}
