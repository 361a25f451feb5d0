/*
 * Asks for the readability skiplist and carries only a request id.
 */
package com.bravebex.networking.pulse.services.events

class ReadabilitySkiplistRequestEvent(val requestId: Int)
