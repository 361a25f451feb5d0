/*
 * An axis-aligned box grown from vertex data or set from dimensions, which builds a vertex mesh of
 * its surface on demand. update and setDimensions change the bounds and mark the box dirty;
 * getVertices and getIndices rebuild through rebuild only when dirty, so repeated reads reuse one
 * array. reset returns to an empty box at the origin with no mesh.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;

/**
 * Represents a simple axis-aligned bounding box.
 */
public class BoundingBox
{
    private float minX = 0;
    private float maxX = 0;
    private float minY = 0;
    private float maxY = 0;
    private float minZ = 0;
    private float maxZ = 0;
    /**
     * Set by any bounds change and cleared by rebuild, so the mesh is built at most once per
     * change.
     */
    private boolean dirty = false;
    private float[] vertices = null;
    private char[] indices = null;

    private void rebuild() {
        int count = 0;

        // Counts the axes with positive extent; a box flat in two or all three axes gets no mesh.
        if (minX < maxX) count++;
        if (minY < maxY) count++;
        if (minZ < maxZ) count++;

        if (count > 1) {
            // Exactly one flat axis: a single four-vertex quad lying in the plane of the other two
            // axes.
            if (count == 2) {
                indices = new char[]{};

                // Depth zero gives an XY quad; height zero, checked next, gives an XZ quad;
                // otherwise width is zero and the quad lies in YZ.
                if (minZ >= maxZ) {
                    vertices = new float[]{
                            minX, minY, minZ,
                            maxX, minY, minZ,
                            minX, maxY, minZ,
                            maxX, maxY, minZ
                    };
                } else if (minY >= maxY) {
                    vertices = new float[]{
                            minX, minY, minZ,
                            maxX, minY, minZ,
                            minX, minY, maxZ,
                            maxX, minY, maxZ
                    };
                } else {
                    vertices = new float[]{
                            minX, minY, minZ,
                            minX, maxY, minZ,
                            minX, minY, maxZ,
                            minX, maxY, maxZ
                    };
                }
            } else {
                // A full box: six faces of four vertices each, 24 in total, giving front, right,
                // back, left, bottom and top in that order.
                vertices = new float[]{
                        minX, minY, maxZ,
                        maxX, minY, maxZ,
                        minX, maxY, maxZ,
                        maxX, maxY, maxZ,

                        maxX, minY, maxZ,
                        maxX, minY, minZ,
                        maxX, maxY, maxZ,
                        maxX, maxY, minZ,

                        maxX, minY, minZ,
                        minX, minY, minZ,
                        maxX, maxY, minZ,
                        minX, maxY, minZ,

                        minX, minY, minZ,
                        minX, minY, maxZ,
                        minX, maxY, minZ,
                        minX, maxY, maxZ,

                        minX, minY, maxZ,
                        maxX, minY, maxZ,
                        minX, minY, minZ,
                        maxX, minY, minZ,

                        minX, maxY, maxZ,
                        maxX, maxY, maxZ,
                        minX, maxY, minZ,
                        maxX, maxY, minZ
                };
                indices = new char[]{};
            }
        } else {
            // Fewer than two axes with extent, e.g. a line or a point, leaves both arrays null.
            vertices = null;
            indices = null;
        }

        dirty = false;
    }

    /**
     * Rebuilds lazily first, so it may return null for a degenerate box.
     */
    public final char[] getIndices() {
        if (dirty) {
            rebuild();
        }
        return indices;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float[] getVertices() {
        if (dirty) {
            rebuild();
        }
        return vertices;
    }

    /**
     * Also clears dirty, so getVertices returns null until the bounds change again.
     */
    public void reset() {
        minX = 0f;
        maxX = 0f;
        minY = 0f;
        maxY = 0f;
        minZ = 0f;
        maxZ = 0f;
        dirty = false;
        vertices = null;
        indices = null;
    }

    /**
     * Puts one corner at the origin and the other at (width, height, depth).
     */
    public void setDimensions(final float width, final float height, final float depth) {
        minX = 0.0f;
        minY = 0.0f;
        minZ = 0.0f;

        maxX = width;
        maxY = height;
        maxZ = depth;
        dirty = true;
    }

    public void update(@NonNull final float[] vertices) {
        final int count = vertices.length;

        // vertices are packed as x, y, z triples
        for (int i = 0; i + 2 < count; i += 3) {
            // Bounds are only widened, starting from the current values; after reset they start at
            // zero, so a single vertex (2, 3, 4) gives min (0, 0, 0) and max (2, 3, 4).
            minX = Math.min(minX, vertices[i + 0]);
            maxX = Math.max(maxX, vertices[i + 0]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
            minZ = Math.min(minZ, vertices[i + 2]);
            maxZ = Math.max(maxZ, vertices[i + 2]);
        }
        dirty = true;
    }
}
