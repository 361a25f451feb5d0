/*
 * Reports whether a bookmark is set, together with the request event that asked for the check.
 */
package com.bravebex.networking.events;

/**
 * Received from social stack status of bookmark and original broadcast event for check request
 */
public class BookmarkStatusReceivedEvent extends SocialBaseEvent {
    private final BookmarksRequestEvent request;
    private final boolean bookmarkCheckedState;

    /**
     * Shortcut that fixes the status at STATUS_LOADED.
     */
    public BookmarkStatusReceivedEvent(final BookmarksRequestEvent request, final int requestIdentity, final boolean bookmarkCheckedState) {
        this(request, requestIdentity, STATUS_LOADED, bookmarkCheckedState);
    }

    public BookmarksRequestEvent getRequest() {
        return request;
    }

    public boolean isBookmarkCheckedState() {
        return bookmarkCheckedState;
    }

    public BookmarkStatusReceivedEvent(final BookmarksRequestEvent request, final int requestIdentity, final int status, final boolean bookmarkCheckedState) {
        // Uses the two-argument base constructor, so getBundle returns null. The originating
        // request keeps its own bundle, which can be reached through getRequest.
        super(requestIdentity, status);
        this.bookmarkCheckedState = bookmarkCheckedState;
        this.request = request;
    }
}
