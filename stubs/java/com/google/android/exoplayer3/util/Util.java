// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.util;

import android.content.Context;


public final class Util {
    /** Decided by the path's extension. */
    public static int inferContentType(String path) {
        return com.google.android.exoplayer.util.Util.inferContentType(path);
    }

    /**
     * Unlike ExoPlayer, leaves out the app and library versions.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux; Android " + android.os.Build.VERSION.RELEASE + ")";
    }
}
