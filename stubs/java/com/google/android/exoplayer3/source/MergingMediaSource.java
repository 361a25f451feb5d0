// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.source;

public class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }
}
