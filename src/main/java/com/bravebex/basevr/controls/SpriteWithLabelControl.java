/*
 * Draws a sprite and a text label in one mesh that uses two textures: slot 0 holds a label bitmap
 * drawn by this control, and slot 1 holds the sprite's texture. updateSize lays out both quads
 * with ControlLabelBounds, records the label's x range and then calls checkVisibility.
 * checkVisibility shortens the text with an ellipsis to fit that range and marks the label dirty.
 * onUpdate then draws the label on a new thread while the control is visible. renderLabel,
 * checkVisibility and setText are synchronized because they share the text, the paint and the
 * truncation state.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

public class SpriteWithLabelControl extends MeshControl {
    private Sprite sprite = null;
    private SharedTexture texture = null;
    private Mesh mesh = new Mesh();
    private float textPadding = 0.0f;
    private float textWidth = 0.0f;
    /**
     * Text height in control units; multiplied by resolution to give the pixel text size.
     */
    private float textHeight = 1.0f;
    private float imageWidth = 0.0f;
    private float imageHeight = 0.0f;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private String text = "";
    private boolean truncated = false;
    private String displayText = "";
    private boolean textDirty = false;
    /**
     * Pixels per control unit, 32 by default; a textHeight of 1.0 gives (int)(1.0 * 32 + 0.5) = 32
     * pixels.
     */
    private float resolution = 2.0f * 16.0f;
    /**
     * Valid values are 0 to 3; 0 and 1 put the label beside the sprite, 2 and 3 above or below it,
     * and the default is 3.
     */
    private byte labelLocation = 3;
    /**
     * -1000 means no layout yet; checkVisibility returns early while both bounds are still below
     * -999.
     */
    private float labelMinX = -1000;
    private float labelMaxX = -1000;
    private final TextPaint textPaint = new TextPaint();

    public SpriteWithLabelControl() {
        textPaint.setAntiAlias(true);
    }

    private synchronized void renderLabel() {
        if (texture == null) {
            return;
        }

        // Empty or null text clears the label bitmap.
        if (TextUtils.isEmpty(this.text)) {
            texture.setBitmap(null);
            return;
        }

        // The ellipsized text is drawn only when checkVisibility found that the full text did not
        // fit.
        final String t = this.truncated ? this.displayText : this.text;
        // A textWidth of 0 or less falls back to the control width; a width of 4 at resolution 32
        // gives a 128-pixel bitmap.
        final float width = textWidth > 0.0f ? textWidth : getWidth();
        final int w = (int)(width * resolution + 0.5f);
        final int h = (int)(textHeight * resolution + 0.5f);
        textPaint.setTextSize(h);

        final Rect bounds = new Rect();
        textPaint.getTextBounds(t, 0, t.length(), bounds);
        textPaint.setColor(textColor);
        // This local shadows the field and is the font's line height in pixels.
        final float textHeight = textPaint.descent() - textPaint.ascent();

        // Each side is at least 1 pixel so that a zero size still yields a bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        final float x;
        // The baseline sits at -ascent, lowered by half the spare height, which centers the line
        // vertically in the bitmap.
        final float y = -textPaint.ascent() + (h - textHeight) / 2.0f;

        switch (labelLocation) {
            case 0:
                // Location 0 right-aligns the text, 1 left-aligns it, and 2 and 3 center it.
                x = w - bounds.width();
                break;
            case 1:
                x = 0.0f;
                break;
            default:
                x = (w - bounds.width()) / 2.0f;
                break;
        }

        canvas.drawText(t, x, y, textPaint);

        // The bitmap is handed over with isCached set to true.
        texture.setBitmap(bitmap, true);
    }

    @Override
    public void dismiss() {
        sprite = null;

        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }

        mesh.setSharedTexture(null);
        // Both texture slots are cleared: the label texture in slot 0 and the sprite texture in
        // slot 1.
        mesh.setSharedTexture(1, null);

        super.dismiss();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public byte getLabelLocation() {
        return labelLocation;
    }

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

        texture = new SharedTexture();
        mesh.setSharedTexture(0, texture);

        setMesh(mesh);
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);

        // The flag is cleared before the thread starts so later frames don't start another render;
        // while hidden, the flag stays set until the control is visible again.
        if (textDirty && isVisible()) {
            textDirty = false;

            // A new thread is started for each render; renderLabel is synchronized, so overlapping
            // renders run one after another.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderLabel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setBackgroundColor(final int backgroundColor) {
        // Colors only require a redraw, not a new layout.
        this.backgroundColor = backgroundColor;
        textDirty = true;
    }

    public void setImageHeight(final float imageHeight) {
        if (this.imageHeight != imageHeight) {
            this.imageHeight = imageHeight;
            invalidateSize();
        }
    }

    public void setImageSize(final float width, final float height) {
        setImageWidth(width);
        setImageHeight(height);
    }

    public void setImageWidth(final float imageWidth) {
        if (this.imageWidth != imageWidth) {
            this.imageWidth = imageWidth;
            invalidateSize();
        }
    }

    public void setLabelLocation(final byte labelLocation) {
        // Any other value throws and leaves the location unchanged.
        if (labelLocation == 0 ||
                labelLocation == 1 ||
                labelLocation == 2 ||
                labelLocation == 3
        ) {
            this.labelLocation = labelLocation;
        } else {
            throw new IllegalArgumentException("labelLocation isn't correct.\n"
                    + "Valid values are ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM");
        }
    }

    public void setResolution(final float resolution) {
        if (this.resolution != resolution) {
            this.resolution = resolution;
            // The layout is refreshed, and checkVisibility then measures the text at the new
            // resolution.
            invalidateSize();
        }
    }

    public void setSprite(final Sprite sprite) {
        this.sprite = sprite;
        mesh.setSharedTexture(1, sprite == null ? null : sprite.getSharedTexture());
        // The layout is refreshed at once instead of invalidated.
        updateSize();
    }

    public synchronized void setText(final String text) {
        this.text = text;
        // The new text is measured against the last layout before the redraw.
        checkVisibility();
        textDirty = true;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        textDirty = true;
    }

    public void setTextHeight(final float textHeight) {
        if (this.textHeight != textHeight) {
            this.textHeight = textHeight;
            invalidateSize();
        }
    }

    public void setTextPadding(final float textPadding) {
        if (this.textPadding != textPadding) {
            this.textPadding = textPadding;
            invalidateSize();
        }
    }

    public void setTextSize(final float width, final float height) {
        setTextWidth(width);
        setTextHeight(height);
    }

    public void setTextWidth(final float textWidth) {
        if (this.textWidth != textWidth) {
            this.textWidth = textWidth;
            invalidateSize();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // Without a sprite the mesh is emptied.
        if (sprite != null) {
            final float height = getHeight();
            final float width = getWidth();
            final float labelStartX;
            final float labelEndX;
            final float labelStartY;
            final float labelEndY;
            final float spriteStartX;
            final float spriteEndX;

            // Locations 0 and 1 place the label beside the sprite, 2 and 3 above or below it
            if (labelLocation == 0 || labelLocation == 1) {
                // The start and end values returned here size and place the sprite, while the
                // inner start and end become the x range of the label quad and are kept for
                // checkVisibility.
                final ControlLabelBounds horizontal = ControlLabelBounds.computeAligned(
                        width
                        , imageWidth
                        , textWidth
                        , textPadding
                        , labelLocation == 1
                );

                labelStartX = horizontal.getStart();
                labelEndX = horizontal.getEnd();
                labelMinX = horizontal.getInnerStart();
                labelMaxX = horizontal.getInnerEnd();

                // The inner range from this call becomes the label quad's y range, despite the
                // sprite in the variable names.
                final ControlLabelBounds vertical = ControlLabelBounds.computeCentered(
                        height
                        , imageHeight
                        , textHeight
                );

                labelStartY = vertical.getStart();
                labelEndY = vertical.getEnd();
                spriteStartX = vertical.getInnerStart();
                spriteEndX = vertical.getInnerEnd();
            } else {
                final ControlLabelBounds horizontal = ControlLabelBounds.computeCentered(
                        width
                        , imageWidth
                        , textWidth
                );

                labelStartX = horizontal.getStart();
                labelEndX = horizontal.getEnd();
                labelMinX = horizontal.getInnerStart();
                labelMaxX = horizontal.getInnerEnd();

                final ControlLabelBounds vertical = ControlLabelBounds.computeAligned(
                        height
                        , imageHeight
                        , textHeight
                        , textPadding
                        , labelLocation == 3
                );

                labelStartY = vertical.getStart();
                labelEndY = vertical.getEnd();
                spriteStartX = vertical.getInnerStart();
                spriteEndX = vertical.getInnerEnd();
            }

            // The sprite is sized to the outer span of both results.
            sprite.setSize(labelEndX - labelStartX, labelEndY - labelStartY);

            // 24 floats hold 8 vertices of x, y and z: the label quad in indices 0 to 11, and the
            // sprite quad written by getVertices from index 12 at the offset labelStartX,
            // labelStartY.
            final float[] vertices = new float[12 * 2];
            vertices[0] = labelMinX;
            vertices[1] = spriteStartX;
            vertices[2] = 0.0f;
            vertices[3] = labelMinX;
            vertices[4] = spriteEndX;
            vertices[5] = 0.0f;

            vertices[6] = labelMaxX;
            vertices[7] = spriteStartX;
            vertices[8] = 0.0f;
            vertices[9] = labelMaxX;
            vertices[10] = spriteEndX;
            vertices[11] = 0.0f;

            vertices[12] = 0.0f;
            vertices[13] = 0.0f;
            vertices[14] = 0.0f;
            vertices[15] = 0.0f;
            vertices[16] = 0.0f;
            vertices[17] = 0.0f;
            vertices[18] = 0.0f;
            vertices[19] = 0.0f;
            vertices[20] = 0.0f;
            vertices[21] = 0.0f;
            vertices[22] = 0.0f;
            vertices[23] = 0.0f;

            sprite.getVertices(vertices, 12, labelStartX, labelStartY);
            mesh.setVertices(vertices);

            // Each UV has three parts, u, v and a texture slot; the third value is 0 for the four
            // label vertices and 1 for the four sprite vertices.
            mesh.setUvSize(3);

            final float[] uvCoords = new float[] {
                    0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                    , 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f
                    , 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f
                    , 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f
            };
            // The sprite writes its own UVs from index 12 with a stride of 3.
            sprite.getUV(uvCoords, 12, 3);

            mesh.setUV(uvCoords);
            // Vertices 0 to 3 form the label quad and 4 to 7 form the sprite quad; indices 3 and 4
            // are repeated at the join between the two.
            mesh.setIndices(new short[] {0, 1, 2, 3, 3, 4, 4, 5, 6, 7});
            // This runs after layout because it needs the new labelMinX and labelMaxX.
            checkVisibility();
        } else {
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
        }
    }

    private synchronized void checkVisibility() {
        if (labelMinX < -999.0f && labelMaxX < -999.0f) {
            return;
        }
        // Same rounding as renderLabel, so the text is measured at the size it will be drawn.
        final int h = (int)(textHeight * resolution + 0.5f);
        textPaint.setTextSize(h);
        // The available width in pixels; a label span of 3 units at resolution 32 gives 96 pixels.
        final float desiredWidth = (labelMaxX - labelMinX) * resolution;
        // Text that is too wide is cut at the end and given an ellipsis to fit desiredWidth, and
        // empty or null text becomes "".
        this.displayText = (TextUtils.isEmpty(text)) ? "" : TextUtils.ellipsize(text, textPaint, desiredWidth, TextUtils.TruncateAt.END).toString();
        // renderLabel uses this flag to choose between displayText and text.
        this.truncated = !TextUtils.equals(text, displayText);

        // The label is drawn again for the new bounds and size.
        textDirty = true;
    }
}
