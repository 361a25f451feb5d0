/*
 * Passes the EventBus reply listing external sources to callbacks given through subscribe. The
 * interactor registers itself on the bus when it is constructed, so dispose is needed to
 * unregister it. A successful reply with non-null sources goes to the success callback, and any
 * other status sends a fixed message to the error callback.
 */
package com.bravebex.main.interactors

import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.remote.external.ExternalSource
import com.bravebex.remote.external.services.ListExternalSourcesResponseEvent

import de.greenrobot.event.EventBus

class ShellFragmentInteractor (val eventBus: EventBus) {

    private var onSuccessListener: ((List<ExternalSource>) -> Unit)? = null
    private var onErrorListener: ((message: String) -> Unit)? = null

    init {
        eventBus.register(this)
    }

    fun dispose() {
        // The isRegistered check means a repeated dispose does not call unregister a second time.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    fun onEvent(event: ListExternalSourcesResponseEvent) {
        if (event.status == IResponseEvent.SUCCESS) {
            val sources = event.sources
            // Null sources are ignored, and a reply that arrives before subscribe reaches no
            // callback.
            sources?.let { receivedSources -> onSuccessListener?.let { it(receivedSources) } }
        } else {
            onErrorListener?.let { it("Exception on receiving list of external sources") }
        }
    }

    /**
     * Each call replaces the earlier pair of callbacks; only one pair is kept.
     */
    fun subscribe(onSuccess: ((List<ExternalSource>) -> Unit),  onError: ((message: String) -> Unit)) {
        onSuccessListener = onSuccess
        onErrorListener = onError
    }

}
