/*
 * Base presenter that follows a screen's lifecycle. onCreate stores the context and draws a
 * hostTag, onStart subscribes to the event bus, and onStop and onDestroy unsubscribe, while
 * onPause, onResume and setUserVisibleHint track visibility. The bus is the default EventBus
 * wrapped in EventBusWrapper unless another IEventBus is passed in. hostTag survives recreation
 * because onSaveInstanceState writes it and onViewStateRestored reads it back.
 */
package com.bravebex.main

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.data.NetworkingConstants
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

abstract class BaseMvpPresenter<T : BaseMvpView> {
    var view: T? = null
        private set

    var hostTag = 0
        private set

    var handlerTag = 0
    protected val eventBus: IEventBus
    protected var hasStickyEvents = false
    protected var isViewVisible = false
    var context: Context? = null
        private set
    /**
     * Throws if read before onCreate has set context.
     */
    protected val application: Application
        get() = context!!.applicationContext as Application

    constructor(): super(){
        eventBus = EventBusWrapper(EventBus.getDefault())
    }

    constructor(eventBus: IEventBus){
        this.eventBus = eventBus
    }

    open fun attachView(v: T) {
        this.view = v
    }

    protected fun <U> getStickyEvent(event: Class<U>): U? {
        return eventBus.getStickyEvent(event)
    }

    protected fun hasSubscriberForEvent(eventType: Class<*>): Boolean {
        return eventBus.hasSubscriberForEvent(eventType)
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onCreate(context: Context) {
        this.context = context
        // Example: the first creation draws 7 and saves it; after recreation onCreate draws 12,
        // then onViewStateRestored puts 7 back. A bundle without the key yields 0.
        hostTag = NetworkingConstants.nextId.incrementAndGet()
    }

    open fun onDestroy() {
        unsubscribe()
    }

    open fun onLongBackPressed(): Boolean {
        return false
    }

    open fun onPause() {
        isViewVisible = false
    }

    open fun onResume() {
        isViewVisible = true
    }

    open fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(BaseMvpPresenter.Companion.hostTagKey, hostTag)
    }

    open fun onStart() {
        subscribe()
    }

    open fun onStop() {
        // onDestroy unsubscribes again, and the isRegistered check in unsubscribe turns that
        // second call into a no-op.
        unsubscribe()
    }

    open fun onViewStateRestored(savedInstanceState: Bundle) {
        hostTag = savedInstanceState.getInt(BaseMvpPresenter.Companion.hostTagKey)
    }

    protected fun post(event: Any) {
        eventBus.post(event)
    }

    protected fun postSticky(event: Any) {
        eventBus.postSticky(event)
    }

    protected fun removeStickyEvent(event: Any) {
        eventBus.removeStickyEvent(event)
    }

    open fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isViewVisible = isVisibleToUser
    }

    fun subscribe() {
        // Any EventBusException raised here is swallowed, leaving the presenter unregistered with
        // no log entry.
        try {
            if (!eventBus.isRegistered(this)) {
                // hasStickyEvents is read only here, so a subclass must set it before onStart;
                // registerSticky also hands the subscriber the latest sticky events already
                // posted.
                if (hasStickyEvents) {
                    eventBus.registerSticky(this)
                } else {
                    eventBus.register(this)
                }
            }
        } catch (e: EventBusException) {
        }
    }

    fun unsubscribe() {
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

    companion object {
        private val hostTagKey = "hostTag"
    }
}
