// Stand-in for the content-shell browser engine (renamed package): the window pages are shown in.
package org.telrorio.ui.base;

import android.content.Context;
import android.view.View;

/**
 * Ignores its context and never reads the stored view.
 */
public class WindowAndroid {
    private View animationPlaceholderView;

    public WindowAndroid(Context context) {}

    public void setAnimationPlaceholderView(View view) { animationPlaceholderView = view; }
}
