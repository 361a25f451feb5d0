// Stand-in for the Google VR SDK: ControllerManager (no controller service here; it hands out one
// disconnected Controller).
package com.google.vr.sdk.controller;

import android.content.Context;

public class ControllerManager {
    public interface EventListener {
        void onApiStatusChanged(int status);

        void onRecentered();
    }

    private final Controller controller = new Controller();

    public ControllerManager(Context context, EventListener listener) {
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Empty here, while the real call connects to the controller service.
     */
    public void start() {
    }

    public void stop() {
    }
}
