/*
 * Fills a Mesh with vertex positions and optional UVs, indices and per-vertex colours for flat
 * rectangles, curved vertical bands, flat rings and ellipsoids. The instance methods form a fluent
 * builder: setters store shape parameters in fields and return the builder, and each build method
 * reads those fields and passes newly allocated arrays to the Mesh set by the constructor or
 * setMesh. That mesh must be set before any build call. The static createCircle and
 * updateSpriteMesh overloads do not use builder state; each forwards to one full overload, using
 * default flags or a colour unpacked from a packed int. Every colour buffer produced repeats one
 * RGBA set for every vertex.
 */
package com.bravebex.basevr.framework.engine;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.Utilities;

import java.util.Arrays;

public class MeshBuilder {
    /**
     * Target of every build method; it stays null until the constructor or setMesh supplies one.
     */
    private Mesh mesh;
    private float shiftX;
    private float shiftY;
    private float shiftZ;
    private float pivotX;
    private float pivotY;
    private float pivotZ;
    private float width;
    private float height;
    private float depth;
    private boolean uvEnabled;
    private boolean indicesEnabled;
    /**
     * Only the first four entries (red, green, blue, alpha) are read and copied to every vertex;
     * null means no colour buffer is produced.
     */
    private float[] colors;
    /**
     * Sets where buildArc begins: the first column sits at pivotAngle*sweep + π/2 radians, so the
     * default 0.5 centres the sweep on π/2.
     */
    private double pivotAngle;
    /**
     * Sweep in radians. For buildArc, values of zero or less mean a half turn. For buildSphere,
     * values near zero or of at least a full turn mean a full sphere.
     */
    private double angle;
    /**
     * Resolution counts: setters raise sides, slices and stacks to at least 2, and segments to at
     * least 3.
     */
    private int sides;
    private int slices;
    private int stacks;
    private int segments;
    /**
     * Texture-coordinate range written into generated UVs; the defaults are 0..1 on both axes.
     */
    private float uMin;
    private float uMax;
    private float vMin;
    private float vMax;

    /**
     * Starts with zero size, no UVs, indices or colours, and the minimum resolutions.
     */
    public MeshBuilder() {
        mesh = null;
        shiftX = 0.0f;
        shiftY = 0.0f;
        shiftZ = 0.0f;
        pivotX = 0.0f;
        pivotY = 0.0f;
        pivotZ = 0.0f;
        width = 0.0f;
        height = 0.0f;
        depth = 0.0f;
        uvEnabled = false;
        indicesEnabled = false;
        colors = null;
        pivotAngle = 0.5;
        angle = 0;
        sides = 2;
        slices = 2;
        stacks = 2;
        segments = 3;
        uMin = 0.0f;
        uMax = 1.0f;
        vMin = 0.0f;
        vMax = 1.0f;
    }

    public MeshBuilder(Mesh mesh) {
        this();
        this.mesh = mesh;
    }

