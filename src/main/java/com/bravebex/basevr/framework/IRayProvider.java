/*
 * Supplies a ray by filling a Ray passed in by the caller, and reports whether a ray can be
 * supplied.
 */
package com.bravebex.basevr.framework;

import com.bravebex.basevr.components.Ray;

public interface IRayProvider {
    void getRay(Ray ray);
    boolean isRayAvailable();
}
