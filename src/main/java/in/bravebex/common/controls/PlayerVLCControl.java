/*
 * Plays a video through libVLC onto a texture supplied by a companion display control, and keeps
 * sibling controls (a flat progress bar, a curved progress bar and a glow) in step with itself.
 * init2 builds those siblings and registers them with the parent, and setOrientation, setScale and
 * setRotation copy new values onto them. playUrl, playFile and togglePlayPause recreate the player
 * and store a Media, but playback starts later in update, once the display control hands over a
 * SurfaceTexture. The event listener resets progress at end of stream and then restarts or
 * releases the player, notifying the optional state listener after every event. Display mode 2
 * pins the display at the origin, shows the curved bar and hides the flat bar and glow.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Interpolator;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PlayerVLCControl extends Control implements OnControlClick {
    private static String logTag = PlayerVLCControl.class.getCanonicalName();

    /**
     * Passed to both progress controls when init2 creates them.
     */
    private final Resources resources;

    /**
     * Stays null until updateSurface2 gets a texture from displayControl; null means the current
     * player is not yet attached and started, and releasePlayer resets it so the next player is
     * attached again.
     */
    private SurfaceTexture surfaceTexture;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer;

    /**
     * Applied to displayControl through setLayout, immediately if the display already exists,
     * otherwise in init2.
     */
    private int layerIndex = 0;
    private PlayerDisplayControl displayControl = null;
    ProgressControl progressControl = null;
    CurvedProgressControl curvedProgressControl = null;
    private GlowingControl glowControl = null;

    private String url = null;
    PlayerVLCControl.OnStateChange stateListener = null;

    Media media = null;

    /**
     * Mode 2 selects the layout at the origin with pivot 0,0 and z-order -1000; any other value
     * uses the centred layout at this control's position. The value is also passed to
     * setProjection.
     */
    private int displayMode = 0;
    /**
     * When true, EndReached rebuilds the player with the same URI instead of releasing it.
     */
    boolean restartOnEnd = false;

    private boolean enabledFlag = true;
    private boolean glowEnabled = true;
    private boolean progressVisible = true;
    /**
     * init2 derives width as height times this value, close to 16:9.
     */
    private float aspectRatio = 1.7777f;
    /**
     * Read only in init2 and only in mode 2, where it decides whether the display gets the
     * substitute parent below.
     */
    private boolean headTrackingEnabled = true;

    public PlayerVLCControl(final Resources resources) {
        this.resources = resources;
    }

    public void setLayerIndex(final int layerIndex) {
        this.layerIndex = layerIndex;
        if (displayControl != null) {
            displayControl.setLayout(this.layerIndex);
        }
    }

    @Override
    public void init2() {
        super.init2();
        // For example, a height of 9 gives a width of 9 * 1.7777 = 15.9993.
        width = height * aspectRatio;

        displayControl = new PlayerDisplayControl();
        displayControl.setSize(width, height);
        displayControl.setLayout(layerIndex);
        displayControl.setProjection(displayMode);
        displayControl.orientationX = orientationX;
        displayControl.orientationY = orientationY;
        displayControl.spin = spin;
        if (displayMode == 2) {
            displayControl.setPosition(0, 0, 0);
            displayControl.setPivot(0, 0);
            displayControl.setZOrder(-1000);
        } else {
            displayControl.setPivot(0.5f, 0.5f);
            displayControl.setPosition(positionX, positionY, positionZ);
            displayControl.setZOrder(0);
            markDirty();
        }
        // Registered through the real parent before any substitute parent is set on the display.
        parent.onControl(displayControl);
        if (displayMode == 2 && headTrackingEnabled) {
            // This provider reports zero for position, height, alpha, rotation, angle and depth
            // and takes only scale from the real parent, while forwarding onControl and animate to
            // it.
            displayControl.setParent(new ParentProvider() {

                @Override
                public float getX() {
                    return 0;
                }

                @Override
                public float getY() {
                    return 0;
                }

                @Override
                public float getScale() {
                    return parent.getScale();
                }

                @Override
                public float getHeight() {
                    return 0;
                }

                @Override
                public float getAlpha() {
                    return 0;
                }

                @Override
                public float getRotation() {
                    return 0;
                }

                @Override
                public float getAngle() {
                    return 0;
                }

                @Override
                public float getDepth() {
                    return 0;
                }

                @Override
                public void onControl(Control control) {
                    parent.onControl(control);
                }

                @Override
                public Animation animate(Animation animation, AnimationTarget target, String propertyName, Interpolator interpolator) {
                    return parent.animate(animation, target, propertyName, interpolator);
                }
            });
        }
        // Both bars start 15 wide and 0 high; ProgressControl.init2 derives the height from its
        // bitmap. Each sends clicks to onControlClick, and only one of the two is visible for a
        // given display mode.
        progressControl = new ProgressControl(resources);
        progressControl.setSize(15, 0);
        progressControl.setPivot(0.5f, 0.5f);
        // The flat bar sits 2.5 units past the display's top edge at the display's depth.
        progressControl.setPosition(0, displayControl.getTop() + 2.5f, positionZ);
        progressControl.setOnClickListener(this);
        progressControl.setVisible(displayMode != 2 && progressVisible);
        progressControl.orientationX = orientationX;
        progressControl.orientationY = orientationY;
        progressControl.spin = spin;
        parent.onControl(progressControl);
        curvedProgressControl = new CurvedProgressControl(resources);
        curvedProgressControl.setSize(15, 0);
        curvedProgressControl.setPivot(0.5f, 0.5f);
        // The curved bar sits at half the height and 0.5 less in z than this control.
        curvedProgressControl.setPosition(0, height / 2f, positionZ - 0.5f);
        curvedProgressControl.setOnClickListener(this);
        curvedProgressControl.setVisible(displayMode == 2 && progressVisible);
        curvedProgressControl.orientationX = orientationX;
        curvedProgressControl.orientationY = orientationY;
        curvedProgressControl.spin = spin;
        parent.onControl(curvedProgressControl);
        // The glow matches the display's size, sits 0.2 more in z, and is shown only outside mode
        // 2 when glow is enabled.
        glowControl = new GlowingControl();
        glowControl.setSize(displayControl.getWidth(), displayControl.getHeight());
        glowControl.setPivot(0.5f, 0.5f);
        glowControl.setBloom(2.25f, 0.1f);
        glowControl.setPosition(0, 0, positionZ + 0.2f);
        glowControl.setVisible(displayMode != 2 && glowEnabled);
        glowControl.orientationX = orientationX;
        glowControl.orientationY = orientationY;
        glowControl.spin = spin;
        parent.onControl(glowControl);
    }

    /**
     * Copies this.orientationX and orientationY after super has set them, so all four children use
     * the same values. The null checks allow calls before init2 has built the children.
     */
    @Override
    public void setOrientation(final double orientationX, final double orientationY) {
        super.setOrientation(orientationX, orientationY);
        if (displayControl != null) {
            displayControl.orientationX = this.orientationX;
            displayControl.orientationY = this.orientationY;
            displayControl.markDirty();
        }
        if (progressControl != null) {
            progressControl.orientationX = this.orientationX;
            progressControl.orientationY = this.orientationY;
            progressControl.markDirty();
        }
        if (curvedProgressControl != null) {
            curvedProgressControl.orientationX = this.orientationX;
            curvedProgressControl.orientationY = this.orientationY;
            curvedProgressControl.markDirty();
        }
        if (glowControl != null) {
            glowControl.orientationX = this.orientationX;
            glowControl.orientationY = this.orientationY;
            glowControl.markDirty();
        }
    }

    /**
     * Scale reaches only the display and glow, not the progress bars.
     */
    @Override
    public void setScale(final float scale) {
        super.setScale(scale);
        if (displayControl != null) {
            displayControl.scale = this.scale;
            displayControl.markDirty();
        }
        if (glowControl != null) {
            glowControl.scale = this.scale;
            glowControl.markDirty();
        }
    }

    /**
     * Like scale, rotation reaches only the display and glow.
     */
    @Override
    public void setRotation(final double rotationX, final double rotationY) {
        super.setRotation(rotationX, rotationY);
        if (displayControl != null) {
            displayControl.rotationX = this.rotationX;
            displayControl.rotationY = this.rotationY;
            displayControl.markDirty();
        }
        if (glowControl != null) {
            glowControl.rotationX = this.rotationX;
            glowControl.rotationY = this.rotationY;
            glowControl.markDirty();
        }
    }

    /**
     * Each frame first tries to attach and start playback, then, while playing, pushes the current
     * time and total length to both bars, which turn them into a fraction.
     */
    @Override
    public void update(final long elapsedMillis) {
        super.update(elapsedMillis);
        if (mediaPlayer != null) {
            updateSurface2();
            if (mediaPlayer.isPlaying()) {
                progressControl.setProgress((int) mediaPlayer.getTime(), (int) mediaPlayer.getLength());
                curvedProgressControl.setProgress((int) mediaPlayer.getTime(), (int) mediaPlayer.getLength());
            }
        }
    }

    /**
     * Does nothing once a texture is held, or while no media or player exists. If the display has
     * no texture yet it returns and retries on the next update. Once a texture arrives it binds
     * the libVLC output to it, attaches views, hands over the stored media and starts playing.
     */
    private void updateSurface2() {
        if (surfaceTexture == null) {
            if (media == null || mediaPlayer == null) {
                return;
            }
            Log.d("fftf", "updateSurface()");
            surfaceTexture = displayControl.getSurfaceTexture();

            if (surfaceTexture != null) {
                final IVLCVout vlcVout = mediaPlayer.getVLCVout();
                vlcVout.setVideoSurface(surfaceTexture);
                vlcVout.attachViews();
                mediaPlayer.setMedia(media);
                mediaPlayer.play();
            }
        }
    }

    /**
     * The player is torn down before the base class releases its own state.
     */
    @Override
    public void release() {
        releasePlayer();
        super.release();
    }

    /**
     * Only stores the media; the player receives it in updateSurface2.
     */
    public void setMedia(final Media media) {
        this.media = media;
    }

    /**
     * A null or empty URL leaves the player untouched, though the field is still overwritten.
     * createPlayer discards any previous player. Failures are logged and not rethrown.
     */
    public void playUrl(final String url) {
        this.url = url;
        Log.d("fftf", "playUrl: " + this.url);
        if (!TextUtils.isEmpty(this.url)) {
            try {
                createPlayer();
                setMedia(new Media(libVlc, Uri.parse(this.url)));
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(logTag, "Illegal argument on playing video", e);
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                Log.e(logTag, "Illegal state on playing video", e);
            } catch (final Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Exception on playing video", e);
            }
        }
    }

    /**
     * Reads the video size from the file's metadata and falls back to 640 by 360 when either value
     * is missing. Exceptions, including a bad path, are logged and swallowed.
     */
    public void playFile(final String filePath) {
        try {
            float videoHeight, videoWidth, ratio;

            final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);

            //Only set if both values are not null
            if (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null && metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
                videoHeight = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoWidth = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } else {
                videoHeight = 360;
                videoWidth = 640;
                Log.e("BraveBexPlayer.playFile", "One of the metadata retrieved is null");
            }
            // The width that keeps the video's proportions at this control's height: 1920 by 1080
            // at height 9 gives 16.
            ratio = (videoWidth * height) / videoHeight;

            createPlayer();
            setMedia(new Media(libVlc, filePath));

        } catch (final Exception ex) {
            Log.e("Exc", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * False when there is no player or it has been released, so callers need no null check.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && !mediaPlayer.isReleased() && mediaPlayer.isPlaying();
    }

    /**
     * Scales the total length by the fraction: length 200000 with fraction 0.25 seeks to 50000.
     * Nothing happens while the length is 0 or less. Both bars are set at once, because update
     * refreshes them only while playing.
     */
    private void seekToFraction(double fraction) {
        try {
            if (mediaPlayer != null) {
                long length = (int) mediaPlayer.getLength();
                if (length > 0) {
                    long pos = (int) (length * fraction);
                    mediaPlayer.setTime(pos);
                    progressControl.setProgress((int) pos, (int) length);
                    curvedProgressControl.setProgress((int) pos, (int) length);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getProgress returns -1 when the bar's last hit test missed, so only real hits seek.
     */
    @Override
    public void onControlClick(Control control) {
        if (control == progressControl) {
            double percent = progressControl.getProgress();
            if (percent >= 0) {
                seekToFraction(percent);
            }
        } else if (control == curvedProgressControl) {
            double percent = curvedProgressControl.getProgress();
            if (percent >= 0) {
                seekToFraction(percent);
            }
        }
    }

    /**
     * Notifies the listener only when a playing player was actually paused.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        }
    }

    /**
     * A live player is toggled and the listener notified. With no live player but a stored media,
     * the player is rebuilt with the same URI; playback then starts on the next update through
     * updateSurface2, and the listener is not called in that case.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null && !mediaPlayer.isReleased()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.play();
            }
            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        } else if (media != null) {
            final Uri uri = media.getUri();
            createPlayer();
            if (libVlc != null) {
                setMedia(new Media(libVlc, uri));
            }
        }
    }

    /**
     * Always releases the previous player first. The options turn on audio time stretching and
     * verbose logging. On failure the error is logged and libVlc can stay null, which
     * togglePlayPause and the end-of-stream path check before building a Media.
     */
    final void createPlayer() {
        releasePlayer();
        try {
            final ArrayList<String> options = new ArrayList<>(50);
            options.add("--audio-time-stretch");
            options.add("-vvv");
            libVlc = new LibVLC(options);
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setAudioOutput("opensles_android");
            mediaPlayer.setEventListener(eventListener);
        } catch (final Exception e) {
            Log.e("Error creating player!", e.toString());
        }
    }

    /**
     * Does nothing when no library instance exists. Listeners are detached and playback stopped
     * only when the player holds media. Clearing surfaceTexture makes updateSurface2 attach the
     * next player to a fresh texture.
     */
    final synchronized void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        final Media media = mediaPlayer.getMedia();
        if (media != null) {
            media.setEventListener(null);
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            mediaPlayer.setMedia(null);
            media.release();
        }
        mediaPlayer.release();
        try {
            libVlc.release();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        libVlc = null;
        surfaceTexture = null;
        mediaPlayer = null;
    }

    /**
     * Only EndReached is handled. There both bars reset to 0 of 1, and the player is then rebuilt
     * from the same URI or released depending on restartOnEnd. The state listener hears about
     * every event, not just the end.
     */
    private final MediaPlayer.EventListener eventListener = new MediaPlayer.EventListener() {

        @Override
        public void onEvent(final MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    if (progressControl != null) {
                        progressControl.setProgress(0, 1);
                    }
                    if (curvedProgressControl != null) {
                        curvedProgressControl.setProgress(0, 1);
                    }
                    if (restartOnEnd && media != null) {
                        final Uri uri = media.getUri();
                        createPlayer();
                        if (libVlc != null) {
                            setMedia(new Media(libVlc, uri));
                        }
                    } else {
                        releasePlayer();
                    }
                    break;
                default:
                    break;
            }
            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        }
    };

    /**
     * Stores the flag and applies the mode rule: the flat bar shows outside mode 2, the curved bar
     * only in mode 2.
     */
    public void setProgressVisible(final boolean visible) {
        this.progressVisible = visible;
        if (progressControl != null)
            progressControl.setVisible(displayMode != 2 && this.progressVisible);
        if (curvedProgressControl != null)
            curvedProgressControl.setVisible(displayMode == 2 && this.progressVisible);
    }


    /**
     * Called after pause, after togglePlayPause on a live player, and after every player event.
     */
    public interface OnStateChange {
        void onStateChanged();
    }

    public void setOnStateChangeListener(final OnStateChange listener) {
        stateListener = listener;
    }

    /**
     * libVLC takes one volume, so the two channels are averaged and scaled to a percentage: left 1
     * and right 0.5 give 75.
     */
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume((int) (((left + right) * 100) / 2));
        }
    }

    /**
     * Maps muted to volume 0 and unmuted to 100.
     */
    public void setMuted(boolean muted) {
        float volume = muted ? 0 : 1;
        setVolume(volume, volume);
    }

    /**
     * Repeating the current mode does nothing. Otherwise the display is repositioned, given the
     * new projection, rebuilt, and given a new parent. Mode 2 gets a forwarding provider whatever
     * headTrackingEnabled holds; other modes get the real parent back.
     */
    public void setDisplayMode(int displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            if (displayControl != null) {
                if (displayMode == 2) {
                    displayControl.setPosition(0, 0, 0);
                    displayControl.setPivot(0, 0);
                    displayControl.setZOrder(-1000);
                } else {
                    displayControl.setPivot(0.5f, 0.5f);
                    displayControl.setPosition(positionX, positionY, positionZ);
                    displayControl.setZOrder(0);
                }
                displayControl.setProjection(displayMode);
                displayControl.buildGeometry();
                displayControl.setParent(displayMode == 2 ? new ParentProvider() {
                    @Override
                    public float getScale() {
                        return PlayerVLCControl.this.parent.getScale();
                    }

                    @Override
                    public ResourcesManager getResources() {
                        return PlayerVLCControl.this.parent.getResources();
                    }

                    @Override
                    public Animation animate(Animation animation, AnimationTarget target, String propertyName, Interpolator interpolator) {
                        return PlayerVLCControl.this.parent.animate(animation, target, propertyName, interpolator);
                    }

                    @Override
                    public void onControl(Control control) {
                        PlayerVLCControl.this.parent.onControl(control);
                    }
                } : parent);

            }
            // The same visibility rules as in init2, re-applied for the new mode.
            if (glowControl != null) {
                glowControl.setVisible(displayMode != 2 && glowEnabled);
            }
            if (progressControl != null) {
                progressControl.setVisible(displayMode != 2 && progressVisible);
            }
            if (curvedProgressControl != null) {
                curvedProgressControl.setVisible(displayMode == 2 && progressVisible);
            }
        }
    }
}
