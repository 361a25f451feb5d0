/*
 * Relays input-focus calls from page scripts: it posts a BrowserResultEvent with code 2 on the
 * default EventBus, logging any failure so the optional callback still runs afterwards. Bridge
 * methods run on a WebView background thread, not the UI thread.
 */
package in.bravebex.common.widget;

import android.util.Log;
import android.webkit.JavascriptInterface;

import de.greenrobot.event.EventBus;

import in.bravebex.common.events.BrowserResultEvent;
import in.bravebex.common.framework.IEmptyAction;

/**
 * Object exposed to page scripts as AndroidBraveBex.
 */
public class JSInterface {
    IEmptyAction callback;

    public void setCallback(IEmptyAction callback) {
        this.callback = callback;
    }
    @JavascriptInterface
    public void onInputFocus(){
        Log.d("JSInterface", "onInputFocus");
        try {
            EventBus.getDefault().post(new BrowserResultEvent(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(callback != null) {
            callback.perform();
        }
    }
}
