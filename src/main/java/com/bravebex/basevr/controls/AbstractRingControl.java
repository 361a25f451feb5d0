/*
 * Provides a base for ring-shaped controls: a MeshBuilder rebuilds the geometry in updateSize, and
 * a flat-colour shader draws it. updateSize must run before drawing. It fills the mesh, records
 * its index total in indicesCount and turns the current progress into an even index count kept in
 * count. Subclasses draw slices of that index list through drawSegment, which sets the offset,
 * count and tint on the one shared mesh right before each draw call. Hit testing treats the
 * control as a disc inscribed in the unit square.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public abstract class AbstractRingControl extends Control {
    /**
     * Adds one parameter, the tint, under u_Tint. The fragment stage keeps the tint's RGB and
     * multiplies its alpha by u_Alpha, so the control's overall alpha fades the ring without
     * changing its colour.
     */
    public static class RingShader extends BaseShader {
        public static final String PARAM_TINT = "u_Tint";

        public RingShader() {
            super();
            registerParam(PARAM_TINT, 0);
        }

        @Override
        protected String getVertexShader() {
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "void main() {\n" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }

        @Override
        protected String getFragmentShader() {
            return "precision mediump float;\n" +
                    "uniform float u_Alpha;\n" +
                    "uniform vec4 u_Tint;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = vec4(u_Tint.rgb, u_Alpha*u_Tint.a);\n" +
                    "}";
        }
    }

    protected Mesh mesh = new Mesh();
    /**
     * Builds geometry straight into mesh, and updateSize reads the result back from mesh, so both
     * must refer to the same Mesh instance.
     */
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private int segments = 100;
    private float ringWidth = .8f;

    /**
     * The colour setters write these arrays in place, and setTintParam passes them by reference,
     * so a new colour shows on the next draw without rebuilding the mesh.
     */
    protected float[] tintColor = new float[] { 0.97f, 0.55f, 0.13f, 1.0f };
    protected float[] backgroundColor = new float[] { 0.5f, 0.5f, 0.5f, .4f };

    /**
     * Fraction of the ring's indices to show. With the default 1.0, count covers the whole index
     * list, rounded down to an even number.
     */
    protected float progress = 1.0f;
    protected int count = 0;
    protected int indicesCount = 0;

    // Checks whether a point lies inside the circle of radius 0.5 centered at (0.5, 0.5)
    private static boolean isPointInCircle(double x, double y) {
        final double c = 0.5f;
        // Compares the squared distance to the centre with the squared radius, so no square root
        // is needed. Points on the rim count as inside: (0.5, 0) gives 0.25 <= 0.25, while the
        // corner (1, 1) gives 0.5 and is outside.
        double d2 = (c - x) * (c - x) + (c - y) * (c - y);
        return d2 <= c * c;
    }

    @Override
    public void dismiss() {
        if (mesh != null) {
            mesh.destroy();
        }
        super.dismiss();
    }

    protected void drawSegment(final GlEngine canvas, final float[] color, int start, int count) {
        // Offset and count stay set on the shared mesh until the next drawSegment call, so each
        // segment must be drawn straight after its own setup.
        mesh.setIndicesOffset(start);
        mesh.setIndicesCount(count);
        setTintParam(color);
        canvas.drawMesh(modelViewProjection, mesh);
    }

    protected int getCountByProgress(float progress) {
        // Truncates toward zero, then subtracts one if the result is odd, so the count is always
        // even. For example, 202 indices at progress 0.5 give 101, then 100.
        int rv = (int) (indicesCount * progress);
        return rv - (rv % 2 == 0 ? 0 : 1);
    }

    public int getSegments() {
        return segments;
    }

    @Override
    public void init() {
        super.init();
        mesh.setShader(RingShader.class);
        meshBuilder.set(false, true);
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

    public void setBackgroundColor(float red, float green, float blue) {
        setBackgroundColor(red, green, blue, 1.0f);
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        backgroundColor[0] = red;
        backgroundColor[1] = green;
        backgroundColor[2] = blue;
        backgroundColor[3] = alpha;
    }

    public void setBackgroundColor(final int color) {
        setBackgroundColor(Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public void setColor(float red, float green, float blue) {
        setColor(red, green, blue, 1.0f);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        tintColor[0] = red;
        tintColor[1] = green;
        tintColor[2] = blue;
        tintColor[3] = alpha;
    }

    public void setColor(final int color) {
        setColor(Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        invalidateSize();
    }

    public void setSegments(int segments) {
        // An unchanged value returns early, so invalidateSize is not triggered for nothing.
        if (this.segments == segments) {
            return;
        }
        this.segments = segments;
        invalidateSize();
    }

    protected void setTintParam(@NonNull final float[] color) {
        // Passes the four-component colour to the ring shader's u_Tint uniform.
        mesh.setParam(RingShader.PARAM_TINT, 16, 1, color, 0);
    }

    @Override
    public void updateSize() {
        super.updateSize();
        // Rebuilds the ring for the current size, segment count and ring width. indicesCount and
        // count are refreshed from the rebuilt mesh afterwards, since it may hold a different
        // number of indices.
        meshBuilder.setSize(getWidth(), getHeight()).setSegments(segments).buildRing(ringWidth);
        indicesCount = mesh.getIndices().length;
        count = getCountByProgress(progress);
    }
}
