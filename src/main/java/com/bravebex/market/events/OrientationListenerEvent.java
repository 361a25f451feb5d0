/*
 * Carries one immutable flag, isEnable, fixed when the event is built.
 */
package com.bravebex.market.events;

public class OrientationListenerEvent {
    public final boolean isEnable;

    public OrientationListenerEvent(boolean isEnable) {
        this.isEnable = isEnable;
    }
}
