/*
 * Draws a ring progress indicator with a percentage label in its centre. setProgress updates the
 * filled segment count and sets refresh. The next visible onUpdate renders the label text into a
 * bitmap on a worker thread, stores it in a SharedTexture and calls invalidateSize. updateSize
 * then rebuilds a quad mesh sized to the text. onDraw draws the tinted arc, then the background
 * arc when its alpha is above zero, then the label, but only while neither mesh is waiting for a
 * texture.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;

public class ProgressbarDeterminateControl extends AbstractRingControl {
    private String label;
    private SharedTexture texture = null;
    private Mesh labelMesh = new Mesh();
    private Rect textBounds = null;
    private Paint paint = null;
    private float textSize = 25.0f;
    /**
     * Set by the constructor and setProgress, and cleared when a render thread starts.
     */
    private boolean refresh;
    /**
     * Volatile because the worker thread clears it while the update thread reads it.
     */
    private volatile boolean rendering;

    public ProgressbarDeterminateControl() {
        texture = new SharedTexture();
        textBounds = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        label = buildLabelText();
        refresh = true;
    }

    /**
     * Truncates toward zero: progress 0.456 gives 45 and the text "45%".
     */
    private String buildLabelText() {
        return Integer.toString((int) (progress * 100)) + "%";
    }

    /**
     * Creates a bitmap as wide as the text bounds' right edge and textSize tall, then centres the
     * text vertically with offset = -ascent + (height - (descent - ascent)) / 2; e.g. textSize 25,
     * ascent -23 and descent 6 give a text height of 29 and an offset of 23 - 2 = 21.
     */
    private void renderLabel() {
        label = buildLabelText();
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize((int) textSize);
        paint.getTextBounds(label, 0, label.length(), textBounds);
        final Bitmap bmp = Bitmap.createBitmap(textBounds.right, (int) textSize, Bitmap.Config.ARGB_4444);
        final Canvas bitmapHolder = new Canvas(bmp);
        // Clears the bitmap to fully transparent so only the glyphs show.
        bitmapHolder.drawColor(0);
        final float textHeight = paint.descent() - paint.ascent();
        final float textOffset = (0 - paint.ascent()) + (bitmapHolder.getHeight() - textHeight) / 2f;
        bitmapHolder.drawText(label, 0, textOffset, paint);
        texture.setBitmap(bmp, true);
    }

    /**
     * Builds one quad spanning 33%–66% of the height. Its half-width is textBounds.right /
     * textSize / 2, pulled in by a 10% width margin on each side; e.g. width 2, right 50 and
     * textSize 25 give a half-width of 1, a margin of 0.2 and x from 0.2 to 1.8. With no size, the
     * mesh data is cleared.
     */
    private void rebuildMesh() {
        final float width = getWidth();
        final float height = getHeight();
        if (textBounds == null || width <= 0 || height <= 0) {
            labelMesh.setUV(null);
            labelMesh.setIndices(null);
            labelMesh.setVertices(null);
        } else {
            labelMesh.setSharedTexture(texture);
            final float vert[] = new float[3 * 4];
            final float uv[] = new float[2 * 4];
            final short index[] = new short[4];
            int uvIndex = 0;
            int vertexIndex = 0;
            int indIndex = 0;
            short indNumber = 0;
            final float w2 = width / 2;
            final float textWidthNormalized = textBounds.right / textSize / 2;
            final float margin = width * 0.1f;
            final float l = w2 - textWidthNormalized + margin;
            vert[vertexIndex++] = l;
            vert[vertexIndex++] = height * 0.33f;
            vert[vertexIndex++] = 0;
            vert[vertexIndex++] = l;
            vert[vertexIndex++] = height * 0.66f;
            vert[vertexIndex++] = 0;
            final float r = w2 + textWidthNormalized - margin;
            vert[vertexIndex++] = r;
            vert[vertexIndex++] = height * 0.33f;
            vert[vertexIndex++] = 0;
            vert[vertexIndex++] = r;
            vert[vertexIndex++] = height * 0.66f;
            vert[vertexIndex++] = 0;
            // share of the texture width covered by the text
            final float rate = textBounds.right / (float) texture.getWidth();
            uv[uvIndex++] = 0;
            uv[uvIndex++] = 0;
            uv[uvIndex++] = 0;
            uv[uvIndex++] = 1;
            uv[uvIndex++] = rate;
            uv[uvIndex++] = 0;
            uv[uvIndex++] = rate;
            uv[uvIndex++] = 1;
            // Indices 0..3 follow the vertex order left-bottom, left-top, right-bottom, right-top,
            // forming a strip.
            for (int i = 0; i < 4; i++) {
                index[indIndex++] = indNumber++;
            }
            labelMesh.setUV(uv);
            labelMesh.setIndices(index);
            labelMesh.setVertices(vert);
        }
    }

    /**
     * Runs on the worker thread. invalidateSize makes updateSize rebuild the quad for the new text
     * width. The finally block clears rendering even if rendering fails, so a later update can try
     * again.
     */
    private void refreshLabelAsync() {
        try {
            renderLabel();
            invalidateSize();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            rendering = false;
        }
    }

    @Override
    public void dismiss() {
        if (labelMesh != null) {
            labelMesh.destroy();
        }
        super.dismiss();
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] view, @NonNull final float[] camera, @NonNull final float[] transform, final int eye) {
        super.onDraw(engine, view, camera, transform, eye);
        // The label is drawn only together with the ring, so a label texture that is still loading
        // also holds back the ring.
        if (mesh != null && isVisible() && !mesh.isTextureWaiting()) {
            if (labelMesh != null && isVisible() && !labelMesh.isTextureWaiting()) {
                mesh.update();
                labelMesh.update();
                calcModelViewProjection(view, transform, eye);
                if (getVisibilityTestResult(eye) == 0) {
                    return;
                }
                mesh.setAlpha(getAlpha());
                // The first count indices are drawn tinted; the rest are drawn in the background
                // colour only if that colour's alpha is above zero.
                int length = Math.min(indicesCount, count);
                if (length > 0) {
                    drawSegment(engine, tintColor, 0, length);
                }
                length = indicesCount - length;
                if (length > 0 && backgroundColor[3] > 0) {
                    drawSegment(engine, backgroundColor, indicesCount - length, length);
                }
                labelMesh.setAlpha(getAlpha());
                engine.drawMesh(modelViewProjection, labelMesh);
            }
        }
    }

    @Override
    public void onUpdate(final long timeMillis) {
        super.onUpdate(timeMillis);
        // Starts at most one render thread at a time. A setProgress during rendering sets the
        // flag again, so a later update renders once more.
        if (refresh && !rendering && isVisible()) {
            // Cleared before the thread starts, so a setProgress during rendering sets it again
            // and causes another render.
            refresh = false;
            rendering = true;
            new Thread(this::refreshLabelAsync).start();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // count and indicesCount change only once the ring mesh has indices, but the label is
        // refreshed either way.
        final short[] indices = mesh.getIndices();
        if (indices != null) {
            indicesCount = indices.length;
            count = getCountByProgress(progress);
        }

        refresh = true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        rebuildMesh();
    }
}
