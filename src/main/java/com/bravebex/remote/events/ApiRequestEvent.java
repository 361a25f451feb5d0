/*
 * Carries a request code, one of the REQUEST_ constants, with an argument Bundle and a video
 * source number. Every constructor leaves bundle non-null, so readers can call its getters without
 * a null check.
 */
package com.bravebex.remote.events;

import android.os.Bundle;

public class ApiRequestEvent {

    public static final int REQUEST_PLAYLISTS = 0;
    public static final int REQUEST_VIDEOLIST = 1;
    public static final int REQUEST_VIDEO = 3;
    public static final int REQUEST_STREAM = 4;
    public static final int REQUEST_RESOURCES_VIDEOLIST = 5;
    public static final int REQUEST_COMPOSITED_VIDEOLIST = 6;

    public final int request;
    public final Bundle bundle;
    /**
     * Set to 0 by the two-argument Bundle constructor.
     */
    public final int videoSource;

    public ApiRequestEvent(final int request, final Bundle bundle) {
        this(request, bundle, 0);
    }

    public ApiRequestEvent(final int request, final int videoSource) {
        this.request = request;
        this.bundle = new Bundle(0);
        this.videoSource = videoSource;
    }

    public ApiRequestEvent(final int request, final Bundle bundle,
            final int videoSource) {
        this.request = request;
        this.bundle = bundle != null ? bundle : new Bundle();
        this.videoSource = videoSource;
    }
}
