/*
 * Base for interactors that subscribe themselves to an event bus: initialize registers once and
 * dispose unregisters, and the initialized flag turns repeated calls of either into no-ops.
 */
package com.bravebex.interactors.base

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe

abstract class EventBusInteractor(protected val eventBus: IEventBus) : Interactor {

    protected var initialized: Boolean = false

    override fun dispose() {
        if (initialized) {
            eventBus.unregisterSafe(this)

            initialized = false
        }
    }

    override fun initialize() {
        if (!initialized) {
            initialized = true

            eventBus.registerSafe(this)
        }
    }
}
