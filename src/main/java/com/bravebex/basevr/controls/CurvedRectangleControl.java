/*
 * Draws a solid-colour strip bent along a horizontal arc and turns a ray hit on it into a fraction
 * along the arc in cursor.x, with z = -1 meaning a miss. Angle, pivot and side count are kept both
 * here and in the MeshBuilder. Their setters flag the size as changed so updateSize rebuilds the
 * mesh, and cursor tests report a miss until that rebuild. Colour changes are pushed to the
 * builder and invalidate the size.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedRectangleControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private double angle = Math.PI;
    private double pivotAngle = 0.5;
    private int sides = 20;
    /**
     * RGBA in 0..1; this same array is handed to the builder in init and in setColor.
     */
    private float[] color = new float[] {0, 0.3398f, 0.9023f, 1};
    /**
     * Scratch points with w = 1 so that multiplyMV includes translation.
     */
    private float[] point1 = new float[] {0, 0, 0, 1};
    private float[] point2 = new float[] {0, 0, 0, 1};
    private float[] point3 = new float[] {0, 0, 0, 1};

    @Override
    public Vector3d getCursorPosition(float[] originM, Ray ray) {
        cursor.set(0, 0, -1);

        float[] vertices = mesh.getVertices();
        // Skips testing when there is no mesh yet or when the vertices are stale after a geometry
        // change.
        if(vertices == null || isSizeChanged()) {
            return cursor;
        }

        // Moves mesh-space vertices into the ray's space using the caller's origin matrix and this
        // control's matrix.
        Matrix.multiplyMM(modelView, 0, originM, 0, getMatrix(), 0);
        int i1;
        // Two xyz points (6 floats) per column; segment i is the quad between column i and column
        // i + 1.
        for(int i = 0; i < sides - 1; i = i1) {
            point1[0] = vertices[i * 6];
            point1[1] = vertices[i * 6 + 1];
            point1[2] = vertices[i * 6 + 2];
            i1 = i + 1;
            point2[0] = vertices[i1 * 6];
            point2[1] = vertices[i1 * 6 + 1];
            point2[2] = vertices[i1 * 6 + 2];
            point3[0] = vertices[i * 6 + 3];
            point3[1] = vertices[i * 6 + 4];
            point3[2] = vertices[i * 6 + 5];
            Matrix.multiplyMV(objS1Vec, 0, modelView, 0, point1, 0);
            Matrix.multiplyMV(objS2Vec, 0, modelView, 0, point2, 0);
            Matrix.multiplyMV(objS3Vec, 0, modelView, 0, point3, 0);

            S1.set(objS1Vec[0], objS1Vec[1], objS1Vec[2]);
            S2.set(objS2Vec[0], objS2Vec[1], objS2Vec[2]);
            S3.set(objS3Vec[0], objS3Vec[1], objS3Vec[2]);
            GeometryHelpers.intersectRayWithSquare(cursor, ray, S1, S2, S3);
            if (cursor.z != -1) {
                // Segment-local x becomes a strip fraction; with 20 sides, x 0.25 on segment 0
                // gives 0.25 / 19, about 0.013.
                cursor.x = i / (double)(sides - 1) + (cursor.x / (double)(sides - 1));
                break;
            }
        }

        return cursor;
    }

    public double getPivotAngle() {
        return pivotAngle;
    }

    public int getSides() {
        return sides;
    }

    @Override
    public void init() {
        super.init();

        meshBuilder
                .set(false, false)
                .setPivotAngle(pivotAngle)
                .setPivotZ(0.5f)
                .setSides(sides)
                .setAngle(angle)
                .setColor(color);

        setMesh(mesh);
    }

    public void setAngle(double angle) {
        if(this.angle != angle) {
            this.angle = angle;
            meshBuilder.setAngle(angle);
            setSizeChanged(true);
        }
    }

    public void setColor(int color) {
        setColor(
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3)
        );
    }

    public void setColor(float red, float green, float blue) {
        setColor(red, green, blue, 1);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        // Only channels that differ are written, and if none change the builder and size are left
        // alone.
        boolean changed = false;
        if(color[0] != red) {
            changed = true;
            color[0] = red;
        }
        if(color[1] != green) {
            changed = true;
            color[1] = green;
        }
        if(color[2] != blue) {
            changed = true;
            color[2] = blue;
        }
        if(color[3] != alpha) {
            changed = true;
            color[3] = alpha;
        }

        if(changed) {
            meshBuilder.setColor(color);
            invalidateSize();
        }
    }

    public void setPivotAngle(double pivotAngle) {
        // Same change-only pattern as setAngle: update the builder, then flag the size for a
        // rebuild.
        if(this.pivotAngle != pivotAngle) {
            this.pivotAngle = pivotAngle;
            meshBuilder.setPivotAngle(pivotAngle);
            setSizeChanged(true);
        }
    }

    public void setSides(int sides) {
        if(this.sides != sides) {
            this.sides = sides;
            meshBuilder.setSides(sides);
            setSizeChanged(true);
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // Rebuilds for the current width, height and depth; the builder already holds the angle,
        // pivot, sides and colour.
        meshBuilder
                .setSize(getWidth(), getHeight(), getDepth())
                .buildRectangle();
    }
}
