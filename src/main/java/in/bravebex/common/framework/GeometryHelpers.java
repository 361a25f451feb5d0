package in.bravebex.common.framework;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

public final class GeometryHelpers {

    private GeometryHelpers() {

    }

    /**
     * Intersects the line through from and dir with the parallelogram spanned from v0 by v1 and v2.
     * On a hit on the dir side of from, out gets the normalized (u, v) coordinates with z = 0;
     * otherwise out stays (0, 0, -1).
     */
    public static void intersectQuad(Vector3d out, Vector3d from, Vector3d dir, Vector3d v0, Vector3d v1, Vector3d v2) {
        out.set(0.0D, 0.0D, -1.0D);

        Vector3d edge1 = new Vector3d();
        Vector3d.sub(v1, v0, edge1);
        Vector3d edge2 = new Vector3d();
        Vector3d.sub(v2, v0, edge2);

        Vector3d h = new Vector3d();
        Vector3d.cross(edge1, edge2, h);

        Vector3d vec = new Vector3d();
        // The line direction is from minus dir, so t < 0 lands on the dir side of from.
        Vector3d.sub(from, dir, vec);

        double a = Vector3d.dot(h, vec);
        // A line nearly parallel to the plane counts as a miss and leaves out at (0, 0, -1).
        if (!(Math.abs(a) < 1.0E-25F)) {
            Vector3d orig = new Vector3d();
            Vector3d.sub(from, v0, orig);

            double t = -Vector3d.dot(h, orig) / a;
            vec.scale(t);
            from = new Vector3d(from.x + vec.x, from.y + vec.y, from.z + vec.z);

            Vector3d diff = new Vector3d();
            Vector3d.sub(from, v0, diff);

            // Projections onto each edge. Dividing by the squared length below maps the quad's
            // extent to 0..1.
            double u = Vector3d.dot(diff, edge1);
            double v = Vector3d.dot(diff, edge2);
            double uMag2 = Vector3d.dot(edge1, edge1);
            double vMag2 = Vector3d.dot(edge2, edge2);
            // Degenerate edges of zero length always miss.
            if (t < 0.0D && uMag2 > 0.0D && vMag2 > 0.0D && u >= 0.0D && u <= uMag2 && v >= 0.0D && v <= vMag2) {
                out.set(u / uMag2, v / vMag2, 0.0D);
            }
        }
    }
}
