// Stand-in for the Google VR SDK: GvrView. A plain view with no GL surface: drawFrame() (called by a
// test, in place of the render thread) drives the renderer's surface, frame and per-eye callbacks.
package com.google.vr.sdk.base;

import android.content.Context;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private StereoRenderer renderer;
    private Runnable closeButtonListener;
    private boolean stereoMode = true;
    private boolean surfaceCreated;
    private final HeadTransform headTransform = new HeadTransform();

    public GvrView(Context context) {
        super(context);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Always false here, so async reprojection never turns on, unlike the real view, which can
     * enable it on supported devices.
     */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public void setOnCloseButtonListener(Runnable listener) {
        closeButtonListener = listener;
    }

    /**
     * A fixed value here, while the real view reads it from the viewer's device parameters.
     */
    public float getInterpupillaryDistance() {
        return 0.064f;
    }

    public boolean getStereoModeEnabled() {
        return stereoMode;
    }

    public void setStereoModeEnabled(boolean enabled) {
        stereoMode = enabled;
    }

    public void recenterHeadTracker() {
    }

    /** One frame as the render thread would run it: surface once, new frame, each eye, finish. */
    public void drawFrame() {
        if (renderer == null) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null);
            renderer.onSurfaceChanged(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        }
        renderer.onNewFrame(headTransform);
        if (stereoMode) {
            renderer.onDrawEye(new Eye(1));
            renderer.onDrawEye(new Eye(2));
        } else {
            renderer.onDrawEye(new Eye(0));
        }
        renderer.onFinishFrame(new Viewport());
    }

    public void shutdown() {
        if (renderer != null && surfaceCreated) {
            surfaceCreated = false;
            renderer.onRendererShutdown();
        }
    }
}
