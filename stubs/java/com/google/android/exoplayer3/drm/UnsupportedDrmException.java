// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.drm;

public class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
