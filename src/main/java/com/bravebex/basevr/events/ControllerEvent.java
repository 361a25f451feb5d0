/*
 * Immutable event carrying whether a controller is available, read through isAvailable.
 */
package com.bravebex.basevr.events;

public class ControllerEvent {
	final boolean available;

    public ControllerEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
