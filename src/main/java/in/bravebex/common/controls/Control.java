/*
 * Base for scene controls. It holds position, rotations, orientation, pivot, scale, size, alpha
 * and visibility, and rebuilds a model matrix from them only when dirty. Subclasses build shaders
 * through initShaders and geometry in init2, then call super.draw to refresh the matrix before
 * rendering. A parent adds its own transform, an alpha factor, resources and an animation runner.
 * animateAlpha and the named property methods let animations drive x, y, z, alpha, scale and
 * visible. Focus and click events are passed on to listeners.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.BaseInterpolator;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.framework.GeometryHelpers;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;
import in.bravebex.common.opengl.GLUtils;

public abstract class Control implements AnimationTarget {
    final protected static Vector3d zAxis = new Vector3d(0, 0, 1);
    final protected static Vector3d origin = new Vector3d(0, 0, 0);
    /**
     * Scratch vectors that projectToScreen overwrites on each call, so results must be read before
     * the next call.
     */
    final protected float[] projectedOrigin = new float[4];
    final protected float[] projectedRight = new float[4];
    final protected float[] projectedTop = new float[4];
    protected long timestamp = -1;

    protected float[] mvpMatrix;
    protected float[] modelViewMatrix;
    protected float[] modelMatrix;

    protected float positionX,positionY,positionZ;
    protected float alpha;
    protected float pivotX, pivotY;
    protected float scale;
    protected float width, height;
    protected boolean touchable;
    /**
     * Set through markDirty by the position, rotation, orientation and scale setters, and cleared
     * by updateMatrix.
     */
    protected boolean dirty;
    protected boolean clickable;
    /**
     * -1 until setHovered is first called, then 1 for hovered and 0 for not; see isHovered.
     */
    protected int focusState;
    protected boolean visible;
    protected float orientationX, orientationY, spin;
    protected float rotationX, rotationY, rotationZ;
    /**
     * -1 means no program exists, and subclass draws return early in that case.
     */
    protected int programId;
    protected int zOrder;
    protected OnControlClick clickListener;
    protected OnControlFocus focusListener;
    protected ParentProvider parent;

    public Control() {
        mvpMatrix = new float[16];
        modelViewMatrix = new float[16];
        modelMatrix = new float[16];

        positionX = 0;
        positionY = 0;
        positionZ = 0;

        alpha=1;
        pivotX = 0;
        pivotY = 0;
        scale = 1;

        width = 0;
        height = 0;
        touchable = true;
        dirty = true;
        clickable = false;
        focusState = -1;
        visible = true;
        orientationX = 0;
        orientationY = 0;
        spin = 0;
        rotationX = 0;
        rotationY = 0;
        rotationZ = 0;
        programId = -1;
        clickListener = null;
        focusListener = null;
        zOrder = 0;
        parent = null;
    }

    public void setParent(ParentProvider p) {
        parent = p;
    }

    public void update(long deltaTimeMilliSeconds) {
        if (!visible)
            return;
    }


    /**
     * Without a parent, or when the parent's animate returns null, alpha jumps straight to the
     * target. Fading out uses the decelerate interpolator and fading in the accelerate one; there
     * is none when the parent has no resources. The animation key joins "alpha" with hashCode,
     * giving each control its own key.
     */
    public void animateAlpha(final float targetAlpha) {
        if (targetAlpha != alpha) {
            if (parent == null) {
                Log.e("control", "can't start animation without parent: alpha = " + alpha + "  target: " + targetAlpha);
                setAlpha(targetAlpha);
            } else {
                ResourcesManager resources = parent.getResources();
                BaseInterpolator interpolator = resources == null ? null :
                        alpha > targetAlpha ? resources.getDecelerateInterpolator() : resources.getAccelerateInterpolator();
                if (parent.animate(new Animation() {
                    private float startAlpha = 0;
                    private long durationMs;

                    @Override
                    public int getRepeatCount() {
                        return 1;
                    }

                    @Override
                    public long getDuration() {
                        return durationMs;
                    }

                    @Override
                    public void start(AnimationTarget animationTarget) {
                        // getFloatProperty("alpha") returns the raw alpha, which update writes.
                        startAlpha = animationTarget.getFloatProperty("alpha");
                        // Duration scales with the distance left: a full 0→1 fade takes 400 ms,
                        // and 0.25→1 takes 300 ms. Equal values give 0 ms.
                        durationMs = (long) (400 * Math.abs(startAlpha - targetAlpha));
                    }

                    @Override
                    public void update(AnimationTarget animationTarget, float progress) {
                        animationTarget.setFloatProperty("alpha", Utilities.mapf(progress, 0, 1, startAlpha, targetAlpha));
                    }

                    @Override
                    public void finish(AnimationTarget animationTarget) {
                    }

                    @Override
                    public void cancel(AnimationTarget animationTarget) {

                    }
                }, this, "alpha" + hashCode(), interpolator) == null) {
                    Log.e("control", "can't start animation");
                    setAlpha(targetAlpha);
                }
            }
        }
    }

    public void init2() {
    }

    public void buildGeometry() {
    }

    /**
     * Needs a current GL context. The new program id is stored in programId, which release
     * deletes.
     */
    protected void initShaders(String vs, String fs) {
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, GLUtils.compileShader(GLES20.GL_VERTEX_SHADER, vs));
        GLES20.glAttachShader(programId, GLUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fs));
        GLES20.glLinkProgram(programId);
    }
    public void release() {
        // glCreateProgram returns 0 on failure, so only positive ids are deleted. Resetting to -1
        // makes a second release a no-op.
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
    }

    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    public void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
        markDirty();
    }
    public float getX() {return positionX;}
    public void setX(float newX) {
        if (positionX != newX) {
            positionX = newX;
            markDirty();
        }
    }
    public float getY() {return positionY;}
    public void setY(float newY) {
        if (positionY != newY) {
            positionY = newY;
            markDirty();
        }
    }
    public float getZ() {return positionZ;}
    public void setZ(float newZ) {
        if (positionZ != newZ) {
            positionZ = newZ;
            markDirty();
        }
    }

    /**
     * Stores the size only. Subclasses rebuild their vertices in buildGeometry, and the pivot
     * offset follows on the next matrix rebuild.
     */
    public void setSize(float w, float h) {
        width = w;
        height = h;
    }

    /**
     * Input is in radians and stored in degrees, the unit Matrix.rotateM takes: π/2 becomes 90.
     */
    public void setRotation(double x, double y) {
        rotationX = (float) (x * 180 / Math.PI);
        rotationY = (float) (y * 180 / Math.PI);
        markDirty();
    }
    public void setOrientation(double x, double y) {
        orientationX = (float) (x * 180 / Math.PI);
        orientationY = (float) (y * 180 / Math.PI);
        markDirty();
    }
    public void markDirty() {dirty = true;}
    /**
     * Each call post-multiplies, so a vertex is transformed from the last step back to the first:
     * pivot offset, scale, local rotations, position, orientation, then the parent transform. The
     * parent's getAngle, getX and getY act as rotation angles in degrees, and getAlpha,
     * getRotation and getDepth as a translation.
     */
    protected void updateMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        if (parent != null) {
            float angle = -parent.getAngle();
            if (angle != 0)
                Matrix.rotateM(modelMatrix, 0, angle, 0, 1, 0);
            angle = parent.getX();
            if (angle != 0)
                Matrix.rotateM(modelMatrix, 0, angle, 1, 0, 0);
            angle = -parent.getY();
            if (angle != 0)
                Matrix.rotateM(modelMatrix, 0, angle, 0, 0, 1);
            Matrix.translateM(modelMatrix, 0, parent.getAlpha(), parent.getRotation(), parent.getDepth());
        }

        // Orientation comes before the position translate, so it swings the position itself around
        // the origin. rotationX/Y/Z come after it and turn the control about its own position.
        float angle = orientationY;
        if (angle != 0)
            Matrix.rotateM(modelMatrix, 0, orientationY, 0, 1, 0);
        angle = orientationX;
        if (angle != 0)
            Matrix.rotateM(modelMatrix, 0, angle, 1, 0, 0);
        angle = spin;
        if (angle != 0)
            Matrix.rotateM(modelMatrix, 0, angle, 0, 0, 1);

        // The pivot is a fraction of the size: pivot 0.5 with width 2 gives originX = -1, centring
        // the quad on its position. Scale is applied before this offset, so it grows around the
        // pivot.
        float originX = -pivotX * width;
        float originY = -pivotY * height;
        Matrix.translateM(modelMatrix, 0, positionX, positionY, positionZ);

        if (rotationY != 0)
            Matrix.rotateM(modelMatrix, 0, rotationY, 0, 1, 0);
        if (rotationX != 0)
            Matrix.rotateM(modelMatrix, 0, rotationX, 1, 0, 0);
        if (rotationZ != 0)
            Matrix.rotateM(modelMatrix, 0, rotationZ, 0, 0, 1);

        // A scale of 1 changes nothing and is skipped; a scale of 0 collapses the geometry.
        if (scale != 1)
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);

        Matrix.translateM(modelMatrix, 0, originX, originY, 0);

        dirty = false;
    }
    public boolean isTouchable() {return touchable;}
    public void setTouchable(boolean f) {touchable=f;}
    public boolean isVisible() {return visible;}
    public void setVisible(boolean f) {visible = f;}
    public float getWidth() {return width;}
    public float getHeight() {return height;}
    /**
     * The parent's getScale multiplies alpha: parent 0.5 with alpha 0.8 gives 0.4.
     */
    public float getEffectiveAlpha() {return parent == null ? alpha : parent.getScale() * alpha;}
    public void setAlpha(float newAlpha) {alpha = newAlpha;}
    public float getAlpha() {return alpha;}

    /**
     * The base draw only refreshes the model matrix; subclasses call it before binding their
     * program.
     */
    public void draw(float[] rect, float[] view, float[] perspective) {
        if (dirty) {
            updateMatrix();
        }
    }

    public boolean hitTest(float[] view) {
        if (!isTouchable() || !visible || view == null)
            return false;
        if (dirty)
            updateMatrix();
        Vector3d sc = projectToScreen(view);
        return  sc.z >= 0;
    }

    /**
     * Uses the current modelMatrix, so callers refresh it when dirty. It transforms the quad's
     * origin, right and top corners into view space and passes them, with the z axis through
     * Control.origin, to GeometryHelpers.intersectQuad, which fills res. modelViewMatrix is
     * overwritten here as in draw.
     */
    public Vector3d projectToScreen(float[] view) {
        Vector3d res = new Vector3d();
        // This local shadows the static origin; the static one is named as Control.origin below.
        Vector3d origin = new Vector3d();
        Vector3d pA = new Vector3d();
        Vector3d pB = new Vector3d();
        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);

        // Corners of the control transformed into view space
        float[] lFirst = new float[] {0, 0, 0, 1};
        float[] lSecond = new float[] {width, 0, 0, 1};
        float[] lThird = new float[] {0, height, 0, 1};
        Matrix.multiplyMV(projectedOrigin, 0, modelViewMatrix, 0, lFirst, 0);
        Matrix.multiplyMV(projectedRight, 0, modelViewMatrix, 0, lSecond, 0);
        Matrix.multiplyMV(projectedTop, 0, modelViewMatrix, 0, lThird, 0);
        origin.set(projectedOrigin[0], projectedOrigin[1], projectedOrigin[2]);
        pA.set(projectedRight[0], projectedRight[1], projectedRight[2]);
        pB.set(projectedTop[0], projectedTop[1], projectedTop[2]);

        GeometryHelpers.intersectQuad(res, zAxis, Control.origin, origin, pA, pB);

        return res;
    }

    public void onFocusGained() {
        if (visible && focusListener != null)
            focusListener.onControlFocused(this);
    }

    public void onFocusLost() {
        if (visible && focusListener != null)
            focusListener.onControlUnfocused(this);
    }

    public boolean isOpaque() {
        return false;
    }

    public float getScale() {
        return scale;
    }
    public void setScale(float f) {
        scale = f;
        markDirty();
    }

    public boolean isClickable() {
        return clickable;
    }
    /**
     * Stays false without a listener. setOnClickListener sets clickable itself, so a listener set
     * later turns clicking back on.
     */
    public void setClickable(boolean f) {
        clickable = f && clickListener != null;
    }

    public void performClick() {
        if (clickListener != null)
            clickListener.onControlClicked(this);
    }

    public void setOnClickListener(OnControlClick l) {
        clickable = l != null;
        clickListener = l;
    }

    public void setOnFocusListener(OnControlFocus l) {
        focusListener = l;
    }

    /**
     * Non-opaque pairs compare equal. Opaque ranks 1 over non-opaque, which ranks -1. Between two
     * opaque controls the lower zOrder returns 1, so zOrder 2 against 5 gives 1. Equal zOrders
     * fall back to positionZ, with the larger z returning 1.
     */
    public int compareDepth(Control b) {
        return !isOpaque() && !b.isOpaque() ? 0 :
                isOpaque() && !b.isOpaque() ? 1 :
                        !isOpaque() ? -1 :
                                (zOrder != b.zOrder) ? zOrder <= b.zOrder ? 1 : -1 :
                                        positionZ - b.positionZ > 0 ? 1 : positionZ - b.positionZ < 0 ? -1 : 0;
    }
    /**
     * Edges in parent space, ignoring scale: positionY 1, pivotY 0.5 and height 2 give bottom 0
     * and top 2.
     */
    public float getTop() {return positionY - pivotY * height + height;}
    public float getBottom() {return positionY - pivotY * height;}

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long t) {
        timestamp = t;
    }

    public boolean isHovered() {
        // Before any setHovered call, a clickable control counts as hovered.
        return focusState == 1 || (focusState == -1 && clickable);
    }

    public void setHovered(boolean hovered) {
        focusState = hovered ? 1 : 0;
    }

    public void setZOrder(int i) {
        zOrder = i;
    }

    public Control self() {
        return this;
    }

    @Override
    public boolean setIntProperty(String propertyName, int propertyValue) {
        // Ints are widened to float and go through the same names as setFloatProperty.
        return setFloatProperty(propertyName, propertyValue);
    }

    @Override
    public boolean setFloatProperty(String propertyName, float propertyValue) {
        switch (propertyName) {
            case "x":
                setX(propertyValue);
                return true;
            case "y":
                setY(propertyValue);
                return true;
            case "z":
                setZ(propertyValue);
                return true;
            case "alpha":
                setAlpha(propertyValue);
                return true;
            case "scale":
                setScale(propertyValue);
                return true;
            case "visible":
                // Any positive value shows the control; 0 or below hides it.
                setVisible(propertyValue > 0);
                return true;
        }
        // Unknown names change nothing and return false; getFloatProperty returns 0 for them.
        return false;
    }

    @Override
    public float getFloatProperty(String propertyName) {
        switch (propertyName) {
            case "x":
                return getX();
            case "y":
                return getY();
            case "z":
                return getZ();
            case "alpha":
                // The raw field that setFloatProperty writes, so animations start where they are.
                return getAlpha();
            case "scale":
                return getScale();
            case "visible":
                return isVisible() ? 1 : 0;
        }
        return 0;
    }
}
