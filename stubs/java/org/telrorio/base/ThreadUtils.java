// Stand-in for the content-shell browser engine (renamed package): UI thread check.
package org.telrorio.base;

import android.os.Looper;

/**
 * Throws whenever called off the main looper's thread.
 */
public class ThreadUtils {
    public static void assertOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Must be called on the UI thread");
    }
}
