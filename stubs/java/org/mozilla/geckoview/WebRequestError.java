// Stand-in for GeckoView's WebRequestError: an error with a numeric code.
package org.mozilla.geckoview;

/**
 * Carries only a code and message.
 */
public class WebRequestError extends Exception {
    public final int code;

    public WebRequestError(int code, String message) {
        super(message);
        this.code = code;
    }
}
