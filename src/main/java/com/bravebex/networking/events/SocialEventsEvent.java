/*
 * Carries a list of event items, exposed through getNotifications, with a total count.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.EventItem;

import java.util.ArrayList;

public class SocialEventsEvent extends SocialBaseEvent {
    protected final ArrayList<EventItem> list;
    protected final int total;

    /**
     * Each constructor calls the no-argument super, which sets identity -1 and STATUS_LOADING, and
     * then overwrites every inherited field. List and total are final, so each constructor must
     * assign both.
     */
    public SocialEventsEvent(final int requestIdentity, final int status) {
        super();
        this.status = status;
        this.bundle = null;
        this.list = null;
        this.total = 0;
        this.requestIdentity = requestIdentity;
    }

    public ArrayList<EventItem> getNotifications() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public SocialEventsEvent(final int requestIdentity, final int status, final Bundle bundle) {
        super();
        this.status = status;
        this.bundle = bundle;
        this.list = null;
        this.total = 0;
        this.requestIdentity = requestIdentity;
    }

    /**
     * Full form; the list is kept as passed.
     */
    public SocialEventsEvent(final int requestIdentity, final int status, final Bundle bundle, final ArrayList<EventItem> list, final int total) {
        super();
        this.status = status;
        this.bundle = bundle;
        this.list = list;
        this.total = total;
        this.requestIdentity = requestIdentity;
    }
}
