// Stand-in for Google Play services ProviderInstaller: there is no security provider to update here.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {
    private ProviderInstaller() {}

    public static void installIfNeeded(Context context) {}
}
