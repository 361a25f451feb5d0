// Stand-in for Crashlytics: crash reporting is a no-op here.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    /**
     * Drops the message in this stub; Crashlytics keeps logged messages for its crash reports.
     */
    public static void log(String message) {}

    public static void log(int priority, String tag, String message) {}

    public static void logException(Throwable throwable) {}

    public static class Builder {
        public Builder core(CrashlyticsCore core) { return this; }

        public Crashlytics build() { return new Crashlytics(); }
    }
}
