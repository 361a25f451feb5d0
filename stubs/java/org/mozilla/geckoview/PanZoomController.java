// Stand-in for GeckoView's PanZoomController: takes input events; no engine here, so they are dropped.
package org.mozilla.geckoview;

import android.view.MotionEvent;

/**
 * Both handlers always return false, so callers treat every event as unhandled.
 */
public class PanZoomController {
    public boolean onTouchEvent(MotionEvent event) { return false; }

    public boolean onMotionEvent(MotionEvent event) { return false; }
}
