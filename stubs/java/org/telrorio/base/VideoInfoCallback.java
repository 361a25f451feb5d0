// Stand-in for the content-shell browser engine (renamed package): engine callback for a page video's meta info and stream link; no engine to register with.
package org.telrorio.base;

/**
 * registerCallback does nothing, so neither callback is ever called.
 */
public abstract class VideoInfoCallback {
    public abstract void onMetaInfoReceived(String meta);

    public abstract void onStreamLinkReceived(String streamLink);

    public void registerCallback() {}
}
