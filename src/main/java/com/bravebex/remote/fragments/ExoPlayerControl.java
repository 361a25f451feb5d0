/*
 * Wraps an ExoPlayerWrapper in a frame-layout control that hosts a VideoDisplayControl for the
 * picture and a GlowingControl sized around it. Callers set the type, mode, aspect ratio and
 * listeners, call init to build the child controls, and then call playUrl. On the main-thread
 * handler, playUrl releases any old player and builds a new one with a renderer builder chosen by
 * contentType. Each onUpdate polls the display control for a SurfaceTexture and attaches it to the
 * player once one is available. Player callbacks go unchanged to the matching caller-supplied
 * listener; volume acts on the system music stream, zoom on the child sizes, and seeking on the
 * player.
 */
package com.bravebex.remote.fragments;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.GlowingControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.media.exoplayer.DashRendererBuilder;
import com.bravebex.media.exoplayer.ExoPlayerWrapper;
import com.bravebex.media.exoplayer.ExtractorRendererBuilder;
import com.bravebex.media.exoplayer.HlsRendererBuilder;
import com.bravebex.media.exoplayer.WidevineTestMediaDrmCallback;
import com.bravebex.networking.utils.UserAgentUtils;
import com.bravebex.video.controls.VideoDisplayControl;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.List;

/**
 * Implements every player listener interface itself so that it can register once with each new
 * player and fan events out to listeners that callers may swap at any time. Events arriving while
 * the matching listener field is null are dropped.
 */
