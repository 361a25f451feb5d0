// Stand-in for libVLC (org.videolan.libvlc.Media): a media item whose title, duration, size and
// frames are read from the given file or Uri with Android's MediaMetadataRetriever.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Media {
    public static class Meta {
        public static final int Title = 0;
    }

    public interface EventListener {
        void onEvent(Object event);
    }

    public static class VideoTrack {
        public int width;
        public int height;
    }

    private final ILibVLC libVLC;
    private final String path;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private String title;
    private long duration = -1;
    private VideoTrack videoTrack;

    public Media(ILibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.path = path;
        this.uri = null;
    }

    public Media(ILibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.path = null;
        this.uri = uri;
    }

    /**
     * Options are kept but never applied to reading the media.
     */
    public void addOption(String option) {
        options.add(option);
    }

    /**
     * The listener is dropped, so no media event is ever sent.
     */
    public void setEventListener(EventListener listener) {
    }

    /** Stand-in helper (not libVLC API): a retriever opened on this media; the caller releases it. */
    public MediaMetadataRetriever openRetriever() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (path != null) {
            retriever.setDataSource(path);
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            retriever.setDataSource(uri.toString(), new HashMap<String, String>());
        } else {
            retriever.setDataSource(libVLC.getAppContext(), uri);
        }
        return retriever;
    }

    /**
     * Runs synchronously, reading only title, duration in ms and video size; returns false if the
     * retriever throws, keeping whatever was read before that.
     */
    public boolean parse() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = openRetriever();
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d != null ? Long.parseLong(d) : -1;
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                videoTrack = new VideoTrack();
                videoTrack.width = Integer.parseInt(w);
                videoTrack.height = Integer.parseInt(h);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public Uri getUri() {
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    /**
     * Only Meta.Title gives a value; any other id gives null.
     */
    public String getMeta(int id) {
        return id == Meta.Title ? title : null;
    }

    public long getDuration() {
        return duration;
    }

    VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void release() {
    }
}
