// Stand-in for Crashlytics: CrashlyticsCore and its Builder (crash reporting is a no-op here).
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    public static class Builder {
        public Builder disabled(boolean disabled) { return this; }

        public CrashlyticsCore build() { return new CrashlyticsCore(); }
    }
}
