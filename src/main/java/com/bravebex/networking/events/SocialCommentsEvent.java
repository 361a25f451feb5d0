/*
 * Carries a list of comment resources and their total count, along with identity, status and
 * bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

public class SocialCommentsEvent extends SocialBaseEvent {
    protected final ArrayList<ResourceItem> list;
    protected final int total;

    /**
     * List is null and total is 0, so getList can return null and callers must check before
     * iterating.
     */
    public SocialCommentsEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null, null, 0);
    }

    public ArrayList<ResourceItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public SocialCommentsEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this(requestIdentity, status, bundle, null, 0);
    }

    public SocialCommentsEvent(final int requestIdentity, final int status, final Bundle bundle, final ArrayList<ResourceItem> list, final int total) {
        // The list is stored as the reference passed in, and total is taken as given.
        super(requestIdentity, status, bundle);
        this.list = list;
        this.total = total;
    }
}
