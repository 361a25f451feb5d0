/*
 * Reports loading of video items as LOADING, LOADED or FAILED, with an optional Bundle and a list
 * of VideoItem. Only the three-argument constructor sets the list, so otherwise getList returns
 * null.
 */
package com.bravebex.remote.events;

import android.os.Bundle;

import com.bravebex.remote.services.data.VideoItem;

import java.util.List;

public class RemoteVideoStatusChangedEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;

    protected final int status;
    protected final Bundle bundle;
    protected final List<VideoItem> list;

    public RemoteVideoStatusChangedEvent(final int status) {
        this.status = status;
        this.bundle = null;
        this.list = null;
    }

    public RemoteVideoStatusChangedEvent(final int status, final Bundle bundle) {
        this.status = status;
        this.bundle = bundle;
        this.list = null;
    }

    public RemoteVideoStatusChangedEvent(final int status, final Bundle bundle, final List<VideoItem> list) {
        this.status = status;
        this.bundle = bundle;
        this.list = list;
    }

    public int getStatus() {
        return status;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public List<VideoItem> getList() {
        return list;
    }

    /**
     * Yields -1 when the Bundle is null or lacks a "requestId" int.
     */
    public int getRequestId() {
        return bundle != null ? bundle.getInt("requestId", -1) : -1;
    }
}
