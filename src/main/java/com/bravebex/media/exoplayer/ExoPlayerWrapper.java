/*
 * Holds the playback state of one stream and reports it to listeners. prepare moves to preparing
 * and asks the builder for renderers. The builder answers through onRenderers, which records the
 * URIs and duration and moves to ready, or through onRenderersError, which reports the error and
 * returns to idle. Play, pause and seek only change stored fields, and other state changes go
 * through setState, which notifies listeners. release cancels the builder and drops the listeners
 * and the surface.
 */
package com.bravebex.media.exoplayer;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player state around a RendererBuilder: prepare builds the renderers for the stream, then the
 * player is ready; playWhenReady, position and surface are kept. No media is decoded here: the
 * duration is the stream's own, read with MediaMetadataRetriever when it is prepared (0 while
 * unknown), and the position moves only by seekTo.
 * States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public class ExoPlayerWrapper {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /**
     * A builder must answer with onRenderers or onRenderersError. The shown builders do so before
     * buildRenderers returns.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);

        void cancel();
    }

    /**
     * Several main listeners may be added; each one hears every state change and every error.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                             long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * A copy-on-write list, so a listener can add another while being notified without breaking
     * the loop. A listener added late gets no replay of earlier states.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * There is one caption, metadata, info and internal-error listener each. A setter replaces the
     * previous one, and null clears the internal-error listener's calls.
     */
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /**
     * Milliseconds, as passed to seekTo; playback never advances it.
     */
    private long position;
    /**
     * Milliseconds from the retriever; 0 when unknown.
     */
    private long duration;
    private float volume = 1f;
    private Surface surface;
    private Uri videoUri;
    private Uri audioUri;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Listeners hear state 2 first. With the shown builders they then hear 4 or 1 before prepare
     * returns. Calling prepare again repeats the whole pass.
     */
    public void prepare() {
        setState(STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    /** Called by the builder with the streams it built renderers for. */
    void onRenderers(Uri videoUri, Uri audioUri) {
        this.videoUri = videoUri;
        this.audioUri = audioUri;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(videoUri.toString(), new HashMap<String, String>());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d != null ? Long.parseLong(d) : 0;
        } catch (Exception e) {
            duration = 0;
        }
        setState(STATE_READY);
    }

    /** Called by the builder when the stream cannot be used. */
    void onRenderersError(Exception e) {
        // The internal-error listener hears first, then each main listener's onError, and then
        // state 1 is broadcast.
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        setState(STATE_IDLE);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public Uri getAudioUri() {
        return audioUri;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Only a real change notifies. setState is called with the current state to resend it with the
     * new flag: pause() while ready sends (false, 4), and a second pause sends nothing.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * True only when the state is ready and playback is set to play. Before prepare, or after an
     * error, it is false whatever play() did.
     */
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    /**
     * exact has no effect here. Negative values become 0 and values past the duration are kept as
     * given, so seekTo(-300, true) leaves 0.
     */
    public void seekTo(long positionMs, boolean exact) {
        position = Math.max(0, positionMs);
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * State is set to 1 directly, without notifying. playWhenReady, position, duration and the
     * URIs are kept. A later prepare runs again but reaches only listeners added after release.
     */
    public void release() {
        rendererBuilder.cancel();
        surface = null;
        state = STATE_IDLE;
        listeners.clear();
    }

    /**
     * Listeners are notified even when the state is unchanged; setPlayWhenReady relies on this.
     */
    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }
}
