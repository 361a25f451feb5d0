// Stand-in for GeckoView's org.mozilla.gecko.gfx.GeckoSurface: a Surface the engine hands out for video.
package org.mozilla.gecko.gfx;

public class GeckoSurface {
}
