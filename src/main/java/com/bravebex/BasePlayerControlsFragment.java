/*
 * Builds and drives a VR media-player control panel: a dimmed background, position, duration and
 * title labels, a seek bar, play/pause and volume buttons, and a hidden volume panel with down and
 * up buttons and a volume bar. init creates every control from the current fields, and updateSize
 * lays them out. The public setters can therefore run before init: they store state and only touch
 * controls that already exist. Buttons made by createButton play a short pulse animation and only
 * then reach performClick, which dispatches on the button uid to listener callbacks or volume
 * actions. Opening the volume panel swaps the main buttons out, and a focus loss on its backing
 * rectangle swaps them back.
 */
package com.bravebex;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.animation.BaseInterpolator;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.infrastructure.FdLog;

import java.util.Locale;

/**
 * Subclasses hook in through additionalInit, through performClick (which returns true once a uid
 * is handled), and through the overridable action and layout methods.
 */
public class BasePlayerControlsFragment extends FrameLayout {
    /**
     * Base layout unit for the panel. The derived sizes below are fractions of it: XXXBLOCK is
     * 0.325, XXBLOCK is 0.65 and XBLOCK is 0.975.
     */
    public static final float BLOCK = 1.3f;
    public static final float XXXBLOCK = BLOCK/4f;
    public static final float XXBLOCK = BLOCK/2f;
    public static final float XBLOCK = BLOCK*3f/4f;

    /**
     * Button uids that createButton stores on each control and that performClick switches on. A
     * subclass adding buttons needs uids other than these four values.
     */
    protected static final int ID_VOLUME = 1;
    protected static final int ID_PLAYPAUSE = 2;
    protected static final int ID_VOLUME_UP = 40;
    protected static final int ID_VOLUME_DOWN = 50;

    /**
     * Default number of percentage points added or removed per volume-button press; setVolumeStep
     * replaces it within 1..100.
     */
    protected static final int VOLUME_STEP = 25;

    /**
     * Length of the click pulse in milliseconds, and the extreme alpha and scale the pulse
     * reaches.
     */
    protected static final long BUTTON_CLICK_DURATION = 100;
    protected static final float BUTTON_CLICK_ALPHA = 0.5f;
    protected static final float BUTTON_CLICK_SCALE = 1.5f;

    /**
     * Playback state read by init and updated by the setters. Duration starts at 1 and setDuration
     * accepts only positive values, so getProgress never divides by zero.
     */
    protected long duration = 1;
    protected long position = 0;

    /**
     * Optional collaborators. Every use copies the field to a local and null-checks it, so either
     * can be left unset.
     */
    protected OnBasePlayerControlsListener baseControlsListener = null;
    protected IVolumeProvider volumeProvider = null;

    protected RectangleControl backgroundControl;
    protected TextboxControl positionControl;
    protected TextboxControl durationControl;
    protected TextboxControl titleControl;
    protected ProgressControl progressControl;
    protected ProgressControl volumeBarControl;
    protected ButtonControl playPauseControl;
    protected ButtonControl volumeUpControl;
    protected ButtonControl volumeDownControl;
    protected ButtonControl volumeControl;
    protected RectangleControl volumeRectControl;

    /**
     * Volume as a whole percentage from 0 to 100, mirrored on volumeBarControl.
     */
    protected int volume = 100;
    protected int volumeStep = VOLUME_STEP;
    /**
     * Kept so that init can apply a title or play state that was set before the controls existed.
     */
    protected String title = null;
    protected boolean playing = false;

