// Stand-in for GeckoView's org.mozilla.gecko.gfx.SurfaceAllocatorService (patched build): the service
// that allocates video surfaces; the patched build tells one listener of each surface it adds or removes.
package org.mozilla.gecko.gfx;

public class SurfaceAllocatorService {
    public interface SurfaceCallback {
        void onSurfaceAdded(int handle, GeckoSurface surface, GeckoSurfaceTexture surfaceTexture);

        void onSurfaceRemoved(int handle);

        int checkAttachSurface(int handle);
    }

    private static SurfaceCallback surfaceListener;

    public static void setSurfaceListener(SurfaceCallback listener) { surfaceListener = listener; }
}
