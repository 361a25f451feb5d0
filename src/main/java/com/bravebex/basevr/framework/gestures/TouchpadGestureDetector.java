package com.bravebex.basevr.framework.gestures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;

/**
 * Base for touchpad gesture detectors. Touch coordinates are in touchpad units, where the full
 * diameter is TOUCHPAD_DIAMETER.
 */
public abstract  class TouchpadGestureDetector {
    /**
     * Touchpad diameter
     */
    public static float TOUCHPAD_DIAMETER = 1;

    /**
     * Tolerance used by the detectors' float comparisons.
     */
    public static float EPS = 0.0001f;

    /**
     *
     * @param touchInfo
     * @param targetControl The control that received this touch
     * @return true if event should be consumed. False, otherwise
     */
    public abstract boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control targetControl);

    /**
     * The default does nothing; detectors that keep per-gesture state clear it here.
     */
    public void reset() {}
}
