/*
 * Carries a page of log history items with paging numbers: total, page and items per page.
 */
package com.bravebex.networking.events;

import com.bravebex.networking.model.LogHistoryItem;

import java.util.List;

public class SocialLogHistoryEvent extends SocialBaseEvent {

    private int total;
    private int page;
    private int perPage;
    private final List<LogHistoryItem> items;

    /**
     * All three counts are 0 and items is null.
     */
    public SocialLogHistoryEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, 0, 0, 0, null);
    }

    public List<LogHistoryItem> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getTotal() {
        return total;
    }

    public SocialLogHistoryEvent(final int requestIdentity, final int status, final int total,
                                 final int page, final int perPage, final List<LogHistoryItem> items) {
        // Uses the two-argument base constructor, so the bundle is null. The item list is stored
        // as passed.
        super(requestIdentity, status);
        this.total = total;
        this.page = page;
        this.perPage = perPage;
        this.items = items;
    }
}
