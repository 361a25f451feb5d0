/*
 * Carries the outcome of a profile request: request id, result code and optional Bundle go to
 * SocialBaseEvent, and only the four-argument constructor attaches a ProfileItem.
 */
package com.bravebex.networking.events;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravebex.networking.model.ProfileItem;

public class SocialProfileEvent extends SocialBaseEvent {
    @Nullable
    protected final ProfileItem profile;
    @Nullable
    public ProfileItem getProfile() {
        return this.profile;
    }

    /**
     * Both shorter constructors leave profile null, so callers must check getProfile before using
     * it.
     */
    public SocialProfileEvent(int requestId, int resultCode) {
        super(requestId, resultCode);
        this.profile = null;
    }

    public SocialProfileEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
        this.profile = null;
    }

    public SocialProfileEvent(int requestId, int resultCode, Bundle payload, @Nullable ProfileItem profile) {
        super(requestId, resultCode, payload);
        this.profile= profile;
    }
}
