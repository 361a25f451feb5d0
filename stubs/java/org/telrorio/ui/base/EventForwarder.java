// Stand-in for the content-shell browser engine (renamed package): forwards input events to a page; no page here.
package org.telrorio.ui.base;

import android.view.MotionEvent;

/**
 * Always returns false: no event is handled.
 */
public class EventForwarder {
    public boolean onHoverEvent(MotionEvent event) { return false; }
}
