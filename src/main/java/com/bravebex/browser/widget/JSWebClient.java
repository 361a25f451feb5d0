package com.bravebex.browser.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravebex.basevr.utils.FdLog;

import org.json.JSONObject;

/**
 * Passes page start, finish and URL override to an optional listener before doing its own work.
 */
public class JSWebClient extends WebViewClient{
    //Once page was loaded we should add js code in the loaded page
    private WebViewClient listener = null;

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null)
            listener.onPageFinished(view, url);
        super.onPageFinished(view, url);
        FdLog.i("JSWebClient", "loadUrl");
        // Every 2 seconds the script hooks each input not yet tagged full-drive. Focus or click
        // stores the element in window.__cashedFocusedInput and calls
        // AndroidBraveBex.onInputFocus(). The tag ensures each input is hooked once. The script is
        // injected again on every finished load.
        view.loadUrl("javascript:(function(){"
                + "function addEvents(inputs) {"
                + "    for(var i = 0; i < inputs.length; i++) {"
                + "        var input = inputs[i];"
                + "        input.addEventListener(\"focus\", function(){"
                + "               window.__cashedFocusedInput = this;"
                + "               AndroidBraveBex.onInputFocus();"
                + "        });"
                + "        input.addEventListener(\"click\", function(){"
                + "               window.__cashedFocusedInput = this;"
                + "               AndroidBraveBex.onInputFocus();"
                + "        });"
                + "        input.setAttribute(\"full-drive\", true);"
                + "    }"
                + "};"
                + "setInterval(function(){"
                + "    var inputs = document.querySelectorAll(\"input:not([full-drive=true])\");"
                + "    addEvents(inputs);"
                + "}, 2000);"
                + "})();");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null)
            listener.onPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);

    }

    public void setListener(WebViewClient listener) {
        this.listener = listener;
    }

    public void setTextToFocusedInput(WebView view, String text) {
        // the text is quoted as a JS string literal so quotes in it cannot break out of the script
        view.loadUrl("javascript:(function(){"
                + "  if(window.__cashedFocusedInput != null) {"
                + "    window.__cashedFocusedInput.value = " + JSONObject.quote(text) + ";"
                + "    if(window.__cashedFocusedInput.blur) window.__cashedFocusedInput.blur();"
                + "  };"
                + "  window.__cashedFocusedInput = null;"
                + "})();");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener's return value is ignored; the result comes from super.
        if (listener != null)
            listener.shouldOverrideUrlLoading(view, url);
        return super.shouldOverrideUrlLoading(view, url);
    }

}
