/*
 * Draws a horizontal progress bar as two full-size sprite layers whose clipping is set from the
 * progress fraction, plus a selector sprite that shows at the cursor's x position while the
 * control has focus. init builds the three child controls from whatever sprites, height and
 * progress were stored beforehand. Setters called before init only store values, and setters
 * called after init also push them to the children. setProgress turns a pair of counts into a
 * clamped fraction. fitSelector sizes the selector from an explicit bar height or, failing that,
 * from the normal sprite's proportions.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class ProgressControl extends FrameLayout {
    protected SpriteControl progressNormal;
    protected SpriteControl progressSelected;
    /**
     * Kept in fields so init can apply sprites given before the child controls exist; dismiss
     * clears them.
     */
    protected Sprite progressNormalSprite = null;
    protected Sprite progressSelectedSprite = null;
    protected SpriteControl selector;
    protected Sprite progressBarSprite = null;
    /**
     * A value of 0 or less means "use the control height" in init and setProgressBarHeight, while
     * fitSelector treats exactly 0 as "derive from the sprite".
     */
    protected float progressBarHeight = 0;
    /**
     * Fraction kept within 0..1 by setProgress and used as the clip value for both layers.
     */
    protected float progress = 0;

    public ProgressControl(@NonNull final BravebexContext context) {
        super(context);
        setForcedFocus(true);
        setFocusEventsMode(1);
    }

    /**
     * Resizes the selector to a square: the explicit bar height if set, otherwise min(height,
     * width / getK * 2.2) of the normal sprite, e.g. width 4, getK 10, height 1 gives min(1, 0.88)
     * = 0.88; a computed size of 0 leaves the selector as it was.
     */
    private void fitSelector() {
        if (selector != null) {
            float controlSize = progressBarHeight;
            if (progressNormal != null && controlSize == 0) {
                final Sprite sprite = progressNormal.getSprite();
                if (sprite != null) {
                    final double k = sprite.getK();
                    final float width = getWidth();
                    if (k > 0 && width > 0) {
                        controlSize = Math.min(getHeight(), (float) (width / k) * 2.2f);
                    }
                }
            }
            if (controlSize > 0) {
                selector.setSize(controlSize, controlSize);
            }
        }
    }

    @Override
    public void dismiss() {
        progressNormalSprite = null;
        progressSelectedSprite = null;
        progressBarSprite = null;
        super.dismiss();
    }

    @Override
    public void focus() {
        super.focus();
        // getPosition yields the cursor's x or -1; the value is scaled by the width, so a cursor
        // at 0.25 on a width of 4 places the selector at x = 1, and then fades it in.
        final float position = (float) getPosition();
        if (position != -1) {
            selector.setX(position * getWidth());
            selector.setTargetAlpha(1);
        }
    }

    /**
     * Returns -1 when the cursor's z is -1, otherwise the cursor's x.
     */
    public double getPosition() {
        final Vector3d cursor = getCursor();
        return cursor.z != -1 ? cursor.x : -1;
    }

    @Override
    public void init() {
        super.init();
        final float width = getWidth();
        final float height = getHeight();
        final float px = width / 2;
        final float py = height / 2;
        progressNormal = new SpriteControl();
        ControlsBuilder.setBaseProperties(progressNormal, px, py, 0, 0.5f, 0.5f, width, height);
        progressNormal.setFocusable(false);
        progressNormal.setFitXY(false);
        progressNormal.setSprite(progressNormalSprite);
        // The two layers take complementary clip values: the normal layer gets progress as its
        // first value, the selected layer gets 1 - progress as its third, so at 0.3 they receive
        // 0.3 and 0.7.
        progressNormal.setClipping(progress, 0, 0, 0);
        addControl(progressNormal);
        progressSelected = new SpriteControl();
        ControlsBuilder.setBaseProperties(progressSelected, px, py, 0, 0.5f, 0.5f, width, height);
        progressSelected.setFocusable(false);
        progressSelected.setFitXY(false);
        progressSelected.setSprite(progressSelectedSprite);
        progressSelected.setClipping(0, 0, 1.0f - progress, 0);
        addControl(progressSelected);
        // A non-positive or NaN bar height falls back to the full control height.
        float controlSize = progressBarHeight;
        if (!(controlSize > 0)) {
            controlSize = height;
        }
        selector = new SpriteControl();
        ControlsBuilder.setBaseProperties(selector, px, py, -0.2f, 0.5f, 0.5f, controlSize, controlSize);
        selector.setSize(controlSize, controlSize);
        selector.setSortIndex(1);
        selector.setFocusable(false);
        selector.setSprite(progressBarSprite);
        // Starts invisible; only focus raises its target alpha and unfocus lowers it again.
        selector.setAlpha(0);
        addControl(selector);
        // Runs last so a zero bar height can be replaced by a size derived from the sprite.
        fitSelector();
    }

    /**
     * The rate is size / current, clamped to 0..1, with current = 0 giving 0; e.g. size 30 and
     * current 60 give 0.5, and size 90 and current 60 clamp to 1. Clipping is reapplied only when
     * the fraction changes.
     */
    public void setProgress(final long size, final long current) {
        double rate;
        if (current == 0) {
            rate = 0;
        } else {
            rate = size;
            rate /= current;
        }
        final float newProgress = (float) Math.max(0, Math.min(1, rate));
        if (newProgress != progress) {
            this.progress = newProgress;
            if (progressNormal != null) {
                progressNormal.setClipping(progress, 0, 0, 0);
            }
            if (progressSelected != null) {
                progressSelected.setClipping(0, 0, 1.0f - progress, 0);
            }
        }
    }

    /**
     * Like init, a non-positive height makes the selector as tall as the control; before init only
     * the field is stored.
     */
    public void setProgressBarHeight(final float progressBarHeight) {
        this.progressBarHeight = progressBarHeight;
        float size = progressBarHeight;
        if (!(size > 0)) {
            size = getHeight();
        }
        if (selector != null) {
            selector.setSize(size, size);
        }
    }

    public void setProgressBarSprite(final Sprite progressBarSprite) {
        this.progressBarSprite = progressBarSprite;
        if (selector != null) {
            selector.setSprite(this.progressBarSprite);
            // Marks the size as changed so layout is recomputed for the new sprite.
            setSizeChanged(true);
        }
    }

    public void setProgressSprite(final Sprite progressNormalSprite, final Sprite progressSelectedSprite) {
        this.progressNormalSprite = progressNormalSprite;
        this.progressSelectedSprite = progressSelectedSprite;
        if (progressNormal != null) {
            progressNormal.setSprite(this.progressNormalSprite);
            setSizeChanged(true);
        }
        if (progressSelected != null) {
            progressSelected.setSprite(this.progressSelectedSprite);
            setSizeChanged(true);
        }
    }

    @Override
    public void unfocus() {
        // Fades the selector out before the base unfocus runs.
        selector.setTargetAlpha(0);
        super.unfocus();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        // Refits the selector after the base class has applied the new size.
        fitSelector();
    }
}
