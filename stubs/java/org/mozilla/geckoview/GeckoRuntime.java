// Stand-in for GeckoView's GeckoRuntime: the engine process; here only a handle that sessions open on.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    private final GeckoRuntimeSettings settings;
    private boolean shutdown;

    private GeckoRuntime(GeckoRuntimeSettings settings) { this.settings = settings; }

    /**
     * The context is unused and no engine starts, where GeckoView launches the Gecko engine.
     */
    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(settings);
    }

    public void shutdown() { shutdown = true; }
}