public class ExoPlayerControl extends FrameLayout
        implements ExoPlayerWrapper.Listener, ExoPlayerWrapper.CaptionListener, ExoPlayerWrapper.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener, ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener {
    private static String logTag = "ExoPlayerControl";
    private final Context                       appContext;
    private       ExoPlayerWrapper              player;

    private VideoDisplayControl videoDisplayControl = null;
    private GlowingControl      glowingControl      = null;

    private int     videoType;
    private boolean glowingVisible       = true;
    /**
     * Width-to-height ratio used by init and applyZoom. For example, a height of 10 gives a width
     * of 17.777 with this default.
     */
    private float   aspectRatio          = 1.7777F;
    /**
     * Read only by init, so it must be set before init to keep the forwarding parent off the
     * display control for video types 2, 3 and 4.
     */
    private boolean fakeParentFor360Video = true;

    // Video path
    private String videoUrl;

    /**
     * Bound to the main looper, so the player creation in startPlayback and the release in
     * releasePlayer both run on the main thread, whichever thread calls playUrl or releasePlayer.
     */
    private Handler handler;

    /**
     * A null value means no surface is attached to the current player yet. updateSurface2 keeps
     * polling until this is set, and startPlayback and releasePlayer clear it so that the next
     * player gets a fresh Surface.
     */
    private SurfaceTexture surfaceTexture;
    private ExoPlayerWrapper.Listener stateListener;

    /**
     * Survives across players. startPlayback copies the old player's position here before
     * releasing it and seeks the new player to it, so a later playUrl resumes at the position the
     * previous player had reached.
     */
    private long  resumePosition   = 0;
    /**
     * Selects the renderer builder in buildRendererBuilder. The default of 3 falls into the plain
     * extractor branch.
     */
    private int   contentType      = 3;
    /**
     * Zoom level expected in the 0 to 100 range. applyZoom maps it onto extra size between
     * zoomExtraMin and zoomExtraMax.
     */
    private float zoom             = 0;
    private int   mode             = 0;
    private static float zoomExtraMin = 0.0f;
    private static float zoomExtraMax = 5.0f;

    private AudioManager audioManager = null;
    private String audioUrl;
    /**
     * Replaced in the constructor by the music stream's real maximum. It is the upper end of the
     * range used when converting between device volume steps and the 0 to 1 volume scale.
     */
    private int maxVolume = 1;

    private ExoPlayerWrapper.Id3MetadataListener metadataListener;

    private ExoPlayerWrapper.InfoListener           infoListener;
    private ExoPlayerWrapper.InternalErrorListener  internalErrorListener;
    private ExoPlayerWrapper.CaptionListener        captionListener;

    public ExoPlayerControl(@NonNull final BravebexContext context, final Context appContext) {
        super(context);
        this.appContext = appContext;

        // Created here, before any playUrl or releasePlayer call, because both post to this
        // handler unconditionally.
        handler = new Handler(Looper.getMainLooper());

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        setVisibilityChecking(false);
    }

    @Override
    public void dismiss() {
        // releasePlayer only posts the release, so the player is actually freed on a later
        // main-loop turn, after super.dismiss has already run.
        releasePlayer();
        super.dismiss();
    }

    public long getDuration() {
        // Returns 0 when no player exists, which also keeps updateStreamPosition from seeking.
        return player != null ? player.getDuration() : 0;
    }

    public VideoDisplayControl getPlayerDisplayControl() {
        return videoDisplayControl;
    }

    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public float getVolume() {
        // Converts the current music-stream step count, in the range 0 to maxVolume, onto the 0 to
        // 1 scale that setVolume accepts.
        return Utilities.interpolate(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0, maxVolume, 0f, 1f);
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public void init() {
        super.init();
        // Width is derived from the current height, so setAspectRatio must be called before init
        // for the new ratio to apply.
        setWidth(getHeight() * aspectRatio);

        videoDisplayControl = new VideoDisplayControl();

        // Video types 2, 3 and 4 get a fixed 99 by 99 by 99 display instead of one sized to this
        // layout. The same test drives the parent choice, glow visibility and zoom handling
        // throughout the class.
        if (videoType == 3 || videoType == 4 || videoType == 2) {
            ControlsBuilder.setBaseProperties(videoDisplayControl,
                    0, 0, 0,
                    0.5f, 0.5f,
                    0.5f,
                    99f, 99f,
                    99f);
        } else {
            ControlsBuilder.setBaseProperties(videoDisplayControl,
                    0, 0, 0,
                    0.5f, 0.5f,
                    0.5f,
                    getWidth(), getHeight(),
                    0);
        }

        // Applies mode and type chosen before init. setMode and setVideoType only reach the
        // display control once it exists.
        videoDisplayControl.setMode(mode);
        videoDisplayControl.setVideoType(videoType);
        videoDisplayControl.setSortIndex(-1000);
        videoDisplayControl.setVisibilityChecking(false);
        addControl(videoDisplayControl);

        // The substitute parent forwards child add and remove calls and alpha to this control, and
        // animation calls to this control's own parent.
        if ((videoType == 3 || videoType == 4 || videoType == 2) && fakeParentFor360Video) {
            videoDisplayControl.setParent(new ParentProvider() {
                @Override
                public void addControl(Control control) {
                    ExoPlayerControl.this.addControl(control);
                }

                @Override
                public void removeControl(Control control) {
                    ExoPlayerControl.this.removeControl(control);
                }

                @Override
                public Animation startAnimation(Animation animation, Entity target, String group, Interpolator interpolator) {
                    return parent.startAnimation(animation, target, group, interpolator);
                }

                @Override
                public void stopAnimation(String group) {
                    parent.stopAnimation(group);
                }

                @Override
                public float getAlpha() {
                    return ExoPlayerControl.this.getAlpha();
                }
            });
        }

        glowingControl = new GlowingControl();
        // The glow is 4.5 units larger than the display on each axis, and half of that is padding
        // on each side, so it frames the picture evenly.
        glowingControl.setSize(videoDisplayControl.getWidth() + 4.5f, videoDisplayControl.getHeight() + 4.5f);
        glowingControl.setPivot(0.5f, 0.5f);
        glowingControl.setSortIndex(-200);
        glowingControl.setPadding(4.5f / 2f, 0.1f);
        glowingControl.setZ(0.2f);
        // Shown only for types other than 2, 3 and 4, and only while glowingVisible is true. This
        // is why setGlowingVisible must be called before init or before a type change to take
        // effect.
        glowingControl.setVisible(!(videoType == 3 || videoType == 4 || videoType == 2) && glowingVisible);
        addControl(glowingControl);
    }

    public boolean isPlaying() {
        return ( player != null) && player.isPlaying();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

    }

    /**
     * This method and the other info, error, caption and metadata callbacks below forward their
     * arguments unchanged and do nothing when no listener is set.
     */
    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if (infoListener != null) {
            infoListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        if (infoListener != null) {
            infoListener.onAvailableRangeChanged(sourceId, availableRange);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (infoListener != null) {
            infoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onCryptoError(e);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (infoListener != null) {
            infoListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDrmSessionManagerError(e);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (infoListener != null) {
            infoListener.onDroppedFrames(count, elapsed);
        }
    }

    /**
     * Player errors and state changes go to the listener set through setOnStateChange, not to
     * internalErrorListener.
     */
    @Override
    public void onError(Exception e) {
        if (stateListener != null) {
            stateListener.onError(e);
        }
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        if (metadataListener != null) {
            metadataListener.onId3Metadata(id3Frames);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (infoListener != null) {
            infoListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (infoListener != null) {
            infoListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    public void onPlay() {
        if ((player != null)) {
            player.play();
        }
    }

    /**
     * Toggles on the player's current playing state. It is a no-op before the first playUrl or
     * after release.
     */
    public void onPlayOrPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (stateListener != null) {
            stateListener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onUpdate(long elapsedMillis) {
        super.onUpdate(elapsedMillis);
        if (player != null) {
            // Runs every frame while a player exists. It is cheap once the surface is attached,
            // because updateSurface2 returns immediately when surfaceTexture is set.
            updateSurface2();
        }
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if (infoListener != null) {
            infoListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (stateListener != null) {
            stateListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * Only stores the URLs and defers the work to the main thread. contentType must already be
     * set, because buildRendererBuilder reads it when startPlayback runs.
     */
    public void playUrl(String videoUrl, String audioUrl) {
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;

        FdLog.d(logTag, "playUrl: " + this.videoUrl + " audioUrl: " + this.audioUrl);

        handler.post(new Runnable() {
            public void run() {
                startPlayback();
            }
        });
    }

    /**
     * The synchronized lock covers only the posting. The release itself runs later on the main
     * thread and also clears surfaceTexture so that a later player is attached again.
     */
    public synchronized void releasePlayer() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    surfaceTexture = null;
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
            }
        });
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setCaptionListener(ExoPlayerWrapper.CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setFakeParentFor360Video(boolean fakeParentFor360Video) {
        this.fakeParentFor360Video = fakeParentFor360Video;
    }

    public void setGlowingVisible(boolean glowingVisible) {
        this.glowingVisible = glowingVisible;
    }

    public void setInfoListener(ExoPlayerWrapper.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setInternalErrorListener(ExoPlayerWrapper.InternalErrorListener internalErrorListener) {
        this.internalErrorListener = internalErrorListener;
    }

    public void setMetadataListener(ExoPlayerWrapper.Id3MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    /**
     * Stored for init when called earlier, and pushed to the display control right away when it
     * already exists.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (videoDisplayControl != null) {
            videoDisplayControl.setMode(this.mode);
        }
    }

    public void setOnStateChange(ExoPlayerWrapper.Listener onStateChange) {
        this.stateListener = onStateChange;
    }

    public void setVideoType(int videoType) {
        if (this.videoType != videoType) {
            // Computed before videoType is overwritten. It is true whenever either the old or the
            // new type is 2, 3 or 4. For example, 3 to 4 gives true, 1 to 5 gives false, and 2 to
            // 1 gives true.
            final boolean scaleChanged = (videoType == 3) != (this.videoType == 3) || (videoType == 4) != (this.videoType == 4) || (videoType == 2) != (this.videoType == 2);
            this.videoType = videoType;
            if (videoDisplayControl != null) {
                videoDisplayControl.setVideoType(this.videoType);
                if (scaleChanged) {
                    if (videoType == 3 || videoType == 4 || videoType == 2) {
                        ControlsBuilder.setBaseProperties(videoDisplayControl,
                                0, 0, 0,
                                0.5f, 0.5f,
                                0.5f,
                                99f, 99f,
                                99f);
                    } else {
                        ControlsBuilder.setBaseProperties(videoDisplayControl,
                                0, 0, 0,
                                0.5f, 0.5f,
                                0.5f,
                                getWidth(), getHeight(),
                                0);
                    }
                }
                // Types 2, 3 and 4 get a forwarding parent. Any other type restores the parent
                // returned by getControlsGroupParent.
                videoDisplayControl.setParent((this.videoType == 3 || this.videoType == 4 || this.videoType == 2) ? new ParentProvider() {
                    @Override
                    public void addControl(Control control) {
                        ExoPlayerControl.this.addControl(control);
                    }

                    @Override
                    public void removeControl(Control control) {
                        ExoPlayerControl.this.removeControl(control);
                    }

                    @Override
                    public Animation startAnimation(Animation animation, Entity target, String group, Interpolator interpolator) {
                        return parent.startAnimation(animation, target, group, interpolator);
                    }

                    @Override
                    public void stopAnimation(String group) {
                        parent.stopAnimation(group);
                    }

                    @Override
                    public float getAlpha() {
                        return ExoPlayerControl.this.getAlpha();
                    }

                    @Override
                    public BravebexContext getBravebexContext() {
                        return ExoPlayerControl.this.getBravebexContext();
                    }
                } : getControlsGroupParent());
            }
            if (glowingControl != null) {
                glowingControl.setVisible(!(this.videoType == 3 || this.videoType == 4 || this.videoType == 2) && glowingVisible);
                // Resized only while visible. A glow hidden by a type change keeps its old size
                // until it becomes visible again or applyZoom runs.
                if (glowingControl.isVisible()) {
                    glowingControl.setSize(videoDisplayControl.getWidth() + 4.5f, videoDisplayControl.getHeight() + 4.5f);
                }
            }
        }
    }

    public void setVolume(float volume) {
        // Maps the 0 to 1 volume onto device steps and truncates, so with a maximum of 15, a value
        // of 0.5 gives 7.5, which becomes step 7. The flag 0 suppresses any UI or sound feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Utilities.interpolate(volume, 0f, 1f, 0, maxVolume), 0);
    }

    public void setZoom(float zoom) {
        // Skipping equal values avoids resizing when the same zoom is set repeatedly.
        if (zoom != this.zoom) {
            this.zoom = zoom;
            applyZoom();
        }
    }

    public void updateStreamPosition(final double percent) {
        try {
            if (player != null) {
                long videoDuration = player.getDuration();
                FdLog.d(logTag, "updateStreamPosition, duration: " + videoDuration + " percent: " + percent);
                if (videoDuration > 0) {
                    // Percent acts as a fraction where 1.0 is the full duration. With a duration
                    // of 123456 ms and a percent of 0.5, the steps are 123456 / 100 = 1234, then
                    // 0.5 × 1234 = 617, then 617 × 100 = 61700 ms.
                    long percentFromVideoDuration = videoDuration / 100;
                    long needPosition = ((long) ((float) percent * percentFromVideoDuration)) * 100;
                    player.seekTo(needPosition, false);
                }
            }
        } catch (Exception e) {
            // Seek failures are only logged, so callers get no signal when a seek did not happen.
            FdLog.e(logTag, e);
        }
    }

    private void startPlayback() {
        if (player != null) {
            // The old position is saved before release so that the new player can start where the
            // old one stopped.
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }

        // Cleared so that updateSurface2 attaches the new player's surface on the next frame.
        surfaceTexture = null;

        player = new ExoPlayerWrapper(buildRendererBuilder());
        player.addListener(this);
        player.setCaptionListener(this);
        player.setMetadataListener(this);
        player.setInternalErrorListener(this);
        // Seeks before prepare, so the first media loaded is at the resumed position. This is 0 on
        // the first playback.
        player.seekTo(resumePosition, true);
        player.setInfoListener(this);
        player.prepare();

        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }

        // Playback starts by itself as soon as the player is ready. No explicit play call is
        // needed after playUrl.
        player.setPlayWhenReady(true);
    }

    // 0 - DASH, 2 - HLS, anything else - plain extractor
    private ExoPlayerWrapper.RendererBuilder buildRendererBuilder() {
        switch (contentType) {
            case 0:
                // Each builder call picks a new random user agent, so every playback may present a
                // different one.
                return new DashRendererBuilder(appContext, UserAgentUtils.INSTANCE.getRandomUA(), videoUrl,
                        new WidevineTestMediaDrmCallback(null, null));
            case 2:
                return new HlsRendererBuilder(appContext, UserAgentUtils.INSTANCE.getRandomUA(), videoUrl);
            default:
                // The separate audio URL is used only in this branch. A null or empty audioUrl
                // passes null, so only the video URI is played.
                return new ExtractorRendererBuilder(appContext,
                        UserAgentUtils.INSTANCE.getRandomUA(),
                        Uri.parse(videoUrl),
                        TextUtils.isEmpty(audioUrl) ?
                                null : Uri.parse(audioUrl));
        }
    }

    private void updateSurface2() {
        if (surfaceTexture == null && player != null) {
            FdLog.d(logTag, "updateSurface()");

            // The display control may not have its texture yet, in which case this stays null and
            // the check repeats on the next onUpdate.
            surfaceTexture = videoDisplayControl.getSurfaceTexture();
            if (surfaceTexture != null) {
                player.setSurface(new Surface(surfaceTexture));
            }
        }
    }

    private void applyZoom() {
        // Maps zoom 0 to 100 onto 0 to 5 extra units, so a zoom of 50 gives 2.5. Relies on init
        // having created both child controls.
        float extraSize = Utilities.interpolate(zoom, 0, 100, zoomExtraMin, zoomExtraMax);
        setWidth(getHeight() * aspectRatio + extraSize);
        // For types 2, 3 and 4, only this layout's width changes. The display keeps its fixed
        // size, and the glow below is resized from that size.
        if (videoType != 3 && videoType != 4 && videoType != 2) {
            videoDisplayControl.setSize(getWidth(), getHeight() + extraSize);
        }
        glowingControl.setSize(videoDisplayControl.getWidth() + 4.5f, videoDisplayControl.getHeight() + 4.5f);
    }
}
