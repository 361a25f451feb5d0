/*
 * Hands the manifest URL to the plain-file builder as its only stream, with no separate audio, and
 * keeps the DRM callback in a field.
 */
package com.bravebex.media.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * DASH: the manifest URL, with the DRM callback used for protected streams.
 */
public class DashRendererBuilder extends ExtractorRendererBuilder {
    private final WidevineTestMediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url), null);
        this.drmCallback = drmCallback;
    }
}
