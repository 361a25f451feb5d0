/*
 * Carries timeline interval items for comments with a total, using the same constructor chain as
 * SocialCommentsEvent.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.TimelineIntervalItem;

import java.util.ArrayList;

public class SocialCommentsTimelineEvent extends SocialBaseEvent {
    protected final ArrayList<TimelineIntervalItem> list;
    protected final int total;

    /**
     * No list and total 0, with a null bundle.
     */
    public SocialCommentsTimelineEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null, null, 0);
    }

    public ArrayList<TimelineIntervalItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Bundle only; getList returns null.
     */
    public SocialCommentsTimelineEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this(requestIdentity, status, bundle, null, 0);
    }

    public SocialCommentsTimelineEvent(final int requestIdentity, final int status, final Bundle bundle,
                                       final ArrayList<TimelineIntervalItem> list, final int total) {
        // The list reference and total are kept as passed.
        super(requestIdentity, status, bundle);
        this.list = list;
        this.total = total;
    }
}
