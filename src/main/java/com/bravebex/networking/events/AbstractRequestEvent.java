/*
 * Base for request events that carry a request mean, a request identity and a Bundle, all fixed at
 * construction.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

/**
 * Abstract request event with a request mean, identity and bundle.
 */

public abstract class AbstractRequestEvent {
    protected final int requestMean;
    protected final int requestIdentity;
    protected final Bundle bundle;

    /**
     * Starts with an empty Bundle of capacity 0, so getBundle returns non-null for events built
     * this way.
     */
    protected AbstractRequestEvent(final int requestMean, final int requestIdentity) {
        this(requestMean, requestIdentity, new Bundle(0));
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestIdentity() {
        return requestIdentity;
    }

    public int getRequestMean() {
        return requestMean;
    }

    protected AbstractRequestEvent(final int requestMean, final int requestIdentity, final Bundle bundle) {
        this.requestMean = requestMean;
        this.requestIdentity = requestIdentity;
        // A null bundle is replaced with a new one, so together with the two-argument constructor
        // the bundle is never null.
        this.bundle = bundle != null ? bundle : new Bundle();
    }
}
