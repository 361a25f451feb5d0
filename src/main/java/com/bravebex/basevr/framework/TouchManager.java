/*
 * Turns raw input events into TouchInfo objects by remembering, per source, the gesture in
 * progress, then hands them to the scene manager's active scene. A repeated down on a tracked
 * source becomes a move that keeps the first down's timestamp and control, and an up ends the
 * gesture and frees the slot. If the scene does not consume the event, a release over the pressed
 * control becomes onClick and an app-button release becomes onBack.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;

import java.util.Arrays;

class TouchManager implements TouchListener {
    @NonNull
    private final TouchInfo[] touchInfos;
    @NonNull
    private final SceneManager sceneManager;

    TouchManager(@NonNull SceneManager sceneManager) {
        this.sceneManager = sceneManager;
        // One slot per source code; a non-null slot means that source is mid-gesture.
        touchInfos = new TouchInfo[TouchInfo.SOURCE_MAX];
        Arrays.fill(touchInfos, null);
    }

    @Nullable
    private TouchInfo createTouchInfo(
            final int source,
            final int action,
            final float x,
            final float y,
            final float z,
            final long timestamp,
            @Nullable final Control initialControl) {
        TouchInfo info = null;
        TouchInfo touchInfo;
        // source must be below SOURCE_MAX or this index throws.
        touchInfo = touchInfos[source];

        // Only down and up produce an event, and any other action returns null so the caller drops
        // it. Example: a down at 100 on control A, another down at 150 and an up at 200 give DOWN,
        // MOVE and UP, all with initial time 100 and control A.
        switch (action) {
            case TouchInfo.ACTION_UP:
                if (touchInfo == null) {
                    info = new TouchInfo(source, TouchInfo.ACTION_UP, x, y, z, timestamp, timestamp, null);

                } else {
                    info = new TouchInfo(source, TouchInfo.ACTION_UP, x, y, z, timestamp, touchInfo.getInitialTimestamp(), touchInfo.getInitialControl());
                }
                break;

            case TouchInfo.ACTION_DOWN:
                if (touchInfo == null) {
                    info = new TouchInfo(source, TouchInfo.ACTION_DOWN, x, y, z, timestamp, timestamp, initialControl);

                } else {
                    info = new TouchInfo(source, TouchInfo.ACTION_MOVE, x, y, z, timestamp, touchInfo.getInitialTimestamp(), touchInfo.getInitialControl());
                }
                break;
        }

        if (info != null) {
            touchInfos[source] = action != TouchInfo.ACTION_UP ? info : null;
        }
        return info;
    }

    @Override
    public void touchAction(
            int source,
            int action,
            float x,
            float y,
            float z,
            long timestamp,
            @Nullable Control initialControl) {
        final Scene activeScene = sceneManager.getActiveScene();
        if (activeScene == null) {
            return;
        }
        final TouchInfo info = createTouchInfo(source, action, x, y, z, timestamp, initialControl);
        if (info == null) {
            return;
        }
        if (activeScene.onTouchEvent(info, initialControl)) {
            return;
        }

        // Fires only when the release is over the very control that was pressed; an up with no
        // prior down has a null initial control, so it clicks only if released over nothing.
        if (info.getSource() == TouchInfo.SOURCE_CLICK
                && info.getAction() == TouchInfo.ACTION_UP
                && info.getInitialControl() == initialControl) {
            activeScene.onClick(initialControl);
        }

        if (info.getSource() == TouchInfo.SOURCE_APP && info.getAction() == TouchInfo.ACTION_UP) {
            activeScene.onBack();
        }
    }

    void reset() {
        Arrays.fill(touchInfos, null);
    }
}
