// Stand-in for the content-shell browser engine (renamed package): text selection popup.
package org.telrorio.content.browser;

import android.content.Context;
import android.view.View;

import org.telrorio.content_public.browser.WebContents;
import org.telrorio.ui.base.WindowAndroid;

/**
 * Ignores its arguments and always reports floating action mode as supported.
 */
public class SelectionPopupController {
    public SelectionPopupController(Context context, WindowAndroid window, WebContents webContents, View view, RenderCoordinates renderCoordinates) {}

    public boolean supportsFloatingActionMode() { return true; }
}
