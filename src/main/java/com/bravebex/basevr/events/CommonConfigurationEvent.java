/*
 * Event holding an integer viewer type. The no-argument constructor sets it to 0.
 */
package com.bravebex.basevr.events;

public class CommonConfigurationEvent {

    private int viewerType;

    public CommonConfigurationEvent(int viewerType) {
        this.viewerType = viewerType;
    }

    public CommonConfigurationEvent() {
        this(0);
    }

    public int getViewerType() {
        return viewerType;
    }
}
