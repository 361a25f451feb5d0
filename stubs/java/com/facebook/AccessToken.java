// Stand-in for the Facebook SDK: AccessToken, the token of the last login (process-wide).
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, Set<String> permissions, Date expires) {
        this.token = token;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() { return current; }

    /**
     * Memory only here; the Facebook SDK also caches and broadcasts the new token.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public Set<String> getPermissions() { return permissions; }

    public boolean isExpired() { return new Date().after(expires); }
}
