/*
 * Event holding a page of ResourceItem results plus a total supplied by the caller; the list is
 * null and the total 0 unless the five-argument constructor is used.
 */
package com.bravebex.networking.events;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

public class SocialResourcesEvent extends SocialBaseEvent {
    @Nullable
    protected final ArrayList<ResourceItem> list;
    @Nullable
    public ArrayList<ResourceItem> getList() {
        return this.list;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * Not derived from list size, so it can exceed the number of items in the page.
     */
    protected final int total;

    public SocialResourcesEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null, null, 0);
    }

    public SocialResourcesEvent(int requestId, int resultCode, Bundle payload) {
        this(requestId, resultCode, payload, null, 0);
    }

    public SocialResourcesEvent(int requestId, int resultCode, Bundle payload, @Nullable ArrayList<ResourceItem> list, int total) {
        super(requestId, resultCode, payload);
        this.list = list;
        this.total = total;
    }
}
