/*
 * Draws a strip bent along a horizontal arc that blends two textures through DoubleTextureShader,
 * using a progress value sent as the u_Progress parameter. It also turns a ray hit on that strip
 * into a fraction along the arc. Angle, pivot and side count are stored both here and in the
 * MeshBuilder. Each change marks the size as changed so updateSize rebuilds the mesh, and cursor
 * tests report a miss until that rebuild. Textures made from bitmaps are owned and later deleted
 * here, while textures passed to setSharedTexture are only bound to slots 0 and 1.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.engine.DoubleTextureShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedDoubleImageControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    /**
     * Arc span in radians; with the default PI, getCoord puts coord 0 and coord 1 at opposite ends
     * of a half circle.
     */
    private double angle = Math.PI;
    /**
     * Fraction of the arc that faces straight ahead; with 0.5, getAngle(0.5) is 0.
     */
    private double pivotAngle = 0.5;
    private int sides = 20;
    private float progress = 0;
    /**
     * Scratch points reused by getCursorPosition; w stays 1 so multiplyMV applies the translation
     * part of modelView.
     */
    private float[] point1 = new float[] {0, 0, 0, 1};
    private float[] point2 = new float[] {0, 0, 0, 1};
    private float[] point3 = new float[] {0, 0, 0, 1};

    /**
     * Set only by setImageBitmap, so dismiss and the next setImageBitmap delete only these, never
     * textures given to setSharedTexture.
     */
    private SharedTexture firstTexture = null;
    private SharedTexture secondTexture = null;

    private void applyProgress(float progress) {
        mesh.setParam("u_Progress", 0, progress);
    }

    @Override
    public void dismiss() {
        // Frees the owned textures, then empties both slots so the mesh drops any shared textures
        // too.
        if(firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if(secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        mesh.setSharedTexture(0, null);
        mesh.setSharedTexture(1, null);

        super.dismiss();
    }

    /**
     * Computes angle * (pivotAngle - position); with angle PI and pivot 0.5, position 0 gives
     * PI/2, 0.5 gives 0 and 1 gives -PI/2.
     */
    public double getAngle(double position) {
        double angleD = angle;
        return angleD * pivotAngle - angleD * position;
    }

    /**
     * Adds PI/2 to getAngle's value so the pivot lands on +z; with the defaults, coord 0.5 gives
     * (0, 0, radius), 0 gives (-radius, 0, 0) and 1 gives (radius, 0, 0).
     */
    public Vector3d getCoord(double coord, double radius) {
        double angleD = angle;
        double angle = Math.PI/2 + angleD * pivotAngle - angleD * coord;
        return new Vector3d(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
    }

    @Override
    public Vector3d getCursorPosition(float[] originM, Ray ray) {
        // z = -1 marks a miss, both for callers and for the loop below.
        cursor.set(0, 0, -1);

        float[] vertices = mesh.getVertices();
        // While a rebuild is pending the vertices may not match the settings, so a miss is
        // reported instead.
        if(vertices == null || isSizeChanged()) {
            return cursor;
        }

        Matrix.multiplyMM(modelView, 0, originM, 0, getMatrix(), 0);
        int i1;
        // Each vertex column holds 6 floats, two xyz points. Segment i is tested as the quad
        // spanned by column i's first point, column i+1's first point and column i's second point.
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
                // Turns x within segment i into a fraction of the whole strip; with 20 sides (19
                // segments), x 0.5 on segment 4 gives 4.5 / 19, about 0.237. The first hit wins.
                cursor.x = i / (double)(sides - 1) + (cursor.x / (double)(sides - 1));
                break;
            }
        }

        return cursor;
    }

    public double getPivotAngle() {
        return pivotAngle;
    }

    public float getProgress() {
        return progress;
    }

    public int getSides() {
        return sides;
    }

    @Override
    public void init() {
        super.init();

        meshBuilder
                .set(true, false)
                .setPivotAngle(pivotAngle)
                .setPivotZ(0.5f)
                .setSides(sides)
                .setAngle(angle);

        mesh.setShader(DoubleTextureShader.class);

        // setProgress skips unchanged values, so the initial 0 reaches the shader only through
        // this call.
        applyProgress(progress);

        setMesh(mesh);
    }

    public void setAngle(double angle) {
        // Unchanged values are ignored; otherwise the builder is updated and the size is flagged
        // so updateSize rebuilds. setPivotAngle and setSides follow the same pattern.
        if(this.angle != angle) {
            this.angle = angle;
            meshBuilder.setAngle(angle);
            setSizeChanged(true);
        }
    }

    public void setImageBitmap(Bitmap firstBitmap,
                               boolean firstIsBitmapOwner,
                               Bitmap secondBitmap,
                               boolean secondIsBitmapOwner) {
        if(firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if(secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        firstTexture = new SharedTexture();
        firstTexture.setBitmap(firstBitmap, firstIsBitmapOwner);
        mesh.setSharedTexture(0, firstTexture);
        secondTexture = new SharedTexture();
        secondTexture.setBitmap(secondBitmap, secondIsBitmapOwner);
        mesh.setSharedTexture(1, secondTexture);
    }

    public void setImageBitmap(Bitmap firstBitmap,
                               Bitmap secondBitmap) {
        setImageBitmap(firstBitmap, true, secondBitmap, true);
    }

    public void setPivotAngle(double pivotAngle) {
        if(this.pivotAngle != pivotAngle) {
            this.pivotAngle = pivotAngle;
            meshBuilder.setPivotAngle(pivotAngle);
            setSizeChanged(true);
        }
    }

    public void setProgress(float progress) {
        if(this.progress != progress) {
            this.progress = progress;
            applyProgress(progress);
        }
    }

    /**
     * Binds without taking ownership, so dismiss will not delete these.
     */
    public void setSharedTexture(SharedTexture firstTexture, SharedTexture secondTexture) {
        mesh.setSharedTexture(0, firstTexture);
        mesh.setSharedTexture(1, secondTexture);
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

        // Builds with the current width, height and depth plus the angle, pivot and sides already
        // given to the builder.
        meshBuilder
                .setSize(getWidth(), getHeight(), getDepth())
                .buildRectangle();
    }
}
