/*
 * Holds a depth-sorted list of child controls and gives them a shared ParentProvider that exposes
 * the group's rotation, scale and offsets. Each frame, update advances any running animations and
 * then updates each control, marking them all dirty first if an offset changed. draw passes the
 * caller's matrices to each control in list order. updateRotation either copies angles from a
 * parent provider or eases its own angles toward a target array, wraps them into [0, 2π),
 * refreshes the degree copies the provider serves, and marks every control dirty when an angle
 * changed. Controls join through addControl or the provider's onControl, both of which set the
 * parent before init2 runs.
 */
package in.bravebex.common.controls;

import android.view.animation.Interpolator;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;
import in.bravebex.common.framework.animation.Animator;
import in.bravebex.common.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ControlsGroup
{
    /**
     * Kept sorted by the comparator after every addControl, so update and draw visit controls in
     * that order.
     */
    protected final ArrayList<Control> controls = new ArrayList<Control>();
    /**
     * Last model matrix passed to draw; null until the first draw.
     */
    protected float[] matrix = null;
    /**
     * Target angles in radians from the last updateRotation call, with indices 0, 1 and 2 for X, Y
     * and Z; null until then, which the provider's getHeight treats as 0.
     */
    protected float[] angles = null;

    protected float offsetX = 0;
    protected float offsetY = 0;
    protected float offsetZ = 0;

    protected static float twoPi = (float) (Math.PI * 2.0f);
    /**
     * Per-axis smoothing passed to GLUtils.getAngleOffset. A value of 0 snaps to the target. Any
     * value of twoPi or more, the default, leaves that axis untouched when there is no parent.
     */
    protected float smoothX = twoPi, smoothY = twoPi, smoothZ = twoPi;
    protected float angleX = 0, angleY = 0, angleZ = 0;
    /**
     * Degree copies of the angles, served by childProvider; updateRotation refreshes them only
     * when an angle changed.
     */
    protected float degreesX = 0, degreesY = 0, degreesZ = 0;
    protected float scale = 1;

    protected Animator animator = null;

    protected ParentProvider parent = null;

    /**
     * Set by the offset setters; the next update marks every control dirty and then clears it.
     */
    protected boolean needsUpdate = false;
    /**
     * The arguments are swapped, so controls sort in the reverse of compareDepth's order.
     */
    private Comparator<Control> comparator = new Comparator<Control>() {
        @Override
        public int compare(Control o1, Control o2) {
            return o2.compareDepth(o1);
        }
    };

    public final SceneManager sceneManager;
    public final ResourcesManager resourcesManager;
    public final SoundManager soundManager;

    public ControlsGroup(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        this.sceneManager = sceneManager;
        this.resourcesManager = resourcesManager;
        this.soundManager = soundManager;
    }

    public ParentProvider getChildProvider() {
        return childProvider;
    }

    /**
     * With a parent, the three angles are copied from it. When that parent is another group's
     * childProvider, its getZ, getRadians and getWidth return that group's angleX, angleY and
     * angleZ in radians. Without a parent, each axis whose smoothing is below twoPi moves toward
     * angles[0], angles[1] or angles[2].
     */
    protected void updateRotation(float[] angles, ParentProvider parent)
    {
        this.angles = angles;

        float oldAngleX = angleX;
        float oldAngleY = angleY;
        float oldAngleZ = angleZ;

        if(parent != null)
        {
            angleX = parent.getZ();
            angleY = parent.getRadians();
            angleZ = parent.getWidth();
        }
        else
        {
            if (smoothX < twoPi) {
                if(smoothX == 0)
                    angleX = angles[0];
                else
                    angleX += GLUtils.getAngleOffset(angleX, angles[0], smoothX);
                // Wraps into [0, 2π): for example 7.0 becomes 7.0 - 6.2832 = 0.7168, and -0.5
                // becomes 5.7832.
                while (angleX >= twoPi) {
                    angleX -= twoPi;
                }
                while (angleX < 0) {
                    angleX += twoPi;
                }
            }
            if (smoothY < twoPi) {
                if(smoothY == 0)
                    angleY = angles[1];
                else
                    angleY += GLUtils.getAngleOffset(angleY, angles[1], smoothY);
                while (angleY >= twoPi) {
                    angleY -= twoPi;
                }
                while (angleY < 0) {
                    angleY += twoPi;
                }
            }
            if (smoothZ < twoPi) {
                if(smoothZ == 0)
                    angleZ = angles[2];
                else
                    angleZ += GLUtils.getAngleOffset(angleZ, angles[2], smoothZ);
                while (angleZ >= twoPi) {
                    angleZ -= twoPi;
                }
                while (angleZ < 0) {
                    angleZ += twoPi;
                }
            }
        }

        // Exact float comparison: any change, however small, refreshes the degrees and marks all
        // controls dirty, while an unchanged frame does neither.
        if(oldAngleX != angleX || oldAngleY != angleY || oldAngleZ != angleZ)
        {
            // Radians to degrees, so π/2 gives 90.
            degreesX = (float) (angleX * 180.0 / Math.PI);
            degreesY = (float) (angleY * 180.0 / Math.PI);
            degreesZ = (float) (angleZ * 180.0 / Math.PI);

            for (Control control : controls) {
                control.markDirty();
            }
        }

        // Callbacks fire only for self-driven rotation, in the order Y, X, Z. Each receives
        // Utilities.nearestAngle of the new and old values.
        if(parent == null)
        {
            if(oldAngleY != angleY)
                onAngleYChanged(Utilities.nearestAngle(angleY, oldAngleY));
            if(oldAngleX != angleX)
                onAngleXChanged(Utilities.nearestAngle(angleX, oldAngleX));
            if(oldAngleZ != angleZ)
                onAngleZChanged(Utilities.nearestAngle(angleZ, oldAngleZ));
        }
    }

    public float getAngleY() {
        return angleY;
    }

    /**
     * Sets angleY and its degree copy directly without marking controls dirty; refreshControls
     * does that marking.
     */
    public void setAngleY(float angleY) {
        this.angleY = angleY;
        degreesY = (float) (angleY * 180.0 / Math.PI);
    }

    public void refreshControls() {
        for (Control control : controls) {
            control.markDirty();
        }
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onAngleYChanged(float angle)
    {

    }
    protected void onAngleXChanged(float angle)
    {

    }
    protected void onAngleZChanged(float angle)
    {

    }

    public float getScale() {
        return scale;
    }

    /**
     * Unlike the offset setters, this does not set needsUpdate.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        needsUpdate = true;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        needsUpdate = true;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public void setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
        needsUpdate = true;
    }

    /**
     * Animations step before the controls update, so each control updates after this frame's
     * animation step.
     */
    public void update(long time) {
        if (animator != null)
            animator.updateAnimations();

        for (Control control : controls) {
            if(needsUpdate) {
                control.markDirty();
            }
            control.update(time);

        }
        // Cleared only after the loop, so every control in the list was marked dirty once.
        needsUpdate = false;
    }

    /**
     * Releases each control before emptying the list.
     */
    protected void clearControls() {
        for (Control control : controls) {
            control.release();
        }
        controls.clear();
    }

    public void draw(float[] modelMatrix, float[] projectionMatrix, float[] eye) {
        matrix = modelMatrix;

        for (Control control : controls) {
            control.draw(modelMatrix, projectionMatrix, eye);
        }
    }

    /**
     * The parent is set before init2 because a control's init2 may use its parent.
     * CurvedProgressControl does this to register its own children, and those nested calls
     * re-enter this method and re-sort the list.
     */
    public void addControl(Control control) {
        control.setParent(childProvider);
        controls.add(control);
        Collections.sort(controls, comparator);
        control.init2();
    }

    /**
     * After removal, the control's parent is still set to this group's provider.
     */
    public void removeControl(Control control) {
        control.release();
        controls.remove(control);
        control.setParent(childProvider);
    }

    /**
     * Each override maps a provider getter onto group state. getAngle, getX and getY return
     * degreesY, degreesX and degreesZ. getAlpha, getRotation and getDepth return offsetX, offsetY
     * and offsetZ. getRadians, getZ and getWidth return angleY, angleX and angleZ.
     */
    public ParentProvider childProvider = new ParentProvider() {

        @Override
        public float getAngle() {
            return degreesY;
        }

        @Override
        public float getX() {
            return degreesX;
        }

        @Override
        public float getY() {
            return degreesZ;
        }

        @Override
        public float getScale() {
            return scale;
        }

        @Override
        public float getAlpha() {
            return offsetX;
        }

        @Override
        public float getRotation() {
            return offsetY;
        }

        @Override
        public float getDepth() {
            return offsetZ;
        }

        @Override
        public float getRadians() {
            return angleY;
        }

        @Override
        public float getZ() {
            return angleX;
        }

        @Override
        public float getWidth() {
            return angleZ;
        }

        @Override
        public float getHeight() {
            // Returns the target Z angle rather than the current one, and 0 before updateRotation
            // has run.
            return angles == null ? 0 : angles[2];
        }

        @Override
        public void onControl(Control control) {
            addControl(control);
        }

        @Override
        public ResourcesManager getResources() {
            return resourcesManager;
        }

        @Override
        public Animation animate(Animation animation, AnimationTarget target, String name, final Interpolator interpolator) {
            return startAnimation(animation, target, name, interpolator);
        }
    };

    /**
     * The Animator is created on first use; until then update has no animations to advance.
     */
    public Animation startAnimation(Animation animation, AnimationTarget target, String name, Interpolator interpolator) {
        if (animator == null)
            animator = new Animator();

        return animator.startAnimation(animation, target, name, interpolator);
    }
}
