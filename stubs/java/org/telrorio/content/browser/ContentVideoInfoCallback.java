// Stand-in for the content-shell browser engine (renamed package): hands the engine's video info on to one listener.
package org.telrorio.content.browser;

/**
 * One shared instance holds one listener: setListener replaces it, and calls made without one are
 * dropped.
 */
public class ContentVideoInfoCallback {
    public interface OnContentVideoInfoListener {
        void onMetaInfoReceived(String metaInfo);

        void onSourceUrlReceived(String link);
    }

    private static final ContentVideoInfoCallback INSTANCE = new ContentVideoInfoCallback();
    private OnContentVideoInfoListener listener;

    public static ContentVideoInfoCallback getInstance() { return INSTANCE; }

    public void setListener(OnContentVideoInfoListener listener) { this.listener = listener; }

    public void onMetaInfoCallback(String meta) {
        if (listener != null) listener.onMetaInfoReceived(meta);
    }

    public void onSourceUrlCallback(String link) {
        if (listener != null) listener.onSourceUrlReceived(link);
    }
}
