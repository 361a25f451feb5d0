/*
 * Carries a referral link URL with the usual identity, status and bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialGetReferralLinkEvent extends SocialBaseEvent {

    private final String url;

    public SocialGetReferralLinkEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Defaults url to an empty string, not null. Only passing null to the four-argument form gives
     * a null url.
     */
    public SocialGetReferralLinkEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this(requestIdentity, status, bundle, "");
    }

    public SocialGetReferralLinkEvent(final int requestIdentity, final int status, final Bundle bundle, final String url) {
        super(requestIdentity, status, bundle);
        this.url = url;
    }

}
