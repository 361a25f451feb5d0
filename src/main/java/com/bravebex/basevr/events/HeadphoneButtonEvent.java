/*
 * Event pairing an action string with an integer event code. Both are set once in the constructor
 * and exposed by getters.
 */
package com.bravebex.basevr.events;

public class HeadphoneButtonEvent {
    private String action;
    private int event;

    public HeadphoneButtonEvent(String action, int event) {
        this.action = action;
        this.event = event;
    }

    public String getAction() {
        return action;
    }

    public int getEvent() {
        return event;
    }
}
