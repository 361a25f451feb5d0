/*
 * Describes a bookmark request: which operation, which video id, and optional collection
 * parameters or video payload. Every constructor funnels into the six-argument one. It hands mean,
 * identity and bundle to AbstractRequestEvent and keeps the rest itself.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.RemoteVideoPayloadData;
import com.bravebex.networking.services.network.ApiCollectionParameters;

/**
 * Requests for bookmarks
 *
 */

public class BookmarksRequestEvent extends AbstractRequestEvent {
    /**
     * Operation codes for bookmark requests. They are plain ints and no constructor checks them,
     * so any int is accepted as a mean.
     */
    public final static int REQUEST_CHECK_BOOKMARK = 100;
    public final static int REQUEST_ADD_BOOKMARK = 110;
    public final static int REQUEST_REMOVE_BOOKMARK = 120;
    public final static int REQUEST_BOOKMARKS = 130;

    private final ApiCollectionParameters collectionParameters;
    private final String videoId;
    private final RemoteVideoPayloadData videoData;

    /**
     * Carries neither collection parameters nor video data, so both of those getters return null.
     */
    public BookmarksRequestEvent( final int requestMean, final int requestIdentity, final String videoId, final Bundle bundle) {
        this(requestMean, requestIdentity, videoId, bundle, null, null);
    }

    public ApiCollectionParameters getCollectionParameters() {
        return collectionParameters;
    }

    public RemoteVideoPayloadData getVideoData() {
        return videoData;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The two five-argument overloads differ only in the type of their last parameter, so a bare
     * null there does not compile. Cast it, or call the six-argument form.
     */
    public BookmarksRequestEvent(final int requestMean, final int requestIdentity, final String videoId, final Bundle bundle, final RemoteVideoPayloadData videoData) {
        this(requestMean, requestIdentity, videoId, bundle, null, videoData);
    }

    public BookmarksRequestEvent(final int requestMean, final int requestIdentity, final String videoId, final Bundle bundle, final ApiCollectionParameters parameters) {
        this(requestMean, requestIdentity, videoId, bundle, parameters, null);
    }

    public BookmarksRequestEvent(final int requestMean, final int requestIdentity, final String videoId, final Bundle bundle,
                                 final ApiCollectionParameters parameters, final RemoteVideoPayloadData videoData) {
        // A null bundle becomes an empty one in the base class.
        super(requestMean, requestIdentity, bundle);
        this.collectionParameters = parameters;
        this.videoId = videoId;
        this.videoData = videoData;
    }
}
