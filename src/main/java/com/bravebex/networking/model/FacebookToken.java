/*
 * Immutable pair of an access token and the scope names granted with it, both possibly null, with
 * a case-insensitive scope lookup.
 */
package com.bravebex.networking.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FacebookToken {
    @Nullable
    private final String[] scopes;
    @Nullable
    private final String token;

    public FacebookToken(@Nullable String token, @Nullable String[] scopes) {
        this.token = token;
        this.scopes = scopes;
    }

    @Nullable
    public String[] getScopes() {
        return this.scopes;
    }

    /**
     * Compares scopeName against each granted scope ignoring case, so EMAIL matches email; null
     * scopes or an empty array give false, and null entries never match.
     */
    public boolean containScope(@NonNull String scopeName) {
        if (this.scopes == null) {
            return false;
        }
        String[] scopeArray = this.scopes;
        for (String scope : scopeArray) {
            if (!scopeName.equalsIgnoreCase(scope)) {
            } else {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public String getToken() {
        return this.token;
    }
}
