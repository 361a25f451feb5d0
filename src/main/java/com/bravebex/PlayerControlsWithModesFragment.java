/*
 * Adds a lock button, a mode button and a mode caption to the base player controls, and forwards
 * clicks on the two buttons to a listener set through setListener. additionalInit builds the
 * controls, and performClick lets the base class handle a click before checking the two new ids.
 * setMode stores the current video mode and, only when it changes, updateMode swaps the mode
 * button's normal and active sprites to the icon family for that mode. While the volume action is
 * in effect, the lock button is faded out and cannot be clicked; hiding the volume bar restores
 * it.
 */
package com.bravebex;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.video.R;

public class PlayerControlsWithModesFragment extends BasePlayerControlsFragment {

    protected ButtonControl lockControl;
    protected ButtonControl modeControl;
    protected TextboxControl modeLabelControl;
    /**
     * Starts at MODE_VIDEO_2D to match the 2d_view_mode sprites given to modeControl in
     * additionalInit, so a first setMode with the same value correctly skips updateMode.
     */
    protected int mode = VideoConstants.MODE_VIDEO_2D;
    protected OnModeControlsListener modeControlsListener;

    protected static final int ID_LOCK = 101;
    protected static final int ID_MODE = 102;

    public PlayerControlsWithModesFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    protected interface OnModeControlsListener {
        void onLockClicked();
        void onModeClicked();
    }

    /**
     * One type a caller implements to receive both the base control events and the lock and mode
     * clicks; setListener stores the object in both roles.
     */
    public interface OnPlayerControlsWitModesListener extends
            OnBasePlayerControlsListener,
            OnModeControlsListener {
    }

    @Override
    protected void actionHideVolumeBar() {
        super.actionHideVolumeBar();
        lockControl.setTargetAlpha(1);
        lockControl.setClickable(true);
    }

    @Override
    protected void actionVolume() {
        super.actionVolume();
        // Alpha 0 alone would leave an invisible button that still takes clicks, so clickability
        // is switched off with it; actionHideVolumeBar undoes both.
        lockControl.setTargetAlpha(0);
        lockControl.setClickable(false);
    }

    @Override
    protected void additionalInit() {
        super.additionalInit();

        final float w = getWidth();

        // Positions are offsets from the fragment width: a width of 10 puts the lock button at 5 +
        // 1.3 + 0.65 = 6.95 and the mode button at 10 - 0.65 - 0.65 = 8.7, with its caption at the
        // same x and at y 3.25.
        float x = w / 2.0f + 1.3f + 0.65f;
        lockControl = createButton(x, 2.6f, "show_icon_normal",
                "show_icon_active", ID_LOCK);

        x = w - 0.65f - 0.65f;
        modeControl = createButton(x, 2.6f, "2d_view_mode",
                "2d_view_mode_active", ID_MODE);
        modeLabelControl = createButtonLabel(modeControl.getX(), 3.25f,
                getResourcesManager().getString(R.string.video_mode));
    }

    @Override
    protected boolean performClick(@NonNull final Control control) {
        // The base class gets the first chance at every click, so ids 101 and 102 only reach the
        // switch if the base class did not claim them.
        if(super.performClick(control)) {
            return true;
        }

        switch((int) control.getUid()) {
            case ID_LOCK:
                if (modeControlsListener != null) {
                    modeControlsListener.onLockClicked();
                }
                // Returns true for these ids whether or not a listener is set.
                return true;

            case ID_MODE:
                if (modeControlsListener != null) {
                    modeControlsListener.onModeClicked();
                }
                return true;

            default:
                return false;
        }
    }

    public void setListener(final OnPlayerControlsWitModesListener playerControlsListener) {
        super.setListener(playerControlsListener);
        modeControlsListener = playerControlsListener;
    }

    public void setMode(final int mode) {
        // Skips the sprite lookup when the mode is unchanged; a value outside the VideoConstants
        // mode codes is stored but leaves the icon as it was, since updateMode has no default
        // branch.
        if(this.mode != mode) {
            this.mode = mode;
            updateMode();
        }
    }

    /**
     * Needs additionalInit to have run first, because modeControl is only created there.
     */
    protected void updateMode() {
        final ResourcesManager resourcesManager = getResourcesManager();

        switch(mode) {
            case VideoConstants.MODE_VIDEO_360:
            case VideoConstants.MODE_VIDEO_180:
            case VideoConstants.MODE_VIDEO_270:
                modeControl.setActiveSprite(resourcesManager.getSprite("spherical_icon_active"));
                modeControl.setNormalSprite(resourcesManager.getSprite("spherical_icon_normal"));
                break;

            case VideoConstants.MODE_VIDEO_2D:
                modeControl.setActiveSprite(resourcesManager.getSprite("2d_view_mode_active"));
                modeControl.setNormalSprite(resourcesManager.getSprite("2d_view_mode"));
                break;

            case VideoConstants.MODE_VIDEO_V3D:
                modeControl.setActiveSprite(resourcesManager.getSprite("vert_3d_view_mode_active"));
                modeControl.setNormalSprite(resourcesManager.getSprite("vert_3d_view_mode"));
                break;

            case VideoConstants.MODE_VIDEO_H3D:
                modeControl.setActiveSprite(resourcesManager.getSprite("hor_3d_view_active"));
                modeControl.setNormalSprite(resourcesManager.getSprite("hor_3d_view_mode_normal"));
                break;

            case VideoConstants.MODE_VIDEO_V360:
            case VideoConstants.MODE_VIDEO_H360:
            case VideoConstants.MODE_VIDEO_H180:
            case VideoConstants.MODE_VIDEO_V180:
            case VideoConstants.MODE_VIDEO_H270:
            case VideoConstants.MODE_VIDEO_V270:
                modeControl.setActiveSprite(resourcesManager.getSprite("spherical_3d_icon_active"));
                modeControl.setNormalSprite(resourcesManager.getSprite("spherical_3d_icon_normal"));
                break;
        }
    }
}
