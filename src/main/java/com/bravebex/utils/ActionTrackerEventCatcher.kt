/*
 * Forwards events from the event bus to the action tracker. initialize registers this object with
 * the bus and dispose unregisters it. The initialized flag makes repeated calls to either method
 * do nothing. An ActionTrackerEvent is logged under its own name and data. A TutorialEvent is
 * logged under one of three fixed names chosen by its type.
 */
package com.bravebex.utils

import com.bravebex.basevr.events.TutorialEvent
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe

import javax.inject.Inject

class ActionTrackerEventCatcher @Inject constructor(
        private val eventBus: IEventBus,
        private val actionTracker: IActionTracker
) {

    /**
     * Set before registering and cleared after unregistering, so the object is registered at most
     * once.
     */
    private var initialized: Boolean = false

    fun dispose() {
        if (initialized) {
            eventBus.unregisterSafe(this)
            initialized = false
        }
    }

    fun initialize() {
        if (!initialized) {
            initialized = true
            eventBus.registerSafe(this)
        }
    }

    fun onEvent(event: ActionTrackerEvent) {
        actionTracker.logAction(event.event, event.data)
    }

    fun onEvent(event: TutorialEvent) {
        // 0 = start, 1 = action, 2 = complete
        when (event.type) {
            0 ->
                actionTracker.logAction("Tutorial_Start", event.data)
            1 ->
                actionTracker.logAction("Tutorial_Action", event.data)
            2 ->
                actionTracker.logAction("Tutorial_Complete", event.data)
        }
    }
}
