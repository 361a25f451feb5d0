// Stand-in for libVLC (org.videolan.libvlc.MediaPlayer): playback state only (no decoder or
// renderer here); length and track size come from the parsed Media. Its listener gets the events
// of its state changes: play, pause, stop and a seek to the end.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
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
    /**
     * No call on this output does anything.
     */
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
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean paused;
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
        this.listener = listener;
    }

    /**
     * Listeners run at once on the calling thread, before the state-changing call returns.
     */
    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * A media not yet parsed (duration below zero) is parsed here, on the caller's thread.
     */
    public void setMedia(Media media) {
        if (media != null && media.getDuration() < 0) {
            media.parse();
        }
        this.media = media;
        position = 0;
    }

    /**
     * Position never advances on its own: only setTime or setPosition move it, and only reaching 1
     * while playing ends playback.
     */
    public void play() {
        if (media != null && !playing) {
            playing = true;
            if (!paused) {
                send(Event.Opening);
            }
            paused = false;
            send(Event.Playing);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
            send(Event.Paused);
        }
    }

    public void stop() {
        playing = false;
        paused = false;
        position = 0;
        send(Event.Stopped);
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
        setPosition(length > 0 ? Math.min(1f, (float) time / length) : 0);
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
        if (position >= 1f && playing) {
            playing = false;
            send(Event.EndReached);
        }
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return media != null ? media.getVideoTrack() : null;
    }
}
