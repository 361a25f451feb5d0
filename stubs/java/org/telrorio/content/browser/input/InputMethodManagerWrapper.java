// Stand-in for the content-shell browser engine (renamed package): the engine's view of the input method manager.
package org.telrorio.content.browser.input;

import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;

/**
 * Calls nothing on Android's input method manager: no view is active, and hiding always reports
 * false.
 */
public class InputMethodManagerWrapper {
    public InputMethodManagerWrapper(Context context) {}

    public boolean isActive(View view) { return false; }
    public boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) { return false; }
    public void restartInput(View view) {}
    public void updateSelection(View view, int selStart, int selEnd, int candStart, int candEnd) {}
    public void updateCursorAnchorInfo(View view, CursorAnchorInfo cursorAnchorInfo) {}
    public void notifyUserAction() {}
    public void showSoftInput(View view, int flags, ResultReceiver resultReceiver) {}
}
