/*
 * Immutable event carrying a browser result code and optional string data; the one-argument
 * constructor leaves data null.
 */
package in.bravebex.common.events;

public class BrowserResultEvent {

    public final int code;
    public final String data;

    public BrowserResultEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public BrowserResultEvent(int resultCode) {
        this.code = resultCode;
        this.data = null;
    }
}
