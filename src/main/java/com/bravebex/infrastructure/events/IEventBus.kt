/*
 * Declares a publish-subscribe contract: listener registration, posting, sticky posting with
 * lookup and removal by instance or class, and subscriber checks.
 */
package com.bravebex.infrastructure.events

interface IEventBus {
    fun register(listener: Any)

    fun unregister(listener: Any)

    fun post(event: Any)

    fun postSticky(event: Any)

    fun <T> getStickyEvent(eventType: Class<T>): T?

    fun removeStickyEvent(event: Any): Boolean

    fun <T> removeStickyEvent(eventType: Class<T>): T?

    fun hasSubscriberForEvent(eventType: Class<*>): Boolean

    fun registerSticky(listener: Any)

    fun isRegistered(listener: Any): Boolean
}
