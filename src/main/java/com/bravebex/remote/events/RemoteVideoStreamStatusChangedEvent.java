/*
 * Reports the state of a stream lookup, with the video URL, a separate audio URL and a 360-degree
 * flag. The shorter constructors chain into the five-argument one, filling null URLs and false for
 * is360, so an event built with them has no URLs. The request id and stream index are read from
 * the Bundle.
 */
package com.bravebex.remote.events;

import android.os.Bundle;

public class RemoteVideoStreamStatusChangedEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;

    protected final int status;
    protected final Bundle bundle;
    protected final String url;
    protected final String audioUrl;
    protected final boolean is360;

    public RemoteVideoStreamStatusChangedEvent(final int status) {
        this(status, null);
    }

    public RemoteVideoStreamStatusChangedEvent(final int status, final Bundle bundle) {
        this(status, bundle, null, null);
    }

    public RemoteVideoStreamStatusChangedEvent(final int status, final Bundle bundle, final String url, final String audioUrl) {
        this(status, bundle, url, audioUrl, false);
    }

    public RemoteVideoStreamStatusChangedEvent(final int status, final Bundle bundle, final String url, final String audioUrl, final boolean is360) {
        this.status = status;
        this.bundle = bundle;
        this.url = url;
        this.audioUrl = audioUrl;
        this.is360 = is360;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo360() {
        return is360;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestId() {
        return bundle != null ? bundle.getInt("requestId", -1) : -1;
    }

    /**
     * Reads the "index" int from the Bundle, or gives -1 when the Bundle is null or the key is
     * absent.
     */
    public int getStreamIndex() {
        return bundle != null ? bundle.getInt("index", -1) : -1;
    }
}
