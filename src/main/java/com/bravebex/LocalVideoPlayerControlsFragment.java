/*
 * Adds a zoom feature to the mode-aware player controls. A zoom button opens a panel of zoom-out
 * and zoom-in buttons and a zoom bar, built the same way as the base volume panel, and opening
 * either panel hides the other. Zoom is an integer percentage clamped to 0..100 and reported to
 * the listener given to setListener, which also receives the base callbacks. The panel opens only
 * when that listener is set, and it closes when its backing rectangle loses focus while focusable.
 * updateMode shows or hides the zoom button depending on mode.
 */
package com.bravebex;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

public class LocalVideoPlayerControlsFragment extends PlayerControlsWithModesFragment {
    /**
     * Receives the new zoom level as a percentage from 0 to 100, not as a fraction the way volume
     * is sent.
     */
    protected interface OnAdditionalPlayerControlsListener {
        void onZoomChanged(final float value);
    }

    /**
     * Combined listener, so one object registered through setListener serves both the base
     * callbacks and zoom.
     */
    public interface OnLocalVideoPlayerControlsListener extends PlayerControlsWithModesFragment.OnPlayerControlsWitModesListener, OnAdditionalPlayerControlsListener {
    }

    private OnAdditionalPlayerControlsListener zoomListener = null;
    /**
     * Zoom as a whole percentage from 0 to 100, moved by zoomStep on each zoom-in or zoom-out
     * press.
     */
    private int zoomLevel = 0;
    private int zoomStep = 25; //percent
    private ButtonControl zoomButtonControl;
    private ButtonControl zoomInControl;
    private ButtonControl zoomOutControl;
    private ProgressControl zoomBarControl;
    private RectangleControl zoomRectControl;
    /**
     * Tracks whether the mode allows the zoom button, so closing the volume panel brings the
     * button back only when it is allowed.
     */
    private boolean zoomControlVisible = true;

    public LocalVideoPlayerControlsFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    protected void actionHideVolumeBar() {
        super.actionHideVolumeBar();

        // Also restores the lock control and, only when the mode allows zoom, the zoom button.
        lockControl.setTargetAlpha(1.0f);
        if(zoomControlVisible) {
            zoomButtonControl.setTargetAlpha(1.0f);
        }

        zoomButtonControl.setClickable(zoomControlVisible);
        lockControl.setClickable(true);

        zoomRectControl.setVisible(false);
    }

    /**
     * Keeps the zoom panel closed and the zoom button hidden while the volume panel is open.
     */
    @Override
    protected void actionVolume() {
        super.actionVolume();

        zoomButtonControl.setTargetAlpha(0.0f);
        zoomButtonControl.setClickable(false);

        zoomRectControl.setFocusable(false);
        zoomRectControl.setVisible(false);
    }

