// Stand-in for the Google VR SDK: Controller (no controller is ever connected here; the state stays
// at rest).
package com.google.vr.sdk.controller;

import android.graphics.PointF;

public class Controller {
    public static abstract class EventListener {
        public void onConnectionStateChanged(int state) {
        }

        public void onUpdate() {
        }
    }

    public static class ConnectionStates {
        public static final int DISCONNECTED = 0;
        public static final int SCANNING = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;

        public static String toString(int state) {
            switch (state) {
                case DISCONNECTED: return "DISCONNECTED";
                case SCANNING: return "SCANNING";
                case CONNECTING: return "CONNECTING";
                case CONNECTED: return "CONNECTED";
                default: return "UNKNOWN";
            }
        }
    }

    public final Orientation orientation = new Orientation();
    public final PointF touch = new PointF();
    public boolean isTouching;
    public boolean clickButtonState;
    public boolean appButtonState;
    public boolean homeButtonState;
    public boolean volumeUpButtonState;
    public boolean volumeDownButtonState;

    private EventListener listener;

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so every field keeps its initial value, while the real call copies in the latest
     * controller state.
     */
    public void update() {
    }
}
