// Stand-in for GeckoView's GeckoDisplay: the surface a session draws on. No renderer here.
package org.mozilla.geckoview;

import android.view.Surface;

public class GeckoDisplay {
    public void surfaceChanged(Surface surface, int width, int height) {}

    public void surfaceDestroyed() {}
}
