/*
 * Listens to a Daydream controller and its manager, sending connection changes out as sticky
 * EventBus events and turning recenter gestures into scene and head-tracker recenters.
 * setController must be called for onUpdate to poll the controller state; until then, updates do
 * nothing.
 */
package com.bravebex.basevr.framework;

import com.bravebex.basevr.events.ControllerEvent;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;

import de.greenrobot.event.EventBus;

class ControllerEventsManager extends Controller.EventListener
        implements ControllerManager.EventListener {

    private static final String TAG = "ControllerEventsManager";
    private final SceneManager sceneManager;
    private final GvrView gvrView;
    private EventBus eventBus;
    private boolean connected;
    private Controller controller;

    ControllerEventsManager(final SceneManager sceneManager,
                            final GvrView gvrView) {
        this.eventBus = EventBus.getDefault();
        connected = false;
        controller = null;

        this.sceneManager = sceneManager;
        this.gvrView = gvrView;

        // Posts a sticky disconnected state at construction, so subscribers that register later
        // still receive a starting value.
        eventBus.postSticky(new ControllerEvent(false));
    }

    public boolean isConnected() {
        return connected;
    }

    public Controller getController() {
        return controller;
    }

    void setController(final Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onApiStatusChanged(final int status) {
    }

    @Override
    public void onConnectionStateChanged(final int state) {
        if (sceneManager != null) {
            boolean nowConnected = state == Controller.ConnectionStates.CONNECTED;
            // Events are posted only when the state flips, so repeated reports of the same state
            // post nothing.
            if (connected != nowConnected) {
                connected = nowConnected;
                eventBus.postSticky(new ControllerEvent(connected));
                FdLog.d(TAG, "onConnectionStateChanged: " + Controller.ConnectionStates.toString(state));
            }
        }
    }

    @Override
    public void onRecentered() {
        if (sceneManager != null) {
            FdLog.d(TAG, "onRecentered");
            // The scene manager is told before the head tracker is recentred.
            sceneManager.onRecentered();
            gvrView.recenterHeadTracker();
        }
    }

    @Override
    public void onUpdate() {
        // Pulls the latest controller state into the Controller object for readers of
        // getController.
        if (controller != null) {
            controller.update();
        }
    }
}
