/*
 * Immutable message holding a tag and an integer flag, posted on the event bus to request the
 * market.
 */
package com.bravebex.vrapps.events;

public class OpenMarketEvent {

    public final String cleanupTag;
    public final int cleanupFlag;

    public OpenMarketEvent(final String cleanupTag, final int cleanupFlag) {
        this.cleanupTag = cleanupTag;
        this.cleanupFlag = cleanupFlag;
    }
}
