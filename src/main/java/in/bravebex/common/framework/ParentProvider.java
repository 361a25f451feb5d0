/*
 * Base of a parent chain: each getter forwards to the parent set through setParent, and at a root
 * with no parent returns 0, except getScale, which returns 1, and getResources and animate, which
 * return null. onControl likewise forwards or does nothing. Subclasses such as
 * ActionsScene.PanelParentProvider override getters to supply their own values instead of
 * forwarding.
 */
package in.bravebex.common.framework;

import android.view.animation.Interpolator;

import in.bravebex.common.controls.Control;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

public class ParentProvider {

    private ParentProvider parent = null;

    public float getAngle() {
        return parent != null ? parent.getAngle() : 0;
    }

    public float getX() {
        return parent != null ? parent.getX() : 0;
    }

    public float getY() {
        return parent != null ? parent.getY() : 0;
    }

    public float getRadians() {
        return parent != null ? parent.getRadians() : 0;
    }

    public float getZ() {
        return parent != null ? parent.getZ() : 0;
    }

    public float getWidth() {
        return parent != null ? parent.getWidth() : 0;
    }

    public float getScale() {
        return parent != null ? parent.getScale() : 1;
    }

    public float getHeight() {
        return parent != null ? parent.getHeight() : 0;
    }

    public float getAlpha() {
        return parent != null ? parent.getAlpha() : 0;
    }

    public float getRotation() {
        return parent != null ? parent.getRotation() : 0;
    }

    public float getDepth() {
        return parent != null ? parent.getDepth() : 0;
    }

    public void onControl(Control control) {
        if (parent != null) {
            parent.onControl(control);
        }
    }

    public ResourcesManager getResources() {
        return parent != null ? parent.getResources() : null;
    }

    public Animation animate(Animation animation, AnimationTarget target, String tag, Interpolator interpolator) {
        return parent != null ? parent.animate(animation, target, tag, interpolator) : null;
    }

    /**
     * Passing null makes this provider a root again, so its getters fall back to the defaults.
     */
    public void setParent(ParentProvider parent) {
        this.parent = parent;
    }
}
