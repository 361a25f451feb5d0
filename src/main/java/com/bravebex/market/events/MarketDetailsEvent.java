/*
 * Reports the progress of one details request as a status code and, when one is available, the
 * parsed app.
 */
package com.bravebex.market.events;

import com.bravebex.market.data.AppInfo;

public class MarketDetailsEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;
    public final AppInfo appInfo;
    public final int status;

    public MarketDetailsEvent(AppInfo appInfo, int status) {
        this.appInfo = appInfo;
        this.status = status;
    }

    public MarketDetailsEvent(int status) {
        this.status = status;
        this.appInfo = null;
    }

    /**
     * Derives the status from the result: null means FAILED, and anything else means LOADED.
     */
    public MarketDetailsEvent(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.status = appInfo == null ? STATUS_FAILED : STATUS_LOADED;
    }
}