    /**
     * Builds a vertical band that curves along an elliptical arc in the XZ plane. Each of the
     * sides columns adds a bottom vertex at shiftY and a top vertex at shiftY+height. The angle
     * starts at pivotAngle*sweep + π/2 and drops by sweep/(sides-1), so the last column lands
     * exactly at the end of the sweep. Example with the defaults and sides 3: the angles are π,
     * π/2 and 0, giving x = shiftX, shiftX+width/2 and shiftX+width, with z = shiftZ+depth/2,
     * shiftZ+depth and shiftZ+depth/2.
     */
    private void buildArc() {
        double targetAngle = (angle > 0 ? angle : Math.PI);
        double currentAngle = pivotAngle * targetAngle + (Math.PI / 2);

        final float halfWidth = width / 2;
        final float halfDepth = depth / 2;

        float[] vertices = new float[6 * sides];
        final float[] normales = (uvEnabled ? new float[4 * sides] : null);
        final boolean hasColors = colors != null;
        final float[] meshColors = hasColors ? new float[8 * sides] : null;
        final short[] indices = indicesEnabled ? new short[2 * sides] : null;

        // Needs sides above 1; buildRectangle only calls this method when sides is above 2.
        double angleIncrement = targetAngle / (sides - 1);
        float sphereToX, sphereToZ;
        float sphereFromX, sphereFromZ;
        final float sphereFromY = shiftY;
        final float sphereToY = sphereFromY + height;
        for (int i = 0; i < sides; i++) {
            double cos = Math.cos(currentAngle);
            sphereFromX = sphereToX = shiftX + halfWidth + (float) (halfWidth * cos);
            double sin = Math.sin(currentAngle);
            sphereFromZ = sphereToZ = shiftZ + halfDepth + (float) (halfDepth * sin);
            // Six floats per column: the bottom vertex, then the top vertex with the same x and z.
            int index = 6 * i;
            vertices[index] = sphereFromX;
            vertices[index + 1] = sphereFromY;
            vertices[index + 2] = sphereFromZ;
            vertices[index + 3] = sphereToX;
            vertices[index + 4] = sphereToY;
            vertices[index + 5] = sphereToZ;
            currentAngle -= angleIncrement;

            // Both vertices of a column share u, which comes from the column index across
            // uMin..uMax; v is vMin at the bottom and vMax at the top.
            if (uvEnabled) {
                index = 4 * i;
                normales[index] = Utilities.interpolate(i, 0, sides - 1, uMin, uMax);
                normales[index + 1] = vMin;
                normales[index + 2] = normales[index];
                normales[index + 3] = vMax;
            }
            if (hasColors) {
                index = 8 * i;
                // Both vertices of the column get the same colour, so each column takes eight
                // floats.
                System.arraycopy(colors, 0, meshColors, index, 4);
                System.arraycopy(colors, 0, meshColors, index + 4, 4);
            }
            if (indicesEnabled) {
                // Indices follow vertex order, so column i yields 2i and 2i+1.
                index = 2 * i;
                //noinspection NumericCastThatLosesPrecision
                indices[index] = (short) (index);
                indices[index + 1] = (short) (index + 1);
            }
        }

        mesh.setVertices(vertices);
        if (uvEnabled) {
            mesh.setUV(normales);
        }
        if (indicesEnabled) {
            mesh.setIndices(indices);
        }
        if (hasColors) {
            mesh.setColors(meshColors);
        }
    }

    /**
     * Produces a white colour buffer, with no UVs and no indices.
     */
    public static void createCircle(@NonNull Mesh mesh, float width, float height, int segments) {
        final float dw1 = 1.0f, dw2 = 1.0f, dw3 = 1.0f, dw4 = 1.0f;
        createCircle(mesh, width, height, segments, false, false, true, dw1, dw2, dw3, dw4);
    }

    /**
     * Copies the sprite's geometry and UVs with no indices or colours; the white components are
     * passed on but go unused because colours are off.
     */
    public static boolean updateSpriteMesh(@NonNull Mesh mesh, float width, float height, @NonNull Sprite sprite) {
        final float dw1 = 1.0f, dw2 = 1.0f, dw3 = 1.0f, dw4 = 1.0f;
        return fillSpriteMesh(mesh, width, height, sprite, false, false, dw1, dw2, dw3, dw4);
    }

    /**
     * Builds a flat quad at depth z whose lower-left corner is offset from the shift by the pivot
     * fraction of the size. Example: pivotX -0.5, width 2 and shiftX 0 give x from -1 to 1.
     * Vertices run bottom-left, top-left, bottom-right, top-right, and indices 0..3 keep that
     * order.
     */
    public void buildRectangle() {
        //builds an arc instead when there are more than two sides and a positive depth
        if (sides > 2 && depth > 0)
            buildArc();
        else {
            final float fX = shiftX + width * pivotX;
            final float tX = fX + width;
            final float fY = shiftY + height * pivotY;
            final float tY = fY + height;
            // z scales pivotZ by depth, so with zero depth the quad sits at shiftZ.
            final float z = shiftZ + depth * pivotZ;

            mesh.setVertices(new float[]{
                                fX, fY, z,
                                fX, tY, z,
                                tX, fY, z,
                                tX, tY, z
                        });
            if (uvEnabled)
                mesh.setUV(new float[]{
                        uMin, vMin,
                        uMin, vMax,
                        uMax, vMin,
                        uMax, vMax
                });

            if (indicesEnabled)
                mesh.setIndices(new short[]{0, 1, 2, 3});
            // Repeats the single RGBA set once for each of the four vertices.
            if (colors != null)
                mesh.setColors(new float[]{
                    colors[0], colors[1], colors[2], colors[3],
                    colors[0], colors[1], colors[2], colors[3],
                    colors[0], colors[1], colors[2], colors[3],
                    colors[0], colors[1], colors[2], colors[3]
                });

        }
    }

