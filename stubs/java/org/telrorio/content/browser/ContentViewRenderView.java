// Stand-in for the content-shell browser engine (renamed package): the surface pages are drawn into; no renderer here.
package org.telrorio.content.browser;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.telrorio.ui.base.WindowAndroid;

/**
 * Holds a bare SurfaceView; every other method does nothing.
 */
public class ContentViewRenderView extends FrameLayout {
    private final SurfaceView surfaceView;

    public ContentViewRenderView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView() { return surfaceView; }
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {}
    public void setCurrentContentViewCore(ContentViewCore core) {}
    public void setOverlayVideoMode(boolean enabled) {}
    public void onNativeLibraryLoaded(WindowAndroid window) {}
    public void destroy() {}
}
