/*
 * After each page load, installs a script that watches inputs for focus and clicks, reports them
 * to the AndroidBraveBex bridge and remembers the last one in window.__cashedFocusedInput.
 * injectText later writes into that remembered input, blurs it and clears the reference; when no
 * input is remembered it only clears it.
 */
package in.bravebex.common.widget;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class JSWebClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
            Log.i("JSWebClient", "loadUrl");
            // Inputs are scanned every 2 seconds, so ones added after load are picked up; the
            // full-drive attribute marks wired inputs so later scans skip them and listeners are
            // not added twice.
            view.loadUrl(
                    "javascript:(function(){" +
                            "function addEvents(inputs) {" +
                            "    for(var i = 0; i < inputs.length; i++) {" +
                            "        var input = inputs[i];" +
                            "        input.addEventListener(\"focus\", function(){" +
                            "               window.__cashedFocusedInput = this;" +
                            "               AndroidBraveBex.onInputFocus();" +
                            "        });" +
                            "        input.addEventListener(\"click\", function(){" +
                            "               window.__cashedFocusedInput = this;" +
                            "               AndroidBraveBex.onInputFocus();" +
                            "        });" +
                            "        input.setAttribute(\"full-drive\", true);" +
                            "    }" +
                            "};" +
                            "setInterval(function(){" +
                            "    var inputs = document.querySelectorAll(\"input:not([full-drive=true])\");" +
                            "    addEvents(inputs);" +
                            "}, 2000);" +
                            "})();"
            );
    }

    public void injectText(WebView view, String text) {
        // JSONObject.quote yields a quoted, escaped string literal, so the text He said "hi"
        // becomes "He said \"hi\"" and cannot end the literal early.
        view.loadUrl(
                "javascript:(function(){" +
                        "  if(window.__cashedFocusedInput != null) {" +
                        "    window.__cashedFocusedInput.value = " + JSONObject.quote(text) + ";" +
                        "    if(window.__cashedFocusedInput.blur) window.__cashedFocusedInput.blur();" +
                        "  };" +
                        "  window.__cashedFocusedInput = null;" +
                        "})();"
        );
    }
}