    /**
     * Builds a flat elliptical ring at z 0 within the box 0..width by 0..height; shift and pivot
     * are not applied. Each step writes an outer vertex and then an inner vertex. Angles run from
     * -π/2 around to 3π/2, so the first and last pairs coincide and close the loop. Example:
     * segments 4 gives five pairs, at -π/2, 0, π/2, π and 3π/2. No UVs are produced.
     */
    public void buildRing(float thickness) {
        // With fewer than two segments nothing is built and the mesh is not touched.
        if (segments < 2)
            return;

        // One extra pair closes the ring, with at least three pairs in all.
        int elements = Math.max(segments + 1, 3);
        float innerOffset = 0;

        final double startAngle = -Math.PI / 2;
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;
        // The inner radii are the outer radii minus thickness, floored at zero; at zero the inner
        // vertices collapse to the centre.
        final float innerRadiusX = Math.max(innerOffset, halfWidth - thickness);
        final float innerRadiusY = Math.max(innerOffset, halfHeight - thickness);

        float[] vertices = new float[6 * elements];
        final boolean hasColors = colors != null;
        final float[] meshColors = hasColors ? new float[8 * elements] : null;
        final short[] indices = indicesEnabled ? new short[2 * elements] : null;

        double angle, cos, sin;
        int index = 0;
        for (int i = 0; i < elements; i++) {
            angle = (double) i / (elements - 1) * 2 * Math.PI + startAngle;
            sin = Math.sin(angle);
            cos = Math.cos(angle);

            vertices[index++] = halfWidth + (float)(halfWidth * cos);
            vertices[index++] = halfHeight + (float)(halfHeight * sin);
            vertices[index++] = 0;
            vertices[index++] = halfWidth + (float)(innerRadiusX * cos);
            vertices[index++] = halfHeight + (float)(innerRadiusY * sin);
            vertices[index++] = 0;

            if (hasColors) {
                int cOffset = i * 8;
                System.arraycopy(colors, 0, meshColors, cOffset, 4);
                System.arraycopy(colors, 0, meshColors, cOffset + 4, 4);
            }
            // Indices follow vertex order: pair i yields 2i and 2i+1.
            if (indicesEnabled) {
                int iOffset = i * 2;
                //noinspection NumericCastThatLosesPrecision
                indices[iOffset] = (short) iOffset;
                indices[iOffset + 1] = (short) (iOffset + 1);
            }
        }
        mesh.setVertices(vertices);
        if (indicesEnabled)
            mesh.setIndices(indices);
        if (hasColors)
            mesh.setColors(meshColors);
    }

