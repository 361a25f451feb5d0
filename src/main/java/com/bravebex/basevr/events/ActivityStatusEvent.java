/*
 * Immutable event that carries whether the activity is in the foreground.
 */
package com.bravebex.basevr.events;

public class ActivityStatusEvent {
    private final boolean foreground;

    public ActivityStatusEvent(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }
}
