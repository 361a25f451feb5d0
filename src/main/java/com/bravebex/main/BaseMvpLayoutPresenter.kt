/*
 * Ties a presenter for a custom layout to the default EventBus and to its view's window events.
 * addView stores the context and view, attaching draws a fresh hostTag from the shared counter,
 * becoming visible registers the presenter with the bus, and going gone or invisible unregisters
 * it. A subclass chooses sticky delivery by setting hasStickyEvents before the view becomes
 * visible, since subscribe reads it only at registration.
 */
package com.bravebex.main

import android.content.Context
import android.os.Bundle
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.NetworkingConstants
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

abstract class BaseMvpLayoutPresenter<T : BaseMvpView>{
    var view: T? = null
        private set

    var hostTag = 0
        private set

    var handlerTag = 0
    var context: Context? = null
            private set

    protected var eventBus:EventBus = EventBus.getDefault()
    protected var hasStickyEvents = false
    protected var isVisible = false

    open fun addView(context: Context, v: T){
        this.context = context
        this.view = v
    }

    protected fun <U> getStickyEvent(event: Class<U>): U? {
       return eventBus.getStickyEvent(event)
    }

    open fun onAttachedToWindow() {
        // Each attach draws a new id, so a view that is attached twice gets two different tags.
        hostTag = NetworkingConstants.nextId.incrementAndGet()
    }

    open fun onGoneToWindow() {
        isVisible = false
        unsubscribe()
    }

    open fun onInvisibleToWindow() {
        isVisible = false
        unsubscribe()
    }

    open fun onVisibleToWindow() {
        // Registering comes before setting the visible flag, so handlers already receive events by
        // the time isVisible turns true.
        subscribe()
        isVisible = true
    }

    protected fun post(event:Any) {
        eventBus.post(event)
    }

    protected fun postSticky(event:Any) {
        eventBus.postSticky(event)
    }

    protected fun removeStickyEvent(event:Any) {
        eventBus.removeStickyEvent(event)
    }

    open fun onDetachedFromWindow() {

    }

    open fun onSaveInstanceState():Bundle? {
        return null
    }

    open fun onRestoreInstanceState(state: Bundle?) {

    }

    fun subscribe(){
        try {
            // The isRegistered check makes repeated visibility calls harmless, because EventBus
            // rejects a second register of the same subscriber.
            if (!eventBus.isRegistered(this)) {
                if (hasStickyEvents) {
                    eventBus.registerSticky(this)
                } else {
                    eventBus.register(this)
                }
            }
        } catch (e: EventBusException) {
        }
    }

    fun unsubscribe(){
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: EventBusException) {
            FdLog.d(this.javaClass.simpleName + " is not unregistered from EventBus")
        }
    }

    protected fun removeStickyEvent(event: Class<*>) {
        eventBus.removeStickyEvent(event)
    }
}
