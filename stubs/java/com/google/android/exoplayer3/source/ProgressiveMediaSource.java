// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.source;

import android.net.Uri;

import com.google.android.exoplayer3.drm.DrmSessionManager;
import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.upstream.DataSource;

public class ProgressiveMediaSource implements MediaSource {
    public final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /**
         * Ignores the manager, which ExoPlayer uses for DRM-protected content.
         */
        public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
            return this;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
