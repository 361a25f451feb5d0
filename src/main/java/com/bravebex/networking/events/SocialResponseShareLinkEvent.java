/*
 * Result of a share-link request pairing the identity of the shared resource with the returned
 * link. The constructors chain from three to five arguments, defaulting link and payload to null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialResponseShareLinkEvent extends SocialBaseEvent {
    private String link;
    private String resourceIdentity;

    public String getLink() {
        return this.link;
    }

    public String getResourceIdentity() {
        return this.resourceIdentity;
    }

    /**
     * Used when no link is available; getLink then returns null.
     */
    public SocialResponseShareLinkEvent(int requestId, int resultCode, String resourceIdentity) {
        this(requestId, resultCode, resourceIdentity, null);
    }

    public SocialResponseShareLinkEvent(int requestId, int resultCode, String resourceIdentity, String link) {
        this(requestId, resultCode, resourceIdentity, link, null);
    }

    public SocialResponseShareLinkEvent(int requestId, int resultCode, String resourceIdentity, String link, Bundle payload) {
        super(requestId, resultCode, payload);
        this.resourceIdentity = resourceIdentity;
        this.link = link;
    }
}
