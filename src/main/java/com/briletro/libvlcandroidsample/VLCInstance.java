/*
 * Lazily builds one LibVLC object and hands the same object to every later caller. The static
 * synchronized method holds the class lock, so concurrent first calls still create only one
 * instance.
 */
package com.briletro.libvlcandroidsample;

import android.content.Context;
import android.util.Log;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCUtil;

public class VLCInstance {
    private static LibVLC instance = null;

    /** Returns the shared LibVLC instance, creating it on first use. */
    public synchronized static LibVLC getInstance(Context context) {
        if (instance == null) {
            // The CPU check runs only while no instance is cached. On failure nothing is stored,
            // so every later call repeats the check, logs and throws again.
            if (!VLCUtil.hasCompatibleCPU(context)) {
                Log.e("VLC/UiTools/VLCInstance", VLCUtil.getErrorMsg());
                throw new IllegalStateException("LibVLC initialisation failed: " + VLCUtil.getErrorMsg());
            }
            instance = new LibVLC();
            LibVLC.setOnNativeCrashListener(new LibVLC.OnNativeCrashListener() {
                @Override
                public void onNativeCrash() {

                }
            });
        }
        return instance;
    }
}
