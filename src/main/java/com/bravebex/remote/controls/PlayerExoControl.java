/*
 * Shows a video inside a VR frame layout and drives an ExoPlayerWrapper behind it, with a flat
 * progress bar, a curved progress bar and a glow around the picture. init builds the child
 * controls, and playUrl posts openPlayer to a main-looper handler; openPlayer replaces any
 * existing player, registers this control as every kind of listener on it and prepares it. On each
 * onUpdate the display's SurfaceTexture is attached once it exists and, while playing, both
 * progress bars are refreshed; clicks on either bar seek through updateStreamPosition. Player
 * callbacks are passed on unchanged to whichever listeners callers have set. videoType values 2, 3
 * and 4 form one group that gets a large display, the curved bar and a proxy parent, with no flat
 * bar and no glow.
 */
package com.bravebex.remote.controls;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.CurvedProgressControl;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.GlowingControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.media.exoplayer.DashRendererBuilder;
import com.bravebex.media.exoplayer.ExoPlayerWrapper;
import com.bravebex.media.exoplayer.ExtractorRendererBuilder;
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
 * Implements all the player's listener interfaces itself, so the one player it owns reports
 * everything here, and this control relays each callback to an optional outside listener.
 */
public class PlayerExoControl extends FrameLayout implements OnControlClick, ExoPlayerWrapper.Listener, ExoPlayerWrapper.CaptionListener, ExoPlayerWrapper.Id3MetadataListener, AudioCapabilitiesReceiver.Listener, ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener {

