// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.drm;

public class ErrorStateDrmSession<T extends ExoMediaCrypto> implements DrmSession<T> {
    /**
     * Unlike ExoPlayer, no getError exposes it.
     */
    private final DrmSessionException error;

    public ErrorStateDrmSession(DrmSessionException error) {
        this.error = error;
    }
}
