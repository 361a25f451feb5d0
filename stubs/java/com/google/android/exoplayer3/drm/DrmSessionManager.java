// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.drm;

import android.os.Looper;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
    DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData);

    boolean canAcquireSession(DrmInitData drmInitData);

    Class<T> getExoMediaCryptoType(DrmInitData drmInitData);
}
