// Stand-in for Flurry analytics (the caller uses its short member names): a no-op here.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {}

    /** Session end. */
    public static void a(Context context) {}

    /** Session start with the API key. */
    public static void a(Context context, String apiKey) {}
}
