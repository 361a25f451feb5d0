/*
 * Checks the stream URI and answers the player synchronously. A URI with a scheme is passed on
 * together with the optional audio URI; anything else is reported as an error.
 */
package com.bravebex.media.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Plain media files: one video URI and an optional separate audio URI.
 */
public class ExtractorRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final Uri audioUri;
    private boolean canceled;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Uri audioUri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.audioUri = audioUri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        // Clearing the flag first lets a builder canceled by an earlier release be prepared again.
        canceled = false;
        // A null URI, or a relative one such as "movie.mp4", has no scheme and fails; a file: or
        // http: URI passes.
        if (uri == null || uri.getScheme() == null) {
            player.onRenderersError(new IllegalArgumentException("No stream: " + uri));
        } else if (!canceled) {
            player.onRenderers(uri, audioUri);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
