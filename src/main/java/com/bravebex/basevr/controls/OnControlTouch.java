/*
 * Touch callback given the touch details and the control, which may be null, and returning a
 * boolean result.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.framework.TouchInfo;

public interface OnControlTouch {
    boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control control);
}
