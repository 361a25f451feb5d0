// Stand-in for libVLC (org.videolan.libvlc.MediaPlayer): playback state only (no decoder or
// renderer here); length and track size come from the parsed Media.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void setVideoSurface(SurfaceTexture surfaceTexture) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };
    private Media media;
    private boolean playing;
    private boolean released;
    private float position;
    private int volume = 100;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public LibVLC getLibVLC() {
        return libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public boolean setAudioOutput(String aout) {
        return true;
    }

    public void setEventListener(EventListener listener) {
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        if (media != null && media.getDuration() < 0) {
            media.parse();
        }
        this.media = media;
        position = 0;
    }

    public void play() {
        playing = media != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return getLength() > 0;
    }

    public long getLength() {
        return media != null ? Math.max(0, media.getDuration()) : 0;
    }

    public long getTime() {
        return (long) (position * getLength());
    }

    public void setTime(long time) {
        long length = getLength();
        position = length > 0 ? Math.min(1f, (float) time / length) : 0;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return media != null ? media.getVideoTrack() : null;
    }
}
