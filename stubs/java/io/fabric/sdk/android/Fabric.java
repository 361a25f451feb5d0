// Stand-in for Fabric: crash reporting is a no-op here.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {}

    /**
     * Does nothing here, while the real call initializes and starts the given kits.
     */
    public static void with(Context context, Kit... kits) {}
}
