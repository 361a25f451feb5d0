/*
 * Reports a video list load as LOADING, LOADED or FAILED. Only the four-argument constructor fills
 * the item list and the total. The shorter ones leave list null and total 0, so readers should
 * check status before using them. The optional Bundle carries extra values such as the request id.
 */
package com.bravebex.remote.events;

import android.os.Bundle;

import com.bravebex.remote.services.data.RemoteVideoItemDescription;

import java.util.List;

public class RemoteVideoListStateChangedEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;

    protected final int status;
    protected final Bundle bundle;
    protected final List<RemoteVideoItemDescription> list;
    protected final int total;

    public RemoteVideoListStateChangedEvent(final int status) {
        this.status = status;
        this.bundle = null;
        this.list = null;
        this.total = 0;
    }

    public RemoteVideoListStateChangedEvent(final int status, final Bundle bundle) {
        this.status = status;
        this.bundle = bundle;
        this.list = null;
        this.total = 0;
    }

    public RemoteVideoListStateChangedEvent(final int status, final Bundle bundle, final List<RemoteVideoItemDescription> list, final int total) {
        this.status = status;
        this.bundle = bundle;
        this.list = list;
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public List<RemoteVideoItemDescription> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns -1 both when no Bundle was given and when it has no "requestId" int, so callers
     * cannot tell these two cases apart.
     */
    public int getRequestId() {
        return bundle != null ? bundle.getInt("requestId", -1) : -1;
    }
}
