/*
 * Draws a button as one mesh holding two quads: an image quad that uses the normal or focused
 * texture in slot 0, and a label quad that uses a bitmap of the text in slot 1. updateSize lays
 * out both quads from the image size, text size, padding and label side, then re-fits the text to
 * the new label width with a trailing ellipsis. Setters that change the label's look only set
 * textDirty. The next onUpdate on a visible control then starts a background thread that renders
 * the text bitmap, and the methods that read or write the text fields are synchronized because
 * that thread shares them. init creates the text texture, so no label bitmap is stored before it
 * runs.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

public class ButtonWithLabelControl extends MeshControl {
    // u, v and texture index per vertex: 0 = image, 1 = label text
    private static final float[] uvCoords = new float[] {
            0f, 0f, 0f,
            0f, 1f, 0f,
            1f, 0f, 0f,
            1f, 1f, 0f,

            0f, 0f, 1f,
            0f, 1f, 1f,
            1f, 0f, 1f,
            1f, 1f, 1f };
    /**
     * Lists image vertices 0–3 followed by label vertices 4–7, with 3 and 4 repeated where the two
     * quads join in the single index list.
     */
    private static final short[] indices = new short[] { 0, 1, 2, 3, 3, 4, 4, 5, 6, 7 };

    /**
     * The -1000 values mark label bounds that updateSize has not computed yet; checkVisibility
     * does nothing while both are still below -999.
     */
    private float textLeft = -1000, textRight = -1000;
    private SharedTexture normalTexture = null;
    private SharedTexture focusedTexture = null;
    private SharedTexture textTexture = null;
    private Mesh mesh = new Mesh();
    private float textPadding = 0f, textWidth = 0f, textHeight = 1f;
    private float imageWidth = 0f, imageHeight = 0f;
    private int textColor = 0xFFFFFFFF, backgroundColor = 0;
    private String text = "";
    private boolean textTruncated = false;
    private String displayText = "";
    private boolean textDirty = false;
    /**
     * Pixels per unit of control size. Both the ellipsize width and the text bitmap are measured
     * in these pixels.
     */
    private float resolution = 32f;
    // 0 = left, 1 = right, 2 = top, 3 = bottom
    private byte labelLocation = 3;
    private final TextPaint textPaint = new TextPaint();

    public ButtonWithLabelControl() {
        super();
        textPaint.setAntiAlias(true);
    }

    private synchronized void checkVisibility() {
        // Before the first layout there is no label width to fit the text into, so displayText
        // keeps its old value until updateSize runs.
        if (textLeft < -999f && textRight < -999f) {
            return;
        }

        // Rounds to the nearest pixel: a text height of 1 at a resolution of 32 gives a 32 px
        // font.
        int fontSize = (int) (textHeight * resolution + .5f);

        textPaint.setTextSize(fontSize);

        // The label width in pixels. With bounds from 0.2 to 2.2 at resolution 32, this is 2 × 32
        // = 64 px.
        float maxWidth = (textRight - textLeft) * resolution;

        // Text wider than the label bounds is cut with a trailing ellipsis. textDirty is set here
        // so the label is drawn again for the new bounds and size.
        displayText = TextUtils.isEmpty(text) ?
                "" :
                TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
        textTruncated = !TextUtils.equals(text, displayText);
        textDirty = true;
    }

    private synchronized void drawTextBitmap() {
        if (textTexture == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textTexture.setBitmap(null);
            return;
        }
        // The local text shadows the field. It is the ellipsized version only when checkVisibility
        // found the full text too wide.
        String text = textTruncated ?
                displayText :
                this.text;

        // A textWidth of zero or less means the label takes the full control width.
        float textWidth = this.textWidth <= 0 ?
                getWidth() :
                this.textWidth;
        int width = (int) (textWidth * resolution + .5f);
        int height = (int) (textHeight * resolution + .5f);

        textPaint.setTextSize(height);

        Rect bounds = new Rect();

        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setColor(textColor);

        float textBoundsHeight = textPaint.descent() - textPaint.ascent();
        // Places the baseline so the line's full ascent-to-descent height is centred in the
        // bitmap. For example, height 32 with ascent -30 and descent 8 gives a box of 38, so textY
        // = 30 + (32 - 38) / 2 = 27.
        float textY = -textPaint.ascent() + (height - textBoundsHeight) / 2;

        // Each side is at least 1 px, so a zero-sized label still yields a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(backgroundColor);

        float textX;
        // The text is pushed toward the image: a label on the right (1) starts at the left edge, a
        // label on the left (0) ends at the right edge, and top or bottom labels are centred.
        if (labelLocation == 1) {
            textX = 0;
        } else if (labelLocation == 0) {
            textX = width - bounds.width();
        } else {
            textX = (width - bounds.width()) / 2f;
        }
        canvas.drawText(text, textX, textY, textPaint);

        textTexture.setBitmap(bitmap, true);
    }

    private void drawTextSafely() {
        // This runs on a worker thread started by onUpdate. An exception is printed and dropped,
        // and the texture keeps its previous bitmap.
        try {
            drawTextBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (normalTexture != null) {
            normalTexture.deleteTexture();
            normalTexture = null;
        }
        if (focusedTexture != null) {
            focusedTexture.deleteTexture();
            focusedTexture = null;
        }
        if (textTexture != null) {
            textTexture.deleteTexture();
            textTexture = null;
        }
        // Detaches the textures that were just deleted, so the mesh holds no references to them
        // after dismissal.
        mesh.setSharedTexture(null);
        mesh.setSharedTexture(1, null);

        super.dismiss();
    }

    @Override
    public void focus() {
        super.focus();
        // Falls back to the normal texture when no focused texture was given.
        mesh.setSharedTexture(0, focusedTexture == null ? normalTexture : focusedTexture);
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
        textTexture = new SharedTexture();
        // The label texture lives in slot 1, which the third UV component of the label vertices
        // selects.
        mesh.setSharedTexture(1, textTexture);
        setMesh(mesh);
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);
        if (textDirty && isVisible()) {
            // The flag is cleared before the thread starts, so a change made during rendering sets
            // it again and brings another redraw on a later update. A hidden control keeps the
            // flag set until it becomes visible.
            textDirty = false;
            new Thread(this::drawTextSafely).start();
        }
    }

    public void setBackgroundColor(int argb) {
        backgroundColor = argb;
        textDirty = true;
    }

    public void setImageBitmap(Bitmap normalBitmap, Bitmap focusedBitmap) {
        setImageBitmap(normalBitmap, focusedBitmap, true);
    }

    public void setImageHeight(float imageHeight) {
        if (this.imageHeight != imageHeight) {
            this.imageHeight = imageHeight;
            invalidateSize();
        }
    }

    public void setImageSize(float imageWidth, float imageHeight) {
        setImageWidth(imageWidth);
        setImageHeight(imageHeight);
    }

    public void setImageWidth(float imageWidth) {
        if (this.imageWidth != imageWidth) {
            this.imageWidth = imageWidth;
            invalidateSize();
        }
    }

    public void setLabelLocation(byte labelLocation) {
        // Only 0 to 3 are accepted; any other value throws and leaves the current location
        // unchanged.
        if (labelLocation != 0 &&
                labelLocation != 1 &&
                labelLocation != 2 &&
                labelLocation != 3) {
            throw new IllegalArgumentException("labelLocation isn't correct.\n" +
                    "Valid values are ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM");
        }
        this.labelLocation = labelLocation;
    }

    public void setResolution(float resolution) {
        if (this.resolution != resolution) {
            this.resolution = resolution;
            invalidateSize();
        }
    }

    public void setSharedTexture(SharedTexture normalTexture, SharedTexture focusedTexture) {
        this.focusedTexture = focusedTexture;
        this.normalTexture = normalTexture;
        // Picks the focused texture only while the control is focused and one was given; otherwise
        // it uses the normal texture.
        mesh.setSharedTexture((isFocused() && focusedTexture != null ?
                focusedTexture :
                normalTexture));
    }

    public synchronized void setText(String value) {
        text = value;
        // Re-fits the new text to the current label width before marking it for redraw, so the
        // worker thread draws the updated displayText.
        checkVisibility();
        textDirty = true;
    }

    public void setTextColor(int textColor) {
        // Colour changes do not alter the layout, so marking the label for redraw is enough.
        this.textColor = textColor;
        textDirty = true;
    }

    public void setTextHeight(float textHeight) {
        if (this.textHeight != textHeight) {
            this.textHeight = textHeight;
            invalidateSize();
        }
    }

    public void setTextPadding(float textPadding) {
        if (this.textPadding != textPadding) {
            this.textPadding = textPadding;
            invalidateSize();
        }
    }

    public void setTextSize(float textWidth, float textHeight) {
        setTextWidth(textWidth);
        setTextHeight(textHeight);
    }

    public void setTextWidth(float textWidth) {
        if (this.textWidth != textWidth) {
            this.textWidth = textWidth;
            invalidateSize();
        }
    }

    @Override
    public void unfocus() {
        super.unfocus();
        mesh.setSharedTexture(0, normalTexture);
    }

    @Override
    public void updateSize() {
        super.updateSize();
        float width = getWidth();
        float height = getHeight();

        ControlLabelBounds horizontalBounds;
        ControlLabelBounds verticalBounds;

        // A label on the left or right is aligned along the width and centred vertically. A label
        // on the top or bottom is aligned along the height and centred horizontally. The boolean
        // argument is true for the right (1) and bottom (3) sides.
        if (labelLocation == 1 ||
                labelLocation == 0) {
            horizontalBounds = ControlLabelBounds.computeAligned(
                    width,
                    imageWidth,
                    textWidth,
                    textPadding,
                    labelLocation == 1
            );
            verticalBounds = ControlLabelBounds.computeCentered(
                    height,
                    imageHeight,
                    textHeight
            );
        } else {
            verticalBounds = ControlLabelBounds.computeAligned(
                    height,
                    imageHeight,
                    textHeight,
                    textPadding,
                    labelLocation == 3
            );
            horizontalBounds = ControlLabelBounds.computeCentered(
                    width,
                    imageWidth,
                    textWidth
            );
        }

        float imageLeft = horizontalBounds.getStart();
        float imageRight = horizontalBounds.getEnd();
        float imageTop = verticalBounds.getStart();
        float imageBottom = verticalBounds.getEnd();

        // Label edges are kept in fields because checkVisibility uses them to compute the
        // ellipsize width.
        textLeft = horizontalBounds.getInnerStart();
        textRight = horizontalBounds.getInnerEnd();

        float textTop = verticalBounds.getInnerStart();
        float textBottom = verticalBounds.getInnerEnd();

        // The vertex order matches uvCoords: each quad lists left-top, left-bottom, right-top,
        // right-bottom. Image corners come first, then label corners.
        mesh.setVertices(
                new float[] {
                        imageLeft, imageTop, 0f,
                        imageLeft, imageBottom, 0f,
                        imageRight, imageTop, 0f,
                        imageRight, imageBottom, 0f,
                        textLeft, textTop, 0f,
                        textLeft, textBottom, 0f,
                        textRight, textTop, 0f,
                        textRight, textBottom, 0f,
                });
        mesh.setUvSize(3);
        mesh.setUV(uvCoords);
        mesh.setIndices(indices);
        // The label width may have changed, so the text is re-fitted and marked dirty.
        checkVisibility();
    }

    public void setImageBitmap(Bitmap normalBitmap, Bitmap focusedBitmap, boolean recycleBitmaps) {
        if (normalTexture  != null) {
            normalTexture.deleteTexture();
            normalTexture = null;
        }
        // A fresh normal texture is always created, even when normalBitmap is null.
        normalTexture = new SharedTexture();
        normalTexture.setBitmap(normalBitmap, recycleBitmaps);

        if (focusedTexture != null) {
            focusedTexture.deleteTexture();
            focusedTexture = null;
        }
        // Without a focused bitmap, focusedTexture stays null, and focus() then falls back to the
        // normal texture.
        if (focusedBitmap != null){
            focusedTexture = new SharedTexture();
            focusedTexture.setBitmap(focusedBitmap, recycleBitmaps);
        }

        mesh.setSharedTexture(isFocused() && focusedTexture != null ? focusedTexture : normalTexture);
    }
}
