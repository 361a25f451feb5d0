/*
 * Asks for readable content of one URL and tags the request with an id.
 */
package com.bravebex.networking.pulse.services.events

class ReadabilityRequestEvent(val requestId: Int, val url: String)
