/*
 * Reports the progress of a list request, and isFeatured tells the normal list apart from the
 * featured one.
 */
package com.bravebex.market.events;

import com.bravebex.market.data.ShortAppInfo;

import java.util.ArrayList;

public class MarketListEvent {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;
    public final ArrayList<ShortAppInfo> items;
    public final int status;
    public final int total;
    public boolean isFeatured;

    /**
     * Loading marker with no items and a total of -1, meaning the server count is not yet known.
     */
    public MarketListEvent(int status, boolean isFeatured) {
        this.status = status;
        this.items = null;
        this.total = -1;
        this.isFeatured = isFeatured;
    }

    /**
     * Final result, where items may be null.
     */
    public MarketListEvent(int status, ArrayList<ShortAppInfo> items, int total, boolean isFeatured) {
        this.status = status;
        this.items = items;
        this.total = total;
        this.isFeatured = isFeatured;
    }
}
