/*
 * Base for social result events: a request identity, one of the STATUS_ codes and an optional
 * Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

/**
 * Base event for social clients
 */

public class SocialBaseEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_NOT_AUTHORIZED = 3;

    /**
     * These fields are not final. AuthenticatedEvent, SocialEventsEvent and SocialFeedEvent assign
     * them directly after the implicit or no-argument super call. The bundle is never defaulted
     * and may be null.
     */
    protected Bundle bundle;

    protected int requestIdentity;
    protected int status;

    /**
     * Defaults are identity -1, STATUS_LOADING and no bundle.
     */
    public SocialBaseEvent() {
        this(-1, STATUS_LOADING, null);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestIdentity() {
        return requestIdentity;
    }

    public int getStatus() {
        return status;
    }

    public SocialBaseEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null);
    }

    public SocialBaseEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this.requestIdentity = requestIdentity;
        this.bundle = bundle;
        this.status = status;
    }
}
