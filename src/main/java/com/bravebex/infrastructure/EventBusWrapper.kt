/*
 * Adapts the greenrobot EventBus to IEventBus by forwarding each call unchanged to the wrapped
 * instance, so code written against IEventBus can run on another bus.
 */
package com.bravebex.infrastructure

import com.bravebex.infrastructure.events.IEventBus

import de.greenrobot.event.EventBus

class EventBusWrapper(val eventBus: EventBus) : IEventBus {

    override fun <T : Any?> getStickyEvent(eventType: Class<T>): T? = eventBus.getStickyEvent(eventType)

    override fun hasSubscriberForEvent(eventType: Class<*>): Boolean = eventBus.hasSubscriberForEvent(eventType)

    override fun isRegistered(item: Any): Boolean = eventBus.isRegistered(item)

    override fun post(event: Any) = eventBus.post(event)

    override fun postSticky(event: Any) = eventBus.postSticky(event)

    override fun register(item: Any) = eventBus.register(item)

    /**
     * Sticky registration also delivers the latest sticky event of each subscribed type to the
     * listener immediately.
     */
    override fun registerSticky(listener: Any) = eventBus.registerSticky(listener)

    override fun removeStickyEvent(event: Any): Boolean = eventBus.removeStickyEvent(event)

    override fun <T> removeStickyEvent(eventType: Class<T>): T? = eventBus.removeStickyEvent(eventType)

    override fun unregister(item: Any) = eventBus.unregister(item)

}
