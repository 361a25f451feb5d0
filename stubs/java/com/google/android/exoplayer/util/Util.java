// Stand-in for ExoPlayer v1's util.Util: inferContentType only (0 DASH, 1 smooth streaming,
// 2 HLS, 3 other), decided by the path's extension.
package com.google.android.exoplayer.util;

public final class Util {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static int inferContentType(String path) {
        String p = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        if (p.endsWith(".mpd")) return TYPE_DASH;
        if (p.endsWith(".m3u8")) return TYPE_HLS;
        if (p.endsWith(".ism") || p.endsWith(".isml") || p.endsWith(".ism/manifest")) return TYPE_SS;
        return TYPE_OTHER;
    }
}
