/*
 * Pairs a request id with a type string and untyped data, all held in read-only properties.
 */
package com.bravebex.networking.pulse.services.events

class InboxRequestEvent (val requestId: Int, val type: String, val data: Any)
