/*
 * Holds the transform state of one scene object (position, pivot, scale, size, pre- and
 * post-rotation, alpha) and turns it into a 4x4 model matrix with android.opengl.Matrix. Each
 * setter that changes a value used by the matrix raises the changed flag, and getMatrix rebuilds
 * the cached matrix only while that flag is set. Size setters also raise sizeChanged, which stays
 * set until a caller resets it. The string-keyed get/set methods give generic access to the same
 * numeric properties by name. Rotation setters have two forms: float arguments are degrees, and
 * double arguments are radians converted to degrees.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;
import android.support.annotation.NonNull;

import java.util.HashSet;

public class Entity {
    /**
     * Starts true so the first getMatrix call builds the matrix; getMatrix clears it, and any
     * setter that alters a matrix input sets it again.
     */
    private boolean changed = true;
    /**
     * Raised by the width, height and depth setters together with changed; only setSizeChanged
     * clears it, so whoever reacts to a size change must reset it.
     */
    protected boolean sizeChanged = true;

    /**
     * Cached model matrix in the 16-float column-major layout that android.opengl.Matrix uses;
     * valid only while changed is false.
     */
    private float[] matrix = new float[16];
    private float x = 0f;
    private float y = 0f;
    private float z = 0f;
    private float alpha = 1f;
    /**
     * Pivots are fractions of the size: 0 puts the anchor at the low edge, 0.5 at the centre and 1
     * at the far edge, e.g. width 4 with pivotX 0.5 anchors at local x = 2.
     */
    private float pivotX = 0f;
    private float pivotY = 0f;
    private float pivotZ = 0f;
    private float scale = 1f;
    private float width = 0f;
    private float height = 0f;
    private float depth = 0f;

    /**
     * Post-rotations, in degrees, turn the entity about its own position because the matrix
     * applies them before the translation.
     */
    private float postRotateX = 0f;
    private float postRotateY = 0f;
    private float postRotateZ = 0f;

    /**
     * Pre-rotations, in degrees, are applied after the translation, so they swing the already
     * placed entity around the parent origin.
     */
    private float preRotateX = 0f;
    private float preRotateY = 0f;
    private float preRotateZ = 0f;

    /**
     * Created on the first addTag, so entities without tags carry no set; the tag methods treat
     * null as empty.
     */
    private HashSet<String> tags = null;

    public Entity() {
        Matrix.setIdentityM(matrix, 0);
    }
    public void addTag(String tag) {
        if (tags == null)
            tags = new HashSet<String>();
        tags.add(tag);
    }

    public boolean containsTag(String tag) {
        return ((tags != null) && (tags.contains(tag)));
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Top edge plus the scaled height, ignoring rotation; e.g. y = 5, height = 4, scale = 0.5,
     * pivotY = 0.5 gives top 4 and bottom 6.
     */
    public float getBottom() {
        float scaledHeight = height * scale;
        return y - pivotY * scaledHeight + scaledHeight;
    }

    public float getDepth() {
        return depth;
    }

    public double getDoubleValue(String key) {
        return getFloatValue(key);
    }

    /**
     * Maps a property name to its getter; an unknown key yields 0, which looks the same as a real
     * 0, and a null key throws NullPointerException from the string switch.
     */
    public float getFloatValue(String key) {
        float result = 0;

        switch (key) {
            case "x":
                result = getX();
                break;
            case "y":
                result = getY();
                break;
            case "z":
                result = getZ();
                break;

            case "alpha":
                result = getAlpha();
                break;
            case "scale":
                result = getScale();
                break;

            case "pivotX":
                result = getPivotX();
                break;
            case "pivotY":
                result = getPivotY();
                break;
            case "pivotZ":
                result = getPivotZ();
                break;

            case "width":
                result = getWidth();
                break;
            case "height":
                result = getHeight();
                break;
            case "depth":
                result = getDepth();
                break;

            case "postRotateX":
                result = getPostRotateX();
                break;
            case "postRotateY":
                result = getPostRotateY();
                break;
            case "postRotateZ":
                result = getPostRotateZ();
                break;

            case "preRotateX":
                result = getPreRotateX();
                break;
            case "preRotateY":
                result = getPreRotateY();
                break;
            case "preRotateZ":
                result = getPreRotateZ();
                break;
        }

        return result;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
     */
    public int getIntValue(String key) {
        return (int) getFloatValue(key);
    }

    /**
     * Scaled width times the pivot fraction is the distance from the anchor to the left edge; x =
     * 10, width = 4, scale = 0.5, pivotX = 0.5 gives 9, and getRight gives 11. Rotation is
     * ignored.
     */
    public float getLeft() {
        return x - width * scale * pivotX;
    }

    /**
     * Rebuilds the matrix only when a matrix input changed since the last call; otherwise it
     * returns the cached values.
     */
    public float[] getMatrix() {
        if (isChanged()) {
            setChanged(false);

            // Each rotateM, translateM and scaleM multiplies on the right, so the last call here
            // is the first one applied to a vertex: pivot shift, then scale, then post-rotations,
            // then translation, then pre-rotations.
            Matrix.setIdentityM(matrix, 0);
            int offset = 0;

            // Pre-rotations are multiplied as Y, X, Z, which applies them to a vertex in the order
            // Z, X, Y; a zero angle skips its call.
            float preRotateY = getPreRotateY();
            if (preRotateY != 0)
                Matrix.rotateM(matrix, offset, preRotateY, 0, 1, 0);
            float preRotateX = getPreRotateX();
            if (preRotateX != 0)
                Matrix.rotateM(matrix, offset, preRotateX, 1, 0, 0);
            float preRotateZ = getPreRotateZ();
            if (preRotateZ != 0)
                Matrix.rotateM(matrix, offset, preRotateZ, 0, 0, 1);

            // Translation comes between the two rotation groups, which is what makes post-rotation
            // spin in place and pre-rotation orbit the origin.
            Matrix.translateM(matrix, offset, getX(), getY(), getZ());

            // Same Y, X, Z multiplication order as the pre-rotations, so vertices are turned about
            // Z first.
            float postRotateY = getPostRotateY();
            if (postRotateY != 0)
                Matrix.rotateM(matrix, offset, postRotateY, 0, 1, 0);
            float postRotateX = getPostRotateX();
            if (postRotateX != 0)
                Matrix.rotateM(matrix, offset, postRotateX, 1, 0, 0);
            float postRotateZ = getPostRotateZ();
            if (postRotateZ != 0)
                Matrix.rotateM(matrix, offset, postRotateZ, 0, 0, 1);

            // A scale of 1 skips scaleM, which would leave the matrix unchanged.
            float scale = getScale();
            if (scale != 1)
                Matrix.scaleM(matrix, offset, scale, scale, scale);

            // The pivot shift uses unscaled size because scaling is applied after it; width 2,
            // pivotX 0.5, scale 3 shifts by -1, scaled to -3, so local x = 1 lands on x as getLeft
            // predicts.
            Matrix.translateM(matrix, offset, -(getWidth() * getPivotX()), -(getHeight() * getPivotY()), -(getDepth() * getPivotZ()));
        }

        // Returns the cached field itself, not a copy, so writes by the caller persist until the
        // next rebuild.
        return matrix;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getPostRotateX() {
        return postRotateX;
    }

    public float getPostRotateY() {
        return postRotateY;
    }

    public float getPostRotateZ() {
        return postRotateZ;
    }

    public float getPreRotateX() {
        return preRotateX;
    }

    public float getPreRotateY() {
        return preRotateY;
    }

    public float getPreRotateZ() {
        return preRotateZ;
    }

    public float getRight() {
        float scaledWidth = width * scale;
        return x - pivotX * scaledWidth + scaledWidth;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Goes through getFloatValue, so an unknown key returns "0.0".
     */
    public String getStringValue(String key) {
        return String.valueOf(getFloatValue(key));
    }

    public float getTop() {
        return y - height * scale * pivotY;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public void removeTag(String tag) {
        if (tags != null)
            tags.remove(tag);
    }

    /**
     * Does not raise changed, since alpha is not part of the matrix.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Passing true forces the next getMatrix to rebuild even when no property changed.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Assigning the current value leaves both flags untouched; a new value raises sizeChanged and
     * changed.
     */
    public void setDepth(float depth) {
        if (this.depth != depth) {
            this.depth = depth;
            sizeChanged = true;
            this.changed = true;
        }
    }

    /**
     * Narrows to float and uses the float setters, so rotation values given here are taken as
     * degrees, unlike the double rotation setters, which take radians.
     */
    public boolean setDoubleValue(String key, double value) {
        return setFloatValue(key, (float) value);
    }

    /**
     * Returns false only for an unknown key; a known key returns true even when the value was
     * already equal and nothing changed.
     */
    public boolean setFloatValue(String key, float value) {
        switch (key) {
            case "x":
                setX(value);
                break;
            case "y":
                setY(value);
                break;
            case "z":
                setZ(value);
                break;

            case "alpha":
                setAlpha(value);
                break;
            case "scale":
                setScale(value);
                break;

            case "pivotX":
                setPivotX(value);
                break;
            case "pivotY":
                setPivotY(value);
                break;
            case "pivotZ":
                setPivotZ(value);
                break;

            case "width":
                setWidth(value);
                break;
            case "height":
                setHeight(value);
                break;
            case "depth":
                setDepth(value);
                break;

            case "postRotateX":
                setPostRotateX(value);
                break;
            case "postRotateY":
                setPostRotateY(value);
                break;
            case "postRotateZ":
                setPostRotateZ(value);
                break;

            case "preRotateX":
                setPreRotateX(value);
                break;
            case "preRotateY":
                setPreRotateY(value);
                break;
            case "preRotateZ":
                setPreRotateZ(value);
                break;
            default:
                return false;
        }
        return true;
    }

    public void setHeight(float height) {
        if (this.height != height) {
            this.height = height;
            sizeChanged = true;
            this.changed = true;
        }
    }

    /**
     * The int is widened to float, which loses precision above 2^24.
     */
    public boolean setIntValue(String key, int value) {
        return setFloatValue(key, value);
    }

    /**
     * Leaves pivotZ as it was.
     */
    public void setPivot(float x, float y) {
        setPivotX(x);
        setPivotY(y);
    }

    public void setPivotX(float pivotX) {
        if (this.pivotX != pivotX) {
            this.pivotX = pivotX;
            this.changed = true;
        }
    }

    public void setPivotY(float pivotY) {
        if (this.pivotY != pivotY) {
            this.pivotY = pivotY;
            this.changed = true;
        }
    }

    public void setPivotZ(float pivotZ) {
        if (this.pivotZ != pivotZ) {
            this.pivotZ = pivotZ;
            this.changed = true;
        }
    }

    public void setPosition(float x, float y, float z) {
        setX(x);
        setY(y);
        setZ(z);
    }

    public void setPostRotateX(float postRotateX) {
        if (this.postRotateX != postRotateX) {
            this.postRotateX = postRotateX;
            this.changed = true;
        }
    }

    public void setPostRotateY(float postRotateY) {
        if (this.postRotateY != postRotateY) {
            this.postRotateY = postRotateY;
            this.changed = true;
        }
    }

    public void setPostRotateZ(float postRotateZ) {
        if (this.postRotateZ != postRotateZ) {
            this.postRotateZ = postRotateZ;
            this.changed = true;
        }
    }

    /**
     * Double arguments resolve to the radian setters, so Math.PI / 2 becomes 90 degrees; Z is left
     * unchanged.
     */
    public void setPostRotation(double angleX, double angleY) {
        setPostRotateX(angleX);
        setPostRotateY(angleY);
    }

    public void setPreRotateX(float preRotateX) {
        if (this.preRotateX != preRotateX) {
            this.preRotateX = preRotateX;
            this.changed = true;
        }
    }

    public void setPreRotateY(float preRotateY) {
        if (this.preRotateY != preRotateY) {
            this.preRotateY = preRotateY;
            this.changed = true;
        }
    }

    public void setPreRotateZ(float preRotateZ) {
        if (this.preRotateZ != preRotateZ) {
            this.preRotateZ = preRotateZ;
            this.changed = true;
        }
    }

    /**
     * Radian form, like setPostRotation(double, double); preRotateZ is left unchanged.
     */
    public void setPreRotation(double angleX, double angleY) {
        setPreRotateX(angleX);
        setPreRotateY(angleY);
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            this.changed = true;
        }
    }

    /**
     * Leaves depth as it was.
     */
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public void setSizeChanged(boolean sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    /**
     * A value Float.valueOf cannot parse, or any exception from the setter, is swallowed and
     * reported as false; "1.5" for "scale" returns true.
     */
    public boolean setStringValue(String key, @NonNull String value) {
        boolean result = false;
        try {
            result = setFloatValue(key, Float.valueOf(value));
        } catch (Exception ex) {
        }
        return result;
    }

    public void setWidth(float width) {
        if (this.width != width) {
            this.width = width;
            sizeChanged = true;
            this.changed = true;
        }
    }

    public void setX(float x) {
        if (this.x != x) {
            this.x = x;
            this.changed = true;
        }
    }

    public void setY(float y) {
        if (this.y != y) {
            this.y = y;
            this.changed = true;
        }
    }

    public void setZ(float z) {
        if (this.z != z) {
            this.z = z;
            this.changed = true;
        }
    }

    public void setPivot(float x, float y, float z) {
        setPivotX(x);
        setPivotY(y);
        setPivotZ(z);
    }

    /**
     * Float arguments are degrees, so setPostRotation(90f, 0f) matches setPostRotation(Math.PI /
     * 2, 0.0).
     */
    public void setPostRotation(float angleX, float angleY) {
        setPostRotateX(angleX);
        setPostRotateY(angleY);
    }

    public void setPreRotation(float angleX, float angleY) {
        setPreRotateX(angleX);
        setPreRotateY(angleY);
    }

    public void setSize(float width, float height, float depth) {
        setWidth(width);
        setHeight(height);
        setDepth(depth);
    }

    /**
     * Converts radians to degrees and narrows to float, e.g. Math.PI becomes 180.
     */
    public void setPostRotateX(double angle) {
        setPostRotateX((float)Math.toDegrees(angle));
    }

    public void setPostRotateY(double angle) {
        setPostRotateY((float)Math.toDegrees(angle));
    }

    public void setPostRotateZ(double angle) {
        setPostRotateZ((float)Math.toDegrees(angle));
    }

    public void setPreRotateX(double angle) {
        setPreRotateX((float)Math.toDegrees(angle));
    }

    public void setPreRotateY(double angle) {
        setPreRotateY((float)Math.toDegrees(angle));
    }

    public void setPreRotateZ(double angle) {
        setPreRotateZ((float)Math.toDegrees(angle));
    }

    /**
     * All three angles are radians and go through the converting setters.
     */
    public void setPostRotation(double angleX, double angleY, double angleZ) {
        setPostRotateX(angleX);
        setPostRotateY(angleY);
        setPostRotateZ(angleZ);
    }

    public void setPreRotation(double angleX, double angleY, double angleZ) {
        setPreRotateX(angleX);
        setPreRotateY(angleY);
        setPreRotateZ(angleZ);
    }

    /**
     * All three angles are degrees and are stored as given.
     */
    public void setPostRotation(float angleX, float angleY, float angleZ) {
        setPostRotateX(angleX);
        setPostRotateY(angleY);
        setPostRotateZ(angleZ);
    }

    public void setPreRotation(float angleX, float angleY, float angleZ) {
        setPreRotateX(angleX);
        setPreRotateY(angleY);
        setPreRotateZ(angleZ);
    }
}
