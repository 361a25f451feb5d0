/*
 * Carries feed items and a total. Both constructors take a bundle argument, which may be null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.FeedItem;

import java.util.ArrayList;

public class SocialFeedEvent extends SocialBaseEvent {
    private final ArrayList<FeedItem> items;
    private final int total;

    /**
     * Items are null and total is 0.
     */
    public SocialFeedEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this(requestIdentity, status, bundle, null, 0);
    }

    /**
     * With no explicit super call, SocialBaseEvent() runs first, and its defaults are then
     * replaced by the three inherited assignments.
     */
    public SocialFeedEvent(final int requestIdentity, final int status, final Bundle bundle,
                           final ArrayList<FeedItem> items, final int total) {
        this.requestIdentity = requestIdentity;
        this.status = status;
        this.bundle = bundle;
        this.items = items;
        this.total = total;
    }

    public ArrayList<FeedItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
