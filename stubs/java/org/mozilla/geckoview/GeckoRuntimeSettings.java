// Stand-in for GeckoView's GeckoRuntimeSettings: the builder the runtime is created with.
package org.mozilla.geckoview;

import android.app.Service;

public class GeckoRuntimeSettings {
    boolean remoteDebugging;
    boolean consoleOutput;
    Class<? extends Service> crashHandler;

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder remoteDebuggingEnabled(boolean enabled) { settings.remoteDebugging = enabled; return this; }

        public Builder consoleOutput(boolean enabled) { settings.consoleOutput = enabled; return this; }

        public Builder crashHandler(Class<? extends Service> handler) { settings.crashHandler = handler; return this; }

        public GeckoRuntimeSettings build() { return settings; }
    }
}
