/*
 * Delivers a list of bookmarks along with the collection parameters of the request and a total
 * count.
 */
package com.bravebex.networking.events;

import com.bravebex.networking.services.data.BookmarkData;
import com.bravebex.networking.services.network.ApiCollectionParameters;

import java.util.ArrayList;

public class BookmarksReceivedEvent extends SocialBaseEvent {
    private final ArrayList<BookmarkData> bookmarks;
    private final ApiCollectionParameters parameters;
    private final int total;

    /**
     * Sets total to 0; use the five-argument form when the count is known.
     */
    public BookmarksReceivedEvent(final int requestIdentity, final int status, final ArrayList<BookmarkData> bookmarks, final ApiCollectionParameters parameters) {
        this(requestIdentity, status, bookmarks, parameters, 0);
    }

    public BookmarksReceivedEvent(final int requestIdentity, final int status, final ArrayList<BookmarkData> bookmarks, final ApiCollectionParameters parameters, final int total) {
        // Uses the two-argument base constructor, so the bundle is null. Bookmarks and parameters
        // are stored as the references passed in.
        super(requestIdentity, status);
        this.bookmarks = bookmarks;
        this.parameters = parameters;
        this.total = total;
    }

    public ArrayList<BookmarkData> getBookmarks() {
        return bookmarks;
    }

    public ApiCollectionParameters getParameters() {
        return parameters;
    }

    public int getTotal() {
        return total;
    }
}