    /**
     * Builds an ellipsoid filling the box 0..width, 0..height, 0..depth as a grid of stacks+1
     * rows, each of slices+1 vertices. Rows run from the bottom pole at y 0 to the top pole at y
     * height. The first and last vertex of each row are separate, so each can carry its own u at
     * the seam. An index buffer is always produced, whatever indicesEnabled holds.
     */
    public void buildSphere() {
        final boolean hasColors = colors != null;

        // An upper bound on the index count. The exact count is 2*stacks*(slices+1) +
        // 2*(stacks-1), and the array is trimmed when set. Example: slices 2 and stacks 2 leave
        // room for 17 entries, of which 14 are written.
        int indicesLimit = (slices + 2) * stacks * 2 + (stacks - 1);
        final short[] indices0 = new short[indicesLimit];
        final int vertexSize = (slices + 1) * (stacks + 1);
        float[] vertices = new float[vertexSize * 3];
        float[] uvs = uvEnabled ? new float[vertexSize * 2] : null;
        float[] meshColors = hasColors ? new float[vertexSize * 4] : null;

        double a2, v;
        float cU, cV, sU, sV;
        float rX, rY, rZ;

        rX = width / 2;
        rY = height / 2;
        rZ = depth / 2;

        //horizontal sweep: a full circle unless a partial angle is set
        float sweep = 6.2831855f;
        final float a1Value;
        // A partial sweep is centred on π/2: a1 equals sweep/2 + π/2, and longitudes run down to
        // a1 - sweep. A full sweep starts at 3π/2 and runs down to -π/2.
        if (!(angle <= 0.0001f) && !(angle >= 6.2831855f)) {
            sweep = (float) angle;
            a1Value = (sweep / 6.2831855f + 0.5f) * 3.1415927f;
        } else {
            a1Value = 4.712389f;
        }
        int vIndex = 0;
        int tIndex = 0;
        int cIndex = 0;
        for (int i = 0; i <= stacks; i++) {
            // Latitude runs from -π/2 at row 0 up to π/2 at the last row.
            v = (float) ((i * (1.0 / stacks) - 0.5) * Math.PI);
            cV = (float) Math.cos(v);
            sV = (float) Math.sin(v);
            for (int j = 0; j <= slices; j++) {
                a2 = -sweep * j * (1.0f / slices) + a1Value;
                cU = (float) Math.cos(a2);
                sU = (float) Math.sin(a2);
                // Adding the radii moves the centre to (rX, rY, rZ), so every coordinate starts at
                // zero.
                vertices[vIndex++] = rX * cV * cU + rX;
                vertices[vIndex++] = rY * sV + rY;
                vertices[vIndex++] = rZ * cV * sU + rZ;
                if (uvEnabled) {
                    uvs[tIndex++] = Utilities.interpolate(j, 0, slices, uMin, uMax);
                    uvs[tIndex++] = Utilities.interpolate(i, 0, stacks, vMin, vMax);
                }
                if (hasColors) {
                    System.arraycopy(colors, 0, meshColors, cIndex, 4);
                    cIndex += 4;
                }
            }
        }

        // Each band of rows emits pairs that alternate between the current row (iOffset) and the
        // next row (k1). Between bands, the last index of one band and the first index of the next
        // are repeated, joining all bands into one sequence. Trace for slices 2 and stacks 2:
        // 0,3,1,4,2,5,5,3,3,6,4,7,5,8.
        int iIndex = 0;
        int iOffset = 0;
        int rowStart = slices + 1;
        for (int i = 0; i < stacks; i++) {
            final int nextRowStart = slices + rowStart + 1;
            if (i > 0)
                //noinspection NumericCastThatLosesPrecision
                indices0[iIndex++] = (short) iOffset;
            int k1 = rowStart;
            for (int j = 0; j <= slices; j++) {
                //noinspection NumericCastThatLosesPrecision
                indices0[iIndex++] = (short) iOffset;
                //noinspection NumericCastThatLosesPrecision
                indices0[iIndex++] = (short) k1;
                if (j == slices && i < stacks - 1) {
                    //noinspection NumericCastThatLosesPrecision
                    indices0[iIndex++] = (short) k1;
                }
                iOffset++;
                k1++;
            }
            // Both cursors move down one row of slices+1 vertices.
            iOffset = rowStart;
            rowStart = nextRowStart;
        }

        mesh.setVertices(vertices);
        // Keeps only the iIndex entries actually written.
        mesh.setIndices(Arrays.copyOfRange(indices0, 0, iIndex));
        if (hasColors)
            mesh.setColors(meshColors);
        if (uvEnabled)
            mesh.setUV(uvs);
    }

