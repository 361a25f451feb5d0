/*
 * A ParentProvider that gives its children a zero transform: position, angle, height, alpha,
 * rotation and depth all read 0. Scale, new controls and animations are forwarded to the parent of
 * the PlayerControl held in control.
 */
package in.bravebex.common.controls;

import android.view.animation.Interpolator;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

class PlayerControlParent extends ParentProvider {
    /**
     * Must be set before any method runs, since every method dereferences control.parent.
     */
    PlayerControl control;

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
        return control.parent.getScale();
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
    public float getDepth() {
        return 0;
    }

    @Override
    public void onControl(Control control) {
        this.control.parent.onControl(control);
    }

    @Override
    public Animation animate(Animation animation, AnimationTarget target, String property, Interpolator interpolator) {
        return control.parent.animate(animation, target, property, interpolator);
    }
}
