/*
 * Immutable carrier for a JavaScript confirm dialog, holding the page URL, its message and the
 * JsResult handle that the receiver confirms or cancels to answer the page.
 */
package com.bravebex.browser.events;

import android.webkit.JsResult;

public class JSConfirmEvent {

    private final String url;
    private final String message;
    private final JsResult result;

    public JSConfirmEvent(String url, String message, JsResult result) {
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
