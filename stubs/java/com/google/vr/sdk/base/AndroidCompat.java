// Stand-in for the Google VR SDK: AndroidCompat (device performance mode; a no-op here).
package com.google.vr.sdk.base;

import android.app.Activity;

public class AndroidCompat {
    /**
     * Empty in this stub, while the real call switches the window's sustained performance mode.
     */
    public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
    }
}
