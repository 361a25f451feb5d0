// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
