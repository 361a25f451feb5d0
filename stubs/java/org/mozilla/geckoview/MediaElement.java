// Stand-in for GeckoView's MediaElement (patched build with videoId): a page's media element; no player here.
package org.mozilla.geckoview;

/**
 * Keeps only the video id and delegate: control methods do nothing and no Delegate callback fires,
 * whereas GeckoView drives the page's element and reports its changes.
 */
public class MediaElement {
    private final long videoId;
    private Delegate delegate;

    public MediaElement(long videoId) { this.videoId = videoId; }

    public long getVideoId() { return videoId; }

    public Delegate getDelegate() { return delegate; }

    public void setDelegate(Delegate delegate) { this.delegate = delegate; }

    public void play() {}
    public void pause() {}
    public void seek(double time) {}
    public void setVolume(double volume) {}
    public void setMuted(boolean muted) {}
    public void setPlaybackRate(double rate) {}

    public static class Metadata {
        public double duration;
        public long width;
        public long height;
        public boolean isSeekable;
    }

    public static class LoadProgressInfo {
        public long loadedBytes;
        public long totalBytes;
    }

    public interface Delegate {
        default void onReadyStateChange(MediaElement mediaElement, int readyState) {}
        default void onVolumeChange(MediaElement mediaElement, double volume, boolean muted) {}
        default void onMetadataChange(MediaElement mediaElement, Metadata metaData) {}
        default void onTimeChange(MediaElement mediaElement, double time) {}
        default void onPlaybackRateChange(MediaElement mediaElement, double rate) {}
        default void onError(MediaElement mediaElement, int errorCode) {}
        default void onPlaybackStateChange(MediaElement mediaElement, int mediaState) {}
        default void onLoadProgress(MediaElement mediaElement, LoadProgressInfo progressInfo) {}
    }
}
