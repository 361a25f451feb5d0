/*
 * Receives raw input events as source and action codes with position, time and control.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;

public interface TouchListener {
    void touchAction(int source, int action, float x, float y, float z, long timeStamp, @Nullable Control control);
}