    private static String TAG = "PlayerExoControl";
    /**
     * Passed to the display both in init and by setMode, so a value set before init still reaches
     * the display once it is built.
     */
    private int mode = 0;
    private VideoDisplayControl videoDisplayControl = null;
    private ProgressControl progressControl = null;
    private CurvedProgressControl curvedProgressControl = null;
    private GlowingControl glowingControl = null;
    private String url = null;
    private String audioUrl = null;
    /**
     * Values 2, 3 and 4 are treated alike everywhere in this class, and every other value gets the
     * flat layout with the glow and the flat bar.
     */
    private int videoType = 0;
    /**
     * Read only when openPlayer runs, so changing it later neither starts nor pauses the current
     * player.
     */
    private boolean autoplay = true;
    private boolean glowingVisible = true;
    private boolean progressVisible = true;
    /**
     * Only init reads this, to derive width from height: a height of 9 gives a width of 15.9993.
     */
    private float aspectRatio = 1.7777f;
    /**
     * Kept even when no player exists, so openPlayer can apply it to each new player.
     */
    private float volume = 1;
    /**
     * Consulted only by init; setVideoType installs its own proxy parent whenever the new type is
     * in the 2/3/4 group, whatever this flag holds.
     */
    private boolean fakeParentFor360Video = true;
    /**
     * Each relayed callback is dropped when its matching listener is null, so none of these
     * listeners has to be set.
     */
    private ExoPlayerWrapper.Listener listener;
    private ExoPlayerWrapper.CaptionListener captionListener;
    private ExoPlayerWrapper.Id3MetadataListener metadataListener;
    private ExoPlayerWrapper.InfoListener infoListener;
    private ExoPlayerWrapper.InternalErrorListener internalErrorListener;
    /**
     * Null until the first posted openPlayer runs, and null again once the task posted by
     * releasePlayer has run.
     */
    private ExoPlayerWrapper player;
    /**
     * Null means the current player still needs a surface; updateSurface fills it once the display
     * provides a texture and does nothing after that.
     */
    private SurfaceTexture surfaceTexture;
    // 0 builds a DASH renderer, 3 an extractor renderer
    private int playerType = 3;
    private String drmLicenseUrl = "";
    private String drmLicenseParams = "";
    /**
     * Written whenever a player is released, and read by openPlayer as the start position for the
     * next player opened on the same URL.
     */
    private long savedPosition = 0;
    /**
     * URL of the last player openPlayer built; it is compared with url to decide whether
     * savedPosition still applies.
     */
    private String openedUrl = null;
    /**
     * Set when a new player is built and cleared right after prepare, so prepare is issued once
     * per player.
     */
    private boolean preparePending;
    /**
     * openPlayer and the release task are both posted here, so they run one at a time on the main
     * thread in the order they were posted: playUrl followed by dismiss opens a player and then
     * releases it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PlayerExoControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        setVisibilityChecking(false);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

    }

    /**
     * The release is done later on the main looper rather than at once. The position is saved
     * first, so a later playUrl with the same URL resumes from it. Exceptions are only logged,
     * because nothing waits on the posted task.
     */
    private synchronized void releasePlayer() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        savedPosition = player.getCurrentPosition();
                        player.release();
                        player = null;
                    }
                    surfaceTexture = null;
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void click(Control control) {
        // Only the two progress bars are handled. A negative position from either bar is ignored,
        // and any other value is passed to updateStreamPosition as the seek fraction.
        if (control == progressControl) {
            final double percent = progressControl.getPosition();
            if (percent >= 0) {
                updateStreamPosition(percent);
            }
        } else if (control == curvedProgressControl) {
            final double percent = curvedProgressControl.getPosition();
            if (percent >= 0) {
                updateStreamPosition(percent);
            }
        }
    }


    @Override
    public void dismiss() {
        // The release is only posted, so the player can still exist for a short time after
        // super.dismiss returns.
        releasePlayer();
        super.dismiss();
    }

    /**
     * Returns 0 when no player exists, so a caller cannot tell that case apart from a stream whose
     * reported duration is 0.
     */
    public long getDuration() {
        if (player != null){
            return player.getDuration();
        }
        return 0;
    }

    public int getMode() {
        return mode;
    }

    public long getPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }


    public float getVolume() {
        return volume;
    }


    @Override
    public void init() {
        super.init();
        // Width is height times aspectRatio, so setK must be called before init for it to have any
        // effect.
        setWidth(getHeight() * aspectRatio);
        videoDisplayControl = new VideoDisplayControl();
        // Types in the 2/3/4 group get a 99 by 99 by 99 display centred on this control; any other
        // type gets this control's own width and height with zero depth.
        if (videoType == 3 || videoType == 4 || videoType == 2) {
            ControlsBuilder.setBaseProperties(videoDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, 99, 99, 99);
        } else {
            ControlsBuilder.setBaseProperties(videoDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, getWidth(), getHeight(), 0);
        }
        videoDisplayControl.setMode(mode);
        // The glow (-200) and the display (-100) rank below both progress bars (20) in sort order.
        videoDisplayControl.setSortIndex(-100);
        videoDisplayControl.setVideoType(videoType);
        videoDisplayControl.setVisibilityChecking(false);
        addControl(videoDisplayControl);
        // The proxy parent sends add and remove calls and alpha queries to this control, but sends
        // animations to this control's own parent.
        if ((videoType == 3 || videoType == 4 || videoType == 2) && fakeParentFor360Video) {
            videoDisplayControl.setParent(new ParentProvider() {
                @Override
                public void addControl(Control control) {
                    PlayerExoControl.this.addControl(control);
                }

                @Override
                public float getAlpha() {
                    return PlayerExoControl.this.getAlpha();
                }

                @Override
                public void removeControl(Control control) {
                    PlayerExoControl.this.removeControl(control);
                }

                @Override
                public Animation startAnimation(final Animation animation, Entity entity, String name, Interpolator interpolator) {
                    return PlayerExoControl.this.parent.startAnimation(animation, entity, name, interpolator);
                }

                @Override
                public void stopAnimation(String name) {
                    PlayerExoControl.this.parent.stopAnimation(name);
                }

            });
        }
        ResourcesManager resourcesManager = getResourcesManager();
        progressControl = new ProgressControl(getBravebexContext());
        progressControl.setSize(15, 2);
        progressControl.setPivot(0.5f, 0.5f);
        // Placed 2.5 units past the display's bottom edge, so the bar follows whichever display
        // size was chosen above.
        progressControl.setPosition(0, videoDisplayControl.getBottom() + 2.5f, -0.2f);
        progressControl.setOnClickListener(this);
        progressControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"));
        progressControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"));
        progressControl.setSortIndex(20);
        // init, setProgressVisible and setVideoType all use the same two conditions, so at most
        // one bar is visible: the flat bar outside the 2/3/4 group, the curved bar inside it, and
        // neither when progressVisible is false.
        progressControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && progressVisible);
        addControl(progressControl);

        curvedProgressControl = new CurvedProgressControl(getBravebexContext());
        curvedProgressControl.setSize(15, 2);
        curvedProgressControl.setPivot(0.5f, 0.5f);
        // Positioned at half of this control's height rather than relative to the display.
        curvedProgressControl.setPosition(0, getHeight() / 2, -0.5f);
        curvedProgressControl.setOnClickListener(this);
        curvedProgressControl.setVisible((videoType == 3 || videoType == 4 || videoType == 2) && progressVisible);
        curvedProgressControl.setSortIndex(20);
        addControl(curvedProgressControl);

        glowingControl = new GlowingControl();
        // The glow is 4.5 larger than the display in each dimension, and the 2.25 padding is half
        // of that growth: a 16 by 9 display gives a 20.5 by 13.5 glow.
        glowingControl.setSize(videoDisplayControl.getWidth() + 4.5f, videoDisplayControl.getHeight() + 4.5f);
        glowingControl.setPivot(0.5f, 0.5f);
        glowingControl.setPadding(2.25f, 0.1f);
        glowingControl.setZ(0.2f);
        glowingControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && glowingVisible);
        glowingControl.setSortIndex(-200);
        addControl(glowingControl);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Like the other player callbacks below, this forwards its arguments unchanged to the matching
     * listener, or drops them when no listener is set.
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
     * Errors reach only the listener given to setOnStateChange; the player is not released or
     * reopened here.
     */
    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        if (metadataListener != null) {
            metadataListener.onId3Metadata(id3Frames);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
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

    /**
     * Does nothing before a player exists, so a pause requested before the posted openPlayer runs
     * is lost, and autoplay then decides whether playback starts.
     */
    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    public void onPlay() {
        if (player != null) {
            player.play();
        }
    }

    /**
     * Chooses pause or play from the player's own isPlaying state, not from any flag kept in this
     * control.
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
        if (listener != null) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onStop() {
        // Only pauses playback; the player and its position are kept, so onPlay can resume from
        // the same point.
        onPause();
        super.onStop();
    }

    @Override
    public void onUpdate(long frameTime) {
        super.onUpdate(frameTime);
        if (player != null) {
            // Called every frame so that the surface is attached as soon as the display has
            // created its texture.
            updateSurface();
            if (isPlaying()) {
                // Both values are divided by 100 with integer division: a duration of 125050 and a
                // position of 62549 become 1250 and 625. While the player is paused, the progress
                // bars are not refreshed.
                final long duration = player.getDuration() / 100;
                final long position = player.getCurrentPosition() / 100;
                progressControl.setProgress(position, duration);
                curvedProgressControl.setProgress((int) position, (int) duration);
            }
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
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * Opening is deferred to the main looper. Two quick calls build two players in turn, and the
     * second replaces the first, saving the first player's position.
     */
    public void playUrl(final String url, final String audioUrl) {
        this.url = url;
        this.audioUrl = audioUrl;
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "playUrl: " + this.url + " audioUrl: " + this.audioUrl);
        }
        handler.post(this::openPlayer);
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setCaptionListener(ExoPlayerWrapper.CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setFakeParentFor360Video(boolean fakeParentFor360Video) {
        this.fakeParentFor360Video = fakeParentFor360Video;
    }

    /**
     * Unlike setProgressVisible, this does not change an existing glow; the value takes effect in
     * init or at the next setVideoType that changes the type.
     */
    public void setGlowingVisible(boolean glowingVisible) {
        this.glowingVisible = glowingVisible;
    }

    public void setInfoListener(ExoPlayerWrapper.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setInternalErrorListener(ExoPlayerWrapper.InternalErrorListener internalErrorListener) {
        this.internalErrorListener = internalErrorListener;
    }

    /**
     * Sets aspectRatio, which only init reads.
     */
    public void setK(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setLooping(final boolean isLooping) {
    }

    public void setMetadataListener(ExoPlayerWrapper.Id3MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (videoDisplayControl != null) {
            videoDisplayControl.setMode(this.mode);
        }
    }

    /**
     * Muting sets the volume to 0 and unmuting sets it to 1, so any volume chosen earlier is not
     * restored.
     */
    public void setMute(boolean isMute) {
        setVolume(isMute ? 0 : 1);
    }

    public void setOnStateChange(ExoPlayerWrapper.Listener listener) {
        this.listener = listener;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        if (progressControl != null) {
            progressControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && progressVisible);
        }
        if (curvedProgressControl != null) {
            curvedProgressControl.setVisible((videoType == 3 || videoType == 4 || videoType == 2) && progressVisible);
        }
    }

    public void setVideoType(int videoType) {
        if (this.videoType != videoType) {
            // True when the old or the new type is 2, 3 or 4, because the two types differ. For
            // example, 3 to 4 is true and re-applies the same 99-unit size, while 1 to 5 is false
            // and leaves the size alone.
            boolean changed = (videoType == 3) != (this.videoType == 3) || (videoType == 4) != (this.videoType == 4) || (videoType == 2) != (this.videoType == 2);
            this.videoType = videoType;
            if (videoDisplayControl != null) {
                videoDisplayControl.setVideoType(this.videoType);
                if (changed) {
                    if (videoType == 3 || videoType == 4 || videoType == 2) {
                        ControlsBuilder.setBaseProperties(videoDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, 99, 99, 99);
                    } else {
                        ControlsBuilder.setBaseProperties(videoDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, getWidth(), getHeight(), 0);
                    }
                }
                // Inside the group, the display gets a proxy parent that, unlike the one in init,
                // also supplies the context; outside the group, the display goes back to the
                // controls group parent. This runs on every type change.
                videoDisplayControl.setParent(this.videoType == 3 || this.videoType == 4 || this.videoType == 2 ? new ParentProvider() {
                    @Override
                    public void addControl(Control control) {
                        PlayerExoControl.this.addControl(control);
                    }

                    @Override
                    public float getAlpha() {
                        return PlayerExoControl.this.getAlpha();
                    }

                    @Override
                    public BravebexContext getBravebexContext() {
                        return PlayerExoControl.this.getBravebexContext();
                    }

                    @Override
                    public void removeControl(Control control) {
                        PlayerExoControl.this.removeControl(control);
                    }

                    @Override
                    public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
                        return PlayerExoControl.this.parent.startAnimation(animation, entity, name, interpolator);
                    }

                    @Override
                    public void stopAnimation(String name) {
                        PlayerExoControl.this.parent.stopAnimation(name);
                    }

                } : getControlsGroupParent());
            }
            if (glowingControl != null) {
                glowingControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && glowingVisible);
            }
            if (progressControl != null) {
                progressControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && progressVisible);
            }
            if (curvedProgressControl != null) {
                curvedProgressControl.setVisible((videoType == 3 || videoType == 4 || videoType == 2) && progressVisible);
            }
        }
    }

    /**
     * Stored first, so a player created later by openPlayer picks the value up; an existing player
     * is updated at once.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(this.volume);
        }
    }


    public void updateStreamPosition(final double percent) {
        try {
            if (player != null) {
                long duration = player.getDuration();
                if (FdLog.isAvailable()) {
                    FdLog.d(TAG, "updateStreamPosition, duration: " + duration + " percent: " + percent);
                }
                if (duration > 0) {
                    // The percent value is used as a fraction of the duration, at a granularity of
                    // 100: a duration of 125050 gives 1250, and 0.5 times 1250 is 625, so the seek
                    // goes to 62500. A duration of 0 or less skips the seek.
                    long seekTime = (long) ((float) percent * (float) (duration / 100)) * 100;
                    player.seekTo(seekTime, false);
                    // The progress bars are set from the position read right after seekTo, in full
                    // units and not divided by 100.
                    int position = (int)player.getCurrentPosition();
                    progressControl.setProgress((long)position, (long)duration);
                    curvedProgressControl.setProgress(position, (int)duration);
                }
            }
        } catch (Exception e) {
            // Any failure during the seek or the progress update is logged and swallowed, so a
            // click never throws out of this control.
            FdLog.e(TAG, e);
        }
    }

    /**
     * Runs on the main-looper handler. An existing player is released first and its position kept
     * in savedPosition, so the new player seeks there before prepare; when playUrl switches to a
     * different URL the new player starts at 0 instead. Clearing surfaceTexture makes the next onUpdate fetch
     * the display's texture again and attach it to the new player.
     */
    private void openPlayer() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
        surfaceTexture = null;
        // TextUtils.equals treats two nulls as equal. Reopening the same URL keeps savedPosition
        // so playback resumes, while a new URL becomes openedUrl and starts at 0.
        if (!TextUtils.equals(url, openedUrl)) {
            savedPosition = 0;
            openedUrl = url;
        }
        if (player == null) {

            player = new ExoPlayerWrapper(createRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.setInternalErrorListener(this);
            // The seek is issued before prepare, so loading starts at the chosen position.
            player.seekTo(savedPosition, true);
            preparePending = true;
            player.setInfoListener(this);
            player.setVolume(volume);
        }
        if (preparePending) {
            player.prepare();
            preparePending = false;
        }
        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
        // With autoplay false, the player is prepared but waits for onPlay or onPlayOrPause before
        // playing.
        player.setPlayWhenReady(autoplay);
    }

    private ExoPlayerWrapper.RendererBuilder createRendererBuilder() {
        // Type 0 builds a DASH renderer with a Widevine callback built from the DRM fields. Type 3
        // builds an extractor renderer that gets a separate audio Uri only when audioUrl is
        // non-empty. Any other type throws IllegalStateException out of openPlayer.
        switch (playerType) {
            case 0:
                return new DashRendererBuilder(getResourcesManager().getContext(), UserAgentUtils.INSTANCE.getRandomUA(), url, new WidevineTestMediaDrmCallback(drmLicenseUrl, drmLicenseParams));
            case 3:
                return new ExtractorRendererBuilder(getResourcesManager().getContext(), UserAgentUtils.INSTANCE.getRandomUA(), Uri.parse(url), TextUtils.isEmpty(audioUrl) ? null : Uri.parse(audioUrl));
            default:
                throw new IllegalStateException("Unsupported type: " + playerType);
        }
    }

    private void updateSurface() {
        // Runs every frame until a texture is obtained; if the display returns null,
        // surfaceTexture stays null and the next frame tries again.
        if (surfaceTexture == null && player != null) {
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, "updateSurface()");
            }
            surfaceTexture = videoDisplayControl.getSurfaceTexture();
            if (surfaceTexture != null) {
                player.setSurface(new Surface(surfaceTexture));
            }
        }
    }
}
