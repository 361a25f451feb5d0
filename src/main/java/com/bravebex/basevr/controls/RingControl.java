/*
 * Draws a static ring whose first count indices are tinted and whose remaining indices use the
 * background colour. setProgress converts a 0..1 fraction to that count with getCountByProgress
 * once the ring mesh has indices.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.GlEngine;

public class RingControl extends AbstractRingControl {

    public RingControl() {
        super();
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] view, @NonNull final float[] camera, @NonNull final float[] transform, final int eye) {
        super.onDraw(engine, view, camera, transform, eye);
        if (mesh != null && isVisible() && !mesh.isTextureWaiting()) {
            mesh.update();
            calcModelViewProjection(view, transform, eye);
            if (getVisibilityTestResult(eye) == 0) {
                return;
            }
            mesh.setAlpha(getAlpha());
            // E.g. indicesCount 120 and count 45 give tint over 0..45 and background over 45..120,
            // drawn only when the background alpha is above zero.
            int length = Math.min(indicesCount, count);
            if (length > 0) {
                drawSegment(engine, tintColor, 0, length);
            }
            length = indicesCount - length;
            if (length > 0 && backgroundColor[3] > 0) {
                drawSegment(engine, backgroundColor, indicesCount - length, length);
            }
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        final short[] indices = mesh.getIndices();
        // Before the mesh has indices, only the fraction is stored and count is left unchanged.
        if (indices != null) {
            indicesCount = indices.length;
            count = getCountByProgress(progress);
        }
    }
}
