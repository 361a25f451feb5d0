// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3;

import android.content.Context;

/**
 * Unlike ExoPlayer, creates no renderers; the mode is only stored.
 */
public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;
    private int extensionRendererMode;

    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setExtensionRendererMode(int mode) {
        extensionRendererMode = mode;
        return this;
    }
}
