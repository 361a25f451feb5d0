/*
 * Reports the status of a referral-count increase. It adds no data beyond identity, status and
 * bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialIncreaseReferralCountEvent extends SocialBaseEvent {

    public SocialIncreaseReferralCountEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null);
    }

    public SocialIncreaseReferralCountEvent(final int requestIdentity, final int status, final Bundle bundle) {
        super(requestIdentity, status, bundle);
    }

}
