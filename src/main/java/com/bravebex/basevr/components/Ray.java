/*
 * Holds a ray as two mutable Vector3d points, which callers reuse through set or reset instead of
 * allocating a new ray.
 */
package com.bravebex.basevr.components;

import com.google.vr.sdk.base.sensors.internal.Vector3d;

/**
 * A ray given by two points: start and direct. Hit tests take direct as the point on the line and
 * direct - start as its direction. An all-zero ray points nowhere.
 */
public class Ray {
    private final Vector3d start = new Vector3d();
    private final Vector3d direct = new Vector3d();

    public Ray(float sx, float sy, float sz, float dx, float dy, float dz) {
        set(sx, sy, sz, dx, dy, dz);
    }

    public void set(float sx, float sy, float sz, float dx, float dy, float dz) {
        start.set(sx, sy, sz);
        direct.set(dx, dy, dz);
    }

    /**
     * Returns the live field, not a copy, so changing the vector changes this ray.
     */
    public Vector3d getStart() {
        return start;
    }

    public Vector3d getDirect() {
        return direct;
    }

    public void reset() {
        set(0, 0, 0, 0, 0, 0);
    }

    /**
     * Compares exactly with zero: a ray that was reset or built from six zeros reads as zero,
     * while any tiny nonzero component does not.
     */
    public boolean isZero() {
        return start.x == 0 && start.y == 0 && start.z == 0 && direct.x == 0 && direct.y == 0 && direct.z == 0;
    }
}
