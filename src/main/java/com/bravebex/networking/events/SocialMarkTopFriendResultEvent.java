/*
 * Result of a request to mark a top friend, with an int request type.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialMarkTopFriendResultEvent extends SocialBaseEvent {
    private int requestType;

    /**
     * Status comes first, reversed from the base constructor. requestType stays 0 and the bundle
     * stays null.
     */
    public SocialMarkTopFriendResultEvent(final int status, final int requestIdentity) {
        super(requestIdentity, status);
    }

    public int getRequestType() {
        return requestType;
    }

    public SocialMarkTopFriendResultEvent(final int status, final int requestIdentity, final Bundle bundle, final int requestType) {
        super(requestIdentity, status, bundle);
        this.requestType = requestType;
    }
}
