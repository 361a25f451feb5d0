/*
 * Static geometry helpers for laying out grid items evenly around a center and for intersecting a
 * ray with a rectangle given by one corner and its two neighbouring corners. The intersection
 * method keeps all its intermediate vectors in the shared static fields below, so two calls
 * running at the same time would overwrite each other's values.
 */
package com.bravebex.basevr.framework;

import android.graphics.PointF;

import com.bravebex.basevr.components.Ray;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public final class GeometryHelpers {
    static Vector3d edgeA = new Vector3d();
    static Vector3d edgeB = new Vector3d();
    static Vector3d normal = new Vector3d();
    static Vector3d scratch = new Vector3d();
    static Vector3d offset = new Vector3d();
    static Vector3d hitPoint = new Vector3d();
    static Vector3d rayDirection = new Vector3d();

    private GeometryHelpers() {
    }

    /**
     * Index 0 sits at the center and higher indices alternate sides with growing distance: x = 1,
     * 2, 3, 4 map to -1, +1, -2, +2 steps of (itemWidth + marginX). An even count shifts the grid
     * by half a step so it stays balanced; with countX = 2, itemWidth = 10 and marginX = 2, x = 0
     * gives 6 and x = 1 gives -6.
     */
    public static PointF calculatePointForItemBalanced(int x, int y, int countX,
                                                          int countY, float itemHeight, float itemWidth,
                                                          float marginY, float marginX) {
        float startX = countX % 2 == 0 ? (itemWidth + marginX) / 2f : 0f;
        float startY = countY % 2 == 0 ? (itemHeight + marginY) / 2f : 0f;
        float signX = x % 2 == 0 ? 1.0f : -1.0f;
        float signY = y % 2 == 0 ? 1.0f : -1.0f;
        return new PointF(
                startX + signX * (itemWidth + marginX) * (x / 2 + (x % 2)),
                startY + signY * (itemHeight + marginY) * (y / 2 + (y % 2))
        );
    }

    /**
     * The rectangle's corners are originPoint, p1 and p2. On a hit, result holds (u, v, 0), where
     * u and v are in 0..1 and give the hit's position along edgeA and edgeB. For example, with
     * origin (0,0,0), p1 (2,0,0), p2 (0,2,0) and a hit at (1,0.5,0), the result is (0.5, 0.25, 0).
     */
    public static void intersectRayWithSquare(Vector3d result, Ray ray, Vector3d originPoint, Vector3d p1, Vector3d p2) {
        // The miss marker is written first, so every early return leaves it in place.
        result.set(0, 0, -1);
        Vector3d.sub(p1, originPoint, edgeA);
        Vector3d.sub(p2, originPoint, edgeB);
        // The normal is left unnormalized, because its length cancels in the distance formula
        // below.
        Vector3d.cross(edgeA, edgeB, normal);
        Vector3d direct = ray.getDirect();
        Vector3d.sub(ray.getDirect(), ray.getStart(), rayDirection);
        // The direction runs from the ray's start to its direct point and is made unit length, so
        // intersectDistance is measured in world units.
        rayDirection.normalize();
        double gazeDotNorm = Vector3d.dot(normal, rayDirection);
        // If the dot product of the ray and the plane's normal is zero,
        // then the ray is parallel or coplanar with the plane.  Either
        // way, a ray parallel to a plane cannot intersect it.
        if (Math.abs(gazeDotNorm) < 1e-25f) {
            return;
        }

        Vector3d.sub(direct, originPoint, scratch);

        // This is the signed distance along the ray from the direct point to the plane; a negative
        // value means the plane lies toward the start.
        double intersectDistance = -Vector3d.dot(normal, scratch) / gazeDotNorm;

        // This scales rayDirection in place, so it is no longer a unit vector after this line.
        rayDirection.scale(intersectDistance);
        hitPoint.set(
                direct.x + rayDirection.x,
                direct.y + rayDirection.y,
                direct.z + rayDirection.z
        );

        Vector3d.sub(hitPoint, originPoint, offset);

        double offsetDotEdgeA = Vector3d.dot(offset, edgeA);
        double offsetDotEdgeB = Vector3d.dot(offset, edgeB);
        double edgeALenSquared = Vector3d.dot(edgeA, edgeA);
        double edgeBLenSquared = Vector3d.dot(edgeB, edgeB);

        // A hit needs the plane on the start side of the direct point, non-degenerate edges, and
        // projections onto both edges that fall within those edges.
        if (intersectDistance < 0
                && edgeALenSquared > 0
                && edgeBLenSquared > 0
                && offsetDotEdgeA >= 0 && offsetDotEdgeA <= edgeALenSquared
                && offsetDotEdgeB >= 0 && offsetDotEdgeB <= edgeBLenSquared) {
            result.set(
                    offsetDotEdgeA / edgeALenSquared,
                    offsetDotEdgeB / edgeBLenSquared, 0);
        }
    }

}
