/*
 * Names one of three market requests by its code and carries that request's parameters in a
 * Bundle.
 */
package com.bravebex.market.events;

import android.os.Bundle;

public class MarketRequestEvent {
    public static final int REQUEST_APPS_LIST = 0;
    public static final int REQUEST_FEATURED_APPS_LIST = 1;
    public static final int REQUEST_APP_DETAILS = 2;
    public final Bundle bundle;
    public final int request;

    /**
     * Creates a fresh empty Bundle, so bundle is never null from this constructor.
     */
    public MarketRequestEvent(int request) {
        this.request = request;
        this.bundle = new Bundle();
    }

    public MarketRequestEvent(int request, Bundle bundle) {
        this.request = request;
        this.bundle = bundle;
    }
}
