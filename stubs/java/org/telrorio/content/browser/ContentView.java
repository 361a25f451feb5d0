// Stand-in for the content-shell browser engine (renamed package): the view a page's content lives in.
package org.telrorio.content.browser;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout; the core argument is ignored.
 */
public class ContentView extends FrameLayout {
    private ContentView(Context context) { super(context); }

    public static ContentView createContentView(Context context, ContentViewCore core) { return new ContentView(context); }
}