    public BasePlayerControlsFragment(final @NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Runs inside init after the base controls are built and before invalidateSize. It is empty
     * here, so subclasses can add their own controls.
     */
    protected void additionalInit() {
    }

    /**
     * Relative step: volume 90 with +25 asks for 115, which actionSetVolume clamps to 100 and
     * reports as 1.0.
     */
    protected void actionChangeVolume(final int i) {
        final int newVolume = volume + i;
        actionSetVolume(newVolume);
    }

    /**
     * Closes the volume panel by undoing actionVolume. The main buttons fade back in and take
     * clicks again, the volume controls fade out and stop taking clicks, and the rectangle becomes
     * unfocusable so its focus listener ignores later focus loss.
     */
    protected void actionHideVolumeBar() {
        volumeControl.setTargetAlpha(1.0f);
        playPauseControl.setTargetAlpha(1.0f);

        volumeControl.setClickable(true);
        playPauseControl.setClickable(true);

        volumeRectControl.setVisible(false);

        volumeBarControl.setTargetAlpha(0.0f);

        volumeUpControl.setTargetAlpha(0.0f);
        volumeUpControl.setClickable(false);

        volumeDownControl.setTargetAlpha(0.0f);
        volumeDownControl.setClickable(false);

        volumeRectControl.setFocusable(false);
    }

    /**
     * User-driven volume change. It clamps to 0..100 and, only when the value actually changes,
     * updates the bar and sends the listener the new volume as a fraction, so 75 is reported as
     * 0.75. Unlike setVolume, this method notifies.
     */
    protected void actionSetVolume(int newVolume) {
        newVolume = Math.max(0, Math.min(100, newVolume));
        if(volume != newVolume) {
            volume = newVolume;
            if(volumeBarControl != null) {
                volumeBarControl.setProgress(volume, 100);
            }
            final OnBasePlayerControlsListener listener = baseControlsListener;
            if(listener != null) {
                listener.onVolumeChanged(volume / 100f);
            }
        }
    }

    /**
     * Opens the volume panel: the main buttons fade out and stop taking clicks, while the volume
     * bar and step buttons appear and become clickable.
     */
    protected void actionVolume() {
        volumeControl.setTargetAlpha(0.0f);
        playPauseControl.setTargetAlpha(0.0f);

        volumeControl.setClickable(false);
        playPauseControl.setClickable(false);

        volumeRectControl.setVisible(true);
        // Syncs the bar from the provider before showing it, through setVolume, which does not
        // notify the listener.
        final IVolumeProvider volumeProvider = this.volumeProvider;
        if(volumeProvider != null) {
            setVolume(volumeProvider.getVolume());
        }

        volumeBarControl.setTargetAlpha(1.0f);

        volumeUpControl.setTargetAlpha(1.0f);
        volumeUpControl.setClickable(true);

        volumeDownControl.setTargetAlpha(1.0f);
        volumeDownControl.setClickable(true);

        // The rectangle is focusable only while the panel is open, and its unfocus handler closes
        // the panel only when this flag is set.
        volumeRectControl.setFocusable(true);
    }

    /**
     * Creates a BLOCK-square, centre-pivoted button, adds it to this layout and returns it; a
     * blank sprite name leaves that sprite unset. Its click goes to startClickAnimation rather
     * than straight to performClick, so the action fires after the pulse.
     */
    protected ButtonControl createButton(final float x, final float y, final String normalSpriteName, final String activeSpriteName, final int id) {
        final ResourcesManager resourcesManager = getResourcesManager();
        final ButtonControl buttonControl = new ButtonControl();
        buttonControl.setUid(id);
        buttonControl.setPivot(0.5f, 0.5f);
        buttonControl.setPosition(x, y, 0.0f);
        buttonControl.setSize(BLOCK, BLOCK);
        if(!TextUtils.isEmpty(normalSpriteName)) {
            buttonControl.setNormalSprite(resourcesManager.getSprite(normalSpriteName));
        }
        if(!TextUtils.isEmpty(activeSpriteName)) {
            buttonControl.setActiveSprite(resourcesManager.getSprite(activeSpriteName));
        }
        buttonControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                startClickAnimation(control);
            }
        });
        addControl(buttonControl);
        return buttonControl;
    }

    /**
     * Adds a white, centred, auto-width label of height XXBLOCK whose top edge sits at y,
     * horizontally centred on x.
     */
    protected TextboxControl createButtonLabel(final float x, final float y, final String text) {
        final TextboxControl textboxControl = new TextboxControl();
        textboxControl.setPivot(0.5f, 0.0f);
        textboxControl.setSize(0.0f, XXBLOCK);
        textboxControl.setTextColor(Color.WHITE);
        textboxControl.setTextAutowidth(true);
        textboxControl.setGravityCenter();
        textboxControl.setPosition(x, y, 0.0f);
        textboxControl.setText(text);
        addControl(textboxControl);
        return textboxControl;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Fraction of the duration played: position 30 of duration 120 gives 0.25.
     */
    public float getProgress() {
        return (float)position / duration;
    }

    /**
     * Requires init to have run, because progressControl is created there.
     */
    public float getProgressWidth() {
        return progressControl.getWidth();
    }

    /**
     * Creates all base controls and sets their initial state from position, duration, title,
     * playing and volume, so values set earlier take effect here.
     */
    @Override
    public void init() {
        super.init();

        final ResourcesManager resourcesManager = getResourcesManager();

        backgroundControl = new RectangleControl();
        backgroundControl.setZ(0.2f);
        backgroundControl.setPivot(0, 0);
        backgroundControl.setColor(0.12f, 0.12f, 0.12f);
        backgroundControl.setAlpha(0.7f);
        backgroundControl.setAutoClick(false);
        addControl(backgroundControl);
        backgroundControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
            }
        });

        positionControl = new TextboxControl();
        positionControl.setSize(0.0f, XXBLOCK);
        positionControl.setTextColor(Color.WHITE);
        positionControl.setTextAutowidth(true);
        // Both time labels start at formatTime(0), which is 0:00.
        final String timeString = formatTime(0);
        positionControl.setText(timeString);
        addControl(positionControl);

        durationControl = new TextboxControl();
        durationControl.setSize(0.0f, XXBLOCK);
        durationControl.setTextColor(Color.WHITE);
        durationControl.setTextAutowidth(true);
        durationControl.setText(timeString);
        addControl(durationControl);

        titleControl = new TextboxControl();
        titleControl.setSize(0.0f, XXBLOCK);
        titleControl.setTextColor(0xFFa0a0a0);
        titleControl.setTextAutowidth(true);
        if(!TextUtils.isEmpty(title)) {
            titleControl.setText(title);
        }
        addControl(titleControl);

        progressControl = new ProgressControl(getBravebexContext());
        // Spans the current width minus XXBLOCK and starts at XXXBLOCK, which leaves an XXXBLOCK
        // margin on each side.
        progressControl.setSize(getWidth() - XXBLOCK, BLOCK);
        progressControl.setProgressBarHeight(XBLOCK);
        progressControl.setPivot(0, 0.5f);
        progressControl.setX(XXXBLOCK);
        progressControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"));
        progressControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"));
        progressControl.setProgress(position, duration);
        // A seek click reports the bar's position to the listener. The stored position and the
        // labels do not change here; they move only when setPosition is called.
        progressControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                final OnBasePlayerControlsListener listener = baseControlsListener;
                if(listener != null) {
                    listener.onProgressChanged(progressControl.getPosition());
                }
            }
        });
        addControl(progressControl);

        final float width = getWidth();
        final float halfWidth = width/2.0f;
        // Initial icons follow playing, and later changes go through updatePlayPause. This button
        // sits BLOCK plus XXBLOCK (1.95) left of centre, and the volume button sits at the centre.
        playPauseControl = createButton(halfWidth - BLOCK - XXBLOCK, BLOCK*2.0f, playing ? "pause_icon_normal" : "play_icon_normal", playing ? "pause_icon_active" : "play_icon_active", ID_PLAYPAUSE);
        volumeControl = createButton(halfWidth, BLOCK*2.0f, "sound_icon_normal", "sound_icon_active", ID_VOLUME);

        // Rectangle with alpha 0 behind the volume panel, made visible only while the panel is
        // open; its size is set in updateSize.
        volumeRectControl = new RectangleControl();
        volumeRectControl.setColor(1.0f, 1.0f, 1.0f);
        volumeRectControl.setPivot(0.5f, 0.5f);
        volumeRectControl.setAlpha(0.0f);
        volumeRectControl.setFocusable(false);
        volumeRectControl.setPosition(halfWidth, BLOCK*2.0f, -0.1f);
        volumeRectControl.setDisableWhenTransparent(false);
        volumeRectControl.setVisible(false);
        volumeRectControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {

            }

            @Override
            public void onControlUnfocused(Control control) {
                // Focus loss closes the panel only while the panel is open, because only
                // actionVolume makes the rectangle focusable.
                if(control.isFocusable()) {
                    actionHideVolumeBar();
                }
            }
        });
        addControl(volumeRectControl);

        // Offset of the step-button centres from the middle: 0.975*4.5 + 0.65 = 5.0375. That
        // places them XXBLOCK beyond each end of the volume bar, whose half-width is 4.3875.
        final float shift = XBLOCK*4.5f+XXBLOCK;

        volumeDownControl = createButton(halfWidth - shift, BLOCK*2.0f, "sound_dec_icon_normal", "sound_dec_icon_active", ID_VOLUME_DOWN);
        // Starts fully transparent; actionVolume fades it in.
        volumeDownControl.setZ(-0.12f);
        volumeDownControl.setAlpha(0.0f);

        volumeUpControl = createButton(halfWidth + shift, BLOCK*2.0f, "sound_inc_icon_normal", "sound_inc_icon_active", ID_VOLUME_UP);
        volumeUpControl.setZ(-0.12f);
        volumeUpControl.setAlpha(0.0f);

        volumeBarControl = new ProgressControl(getBravebexContext());
        // Width is 9*XBLOCK (8.775) and the left edge sits 4.3875 left of centre, so the bar is
        // centred; updateSize re-centres it when the width changes.
        volumeBarControl.setSize(XBLOCK*9f, BLOCK);
        volumeBarControl.setPivot(0, 0.5f);
        volumeBarControl.setPosition(halfWidth - XBLOCK*4.5f, BLOCK*2.0f, -0.1f);
        volumeBarControl.setProgress(volume, 100);
        volumeBarControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"));
        volumeBarControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"));
        volumeBarControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                // Turns the bar position into a truncated percentage and routes it through
                // actionSetVolume, which clamps it and notifies the listener.
                actionSetVolume((int)(volumeBarControl.getPosition()*100));
            }
        });

        volumeBarControl.setAlpha(0.0f);
        addControl(volumeBarControl);

        // Called after the base controls exist, so a subclass can rely on them and can change the
        // size before invalidateSize runs.
        additionalInit();

        invalidateSize();
    }

    /**
     * Handles a finished button click by uid and returns true when the uid is handled; an
     * overriding method can fall through to its own uids when this returns false. Play/pause only
     * notifies the listener; the icon changes only when setPlaying is called.
     */
    protected boolean performClick(final Control control) {
        final int uid = (int)control.getUid();
        switch(uid) {
            case ID_VOLUME:
                actionVolume();
                return true;

            case ID_PLAYPAUSE:
                final OnBasePlayerControlsListener listener = baseControlsListener;
                if(listener != null) {
                    listener.onPlayPauseClicked();
                }
                return true;

            case ID_VOLUME_DOWN:
                actionChangeVolume(-volumeStep);
                return true;

            case ID_VOLUME_UP:
                actionChangeVolume(volumeStep);
                return true;
        }
        return false;
    }

    /**
     * Ignores zero, negative and unchanged values, which keeps duration positive for getProgress.
     */
    public void setDuration(final long duration) {
        if(this.duration != duration && duration > 0) {
            this.duration = duration;
            if(durationControl != null) {
                durationControl.setText(formatTime(this.duration));
            }
            if(progressControl != null) {
                progressControl.setProgress(position, this.duration);
            }
        }
    }

    public void setListener(final OnBasePlayerControlsListener listener) {
        baseControlsListener = listener;
    }

    public void setPlaying(final boolean playing) {
        if(this.playing != playing) {
            this.playing = playing;
            if(playPauseControl != null) {
                updatePlayPause();
            }
        }
    }

    /**
     * Clamps to 0..duration: -5 becomes 0, and 200 with a duration of 120 becomes 120. The change
     * test compares the unclamped value, so repeating an out-of-range value still reruns the
     * updates.
     */
    public void setPosition(long newPosition) {
        if(position != newPosition) {
            position = newPosition >= 0 ? Math.min(newPosition, duration) : 0;
            if(positionControl != null) {
                positionControl.setText(formatTime(position));
            }
            if(progressControl != null) {
                progressControl.setProgress(position, duration);
            }
        }
    }

    public void setTitle(final String title) {
        this.title = title;
        if(titleControl != null) {
            titleControl.setText(title);
        }
    }

    /**
     * Clamps to 0..100 and updates the bar without notifying the listener.
     */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        if(volumeBarControl != null) {
            volumeBarControl.setProgress(this.volume, 100);
        }
    }

    /**
     * Fraction form: 0.5 becomes 50, 0.999 truncates to 99, and 1.2 clamps to 100.
     */
    public void setVolume(final float volume) {
        setVolume((int)(volume*100f));
    }

    public void setVolumeProvider(final IVolumeProvider volumeProvider) {
        this.volumeProvider = volumeProvider;
    }

    /**
     * Clamps to 1..100 so a step is never zero: 0 becomes 1 and 250 becomes 100.
     */
    public void setVolumeStep(final int i) {
        this.volumeStep = Math.max(1, Math.min(100, i));
    }

    /**
     * Swaps both sprites to match playing. It needs playPauseControl, so setPlaying calls it only
     * after init.
     */
    protected void updatePlayPause() {
        final ResourcesManager resourcesManager = getResourcesManager();
        if(playing) {
            playPauseControl.setActiveSprite(resourcesManager.getSprite("pause_icon_active"));
            playPauseControl.setNormalSprite(resourcesManager.getSprite("pause_icon_normal"));
        } else {
            playPauseControl.setActiveSprite(resourcesManager.getSprite("play_icon_active"));
            playPauseControl.setNormalSprite(resourcesManager.getSprite("play_icon_normal"));
        }
    }

    /**
     * Re-lays out the base controls for the current width and height and assumes init has created
     * them. The labels sit XXXBLOCK from the top, with position at the left, duration
     * right-aligned through pivot 1 and the title centred; the seek bar sits one BLOCK down.
     */
    @Override
    public void updateSize() {
        super.updateSize();
        final float width = getWidth();
        final float halfWidth = width/2.0f;
        backgroundControl.setSize(width, getHeight());
        positionControl.setPosition(XXXBLOCK, XXXBLOCK, 0);
        durationControl.setPivot(1, 0);
        durationControl.setPosition(width - XXXBLOCK, XXXBLOCK, 0);
        titleControl.setPivot(0.5f, 0.0f);
        titleControl.setPosition(halfWidth, XXXBLOCK, 0);
        titleControl.setGravityCenter();
        progressControl.setPosition(XXXBLOCK, BLOCK, -0.1f);
        // The backing rectangle is 11.7 by 1.95. Its half-width of 5.85 also covers the step
        // buttons, whose outer edges reach 5.6875 from centre.
        volumeRectControl.setSize(BLOCK*9f, XXBLOCK*3f);
        volumeBarControl.setX(halfWidth - volumeBarControl.getWidth()/2);
    }

    /**
     * Plays a 100 ms pulse on the clicked control through the parent's animator and performs the
     * click when the pulse stops. With no parent, or when the animation fails to start, the click
     * runs at once instead; a cancelled pulse performs no click.
     */
    private void startClickAnimation(final Control control) {
        final ParentProvider parent = this.parent;
        if(parent == null) {
            FdLog.e("control", "can't start animation without parent ");
            performClick(control);
            return;
        }
        final BravebexContext bravebexContext = parent.getBravebexContext();
        final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        // Uses the decelerate interpolator when this layout's alpha is above its target alpha, and
        // the accelerate interpolator otherwise.
        final BaseInterpolator interpolator = getAlpha() > target_alpha ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator();
        final Animation clickAnimation = parent.startAnimation(new Animation() {
            @Override
            public void onAnimate(final Entity entity, final float relativePosition) {
                // The first half scales up toward BUTTON_CLICK_SCALE and fades toward
                // BUTTON_CLICK_ALPHA; the second half returns both to 1.0.
                if (relativePosition < 0.5f) {
                    entity.setScale(Utilities.interpolate(relativePosition, 0, 0.5f, 1.0f, BUTTON_CLICK_SCALE));
                    entity.setAlpha(Utilities.interpolate(relativePosition, 0, 0.5f, 1.0f, BUTTON_CLICK_ALPHA));
                } else {
                    entity.setScale(Utilities.interpolate(relativePosition, 0.5f, 1.0f, BUTTON_CLICK_SCALE, 1.0f));
                    entity.setAlpha(Utilities.interpolate(relativePosition, 0.5f, 1.0f, BUTTON_CLICK_ALPHA, 1.0f));
                }
            }

            @Override
            public void onStart(final Entity entity) {
            }

            @Override
            public void onStop(final Entity entity) {
                // The click action runs here, after the pulse, on the animated control.
                performClick((Control)entity);
            }

            @Override
            public void onCancelled(final Entity entity) {
            }

            @Override
            public long getDuration() {
                return BUTTON_CLICK_DURATION;
            }

            @Override
            public int getLoops() {
                return 1;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }
        }, control, "click" + hashCode(), interpolator);

        if (clickAnimation == null) {
            FdLog.e("control", "can't start animation");
            performClick(control);
        }
    }

    /**
     * Treats time as whole seconds: 65 gives 1:05 and 3725 gives 1:02:05. Minutes are zero-padded
     * only when hours are shown, and Locale.ENGLISH keeps the digits the same on every device
     * locale.
     */
    private String formatTime(final long time) {
        final long hours = time/3600;
        final long minutes = (time%3600)/60;
        final long seconds = time%60;

        if(hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
        }
    }

    /**
     * Source of the current volume as a fraction in which 1.0 maps to 100; it is read each time
     * the volume panel opens.
     */
    public interface IVolumeProvider {
        public float getVolume();
    }

    /**
     * Callbacks for user actions: play/pause presses, seek clicks carrying the progress bar's
     * position, and volume changes as a 0..1 fraction.
     */
    public interface OnBasePlayerControlsListener {
        public void onPlayPauseClicked();
        public void onProgressChanged(final double progress);
        public void onVolumeChanged(final float volume);
    }
}
