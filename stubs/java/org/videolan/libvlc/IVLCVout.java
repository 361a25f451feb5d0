// Stand-in for libVLC's older org.videolan.libvlc.IVLCVout: the video output of a MediaPlayer.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setWindowSize(int width, int height);

    void setVideoSurface(SurfaceTexture surfaceTexture);

    void attachViews();

    void detachViews();
}
