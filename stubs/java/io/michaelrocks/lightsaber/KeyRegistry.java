// Stand-in for Lightsaber (io.michaelrocks.lightsaber.KeyRegistry): the keys the code names, as classes.
package io.michaelrocks.lightsaber;

import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.infrastructure.IRemoteConfigFetcher;

public final class KeyRegistry {
    public static final Class<IRemoteConfigFetcher> key2 = IRemoteConfigFetcher.class;
    public static final Class<AccessTokenHolder> key35 = AccessTokenHolder.class;

    private KeyRegistry() {
    }
}
