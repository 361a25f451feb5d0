/*
 * Plays a video through MediaPlayer and shows it with three child controls that init2 creates and
 * hands to the parent through onControl. These are a PlayerDisplayControl that renders the decoded
 * frames, a ProgressControl seek bar above it, and a GlowingControl sized to the display. The
 * player's output Surface wraps the display control's SurfaceTexture; ensureSurface attaches it
 * from init2 and retries it from update. Playback events and taps feed back into the same objects:
 * onPrepared starts playback, update moves the bar, a tap on the bar seeks, and completion resets
 * the bar.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.animation.Interpolator;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

public class PlayerControl extends Control implements  MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, OnControlClick {
    private static String TAG = PlayerControl.class.getCanonicalName();

    private SurfaceTexture surfaceTexture;

    protected MediaPlayer mediaPlayer;
    /**
     * Passed to the display control as its layout.
     */
    private int displayState;
    /**
     * Width-to-height ratio; init2 sets width = height * aspectRatio.
     */
    private float aspectRatio;
    private PlayerControl.OnStateChange stateListener;
    private PlayerDisplayControl displayControl;
    private ProgressControl progressControl;
    private GlowingControl glowControl;
    /**
     * When true, onPrepared starts playback and then pauses it at once.
     */
    private boolean startPaused;
    private boolean showProgress, showGlow, showOverlay;
    /**
     * 2 selects the display control's sphere projection; any other value keeps the flat frame.
     */
    private int projection;
    private Resources resources;

    public interface OnStateChange {
        void onStateChanged();
    }

    @Override
    public void init2() {
        super.init2();

        // Width follows from height: e.g. height 9 with aspect ratio 16/9 gives width 16.
        width = height * aspectRatio;

        displayControl = new PlayerDisplayControl();
        displayControl.setSize(width, height);
        displayControl.setLayout(displayState);
        displayControl.setProjection(projection);
        displayControl.orientationX = orientationX;
        displayControl.orientationY = orientationY;
        displayControl.spin = spin;

        // projection 2 is the spherical projection
        if (projection == 2) {
            // The sphere is centred on the origin regardless of this control's position, with a
            // z-order of -1000 against 0 in the flat case.
            displayControl.setPosition(0, 0, 0);
            displayControl.setPivot(0, 0);
            displayControl.setZOrder(-1000);
        } else {
            displayControl.setPivot(0.5f, 0.5f);
            displayControl.setPosition(positionX, positionY, positionZ);
            displayControl.setZOrder(0);
            markDirty();
        }

        parent.onControl(displayControl);

        if ((projection == 2) && showOverlay) {
            // parent with zero transform; only scale and control/animation calls are forwarded
            displayControl.setParent(new ParentProvider() {
                @Override
                public void onControl(Control control) {
                    PlayerControl.this.parent.onControl(control);
                }

                @Override
                public Animation animate(Animation animation, AnimationTarget target, String string, Interpolator interpolator) {
                    return PlayerControl.this.parent.animate(animation, target, string, interpolator);
                }

                @Override
                public float getHeight() {
                    return 0;
                }

                @Override
                public float getAngle() {
                    return 0;
                }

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
                    return PlayerControl.this.parent.getScale();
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
                public float getDepth() {
                    return 0;
                }
            });
        }

        progressControl = new ProgressControl(resources);
        progressControl.setSize(15, 0);
        progressControl.setPivot(0.5f, 0.5f);
        // Sits 2.5 units above the top edge of the display at this control's depth; its clicks
        // come back to onClick.
        progressControl.setPosition(0, displayControl.getTop() + 2.5f, positionZ);
        progressControl.setOnClickListener(this);
        // The seek bar and glow are hidden for the sphere projection; otherwise they follow
        // showProgress and showGlow.
        progressControl.setVisible((projection != 2) && showProgress);
        progressControl.orientationX = orientationX;
        progressControl.orientationY = orientationY;
        progressControl.spin = spin;
        parent.onControl(progressControl);

        glowControl = new GlowingControl();
        glowControl.setSize(displayControl.getWidth(), displayControl.getHeight());
        glowControl.setPivot(0.5f, 0.5f);
        glowControl.setBloom(2.25f, 0.1f);
        glowControl.setPosition(0, 0, positionZ + 0.2f);
        glowControl.setVisible((projection != 2) && showGlow);
        glowControl.orientationX = orientationX;
        glowControl.orientationY = orientationY;
        glowControl.spin = spin;
        parent.onControl(glowControl);

        mediaPlayer = new MediaPlayer();
        // Looping is on, and the prepared and completion events are routed back to this control.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // Needs displayControl created above; the Surface is attached here only if the display
        // already has its SurfaceTexture.
        ensureSurface();
    }

    /**
     * Copies the new orientation into each child that exists and marks it dirty; before init2,
     * only the base orientation changes.
     */
    @Override
    public void setOrientation(double angleX, double angleY) {
        super.setOrientation(angleX, angleY);
        if (displayControl != null) {
            displayControl.orientationX = orientationX;
            displayControl.orientationY = orientationY;
            displayControl.markDirty();
        }
        if (progressControl != null) {
            progressControl.orientationX = orientationX;
            progressControl.orientationY = orientationY;
            progressControl.markDirty();
        }
        if (glowControl != null) {
            glowControl.orientationX = orientationX;
            glowControl.orientationY = orientationY;
            glowControl.markDirty();
        }
    }

    /**
     * Calls ensureSurface each frame until the surface is attached, and pushes position and
     * duration into the seek bar only while playing.
     */
    @Override
    public void update(long dt) {
        super.update(dt);

        if (mediaPlayer != null) {
            ensureSurface();

            if (mediaPlayer.isPlaying()) {
                progressControl.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Binds at most once: the first call that finds surfaceTexture unset takes the display
     * control's SurfaceTexture and wraps it in a Surface for the player, so decoded frames go into
     * the display's external texture.
     */
    private void ensureSurface() {
        if (surfaceTexture == null) {
            Log.d("fftf", "updateSurface()");
            surfaceTexture = displayControl.getSurfaceTexture();
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    /**
     * Resets before releasing, then nulls the field so update and seekTo skip the player
     * afterwards.
     */
    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.release();
    }

    /**
     * progress is a fraction of the duration: for a 120000 ms clip, 0.25 seeks to 30000 ms and
     * moves the bar there at once. A duration of 0 or less skips the seek, and any exception from
     * the player is printed and swallowed.
     */
    private void seekTo(double progress) {
        try {
            if (mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    int position = (int) (duration * progress);
                    mediaPlayer.seekTo(position);
                    progressControl.setProgress(position, duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the bar to 0 of 1 and notifies the state listener.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (progressControl != null) {
            progressControl.setProgress(0, 1);
        }

        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    /**
     * start is always called first, and pause follows when startPaused is set; the listener is
     * notified in both cases.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mediaPlayer.start();

            if (startPaused) {
                mediaPlayer.pause();
            }

            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to taps on the seek bar; a negative progress from the bar is ignored.
     */
    @Override
    public void onClick(Control control) {
        if (control == progressControl) {
            double progress = progressControl.getProgress();
            if (progress >= 0) {
                seekTo(progress);
            }
        }
    }
}
