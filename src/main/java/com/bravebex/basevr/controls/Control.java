/*
 * Base for scene elements that can be drawn, hit-tested by a gaze ray, focused, clicked, and faded
 * or scaled with animation. Each frame a caller runs calcModelViewProjection to build the matrices
 * and store a frustum test in one of three result slots, and onDraw rebuilds the bounding box
 * after a size change. getMatrix and getAlpha combine the control's own transform and alpha with
 * those of the ParentProvider set by its group. setTargetScale and setTargetAlpha hand animations
 * to that provider and set the value at once when there is no provider. Focus and click state
 * follow the listeners and flags given through the setters.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;
import android.opengl.Visibility;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.BaseInterpolator;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.BoundingBox;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public abstract class Control extends Entity {

    public static final byte FOCUS_EVENTS_MODE_SINGLE = 0;
    public static final byte FOCUS_EVENTS_MODE_ALL = 1;
    public static final byte VISIBILITY_INVISIBLE = 0;
    public static final byte VISIBILITY_PARTIAL = 1;
    public static final byte VISIBILITY_VISIBLE = 2;
    /**
     * Scratch vectors reused by getCursorPosition for the transformed origin, width and height
     * corners, so hit tests allocate nothing.
     */
    protected final float[] objS1Vec = new float[4];
    protected final float[] objS2Vec = new float[4];
    protected final float[] objS3Vec = new float[4];
    protected static final float ALPHA_ANIMATION_TIME = 400f;
    /**
     * Eye-space copies of those three corners, handed to the ray-square intersection.
     */
    protected final Vector3d S1 = new Vector3d();
    protected final Vector3d S2 = new Vector3d();
    protected final Vector3d S3 = new Vector3d();
    /**
     * Hit point of the last getCursorPosition call; it is returned by reference, so the next call
     * changes it.
     */
    protected final Vector3d cursor = new Vector3d(0, 0, -1);
    protected long uid = -1;
    protected float[] modelViewProjection = new float[16];
    protected float[] modelView = new float[16];
    private float[] parentMatrix = new float[16];
    private BoundingBox boundingBox = new BoundingBox();
    /**
     * The default 0 equals FOCUS_EVENTS_MODE_SINGLE; this class only stores and returns the value.
     */
    protected int focusEventsMode = 0;
    protected float target_scale = 1;
    protected float target_alpha = 1;
    // parent alpha, own alpha, cached product
    private float[] alphaCache = {0, 0, 0};
    protected boolean clickable = false;
    protected boolean focused = false;
    protected boolean disableWhenTransparent = true;
    /**
     * -1 means unset, which isAutoClickAvailable treats like 1; only setAutoClick(false) stores 0.
     */
    private int autoClick = -1;
    /**
     * -1 means unset, so isFocusable follows clickable; 1 or 0 force focusability on or off.
     */
    private int focusableState = -1;
    protected boolean isVisible = true;
    private boolean comparable = true;
    protected int sortIndex = 0;
    private boolean forcedFocus = false;
    /**
     * One visibility result per draw pass number 0 to 2, written by calcModelViewProjection.
     */
    private byte[] visibilityResults = {VISIBILITY_INVISIBLE, VISIBILITY_INVISIBLE, VISIBILITY_INVISIBLE};
    private boolean visibilityChecking = true;
    protected OnControlTouch touchListener = null;
    protected OnControlClick clickListener = null;
    protected OnControlFocus focusListener = null;
    protected ParentProvider parent = null;

    /**
     * Builds modelView as view times the parent-combined matrix, then the MVP with the projection.
     * num picks the result slot; a num outside 0..2 still updates the matrices but skips the
     * frustum test.
     */
    protected void calcModelViewProjection(float[] view, float[] perspective, int num) {
        Matrix.multiplyMM(modelView, 0, view, 0, getMatrix(), 0);
        Matrix.multiplyMM(modelViewProjection, 0, perspective, 0, modelView, 0);
        if (num < 0 || num >= visibilityResults.length) return;
        visibilityResults[num] = checkVisibility();
    }

    private byte checkVisibility() {
        // With checking turned off the control is reported as partly visible, so isInViewBounds
        // keeps it in view.
        if (visibilityChecking) {
            float[] vertices = boundingBox.getVertices();
            char[] indices = boundingBox.getIndices();
            // A bounding box without vertices or indices counts as invisible instead of being
            // tested.
            if (vertices == null || indices == null) {
                return VISIBILITY_INVISIBLE;
            } else {
                return (byte) Visibility.visibilityTest(modelViewProjection, 0, vertices, 0, indices, 0, indices.length);
            }
        }
        return VISIBILITY_PARTIAL;
    }

    /**
     * Local corners of the control's face. widthPoint gets its x and heightPoint its y on each
     * cursor query, and w stays 1 so the translation applies.
     */
    private float[] originPoint = {0, 0, 0, 1};
    private float[] widthPoint = {0, 0, 0, 1};
    private float[] heightPoint = {0, 0, 0, 1};

    /**
     * ControlsGroup.addControl calls this after setting the parent.
     */
    public void init() {
    }

    public void onUpdate(long time) {
    }

    public void click() {
        if (this.clickListener != null) {
            this.clickListener.click(this);
        }
    }

    /**
     * Ranks comparable controls above non-comparable ones, then a lower sortIndex above a higher
     * one, then orders by z. Example: sortIndex 2 against 5 returns -1; with equal indices, z -1
     * against -3 returns 1.
     */
    public int compare(Control control) {
        if (!isComparable() && !control.isComparable()) {
            return 0;
        }
        if (isComparable() && !control.isComparable()) {
            return 1;
        }
        // Reaching here with this control not comparable means the other one is, so this one ranks
        // lower.
        if (!isComparable()) {
            return -1;
        }
        if (sortIndex != control.sortIndex) {
            return sortIndex > control.sortIndex ? -1 : 1;
        }
        return Float.compare(getZ(), control.getZ());
    }

    public Control getFocus() {
        return this;
    }

    public float[] getControlMatrix() {
        return super.getMatrix();
    }

    /**
     * Applies the own transform inside the parent's space. The result lives in a shared buffer
     * that the next call overwrites, so callers that keep it must copy it.
     */
    @Override
    public float[] getMatrix() {
        if (parent != null) {
            Matrix.multiplyMM(parentMatrix, 0, parent.getMatrix(), 0, super.getMatrix(), 0);
            return parentMatrix;
        }
        return super.getMatrix();
    }

    /**
     * Maps the control's origin, its right edge at x = width and its top edge at y = height into
     * eye space, then intersects the picking ray with that square.
     */
    public Vector3d getCursorPosition(float[] view, Ray pickingRay) {
        // The reset stops a hit from an earlier call from lingering; z = -1 reads as a miss in
        // isLookingAtObject unless the intersection writes a new point.
        cursor.set(0, 0, -1);
        Matrix.multiplyMM(modelView, 0, view, 0, getMatrix(), 0);

        widthPoint[0] = getWidth();
        heightPoint[1] = getHeight();

        Matrix.multiplyMV(objS1Vec, 0, modelView, 0, originPoint, 0);
        Matrix.multiplyMV(objS2Vec, 0, modelView, 0, widthPoint, 0);
        Matrix.multiplyMV(objS3Vec, 0, modelView, 0, heightPoint, 0);

        S1.set(objS1Vec[0], objS1Vec[1], objS1Vec[2]);
        S2.set(objS2Vec[0], objS2Vec[1], objS2Vec[2]);
        S3.set(objS3Vec[0], objS3Vec[1], objS3Vec[2]);

        GeometryHelpers.intersectRayWithSquare(cursor, pickingRay, S1, S2, S3);

        return cursor;
    }

    public boolean isLookingAtObject(float[] view, Ray pickingRay) {
        // The null view check comes before getCursorPosition, which multiplies with view.
        return isFocusable() && isVisible() && view != null && getCursorPosition(view, pickingRay).z >= 0;
    }

    public boolean isFocusable() {
        // An unset state (-1) follows clickable; 1 from setFocusable(true) or setOnFocusListener
        // makes the control focusable even when it is not clickable.
        return focusableState == 1 || (clickable && focusableState == -1);
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isVisible() {
        // Uses the control's own alpha, not the product with the parent's, so a parent fading out
        // does not on its own hide the control from picking.
        return isVisible && (!disableWhenTransparent || super.getAlpha() > 0);
    }

    @Override
    public float getAlpha() {
        // With a parent the result is parent alpha times own alpha, cached by both inputs. For
        // example, 0.5 and 0.8 give 0.4, and the next call with the same pair returns the cached
        // 0.4.
        if (parent == null) return super.getAlpha();
        float parentAlpha = parent.getAlpha();
        float alpha = super.getAlpha();
        if (parentAlpha == alphaCache[0] && alpha == alphaCache[1]) {
            return alphaCache[2];
        }
        float result = parentAlpha * alpha;
        alphaCache[0] = parentAlpha;
        alphaCache[1] = alpha;
        alphaCache[2] = result;
        return result;
    }


    /**
     * Clears the flag and notifies the listener even if the control was not focused.
     */
    public void unfocus() {
        this.focused = false;
        if (this.focusListener != null)
            this.focusListener.onControlUnfocused(this);
    }

    public void focus() {
        this.focused = true;
        if (this.focusListener != null)
            this.focusListener.onControlFocused(this);
    }

    public boolean onTouchEvent(@NonNull TouchInfo info, @Nullable Control control) {
        return touchListener != null && touchListener.onTouchEvent(info, control);
    }

    public OnControlTouch getOnTouchListener() {
        return touchListener;
    }

    public void setOnTouchListener(OnControlTouch listener) {
        this.touchListener = listener;
    }

    /**
     * Setting a listener makes the control clickable, and passing null makes it unclickable.
     */
    public void setOnClickListener(OnControlClick listener) {
        this.clickable = listener != null;
        this.clickListener = listener;
    }

    /**
     * Forces focusability on even when the listener is null.
     */
    public void setOnFocusListener(OnControlFocus listener) {
        this.focusableState = 1;
        this.focusListener = listener;
    }

    public Vector3d getCursor() {
        return cursor;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setFocusable(boolean focusable) {
        this.focusableState = focusable ? 1 : 0;
    }

    public void setDisableWhenTransparent(boolean disableWhenTransparent) {
        this.disableWhenTransparent = disableWhenTransparent;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setAutoClick(boolean autoClick) {
        this.autoClick = autoClick ? 1 : 0;
    }

    /**
     * Unset (-1) counts as allowed, so only setAutoClick(false) or an unclickable control blocks
     * auto click.
     */
    public boolean isAutoClickAvailable() {
        return autoClick != 0 && isClickable();
    }

    public ParentProvider getParent() {
        return parent;
    }

    public void setParent(ParentProvider parent) {
        this.parent = parent;
    }

    /**
     * ControlsGroup calls this before removing a control and from removeAllControls.
     */
    public void dismiss() {
    }

    public void updateSize() {
        boundingBox.setDimensions(getWidth(), getHeight(), getDepth());
    }

    public void invalidateSize() {
        setSizeChanged(true);
    }

    /**
     * Rebuilds the bounding box used by the frustum test only once after invalidateSize flags a
     * change.
     */
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] camera, @NonNull float[] perspective,
                       int num) {

        if (isSizeChanged()) {
            setSizeChanged(false);
            updateSize();
        }
    }

    public void setComparable(boolean comparable) {
        this.comparable = comparable;
    }

    public boolean isComparable() {
        return comparable;
    }

    public int getFocusEventsMode() {
        return focusEventsMode;
    }

    public void setFocusEventsMode(int focusEventsMode) {
        this.focusEventsMode = focusEventsMode;
    }

    public void setForcedFocus(boolean forcedFocus) {
        this.forcedFocus = forcedFocus;
    }

    public boolean isForcedFocus() {
        return forcedFocus;
    }

    /**
     * num must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public byte getVisibilityTestResult(int num) {
        return visibilityResults[num];
    }

    /**
     * True when any of the three slots holds a result other than VISIBILITY_INVISIBLE, which is 0.
     */
    public boolean isInViewBounds() {
        return visibilityResults[VISIBILITY_PARTIAL] != 0 ||
                visibilityResults[VISIBILITY_VISIBLE] != 0 ||
                visibilityResults[VISIBILITY_INVISIBLE] != 0;
    }

    @Override
    public float getFloatValue(String key) {
        switch (key) {
            case "visible":
                return isVisible() ? 1 : 0;
            default:
                return super.getFloatValue(key);
        }
    }

    /**
     * scaleOnly and alphaOnly go straight to the Entity setters. alphaOnly therefore leaves
     * target_alpha untouched, which the alpha animation relies on while it steps the value.
     */
    @Override
    public boolean setFloatValue(String key, float value) {
        switch (key) {
            case "visible":
                setVisible(value > 0);
                return true;
            case "scaleOnly":
                super.setScale(value);
                return true;
            case "alphaOnly":
                super.setAlpha(value);
                return true;
            default:
                return super.setFloatValue(key, value);
        }
    }

    /**
     * Without a parent the scale is set at once. Otherwise a scale animation runs through the
     * parent, unless the control is already at that scale or a live animation already heads there.
     */
    public void setTargetScale(float scale) {
        final float parentScale = getScale();
        if (parent == null) {
            if (target_scale != scale) {
                target_scale = scale;
                FdLog.e("control", "can't start animation without parent: scale = " + parentScale + "  target: " + scale);
                setScale(scale);
            }
            return;
        }
        Animator.AnimationItem item = parent.getAnimation(scaleAnimationKey);
        if (scale == parentScale || (target_scale == scale && item != null && !item.isStopped())) {
            return;
        }
        this.target_scale = scale;

        ResourcesManager resourcesManager = parent.getBravebexContext().getResourcesManager();
        // Shrinking uses the decelerate interpolator and growing uses the accelerate one.
        BaseInterpolator interpolator = (parentScale > scale) ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator();

        Animation scaleAnimation = new Animation() {
            float startScale = 0;
            private long duration;

            @Override
            public void onStart(Entity target) {
                startScale = target.getFloatValue("scale");
                // The duration scales with the distance: going from 1.0 to 0.5 gives 400 * 0.5 =
                // 200.
                duration = (long) (ALPHA_ANIMATION_TIME * Math.abs(startScale - scale));
            }

            @Override
            public void onAnimate(Entity target, float ratio) {
                target.setFloatValue("scaleOnly", Utilities.interpolate(ratio, 0, 1, startScale, scale));
            }

            @Override
            public void onStop(Entity target) {

            }

            @Override
            public void onCancelled(Entity target) {

            }

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public int getLoops() {
                return 1;
            }

        };
        // If the parent does not start the animation, the control jumps straight to the target.
        Animation animation = parent.startAnimation(scaleAnimation, this, scaleAnimationKey, interpolator);
        if (animation == null) {
            FdLog.e("control", "can't start animation");
            setScale(scale);
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getTargetAlpha() {
        return target_alpha;
    }

    /**
     * Per-instance animation names built from hashCode, used to look up and start this control's
     * animations in the parent's animator.
     */
    private String scaleAnimationKey = "scale" + hashCode();
    private String alphaAnimationKey = "alpha" + hashCode();

    public void setTargetAlpha(final float alpha) {
        // With a parent this is the product with the parent's alpha, so the early return compares
        // the target against the combined value.
        final float parentAlpha = getControlAlpha();
        if (parent == null) {
            if (target_alpha != alpha) {
                target_alpha = alpha;
                FdLog.e("control", "can't start animation without parent: alpha = " + parentAlpha + "  target: " + alpha);
                setAlpha(alpha);
            }
            return;
        }
        Animator.AnimationItem item = parent.getAnimation(alphaAnimationKey);
        // Skips when the control is already at the target or when a running animation already
        // heads to it.
        if (alpha == parentAlpha || (target_alpha == alpha && item != null && !item.isStopped())) {
            return;
        }
        FdLog.d("control", "setTargetAlpha: " + alpha + " this.targetAlpha: " + target_alpha);
        target_alpha = alpha;
        ResourcesManager resourcesManager = parent.getBravebexContext().getResourcesManager();
        BaseInterpolator interpolator = (parentAlpha > alpha) ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator();

        Animation alphaAnimation = new Animation() {
            float startAlpha = 0;
            private long duration;

            @Override
            public void onStart(Entity target) {
                startAlpha = target.getFloatValue("alpha");
                // Example: fading from 1 to 0 takes 400, and from 0.25 to 0.75 takes 200.
                duration = (long) (ALPHA_ANIMATION_TIME * Math.abs(startAlpha - alpha));
            }

            @Override
            public void onAnimate(Entity target, float ratio) {
                target.setFloatValue("alphaOnly", Utilities.interpolate(ratio, 0, 1, startAlpha, alpha));
            }

            @Override
            public void onStop(Entity target) {

            }

            @Override
            public void onCancelled(Entity target) {

            }

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public int getLoops() {
                return 1;
            }

        };
        Animation animation = parent.startAnimation(alphaAnimation, this, alphaAnimationKey, interpolator);
        if (animation == null) {
            FdLog.e("control", "can't start animation");
            setAlpha(alpha);
        }
    }

    public float getControlAlpha() {
        return getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        // Keeping target_alpha in step means a later setTargetAlpha to this same value does
        // nothing when there is no parent.
        super.setAlpha(alpha);
        target_alpha = alpha;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setVisibilityChecking(boolean visibilityChecking) {
        this.visibilityChecking = visibilityChecking;
    }

}
