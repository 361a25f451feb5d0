/*
 * Animates an indeterminate spinner on a ring. Each update advances two wrapping fractions:
 * progress sets the length of the tinted arc (count) and phase sets where it starts (offset).
 * onDraw draws background up to offset, the tinted arc, and background for the rest. When the arc
 * runs past the end of the ring, its overflow is drawn at the start.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.GlEngine;

public class ProgressbarIndeterminateControl extends AbstractRingControl {
    private float threshold = 0.01f;
    private float step = 0.1f;
    private float speed = 0.6f;
    private float rate = 0.5f;
    private float phase = 0;
    private int offset;

    public ProgressbarIndeterminateControl() {
        progress = 0;
        phase = 0;
    }

    /**
     * Treats delta as seconds: progress grows at 0.6 per second and phase at 0.5 per second, both
     * modulo 1. With timeMillis 16, delta is 0.016, so progress gains 0.0096 and phase gains
     * 0.008. When the two come within threshold of each other, progress first jumps to phase +
     * step.
     */
    private void advance(final float delta) {
        if (Math.abs(progress - phase) < threshold) {
            progress = phase + step;
        }
        progress += speed * delta;
        progress %= 1;
        count = getCountByProgress(progress);
        phase += delta * rate;
        phase %= 1;
        offset = getCountByProgress(phase);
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
            int remainingIndices = indicesCount;
            int backgroundCount = offset;
            int start = 0;
            // part of the filled arc that wraps past the end of the ring
            final int wrapped = Math.min(remainingIndices, Math.max(0, count + backgroundCount - remainingIndices));
            if (wrapped > 0) {
                drawSegment(engine, tintColor, 0, wrapped);
                remainingIndices -= wrapped;
                backgroundCount = Math.max(0, backgroundCount - wrapped);
                start = wrapped;
            }
            int toDraw = Math.min(remainingIndices, backgroundCount);
            if (toDraw > 0 && remainingIndices > 0) {
                drawSegment(engine, backgroundColor, start, toDraw);
                start += toDraw;
                remainingIndices -= toDraw;
            }
            toDraw = Math.min(remainingIndices, count);
            if (toDraw > 0 && remainingIndices > 0) {
                drawSegment(engine, tintColor, start, toDraw);
                start += toDraw;
                remainingIndices -= toDraw;
            }
            if (remainingIndices > 0) {
                drawSegment(engine, backgroundColor, start, remainingIndices);
            }
        }
    }

    @Override
    public void onUpdate(final long timeMillis) {
        super.onUpdate(timeMillis);
        // The millisecond value is converted to seconds before advancing.
        advance((float) timeMillis / 1000);
    }
}