    /**
     * Sets the panel to 20.8 by 4.55 before adding the zoom controls, so the positions below use
     * that width. The zoom button sits at three quarters of the width (15.6) with uid 203.
     */
    @Override
    protected void additionalInit() {
        super.additionalInit();

        setSize(BLOCK*16f, XXBLOCK*7f);

        final ResourcesManager resourcesManager = getResourcesManager();
        lockControl.setNormalSprite(resourcesManager.getSprite("view_mode_normal"));
        lockControl.setActiveSprite(resourcesManager.getSprite("view_mode_active"));

        final float width = getWidth();
        final float halfWidth = width / 2.0f;

        zoomButtonControl = createButton(width * 3f/4f, BLOCK*2.0f, "zoom_normal_icon", "zoom_plus_icon_active", 203);

        zoomRectControl = new RectangleControl();
        zoomRectControl.setColor(1.0f, 1.0f, 1.0f);
        zoomRectControl.setPivot(0.5f, 0.5f);
        zoomRectControl.setAlpha(0.0f);
        zoomRectControl.setFocusable(false);
        zoomRectControl.setPosition(halfWidth, BLOCK*2.0f, -0.1f);
        zoomRectControl.setDisableWhenTransparent(false);
        zoomRectControl.setVisible(false);
        zoomRectControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {

            }

            @Override
            public void onControlUnfocused(Control control) {
                if(control.isFocusable()) {
                    hideZoomControls();
                }
            }
        });
        addControl(zoomRectControl);

        // Same 5.0375 offset from centre as the volume step buttons.
        final float shift = XBLOCK*4.5f+XXBLOCK;

        zoomInControl = createButton(halfWidth + shift, BLOCK*2.0f, "zoom_normal_icon", "zoom_plus_icon_active", 204);
        zoomInControl.setZ(-0.12f);
        zoomInControl.setAlpha(0.0f);
        // Shrunk to XBLOCK (0.975) after createButton sized it to BLOCK.
        zoomInControl.setSize(XBLOCK, XBLOCK);

        zoomOutControl = createButton(halfWidth - shift, BLOCK*2.0f, "zoom_minus_icon", "zoom_minus_icon_active", 205);
        zoomOutControl.setZ(-0.12f);
        zoomOutControl.setAlpha(0.0f);
        zoomOutControl.setSize(XBLOCK, XBLOCK);

        zoomBarControl = new ProgressControl(getBravebexContext());
        zoomBarControl.setSize(XBLOCK*9f, BLOCK);
        zoomBarControl.setPivot(0, 0.5f);
        zoomBarControl.setPosition(halfWidth - XBLOCK*4.5f, BLOCK*2.0f, -0.1f);
        zoomBarControl.setProgress(zoomLevel, 100);
        zoomBarControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"));
        zoomBarControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"));
        zoomBarControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                // Turns the bar position into a truncated percentage; setZoomLevel clamps it and
                // notifies the listener.
                setZoomLevel((int)(zoomBarControl.getPosition()*100));
            }
        });

        zoomBarControl.setAlpha(0.0f);
        addControl(zoomBarControl);
    }

    /**
     * Only rewinds the position to 0; duration, title and zoom stay as they are.
     */
    public void clear() {
        setPosition(0);
    }

    /**
     * The base class handles its uids first, then this method handles 203 (open the panel), 204
     * (zoom in) and 205 (zoom out). Uid 203 counts as handled even with no listener, in which case
     * it does nothing.
     */
    @Override
    protected boolean performClick(final Control control) {
        if(super.performClick(control)) {
            return true;
        }
        final int uid = (int)control.getUid();
        switch(uid) {
            case 203:
                if(zoomListener != null) {
                    checkVisibility();
                }
                return true;

            case 204:
                changeZoom(zoomStep);
                return true;

            case 205:
                changeZoom(-zoomStep);
                return true;
        }
        return false;
    }

    /**
     * Registers the same object for the base callbacks and for zoom. Calling an inherited overload
     * with only the base listener type leaves zoomListener unset, so the zoom panel will not open.
     */
    public void setListener(final OnLocalVideoPlayerControlsListener listener) {
        super.setListener(listener);
        zoomListener = listener;
    }

    /**
     * Sets alpha and clickability immediately instead of fading through a target alpha.
     */
    protected void setVisibleZoomControl(final boolean visible) {
        zoomControlVisible = visible;
        zoomButtonControl.setAlpha(visible ? 1.0f : 0.0f);
        zoomButtonControl.setClickable(visible);
    }

    /**
     * Fraction form of the step: 0.1 gives 10 points, and the int overload clamps the result to
     * 1..100.
     */
    public void setVolumeStep(float v) {
        setVolumeStep((int)(v * 100f));
    }

    /**
     * After the inherited mode handling, modes 0, 2 and 3 show the zoom button and modes 1 and 4
     * to 11 hide it; any other mode leaves it as it was.
     */
    @Override
    protected void updateMode() {
        super.updateMode();
        switch(mode) {
            case 0:
            case 2:
            case 3: {
                setVisibleZoomControl(true);
                break;
            }
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                setVisibleZoomControl(false);
                break;
            }
        }
    }

    /**
     * Keeps the zoom rectangle at 11.7 by 1.95 and the 8.775-wide zoom bar centred on the current
     * width.
     */
    @Override
    public void updateSize() {
        super.updateSize();
        final float halfWidth = getWidth()/2.0f;
        zoomRectControl.setSize(BLOCK*9f, XXBLOCK*3f);
        zoomBarControl.setX(halfWidth - zoomBarControl.getWidth()/2);
    }

    /**
     * Closes the zoom panel: it restores all main buttons, including the zoom button, and hides
     * both backing rectangles. Making zoomRectControl unfocusable stops its focus listener from
     * calling this again.
     */
    private void hideZoomControls() {
        volumeControl.setTargetAlpha(1.0f);
        playPauseControl.setTargetAlpha(1.0f);
        lockControl.setTargetAlpha(1.0f);
        zoomButtonControl.setTargetAlpha(1.0f);

        volumeControl.setClickable(true);
        zoomButtonControl.setClickable(true);
        playPauseControl.setClickable(true);
        lockControl.setClickable(true);


        zoomBarControl.setTargetAlpha(0.0f);

        zoomInControl.setTargetAlpha(0.0f);
        zoomInControl.setClickable(false);

        zoomOutControl.setTargetAlpha(0.0f);
        zoomOutControl.setClickable(false);

        zoomRectControl.setFocusable(false);
        zoomRectControl.setVisible(false);

        volumeRectControl.setVisible(false);
    }

    /**
     * Opens the zoom panel: it fades out and disables the main buttons, turns off clicks on the
     * volume rectangle and shows the zoom bar and buttons. The zoom rectangle becomes focusable,
     * so a later focus loss calls hideZoomControls.
     */
    private void checkVisibility() {
        volumeControl.setTargetAlpha(0.0f);
        playPauseControl.setTargetAlpha(0.0f);
        lockControl.setTargetAlpha(0.0f);
        zoomButtonControl.setTargetAlpha(0.0f);

        volumeControl.setClickable(false);
        playPauseControl.setClickable(false);
        lockControl.setClickable(false);
        zoomButtonControl.setClickable(false);
        volumeRectControl.setClickable(false);

        zoomBarControl.setTargetAlpha(1.0f);

        zoomInControl.setTargetAlpha(1.0f);
        zoomInControl.setClickable(true);

        zoomOutControl.setTargetAlpha(1.0f);
        zoomOutControl.setClickable(true);

        zoomRectControl.setFocusable(true);
        zoomRectControl.setVisible(true);

        volumeRectControl.setVisible(false);
    }

    /**
     * Clamps to 0..100 and, only on a real change, updates the bar and passes the level to the
     * listener as a float, so 50 is sent as 50.0.
     */
    private void setZoomLevel(int zoomLevel) {
        zoomLevel = Math.max(0, Math.min(100, zoomLevel));
        if(this.zoomLevel != zoomLevel) {
            this.zoomLevel = zoomLevel;
            if(zoomBarControl != null) {
                zoomBarControl.setProgress(this.zoomLevel, 100);
            }
            final OnAdditionalPlayerControlsListener listener = zoomListener;
            if(listener != null) {
                listener.onZoomChanged(this.zoomLevel);
            }
        }
    }

    /**
     * Level 90 plus a step of 25 asks for 115, which is stored as 100.
     */
    private void changeZoom(int d) {
        int newLevel = zoomLevel + d;
        setZoomLevel(newLevel);
    }
}
