// Stand-in for GeckoView's org.mozilla.gecko.gfx.GeckoSurfaceTexture (patched build): a SurfaceTexture
// the engine owns; attachToGLContext(context, texture) attaches it to the caller's texture.
package org.mozilla.gecko.gfx;

import android.graphics.SurfaceTexture;

public class GeckoSurfaceTexture extends SurfaceTexture {
    public GeckoSurfaceTexture(int handle) {
        super(handle);
    }

    public boolean isDead() { return false; }

    public void attachToGLContext(long context, int texName) {
        attachToGLContext(texName);
    }
}
