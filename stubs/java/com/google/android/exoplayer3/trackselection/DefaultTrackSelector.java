// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory factory) {
    }

    /**
     * Ignores the builder, whose parameters ExoPlayer applies to track selection.
     */
    public void setParameters(ParametersBuilder builder) {
    }

    public static class ParametersBuilder {
        public ParametersBuilder(Context context) {
        }
    }
}