    public MeshBuilder set(boolean uvEnabled, boolean indicesEnabled) {
        this.uvEnabled = uvEnabled;
        this.indicesEnabled = indicesEnabled;
        return this;
    }

    public MeshBuilder setAngle(double angle) {
        this.angle = angle;
        return this;
    }

    public MeshBuilder setColor(float red, float green, float blue) {
        return setColor(red, green, blue, 1);
    }

    public MeshBuilder setDepth(float depth) {
        this.depth = depth;
        return this;
    }

    public MeshBuilder setHeight(float height) {
        this.height = height;
        return this;
    }

    public MeshBuilder setIndices(boolean indicesEnabled) {
        this.indicesEnabled = indicesEnabled;
        return this;
    }

    public MeshBuilder setMesh(Mesh mesh) {
        this.mesh = mesh;
        return this;
    }

    public MeshBuilder setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
        return this;
    }

    public MeshBuilder setPivotAngle(double pivotAngle) {
        this.pivotAngle = pivotAngle;
        return this;
    }

    public MeshBuilder setPivotX(float x) {
        pivotX = x;
        return this;
    }

    public MeshBuilder setPivotY(float y) {
        pivotY = y;
        return this;
    }

    public MeshBuilder setPivotZ(float z) {
        pivotZ = z;
        return this;
    }

    /**
     * Values below 3 become 3.
     */
    public MeshBuilder setSegments(int segments) {
        this.segments = Math.max(3, segments);
        return this;
    }

    public MeshBuilder setShift(float x, float y) {
        shiftX = x;
        shiftY = y;
        return this;
    }

    public MeshBuilder setShiftX(float x) {
        shiftX = x;
        return this;
    }

    public MeshBuilder setShiftY(float y) {
        shiftY = y;
        return this;
    }

    public MeshBuilder setShiftZ(float z) {
        shiftZ = z;
        return this;
    }

    /**
     * Values below 2 become 2; buildRectangle switches to an arc only when sides is above 2.
     */
    public MeshBuilder setSides(int sides) {
        this.sides = Math.max(2, sides);
        return this;
    }

    public MeshBuilder setSize(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MeshBuilder setSlices(int slices) {
        this.slices = Math.max(2, slices);
        return this;
    }

    public MeshBuilder setStacks(int stacks) {
        this.stacks = Math.max(2, stacks);
        return this;
    }

    /**
     * Arguments come in corner order (uMin, vMin, uMax, vMax), not as a u pair followed by a v
     * pair.
     */
    public MeshBuilder setTexture(float uMin, float vMin, float uMax, float vMax) {
        this.uMin = uMin;
        this.uMax = uMax;
        this.vMin = vMin;
        this.vMax = vMax;
        return this;
    }

    public MeshBuilder setUv(boolean uvEnabled) {
        this.uvEnabled = uvEnabled;
        return this;
    }

    public MeshBuilder setWidth(float width) {
        this.width = width;
        return this;
    }

    public MeshBuilder setX(float x) {
        return this;
    }

    public MeshBuilder setY(float y) {
        return this;
    }

    public MeshBuilder setZ(float z) {
        return this;
    }

    public MeshBuilder setPosition(float x, float y) {
        return this;
    }

    public MeshBuilder setPosition(float x, float y, float z) {
        return this;
    }

    /**
     * Passes components 2, 1, 0 and 3 of the packed int as red, green, blue and alpha; no UVs or
     * indices are built.
     */
    public static void createCircle(@NonNull Mesh mesh, float radiusX, float radiusY, int vertices, int color) {
        createCircle(mesh, radiusX, radiusY, vertices, false, false, true, Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }

    public static boolean updateSpriteMesh(@NonNull Mesh mesh, float width, float height, @NonNull Sprite sprite, int color) {
        return fillSpriteMesh(mesh, width, height, sprite, false, true, Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }

    /**
     * Allocates a new array on each call, replacing any array given to setColor(float[]).
     */
    public MeshBuilder setColor(float red, float green, float blue, float alpha) {
        colors = new float[]{red, green, blue, alpha};
        return this;
    }

    /**
     * No colour buffer is built; the zero components go unused because colours are off.
     */
    public static void createCircle(@NonNull Mesh mesh, float radiusX, float radiusY, int segments, boolean uvEnabled, boolean indicesEnabled) {
        final float dr1 = 0, dr2 = 0, dr3 = 0, dr4 = 0;
        createCircle(mesh, radiusX, radiusY, segments, uvEnabled, indicesEnabled, false, dr1, dr2, dr3, dr4);
    }

    public static boolean updateSpriteMesh(@NonNull Mesh mesh, float width, float height, @NonNull Sprite sprite, boolean indicesEnabled) {
        final float dr1 = 0, dr2 = 0, dr3 = 0, dr4 = 0;
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, false, dr1, dr2, dr3, dr4);
    }

    /**
     * Leaves depth and pivotZ unchanged; the arguments put the pivots before the sizes.
     */
    public MeshBuilder set(float shiftX, float shiftY, float shiftZ, float pivotX, float pivotY, float width, float height) {
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.shiftZ = shiftZ;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        return this;
    }

    /**
     * Stores the caller's array itself, so later edits to it affect the next build; it must hold
     * at least four entries.
     */
    public MeshBuilder setColor(float[] colors) {
        this.colors = colors;
        return this;
    }

    public MeshBuilder setPivot(float x, float y, float z) {
        pivotX = x;
        pivotY = y;
        pivotZ = z;
        return this;
    }

    public MeshBuilder setShift(float x, float y, float z) {
        shiftX = x;
        shiftY = y;
        shiftZ = z;
        return this;
    }

    public MeshBuilder setSize(float width, float height, float depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        return this;
    }

    public static void createCircle(@NonNull Mesh mesh, float radiusX, float radiusY, int segments, boolean uvEnabled, boolean indicesEnabled, int color) {
        createCircle(mesh, radiusX, radiusY, segments, uvEnabled, indicesEnabled, true, Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }

    public static boolean updateSpriteMesh(@NonNull Mesh mesh, float width, float height, @NonNull Sprite sprite, boolean indicesEnabled, int color) {
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, true, Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }

    public MeshBuilder setColor(int color) {
        return setColor(Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }

    public static void createCircle(@NonNull Mesh mesh, float radiusX, float radiusY, int segments, boolean uvEnabled, boolean indicesEnabled, float red, float green, float blue, float alpha) {
        createCircle(mesh, radiusX, radiusY, segments, uvEnabled, indicesEnabled, true, red, green, blue, alpha);
    }

    public static boolean updateSpriteMesh(@NonNull Mesh mesh, float width, float height, @NonNull Sprite sprite, boolean indicesEnabled, float red, float green, float blue, float alpha) {
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, true, red, green, blue, alpha);
    }

    /**
     * Builds a flat ellipse at z 0 as a centre vertex followed by a ring of vertices. The ellipse
     * spans 0..radiusX by 0..radiusY, because the half-sizes used are radiusX/2 and radiusY/2.
     */
    public static void createCircle(@NonNull Mesh mesh, final float radiusX, final float radiusY, final int segments,
                                    final boolean uvEnabled, final boolean indicesEnabled, final boolean buildColors,
                                    final float red, final float green, final float blue, final float alpha) {
        // With indices, the ring has segments distinct vertices and is closed by a final index
        // back to 1. Without indices, one extra ring vertex repeats the start angle at 2π.
        // Example, segments 4: with indices there are 5 vertices and the indices are 0,1,2,3,4,1;
        // without indices there are 6 vertices.
        final int vertices = segments + (indicesEnabled ? 1 : 2);
        float[] colors = buildColors ? new float[4 * vertices] : null;
        final short[] indices = indicesEnabled ? new short[vertices + 1] : null;
        final float[] textures = uvEnabled ? new float[vertices * 2] : null;
        final float[] positions = new float[vertices * 3];

        final float halfWidth = radiusX / 2;
        final float halfHeight = radiusY / 2;

        int verticesIndex = 0;
        int texturesIndex = 0;
        int trianglesIndex = 0;
        int colorsIndex = 0;
        //set first central vertices to center of sprite coordinates
        positions[verticesIndex++] = halfWidth;
        positions[verticesIndex++] = halfHeight;
        positions[verticesIndex++] = 0;

        if (buildColors) {
            colors[colorsIndex++] = red;
            colors[colorsIndex++] = green;
            colors[colorsIndex++] = blue;
            colors[colorsIndex++] = alpha;
        }
        if (uvEnabled) {
            // The centre takes the middle of the UV square.
            textures[texturesIndex++] = 0.5f;
            textures[texturesIndex++] = 0.5f;
        }
        if (indicesEnabled)
            //noinspection NumericCastThatLosesPrecision
            indices[trianglesIndex++] = (short) 0;

        //fill vertices
        final int ringVertices = vertices - 1;
        for (int i = 0; i < ringVertices; i++) {
            double rad = (double) i / segments * 2 * Math.PI;
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            positions[verticesIndex++] = halfWidth + (float)(halfWidth * cos);
            positions[verticesIndex++] = halfHeight + (float)(halfHeight * sin);
            positions[verticesIndex++] = 0;
            if (uvEnabled) {
                // Ring UVs lie on a circle of radius 0.5 around the centre UV, whatever the
                // ellipse's proportions.
                textures[texturesIndex++] = 0.5f + 0.5f * (float) cos;
                textures[texturesIndex++] = 0.5f + 0.5f * (float) sin;
            }
            if (buildColors) {
                colors[colorsIndex++] = red;
                colors[colorsIndex++] = green;
                colors[colorsIndex++] = blue;
                colors[colorsIndex++] = alpha;
            }
            if (indicesEnabled) {
                //noinspection NumericCastThatLosesPrecision
                indices[trianglesIndex] = (short) trianglesIndex;
                trianglesIndex++;
            }
        }
        mesh.setVertices(positions);
        if (buildColors)
            mesh.setColors(colors);
        if (uvEnabled)
            mesh.setUV(textures);
        if (indicesEnabled) {
            // The last slot points back at the first ring vertex to close the shape.
            indices[trianglesIndex] = 1;
            mesh.setIndices(indices);
        }
    }

    /**
     * Sets every shape field at once; the arguments put the pivots before the sizes.
     */
    public MeshBuilder set(float shiftX, float shiftY, float shiftZ, float pivotX, float pivotY, float pivotZ, float width, float height, float depth) {
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.shiftZ = shiftZ;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        return this;
    }

    /**
     * Resizes the sprite, then copies its vertices, its UVs and, when requested, its indices into
     * the mesh. If the sprite yields no vertices, the same buffers are set to null on the mesh and
     * false is returned, so callers can tell the mesh was emptied.
     */
    private static boolean fillSpriteMesh(@NonNull Mesh mesh, final float width, final float height, @NonNull Sprite sprite,
                                          final boolean buildIndices, final boolean buildColors,
                                          final float red, final float green, final float blue, final float alpha) {
        sprite.setSize(width, height);
        final float[] vertices = sprite.getVertices();
        boolean done = vertices != null;
        if (done) {
            mesh.setVertices(vertices);
            mesh.setUV(sprite.getUV());
            if (buildIndices)
                mesh.setIndices(sprite.getIndices());
            if (buildColors) {
                // Vertices take three floats each: 12 position floats mean 4 vertices and
                // therefore 16 colour floats.
                final float[] colors = new float[4 * (vertices.length / 3)];
                final int inc = 4;
                for (int i = 0; i < colors.length; i += inc) {
                    colors[i] = red;
                    colors[i + 1] = green;
                    colors[i + 2] = blue;
                    colors[i + 3] = alpha;
                }
                mesh.setColors(colors);
            }
        } else {
            mesh.setVertices(null);
            mesh.setUV(null);
            if (buildIndices)
                mesh.setIndices(null);
            if (buildColors)
                mesh.setColors(null);
        }

        return done;
    }
}
