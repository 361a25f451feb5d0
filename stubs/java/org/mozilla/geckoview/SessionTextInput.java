// Stand-in for GeckoView's SessionTextInput: view, delegate and handler of a session's text input.
package org.mozilla.geckoview;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The stored view is never read, and getHandler always returns the handler passed in.
 */
public class SessionTextInput {
    private View view;
    private GeckoSession.TextInputDelegate delegate;

    public void setView(View view) { this.view = view; }

    public GeckoSession.TextInputDelegate getDelegate() { return delegate; }

    public void setDelegate(GeckoSession.TextInputDelegate delegate) { this.delegate = delegate; }

    public Handler getHandler(Handler defaultHandler) { return defaultHandler; }

    /** No page, so no focused field to connect to. */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) { return null; }
}
