/*
 * Lets a reply be matched to the request that asked for it.
 */
package com.bravebex.infrastructure.events

/**
 * A request posted on the event bus; its response event carries it back with the same requestId.
 */
interface IRequestEvent {
    val requestId: Int
}
