/*
 * Draws an image and a text label in one mesh of two quads, with the image texture in the mesh's
 * default slot and the label texture in slot 1. updateSize splits the control's area between image
 * and label according to labelLocation and records the label's horizontal range, which
 * checkVisibility uses to ellipsize the text. Text, color and size changes mark the label dirty,
 * and onUpdate then renders it into a bitmap on a new thread while the control is visible.
 * checkVisibility, renderLabel and setText are synchronized, so a render never sees half-updated
 * text.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ImageWithLabelControl extends MeshControl {
    private static final float[] uvCoords = {
            0.0f, 0.0f,   0.000f, 0.000f,   1.0f, 0.0f,
            1.0f, 0.0f,   0.000f, 1.000f,   1.0f, 0.0f,
            0.0f, 0.0f,   1.000f, 0.000f,   1.0f, 1.0f,
            1.0f, 0.0f,   1.000f, 1.000f,   1.0f, 1.0f,
    };
    private static final short[] indices = new short[] {
            0, 1, 2,   3, 3, 4,   4, 5, 6,   7,
    };

    // -1000 marks that updateSize has not run yet, so there is no label width to fit the text
    // into.
    private float labelMinX = -1000f;
    private float labelMaxX = -1000f;

    @Nullable
    private SharedTexture imageTexture = null;
    @Nullable
    private SharedTexture labelTexture = null;
    @NonNull
    private Mesh mesh = new Mesh();
    private float textPadding = 0f;
    private float textWidth = 0f;
    private float textHeight = 1f;
    private float imageWidth = 0f;
    private float imageHeight = 0f;
    private int textColor = 0;
    private int backgroundColor = 0;
    @NonNull
    private String text = "";
    private boolean textTruncated = false;
    @NonNull
    private String displayText = "";
    // Set by the text and color setters and by checkVisibility; onUpdate consumes it.
    private boolean textDirty = false;
    // Pixels per unit of control size used when rasterizing the label; 32 turns a text height of 1
    // into a 32 px font.
    private float resolution = 32;
    private byte labelLocation = LabelLocation.ON_BOTTOM;

    @NonNull
    private final TextPaint textPaint = new TextPaint();

    @SuppressWarnings("unused")
    public ImageWithLabelControl() {
        super();
        textPaint.setAntiAlias(true);
    }

    // Fits the text into the label quad's pixel width, ellipsizing at the end. For example, a quad
    // 3 units wide at resolution 32 gives 96 px. The label is marked for re-rendering for the new
    // bounds and size.
    private synchronized void checkVisibility() {
        // Both bounds still hold the sentinel, so the text is left unfitted until the first
        // layout.
        if(labelMinX < -999 && labelMaxX < -999) return;
        // Uses the same rounding as renderLabel, so the measured width matches the font that is
        // actually drawn; textHeight 1.2 at resolution 32 gives (int) 38.9 = 38 px.
        final int px = (int) (textHeight * resolution + 0.5f);
        textPaint.setTextSize(px);

        final float width = (labelMaxX - labelMinX) * resolution;
        displayText = TextUtils.isEmpty(text) ? "" : TextUtils.ellipsize(
                text,
                textPaint,
                width,
                TextUtils.TruncateAt.END
        ).toString();
        // renderLabel draws displayText only when this is true, and otherwise the full text.
        textTruncated = !TextUtils.equals(text, displayText);
        textDirty = true;
    }

    private synchronized void renderLabel() {
        // Before init there is no label texture to draw into.
        if(labelTexture == null) return;
        // Empty text clears the label bitmap instead of drawing an empty one.
        if(TextUtils.isEmpty(text)) {
            labelTexture.setBitmap(null);
            return;
        }

        @NonNull final String text = textTruncated
                ? displayText
                : this.text;
        final float textPaddingX = 0.0f;
        // A textWidth of 0 or less falls back to the whole control width; for example, width 4 at
        // resolution 32 gives a 128 px wide bitmap.
        final float width = textWidth > 0 ? textWidth : getWidth();

        final int w = (int) (width * resolution + 0.5f);
        final int h = (int) (textHeight * resolution + 0.5f);

        textPaint.setTextSize(h);
        final Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setColor(textColor);

        final float fontHeight = textPaint.descent() - textPaint.ascent();
        //noinspection SuspiciousNameCombination
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // This baseline centers the font's full ascent-to-descent height in the bitmap; ascent is
        // negative, so -ascent moves the baseline below the top edge.
        final float textPaddingY = -textPaint.ascent() + (h - fontHeight) / 2.0f;

        final float textX;
        // A label left of the image is right-aligned toward it, one on the right is left-aligned,
        // and top or bottom labels are centered; for example, w 128 with text 60 px wide puts a
        // centered x at 34.
        switch (labelLocation) {
            case LabelLocation.ON_LEFT:
                textX = w - bounds.width();
                break;

            case LabelLocation.ON_RIGHT:
                textX = textPaddingX;
                break;

            default:
                textX = (w - bounds.width()) / 2.0f;
                break;
        }

        canvas.drawText(text, textX, textPaddingY, textPaint);
        labelTexture.setBitmap(bitmap, true);
    }

    private void renderLabelSafely() {
        try {
            renderLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        if (labelTexture != null) {
            labelTexture.deleteTexture();
            labelTexture = null;
        }

        mesh.setSharedTexture(null);
        // Slot 1 holds the label texture attached in init; both slots are detached before the
        // superclass destroys the mesh.
        mesh.setSharedTexture(1, null);
        super.dismiss();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public byte getLabelLocation() {
        return labelLocation;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextPadding() {
        return textPadding;
    }

    @Override
    public void init() {
        super.init();

        labelTexture = new SharedTexture();
        // The label texture is created once here and redrawn in place by renderLabel.
        mesh.setSharedTexture(1, labelTexture);

        setMesh(mesh);
    }

    @Override
    public void onUpdate(final long time) {
        super.onUpdate(time);

        if(textDirty && isVisible()) {
            // The flag is cleared before the thread starts, so the next frame does not start a
            // second render; changes made during rendering set it again.
            textDirty = false;
            // Measuring and drawing text run off the update thread, and any exception is only
            // printed.
            new Thread(this::renderLabelSafely).start();
        }
    }

    public void setBackgroundColor(final int value) {
        backgroundColor = value;
        // A color change leaves the geometry as it is, so only the bitmap is redrawn.
        textDirty = true;
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    public void setImageHeight(final float value) {
        if (imageHeight != value) {
            imageHeight = value;
            // A geometry change goes through invalidateSize, so updateSize rebuilds both quads and
            // refits the text.
            invalidateSize();
        }
    }

    public void setImageSize(final float width, final float height) {
        setImageWidth(width);
        setImageHeight(height);
    }

    public void setImageWidth(final float value) {
        if (imageWidth != value) {
            imageWidth = value;
            invalidateSize();
        }
    }

    public void setLabelLocation(final byte value) {
        // Only the four LabelLocation constants are accepted; any other value throws and leaves
        // the current location unchanged.
        switch (value) {
            case LabelLocation.ON_LEFT:
            case LabelLocation.ON_RIGHT:
            case LabelLocation.ON_TOP:
            case LabelLocation.ON_BOTTOM:
                labelLocation = value;
                break;

            default:
                throw new IllegalArgumentException(
                        "labelLocation isn't correct.\nValid values are ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM"
                );
        }
    }

    public void setResolution(final float value) {
        if (resolution != value) {
            resolution = value;
            invalidateSize();
        }
    }

    public void setSharedTexture(@Nullable final SharedTexture sharedTexture) {
        mesh.setSharedTexture(sharedTexture);
    }

    public synchronized void setText(@Nullable final String value) {
        // checkVisibility refits the new text to the current label width before it is drawn.
        text = value;
        checkVisibility();
        textDirty = true;
    }

    public void setTextColor(final int value) {
        textColor = value;
        textDirty = true;
    }

    public void setTextHeight(final float value) {
        if (textHeight != value) {
            textHeight = value;
            invalidateSize();
        }
    }

    public void setTextPadding(final float value) {
        if (textPadding != value) {
            textPadding = value;
            invalidateSize();
        }
    }

    public void setTextSize(final float width, final float height) {
        setTextWidth(width);
        setTextHeight(height);
    }

    public void setTextWidth(final float value) {
        if (textWidth != value) {
            textWidth = value;
            invalidateSize();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        final float width = getWidth();
        final float height = getHeight();
        final ControlLabelBounds horizontalBounds;
        final ControlLabelBounds verticalBounds;

        // For a label on the left or right the width is split between image and text and the
        // heights are centered; for top and bottom the height is split and the widths are
        // centered.
        switch (labelLocation) {
            case LabelLocation.ON_LEFT:
            case LabelLocation.ON_RIGHT:
                horizontalBounds = ControlLabelBounds.computeAligned(
                        width,
                        imageWidth,
                        textWidth,
                        textPadding,
                        labelLocation == LabelLocation.ON_RIGHT
                );
                verticalBounds = ControlLabelBounds.computeCentered(height, imageHeight, textHeight);
                break;

            default:
                verticalBounds = ControlLabelBounds.computeAligned(
                        height,
                        imageHeight,
                        textHeight,
                        textPadding,
                        labelLocation == LabelLocation.ON_BOTTOM
                );
                horizontalBounds = ControlLabelBounds.computeCentered(width, imageWidth, textWidth);
                break;
        }

        // The outer start and end bound the image quad and the inner start and end bound the label
        // quad.
        final float left = horizontalBounds.getStart();
        final float right = horizontalBounds.getEnd();
        labelMinX = horizontalBounds.getInnerStart();
        labelMaxX = horizontalBounds.getInnerEnd();
        final float bottom = verticalBounds.getStart();
        final float top = verticalBounds.getEnd();
        final float labelBottom = verticalBounds.getInnerStart();
        final float labelTop = verticalBounds.getInnerEnd();
        // Each quad's corners run left-bottom, left-top, right-bottom, right-top.
        mesh.setVertices(new float[] {
                // image quad
                left, bottom, 0,
                left, top, 0,
                right, bottom, 0,
                right, top, 0,
                // label quad
                labelMinX, labelBottom, 0,
                labelMinX, labelTop, 0,
                labelMaxX, labelBottom, 0,
                labelMaxX, labelTop, 0
        });

        mesh.setUvSize(3);
        mesh.setUV(uvCoords);
        mesh.setIndices(indices);
        // Refits the text, because the label width may have changed.
        checkVisibility();
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap, final boolean useCache){

        if(imageTexture != null){
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        imageTexture = new SharedTexture();
        imageTexture.setBitmap(bitmap, useCache);

        mesh.setSharedTexture(imageTexture);
    }
}
