// Stand-in for the relocated ExoPlayer (com.google.android.exoplayer3), members ExoPlayerBridge calls; nothing decodes.
package com.google.android.exoplayer3;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's state: prepare makes it ready at once; position only moves by seekTo.
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;
    private float volume = 1f;

    public static class Builder {
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the surface, so nothing is ever rendered, unlike ExoPlayer.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void prepare(MediaSource mediaSource) {
        setState(STATE_READY);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Reports onIsPlayingChanged on every call, even when nothing changed, and never calls
        // onPlayerStateChanged. ExoPlayer reports only actual changes.
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onIsPlayingChanged(playWhenReady && state == STATE_READY);
        }
    }

    /** Nothing decodes here, so no playback fails. */
    public ExoPlaybackException getPlaybackError() {
        return null;
    }

    public long getDuration() {
        // Always 0, where ExoPlayer returns C.TIME_UNSET until the duration is known.
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void release() {
        listeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
