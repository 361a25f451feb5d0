/*
 * Builds a curved progress bar from three children: a CurvedDoubleImageControl showing the active
 * and passive textures, a transparent CurvedRectangleControl that serves as the hit area, and an
 * ImageControl selector. The rectangle reports focus to this control. This control reads the
 * cursor fraction from it, places the selector at that point on the arc using the image control's
 * getCoord and getAngle, and fades the selector in; losing focus fades it out. Angle, pivot,
 * progress and textures are stored so they can be set before init and are forwarded once the
 * children exist. progressHeight and selectorSize are read only in init.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedProgressControl extends FrameLayout implements OnControlFocus {
    private CurvedDoubleImageControl doubleImageControl;
    private CurvedRectangleControl rectangleControl;
    private ImageControl selectorControl;

    private SharedTexture activeTexture = null;
    private SharedTexture passiveTexture = null;
    private SharedTexture selectorTexture = null;
    /**
     * Passed to both curved children so that the selector math on the image control matches the
     * hit area.
     */
    private double angle = Math.PI;
    private double pivotAngle = 0.5;
    private int progressValue = 0;
    /**
     * Starts at 1, and setProgress accepts only max >= 1.
     */
    private int progressMax = 1;
    private float selectorSize = 0;
    private float progressHeight = 0;

    public CurvedProgressControl(@NonNull BravebexContext context) {
        super(context);

        setForcedFocus(true);
        setFocusEventsMode(1);
    }

    public double getAngle() {
        return angle;
    }

    public double getPosition() {
        // Cursor from the strip's last ray test, as a fraction along the arc or z = -1 on a miss;
        // usable only after init creates rectangleControl.
        Vector3d  p = rectangleControl.getCursor();
        return p.z != -1 ? p.x : -1;
    }

    @Override
    public void init() {
        super.init();

        getResourcesManager().getResources();

        float width = getWidth();
        float height = getHeight();
        float depth = getDepth();

        float halfWidth = width / 2;
        float halfHeight = height / 2;
        // Zero or negative means unset, and the bar then takes half the control height.
        float progressHeight = this.progressHeight <= 0 ? halfHeight : this.progressHeight;

        doubleImageControl = new CurvedDoubleImageControl();
        ControlsBuilder.setBaseProperties(doubleImageControl,
                0, halfHeight, 0,
                0, 0.5f, 0,
                width, progressHeight, depth
        );

        doubleImageControl.setAngle(angle);
        doubleImageControl.setPivotAngle(pivotAngle);
        doubleImageControl.setFocusable(false);
        doubleImageControl.setSortIndex(1);
        doubleImageControl.setClickable(false);
        doubleImageControl.setVisibilityChecking(false);
        doubleImageControl.setSharedTexture(activeTexture, passiveTexture);
        // Progress is value / max clamped to [0, 1]; 3 of 4 gives 0.75 and 5 of 4 gives 1.
        doubleImageControl.setProgress(
                (float) Math.max(0, Math.min(1, progressMax == 0 ? 0 : progressValue / ((double) progressMax)))
        );
        addControl(doubleImageControl);

        // A full-size strip drawn at alpha 0 that receives the ray; this control is its focus
        // listener.
        rectangleControl = new CurvedRectangleControl();
        ControlsBuilder.setBaseProperties(rectangleControl,
                0, 0, 0.2f,
                0, 0, 0,
                width, height, depth
        );

        rectangleControl.setAngle(angle);
        rectangleControl.setPivotAngle(pivotAngle);
        rectangleControl.setSortIndex(0);
        rectangleControl.setDisableWhenTransparent(false);
        rectangleControl.setClickable(false);
        rectangleControl.setForcedFocus(true);
        rectangleControl.setFocusEventsMode(1);
        rectangleControl.setAlpha(0);
        rectangleControl.setOnFocusListener(this);
        addControl(rectangleControl);

        // An unset selector size falls back to the control height.
        float selectorSize = this.selectorSize <= 0 ? height : this.selectorSize;

        selectorControl = new ImageControl();
        ControlsBuilder.setBaseProperties(selectorControl,
                halfWidth, halfHeight, getDepth() - 0.2f,
                0.5f, 0.5f,
                selectorSize, selectorSize
        );
        selectorControl.setSharedTexture(selectorTexture);
        selectorControl.setSortIndex(10);
        selectorControl.setFocusable(false);
        selectorControl.setClickable(false);
        // Stays hidden until onControlFocused raises its target alpha.
        selectorControl.setAlpha(0);
        addControl(selectorControl);
    }

    @Override
    public void onControlFocused(Control control) {
        if(rectangleControl == control) {
            float position = (float) getPosition();
            // On a miss the selector is left where it was.
            if(position != -1) {
                float depth = getDepth();
                float halfDepth = depth / 2;
                // Uses a radius 0.1 smaller than half the depth. With angle PI and pivot 0.5,
                // position 0.5 gives coord (0, 0, halfDepth - 0.1), so the selector lands at x =
                // width / 2, z = depth - 0.1 with rotation 0.
                Vector3d coord = doubleImageControl.getCoord(position, halfDepth - 0.1f);

                // coord is relative to the circle centre, which is taken as (width / 2, halfDepth)
                // in this control's space.
                selectorControl.setX(getWidth() / 2 + (float) coord.x);
                selectorControl.setZ(halfDepth + (float) coord.z);
                // The negated arc angle turns the selector to follow the curve at that point.
                selectorControl.setPostRotation(0, -doubleImageControl.getAngle(position));
                selectorControl.setTargetAlpha(1);
            }
        }
    }

    @Override
    public void onControlUnfocused(Control control) {
        if(rectangleControl == control) {
            selectorControl.setTargetAlpha(0);
        }
    }

    @Override
    public Control getFocus() {
        return this;
    }

    public void setAngle(double angle) {
        // Before init the children are null, so the value is only stored and is applied in init.
        this.angle = angle;

        if(doubleImageControl != null) {
            doubleImageControl.setAngle(angle);
        }

        if(rectangleControl != null) {
            rectangleControl.setAngle(angle);
        }
    }

    public void setPivotAngle(float pivotAngle) {
        this.pivotAngle = pivotAngle;

        if(doubleImageControl != null) {
            doubleImageControl.setPivotAngle(pivotAngle);
        }

        if(rectangleControl != null) {
            rectangleControl.setPivotAngle(pivotAngle);
        }
    }

    public void setProgress(int value, int max) {
        // A negative value or a max below 1 is ignored, and the previous progress stays.
        if(value >= 0 && max >= 1) {
            this.progressValue = value;
            this.progressMax = max;

            if(doubleImageControl != null) {
                doubleImageControl.setProgress(
                        (float)Math.max(0, Math.min(1, progressMax == 0 ? 0 : progressValue / ((double) progressMax)))
                );
            }
        }
    }

    public void setProgressHeight(float progressHeight) {
        // Read only in init; later calls do not resize an existing bar. The same holds for
        // setSelectorSize.
        this.progressHeight = progressHeight;
    }

    public void setSelectorSize(float selectorSize) {
        this.selectorSize = selectorSize;
    }

    public void setSides(int sides) {

    }

    public void setSharedTexture(SharedTexture activeTexture, SharedTexture passiveTexture, SharedTexture selector) {
        // Stored for init and forwarded at once if the children exist; the image control only
        // binds these and never deletes them.
        this.activeTexture = activeTexture;
        this.passiveTexture = passiveTexture;
        this.selectorTexture = selector;

        if(doubleImageControl != null) {
            doubleImageControl.setSharedTexture(activeTexture, passiveTexture);
        }
        if(selectorControl != null) {
            selectorControl.setSharedTexture(selector);
        }
    }
}
