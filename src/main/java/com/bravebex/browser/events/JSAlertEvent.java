/*
 * Immutable carrier for a JavaScript alert, holding the page URL, its message and the JsResult
 * handle that the receiver confirms or cancels to release the pending dialog.
 */
package com.bravebex.browser.events;

import android.webkit.JsResult;

public class JSAlertEvent {

    private final String url;
    private final String message;
    private final JsResult result;

    public JSAlertEvent(String url, String message, JsResult result) {
        this.url = url;
        this.message = message;
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public JsResult getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }
}
