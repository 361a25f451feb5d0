// Stand-in for the content-shell browser engine (renamed package): fullscreen video host.
package org.telrorio.content.browser;

import android.view.View;

public interface ContentVideoViewEmbedder {
    void enterFullscreenVideo(View view, boolean isVideoLoaded);

    void exitFullscreenVideo();

    void setSystemUiVisibility(boolean enterFullscreen);

    void fullscreenVideoLoaded();
}
