/*
 * Immutable event holding an integer duration, which defaults to 50 when none is given.
 */
package com.bravebex.basevr.events;

public class MagnetEvent {
	final int duration;
	
	public MagnetEvent() {
        this.duration = 50;
    }

    public int getDuration() {
        return duration;
    }

    public MagnetEvent(int duration) {
        this.duration = duration;
    }
}
