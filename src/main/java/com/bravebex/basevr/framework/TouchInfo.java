/*
 * Holds an immutable snapshot of one input event: which source produced it, which action it is,
 * where it happened and when, plus the timestamp and control recorded when its gesture began.
 * Source and action are int codes from the constants below. TouchManager fills in the
 * gesture-start fields by carrying them over from the first down event of the same source.
 * toString turns the codes back into names for logging.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;

public class TouchInfo {
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_CLICK = 1;
    public static final int SOURCE_APP = 2;
    public static final int SOURCE_HOME = 3;
    public static final int SOURCE_VOLUME_UP = 4;
    public static final int SOURCE_VOLUME_DOWN = 5;
    public static final int SOURCE_TOUCH = 6;
    /**
     * Number of source codes, not a source itself; TouchManager sizes its per-source array with
     * it, so valid sources are 0 to 6.
     */
    public static final int SOURCE_MAX = 7;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_UP = 3;
    public static final int ACTION_MAX = 4;

    private final int source;
    private final int action;
    /**
     * Control under the pointer when the gesture started, or null when none was known, for example
     * for an up with no preceding down.
     */
    private final Control initialControl;
    /**
     * Time of the gesture's first event, so it equals timestamp for that first event.
     */
    private final long initialTimestamp;
    private float x = 0;
    private float y = 0;
    private float z = 0;

    private final long timestamp;

    public TouchInfo(int source, int action, float x, float y, float z, long timestamp, long initialTimestamp, @Nullable Control initialControl) {
        this.source = source;
        this.action = action;
        this.timestamp = timestamp;
        this.initialTimestamp = initialTimestamp;
        this.initialControl = initialControl;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getAction() {
        return action;
    }

    public Control getInitialControl() {
        return initialControl;
    }

    public long getInitialTimestamp() {
        return initialTimestamp;
    }

    public int getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        // Codes with no case here, such as SOURCE_NONE or ACTION_NONE, print as empty strings.
        String touchTypeString = "", actionString = "";

        switch (action) {
            case ACTION_UP:
                actionString = "ACTION_UP";
                break;

            case ACTION_DOWN:
                actionString = "ACTION_DOWN";
                break;

            case ACTION_MOVE:
                actionString = "ACTION_MOVE";
                break;
        }

        switch (source) {
            case SOURCE_APP:
                touchTypeString = "APP";
                break;

            case SOURCE_CLICK:
                touchTypeString = "CLICK";
                break;

            case SOURCE_HOME:
                touchTypeString = "HOME";
                break;

            case SOURCE_TOUCH:
                touchTypeString = "TOUCH";
                break;

            case SOURCE_VOLUME_DOWN:
                touchTypeString = "VOLUME_DOWN";
                break;

            case SOURCE_VOLUME_UP:
                touchTypeString = "VOLUME_UP";
                break;
        }

        return "TouchInfo object: Source: " + touchTypeString + ", Action: " + actionString + ", init timestamp: " + initialTimestamp + ", timestamp: " + timestamp + ", x: " + x + ", y: " + y + ", z: " + z;
    }
}
