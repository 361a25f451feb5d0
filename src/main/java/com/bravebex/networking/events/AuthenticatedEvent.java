/*
 * Carries the result of an authentication: a status plus an optional profile, list of security
 * contexts and token. Any part not supplied is null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.infrastructure.security.ISecurityContext;
import com.bravebex.networking.model.ProfileItem;

import java.util.List;

public class AuthenticatedEvent extends SocialBaseEvent {
    protected final ProfileItem profile;
    private final List<ISecurityContext> securityContexts;
    private final String bravebexToken;

    /**
     * Status only; bundle, profile, contexts and token are all null.
     */
    public AuthenticatedEvent(final int status) {
        this(status, null, null, null, null);
    }

    public String getBravebexToken() {
        return bravebexToken;
    }

    public ProfileItem getProfile() {
        return profile;
    }

    public List<ISecurityContext> getSecurityContexts() {
        return securityContexts;
    }

    public AuthenticatedEvent(final int status, final Bundle bundle) {
        this(status, bundle, null, null, null);
    }

    public AuthenticatedEvent(final int status, final Bundle bundle, final ProfileItem profile,
                              final List<ISecurityContext> securityContexts, final String bravebexToken) {
        // Fields are assigned directly instead of through a super call, so the implicit
        // SocialBaseEvent() first sets requestIdentity to -1 and status to STATUS_LOADING. Status
        // and bundle are then overwritten, while requestIdentity stays -1 for every instance.
        this.status = status;
        this.bundle = bundle;
        this.profile = profile;
        this.securityContexts = securityContexts;
        this.bravebexToken = bravebexToken;
    }
}
