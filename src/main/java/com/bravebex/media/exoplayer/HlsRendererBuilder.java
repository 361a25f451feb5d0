/*
 * Gives the plain-file builder the parsed playlist URL and no audio URI, so one URI serves both.
 */
package com.bravebex.media.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * HLS: the playlist URL carries video and audio.
 */
public class HlsRendererBuilder extends ExtractorRendererBuilder {
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url), null);
    }
}
