// Stand-in for the Google VR SDK: com.google.vr.sdk.base.sensors.internal.Vector3d, a plain 3-vector
// with the members the tree calls.
package com.google.vr.sdk.base.sensors.internal;

public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d() {
    }

    public Vector3d(double x, double y, double z) {
        set(x, y, z);
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void scale(double s) {
        x *= s;
        y *= s;
        z *= s;
    }

    public void normalize() {
        double d = Math.sqrt(x * x + y * y + z * z);
        if (d != 0) {
            scale(1 / d);
        }
    }

    public static void sub(Vector3d a, Vector3d b, Vector3d out) {
        out.set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static void cross(Vector3d a, Vector3d b, Vector3d out) {
        out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static double dot(Vector3d a, Vector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
