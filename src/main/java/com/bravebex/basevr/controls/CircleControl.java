package com.bravebex.basevr.controls;

import android.opengl.GLES20;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

/**
 * Draws a solid disc as a triangle fan that MeshBuilder.createCircle rebuilds from the size,
 * segment count and colour. The colour is baked into the mesh, so colour changes invalidate the
 * size to force a rebuild. Hit testing accepts cursor positions inside the circle inscribed in the
 * unit square.
 */
public class CircleControl extends MeshControl {
    private int segments = 50;
    private float[] color = new float[] { 0.0f, 0.3398f, 0.9023f, 1.0f };
    private Mesh mesh = new Mesh();

    public int getSegments() {
        return segments;
    }

    // Checks whether a point lies inside the circle of radius 0.5 centered at (0.5, 0.5)
    private static boolean isPointInCircle(double x, double y) {
        final double c = 0.5f;
        // Compares squared distances, so points on the rim count as inside. For example, (0, 0.5)
        // gives 0.25 <= 0.25.
        double d2 = (c - x) * (c - x) + (c - y) * (c - y);
        return d2 <= c * c;
    }

    @Override
    public void init() {
        super.init();
        setMesh(mesh);
        // The fan draw mode is set on the mesh here; updateSize does not set it when it rebuilds
        // the geometry.
        mesh.setDrawMode(GLES20.GL_TRIANGLE_FAN);
    }

    @Override
    public boolean isLookingAtObject(float[] modelViewProjection, Ray cursorRay) {
        if (!isFocusable() || !isVisible()) {
            return false;
        }
        if (modelViewProjection == null) {
            return false;
        }
        Vector3d position = getCursorPosition(modelViewProjection, cursorRay);
        // A hit needs z >= 0, and its x and y must also fall inside the inscribed circle.
        return position.z >= 0 && isPointInCircle(position.x, position.y);
    }

    public void setColor(float red, float green, float blue) {
        setColor(red, green, blue, 1.0f);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        // Each component is compared on its own. Only an actual change triggers a rebuild, so
        // calling setColor(0f, 0.3398f, 0.9023f) on the default colour does nothing.
        boolean result = false;
        if (color[0] != red) {
            color[0] = red;
            result = true;
        }
        if (color[1] != green) {
            color[1] = green;
            result = true;
        }
        if (color[2] != blue) {
            color[2] = blue;
            result = true;
        }
        if (color[3] != alpha) {
            color[3] = alpha;
            result = true;
        }
        if (result) {
            invalidateSize();
        }
    }

    public void setColor(final int color) {
        // Components are read from the packed int at indices 2, 1, 0 and 3 for red, green, blue
        // and alpha.
        setColor(Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public void setSegments(int segments) {
        if (this.segments == segments) {
            return;
        }
        this.segments = segments;
        // Unlike a colour change, a new segment count rebuilds the mesh at once rather than
        // through invalidateSize.
        updateSize();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        // The colour is passed as vertex data to the builder, so it is fixed until the next
        // rebuild.
        MeshBuilder.createCircle(mesh,
                getWidth(), getHeight(), segments,
                false, false, true,
                color[0], color[1], color[2], color[3]);
    }
}
