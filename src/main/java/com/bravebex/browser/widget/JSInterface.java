/*
 * Receives input-focus notices from page script and passes them on to the browser through an
 * EventBus result event and an optional callback.
 */
package com.bravebex.browser.widget;

import android.webkit.JavascriptInterface;

import com.bravebex.basevr.utils.FdLog;
import com.bravebex.browser.events.BrowserResultEvent;

import de.greenrobot.event.EventBus;

public class JSInterface {
    IEmptyAction focusCallback;

    /**
     * Called by page script on a WebView background thread. A failure while posting is logged, so
     * the callback still runs.
     */
    @JavascriptInterface
    public void onInputFocus() {
        FdLog.d("JSInterface", "onInputFocus");
        try {
            EventBus.getDefault().post(new BrowserResultEvent(2));
        } catch (Exception e) {
            FdLog.e("JSInterface", e);
        }
        if(null != this.focusCallback) {
            this.focusCallback.callback();
        }
    }

    public void setOnFocusCallback(IEmptyAction focusCallback) {
        this.focusCallback= focusCallback;
    }
}
