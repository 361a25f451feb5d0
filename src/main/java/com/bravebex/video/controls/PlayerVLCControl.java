/*
 * Plays video through LibVLC into a SurfaceTexture supplied by a child VideoDisplayControl, with a
 * GlowingControl frame around it. playUrl, playFile and onPlayOrPause call createPlayer, which
 * first releases any existing player and then builds a new LibVLC and MediaPlayer. They then hand
 * a Media to playMedia, which starts playback only once a surface exists. onUpdate runs each frame
 * and calls updateSurface, which attaches the display's texture and replays the stored media; it
 * then keeps re-seeking until a pending position from playUrl is reached. Loudness is controlled
 * through the system music stream rather than the player. Video types 2, 3 and 4 give the display
 * a 99-unit layout and a forwarding parent, and they hide the glow.
 */
package com.bravebex.video.controls;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibrariesManager;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PlayerVLCControl extends FrameLayout {
    private static String TAG = PlayerVLCControl.class.getName();
    /**
     * Bounds for the extra size added by applyZoom: a zoom of 0..100 maps linearly onto 0..5
     * units.
     */
    private static float maxExtraSize = 5;
    private static float minExtraSize = 0;
    /**
     * On EndReached it clears any pending seek and rewinds by stopping and setting position 0, so
     * the next play starts from the beginning. On Opening it puts player volume back to full.
     * Every event, including types neither branch handles, is reported to stateListener.
     */
    private final MediaPlayer.EventListener eventListener = event -> {
        if (event.type == MediaPlayer.Event.EndReached) {
            pendingPosition = -1;
            try {
                this.mediaPlayer.stop();
                this.mediaPlayer.setPosition(0);
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
        } else if (event.type == MediaPlayer.Event.Opening) {
            this.mediaPlayer.setVolume(100);
        }
        if (this.stateListener != null) {
            this.stateListener.onPlayStateChanged();
        }
    };
    private OnStateChange stateListener = null;
    /**
     * Last Media passed to playMedia. It is kept after releasePlayer so onPlayOrPause can rebuild
     * from its URI, and onUpdate compares it by identity with the player's media.
     */
    private Media media = null;
    private int videoType = 0;
    private int mode = 0;
    private boolean glowingVisible = true;
    /**
     * About 16:9; init sets the width to the height times this value.
     */
    private float aspectRatio = 1.7777f;
    /**
     * Fraction 0..1 to seek to once playback runs; -1 means none. onUpdate only acts on values
     * above 0, so a saved position of 0 causes no seek.
     */
    private float pendingPosition = -1;

    private VideoDisplayControl playerDisplayControl = null;
    private GlowingControl glowingControl = null;

    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Stays null until updateSurface gets a texture from the display; while it is null, playMedia
     * only stores the media.
     */
    private SurfaceTexture surfaceTexture;

    private AudioManager audioManager = null;
    /**
     * Highest music-stream volume index, read in the constructor; it converts between 0..1 volumes
     * and stream indices.
     */
    private int maxVolume = 1;
    private float zoom = 0;
    /**
     * LibVLC creation options read by createPlayer; setOptions replaces the whole list, defaults
     * included.
     */
    private ArrayList<String> options = new ArrayList<>();
    private ArrayList<String> mediaOptions = new ArrayList<>();
    /**
     * Passed to setAudioOutput on each new player unless it is null or empty.
     */
    private String audioOutput = "opensles_android";

    public PlayerVLCControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        setVisibilityChecking(false);

        audioManager = (AudioManager) getResourcesManager().getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Teardown runs in this order: remove listeners, stop, detach the media, release the media,
     * release the player, then release LibVLC. A null libVlc means nothing was created. The media
     * field is left set, so onPlayOrPause can recreate playback.
     */
    private synchronized void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        // Listeners are removed before stop, so eventListener does not act on events raised while
        // this player is being torn down.
        final Media media = mediaPlayer.getMedia();
        if (media != null) {
            media.setEventListener(null);
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            mediaPlayer.setMedia(null);
            media.release();
        }
        mediaPlayer.release();

        // A failing LibVLC release is only logged, so the fields below are still cleared.
        try {
            libVlc.release();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        libVlc = null;

        // Clearing the surface makes updateSurface attach the next player's video output again.
        surfaceTexture = null;

        mediaPlayer = null;
    }

    @Override
    public void dismiss() {
        releasePlayer();
        super.dismiss();
    }

    /**
     * Length as reported by LibVLC, or 0 when there is no player.
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getLength() : 0;
    }

    public int getMode() {
        return mode;
    }

    public VideoDisplayControl getPlayerDisplayControl() {
        return playerDisplayControl;
    }

    public long getPosition() {
        return mediaPlayer != null ? mediaPlayer.getTime() : 0;
    }

    public int getVideoType() {
        return videoType;
    }

    /**
     * Maps the stream index into 0..1; for example, index 5 of a maximum of 15 gives about 0.333.
     */
    public float getVolume() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return Utilities.interpolate(volume, 0, maxVolume, 0, 1);
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public void init() {
        super.init();

        // For a height of 9 this gives a width of about 16.
        setWidth(getHeight() * aspectRatio);
        playerDisplayControl = new VideoDisplayControl();
        // video types 2, 3 and 4 are displayed around the viewer instead of on a flat screen
        if (videoType == 3 || videoType == 4 || videoType == 2) {
            // Surrounding types get a 99-unit box in every axis; flat types match this control's
            // width and height with zero depth.
            ControlsBuilder.setBaseProperties(playerDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, 99f, 99f, 99f);
        } else {
            ControlsBuilder.setBaseProperties(playerDisplayControl, 0, 0, 0, 0.5f, 0.5f, 0.5f, getWidth(), getHeight(), 0);
        }
        playerDisplayControl.setMode(mode);
        playerDisplayControl.setVideoType(videoType);
        playerDisplayControl.setSortIndex(-100);
        playerDisplayControl.setVisibilityChecking(false);
        addControl(playerDisplayControl);

        if (videoType == 3 || videoType == 4 || videoType == 2) {
            // Forwards child add, remove, alpha and context calls to this control, and animation
            // calls to this control's own parent.
            playerDisplayControl.setParent(new ParentProvider() {
                @Override
                public void addControl(Control control) {
                    PlayerVLCControl.this.addControl(control);
                }

                @Override
                public float getAlpha() {
                    return PlayerVLCControl.this.getAlpha();
                }

                @Override
                public BravebexContext getBravebexContext() {
                    return PlayerVLCControl.this.getBravebexContext();
                }

                @Override
                public void removeControl(Control control) {
                    PlayerVLCControl.this.removeControl(control);
                }

                @Override
                public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
                    return parent.startAnimation(animation, entity, name, interpolator);
                }

                @Override
                public void stopAnimation(String name) {
                    parent.stopAnimation(name);
                }
            });
        }

        glowingControl = new GlowingControl();
        // The glow is 4.5 units larger in each dimension, and its 2.25 padding is half of that,
        // one share for each side.
        glowingControl.setSize(playerDisplayControl.getWidth() + 4.5f, playerDisplayControl.getHeight() + 4.5f);
        glowingControl.setPivot(0.5f, 0.5f);
        glowingControl.setSortIndex(-200);
        glowingControl.setPadding(2.25f, 0.1f);
        glowingControl.setZ(0.2f);
        // glowingVisible is read here and in setVideoType only, so changing it later has no effect
        // until one of those runs.
        glowingControl.setVisible(videoType != 3 && videoType != 4 && videoType != 2 && glowingVisible);
        addControl(glowingControl);
    }

    /**
     * True as soon as a live player exists, even before any media plays.
     */
    public boolean isLoaded() {
        return mediaPlayer != null && !mediaPlayer.isReleased();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && !mediaPlayer.isReleased() && mediaPlayer.isPlaying();
    }

    public void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (stateListener != null) {
                stateListener.onPlayStateChanged();
            }
        }
    }

    public void onPlay() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.play();
            if (stateListener != null) {
                stateListener.onPlayStateChanged();
            }
        }
    }

    /**
     * Toggles play and pause on a live player. If there is none but earlier media exists, it
     * builds a new player and replays the same URI.
     */
    public void onPlayOrPause() {
        if (mediaPlayer != null && !mediaPlayer.isReleased()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.play();
            }
            if (stateListener != null) {
                stateListener.onPlayStateChanged();
            }
        } else if (media != null) {
            createPlayer();
            if (libVlc != null) {
                // A fresh Media is created because releasePlayer may already have released the
                // stored one.
                playMedia(new Media(libVlc, media.getUri()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resumes only when a player already exists; it does not create one.
        if (isLoaded()) {
            onPlay();
        }
    }

    @Override
    public void onStop() {
        onPause();

        super.onStop();
    }

    @Override
    public void onUpdate(long dt) {
        super.onUpdate(dt);

        if (mediaPlayer != null) {
            updateSurface();

            // The identity check limits the seek to the media that playMedia started. It also
            // waits for a surface and a seekable stream before seeking.
            if (mediaPlayer.isPlaying() && pendingPosition > 0 && mediaPlayer.getMedia() == media && surfaceTexture != null && mediaPlayer.isSeekable()) {
                float position = mediaPlayer.getPosition();
                // For example, with a pending value of 0.4 and a position of 0.1, it seeks to 0.4.
                // Once a frame reads 0.41, the pending value is cleared.
                if (position >= pendingPosition) {
                    pendingPosition = -1;
                } else {
                    mediaPlayer.setPosition(pendingPosition);
                }
            }
        }
    }

    /**
     * Any exception while building or playing is logged and swallowed; no previous position is
     * carried over.
     */
    public void playFile(String filePath) {
        try {
            createPlayer();

            final Media media = new Media(libVlc, filePath);
            playMedia(media);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    /**
     * Carries the old player's fractional position to the new stream; for example, a switch at
     * 0.25 resumes near 0.25. A null or empty url is ignored.
     */
    public void playUrl(String url) {
        FdLog.d(TAG, "playUrl: " + url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            float currentPosition = -1;
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getPosition();
            }
            createPlayer();

            final Media media = new Media(libVlc, Uri.parse(url));
            playMedia(media);
            // Set after playMedia; it takes effect only when a later onUpdate sees playback
            // running.
            pendingPosition = currentPosition;
        } catch (IllegalArgumentException e) {
            FdLog.e(TAG, "Illegal argument on playing video", e);
        } catch (IllegalStateException e) {
            FdLog.e(TAG, "Illegal state on playing video", e);
        } catch (Exception e) {
            FdLog.e(TAG, "Exception on playing video", e);
        }
    }

    public void setAudioOutput(String audioOutput) {
        this.audioOutput = audioOutput;
    }

    public void setGlowingVisible(boolean glowingVisible) {
        this.glowingVisible = glowingVisible;
    }

    /**
     * Options are added on each later playMedia call; null skips them.
     */
    public void setMediaOptions(final ArrayList<String> mediaOptions) {
        this.mediaOptions = mediaOptions;
    }

    public void setMode(int mode) {
        this.mode = mode;

        if (playerDisplayControl != null) {
            playerDisplayControl.setMode(mode);
        }
    }

    /**
     * Sets the system music stream to 0 or its maximum, so unmuting gives full volume rather than
     * the earlier level.
     */
    public void setMute(boolean isMute) {
        setVolume(isMute ? 0f : 1f);
    }

    public void setOnStateChange(final OnStateChange listener) {
        stateListener = listener;
    }

    public void setOptions(final ArrayList<String> options) {
        this.options = options;
    }

    /**
     * Acts only when the type actually changes. The display is laid out again only when membership
     * of type 2, 3 or 4 differs; for example, 3 to 4 counts as a change but 0 to 1 does not. The
     * parent and glow visibility are reset on every change.
     */
    public void setVideoType(int videoType) {
        boolean isVideoTypeChanged = false;

        if (this.videoType != videoType) {
            isVideoTypeChanged = (videoType == 3) != (this.videoType == 3) ||
                    (videoType == 4) != (this.videoType == 4) ||
                    (videoType == 2) != (this.videoType == 2);

            this.videoType = videoType;

            if (playerDisplayControl != null) {
                playerDisplayControl.setVideoType(this.videoType);
                if (isVideoTypeChanged) {
                    if (videoType == 3 || videoType == 4 || videoType == 2) {
                        ControlsBuilder.setBaseProperties(playerDisplayControl, 0f, 0f, 0f, 0.5f, 0.5f, 0.5f, 99f, 99f, 99f);
                    } else {
                        ControlsBuilder.setBaseProperties(playerDisplayControl, 0f, 0f, 0f, 0.5f, 0.5f, 0.5f, getWidth(), getHeight(), 0f);
                    }
                }
                // Surrounding types get the forwarding parent; the others go back to the
                // controls-group parent.
                playerDisplayControl.setParent(this.videoType == 3 || this.videoType == 4 || this.videoType == 2 ? new ParentProvider() {
                    @Override
                    public void addControl(Control control) {
                        PlayerVLCControl.this.addControl(control);
                    }

                    @Override
                    public float getAlpha() {
                        return PlayerVLCControl.this.getAlpha();
                    }

                    @Override
                    public BravebexContext getBravebexContext() {
                        return PlayerVLCControl.this.getBravebexContext();
                    }

                    @Override
                    public void removeControl(Control control) {
                        PlayerVLCControl.this.removeControl(control);
                    }

                    @Override
                    public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
                        return parent.startAnimation(animation, entity, name, interpolator);
                    }

                    @Override
                    public void stopAnimation(String name) {
                        parent.stopAnimation(name);
                    }
                } : getControlsGroupParent());
            }

            if (glowingControl != null) {
                glowingControl.setVisible(this.videoType != 3 && this.videoType != 4 && this.videoType != 2 && glowingVisible);
            }
        }
    }

    /**
     * Converts 0..1 into a stream index and truncates it; for example, 0.5 with a maximum of 15
     * gives 7. Flags 0 show no system volume UI.
     */
    public void setVolume(float volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Utilities.interpolate(volume, 0, 1, 0, maxVolume), 0);
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            applyZoom();
        }
    }

    /**
     * The value is passed straight to the player as a fractional position.
     */
    public void updateStreamPosition(final double percent) {
        try {
            FdLog.d(TAG, "updateStreamPosition, percent: " + percent);

            if (mediaPlayer != null) {
                if (FdLog.isAvailable()) {
                    // Computed only for the debug log.
                    final int duration = (int) (mediaPlayer.getLength() / 100);
                    FdLog.d(TAG, "updateStreamPosition, duration: " + duration + " position: " + mediaPlayer.getPosition());
                }
                mediaPlayer.setPosition((float) percent);
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    /**
     * Runs once per player, because surfaceTexture stays set until releasePlayer.
     */
    private void updateSurface() {
        if (surfaceTexture == null && media != null && mediaPlayer != null) {
            FdLog.d(TAG, "updateSurface()");
            surfaceTexture = playerDisplayControl.getSurfaceTexture();
            if (surfaceTexture != null) {
                final int windowHeight = 1024;
                // A 1024-high window gives a width of 1820 (1820.3 truncated), and the texture
                // buffer is set to the same size.
                final int windowWidth = (int) (windowHeight * aspectRatio);
                final IVLCVout mediaPlayerVLCVout = mediaPlayer.getVLCVout();
                mediaPlayerVLCVout.setWindowSize(windowWidth, windowHeight);
                surfaceTexture.setDefaultBufferSize(windowWidth, windowHeight);
                mediaPlayerVLCVout.setVideoSurface(surfaceTexture);
                mediaPlayerVLCVout.attachViews();
                // Starts the playback that playMedia deferred while there was no surface.
                playMedia(media);
            }
        }
    }

    /**
     * For a zoom of 50 the extra size is 2.5, so the width becomes height times the ratio plus
     * 2.5. Flat displays grow by the same amount in height, while surrounding types keep the
     * 99-unit box. This needs init to have created both child controls.
     */
    private void applyZoom() {
        final float sz = Utilities.interpolate(zoom, 0, 100, minExtraSize, maxExtraSize);
        setWidth(getHeight() * aspectRatio + sz);
        if (videoType != 3 && videoType != 4 && videoType != 2) {
            playerDisplayControl.setSize(getWidth(), getHeight() + sz);
        }
        glowingControl.setSize(playerDisplayControl.getWidth() + 4.5f, playerDisplayControl.getHeight() + 4.5f);
    }

    private void playMedia(@NonNull final Media media) {
        FdLog.d(TAG, "playMedia, surfaceTexture: " + surfaceTexture);

        this.media = media;
        if (mediaOptions != null) {
            for (String option : mediaOptions) {
                this.media.addOption(option);
            }
        }
        // Without a surface the media is only stored; updateSurface calls this method again later.
        if (surfaceTexture != null) {
            mediaPlayer.setMedia(this.media);
            mediaPlayer.play();
        }
    }

    /**
     * A failed creation is logged and leaves mediaPlayer null, so the getters report 0 and
     * isLoaded reports false.
     */
    private void createPlayer() {
        releasePlayer();
        try {
            libVlc = LibrariesManager.Companion.getInstance().createLibVLC(options);
            if (libVlc != null) {
                mediaPlayer = new MediaPlayer(libVlc);
                if (!TextUtils.isEmpty(audioOutput)) {
                    mediaPlayer.setAudioOutput(audioOutput); //"opensles_android", "android_audiotrack"
                }
                mediaPlayer.setEventListener(eventListener);

                // Player volume is kept at full; getVolume and setVolume adjust loudness through
                // the system stream.
                mediaPlayer.setVolume(100);
            }
        } catch (Exception ex) {
            FdLog.e("Error creating player!", ex.toString());
        }
    }

    /**
     * Called after play and pause calls and after every player event.
     */
    public interface OnStateChange {
        void onPlayStateChanged();
    }
}
