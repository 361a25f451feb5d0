// Stand-in for the Daydream API: DaydreamApi (no Daydream platform here: create gives a handle whose
// exit request does nothing, and setup is never completed).
package com.google.vr.ndk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DaydreamApi {
    public static DaydreamApi create(Context context) {
        return new DaydreamApi();
    }

    /**
     * Always false here whatever the device, while the real API checks whether Daydream setup was
     * done.
     */
    public static boolean getDaydreamSetupCompleted(Context context) {
        return false;
    }

    public void exitFromVr(Activity activity, int requestCode, Intent intent) {
    }

    public void close() {
    }
}
