/*
 * Immutable value object that records whether the HUD is available; the no-argument constructor
 * sets that flag to true.
 */
package com.bravebex.video.events;

public class LocalVideoPlayerConfigurationEvent {

    private final boolean hudAvailable;

    public LocalVideoPlayerConfigurationEvent() {
        this(true);
    }

    public boolean isHUDAvailable() {
        return hudAvailable;
    }

    public LocalVideoPlayerConfigurationEvent(boolean hudAvailable) {

        this.hudAvailable = hudAvailable;
    }

}
