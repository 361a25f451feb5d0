/*
 * Shows one line of text as a textured rectangle mesh, with an optional blinking cursor rectangle
 * drawn at the end of the text. Setters change the text, colors, padding or gravity and mark the
 * control dirty. onUpdate then starts a background thread that draws the text into a bitmap, hands
 * it to the shared texture and moves the cursor. init wires the mesh to the texture and creates
 * the cursor, but only if a nonzero cursor color was set before it runs.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class TextboxControl extends MeshControl {
    private Mesh mesh;
    private MeshBuilder meshBuilder;
    private SharedTexture texture;
    private String text;
    /**
     * Set by the setters and cleared by onUpdate when it starts a render.
     */
    private boolean dirty;
    /**
     * Volatile because the render thread clears it while onUpdate reads it.
     */
    private volatile boolean rendering;
    private boolean textAutowidth;
    private boolean gravityCenter;
    private int backgroundColor;
    private int cursorColor;
    private RectangleControl cursorControl;
    private long blinkPeriod;
    /**
     * Position in milliseconds within one full on/off cycle, which lasts 2 * blinkPeriod.
     */
    private long blinkTime;
    /**
     * Distance in control units from the left edge to the end of the drawn text, used to place the
     * cursor.
     */
    private float textOffset;
    /**
     * Extra bitmap height, as a fraction of the font's line height.
     */
    private float padding;
    private final Paint textPaint;

    public TextboxControl() {
        this.mesh = new Mesh();
        this.meshBuilder = new MeshBuilder(this.mesh);
        this.texture = new SharedTexture();
        this.text = null;
        this.dirty = false;
        this.textAutowidth = false;
        this.gravityCenter = false;
        this.backgroundColor = 0;
        this.cursorColor = 0;
        this.cursorControl = null;
        this.blinkPeriod = 500L;
        this.blinkTime = 0L;
        this.textOffset = 0.0F;
        this.padding = 0.4F;
        this.textPaint = new Paint();
        // -1 is opaque white in ARGB.
        this.textPaint.setColor(-1);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(25.0F);
    }

    private float getCursorX() {
        // The 0.1 gap matches the cursor width given in init.
        return this.getX() + this.textOffset + 0.1F;
    }

    // Renders the current text into the texture bitmap and repositions the cursor.
    private void checkVisibility() {
        String cropped = null;
        if(!TextUtils.isEmpty(this.text)) {
            // Without a cursor, long text is cut and ends with an ellipsis
            if(this.cursorControl == null && this.text.length() > 100) {
                cropped = this.text.substring(0, 98) + "\u2026";
            } else {
                cropped = this.text;
            }
        } else {
            cropped = " ";
        }

        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(cropped, 0, cropped.length(), textBounds);

        // Line height comes from the font metrics, not the glyphs, so every string gets the same
        // height.
        float textHeight = this.textPaint.descent() - this.textPaint.ascent();
        // With textHeight 30 and padding 0.4 this gives (int)(12 + 0.5 + 30) = 42 pixels.
        int bitmapHeight = (int)(this.padding * textHeight + 0.5F + textHeight);
        int bitmapWidth;
        if(this.textAutowidth && !textBounds.isEmpty()) {
            // The bitmap is as wide as the text, or wider to match the bitmap's aspect. For text
            // 100 wide, bitmapHeight 42 and textHeight 30: max(100, 140) + 2 = 142.
            bitmapWidth = Math.max(textBounds.width(), (int)((float)(textBounds.width() * bitmapHeight) / textHeight + 0.5F)) + 2;
            // Scales the width so the line height maps onto the control height.
            this.setWidth((float)textBounds.width() * this.getHeight() / textHeight);
        } else {
            // With a fixed width, the control's aspect ratio is kept. A control 4 wide and 1 high
            // with bitmapHeight 42 gives 168 pixels.
            bitmapWidth = (int)((float)(this.getWidth() * (float)bitmapHeight) / this.getHeight() + 0.5F);
        }

        // Clamped to 1 because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Math.max(1, bitmapHeight), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.backgroundColor);
        // Centres the line vertically in the padded bitmap.
        float baseline = -this.textPaint.ascent() + ((float)bitmapHeight - textHeight) / 2.0F;
        if(this.cursorControl != null && bitmapWidth < textBounds.width()) {
            // Text wider than the box: keep its end (near the cursor) visible
            canvas.drawText(cropped, (float)(bitmapWidth - textBounds.width()), baseline, this.textPaint);
            // The text end is clipped at the right edge, so the cursor goes there.
            this.textOffset = this.getWidth();
        } else if(this.gravityCenter) {
            float left = (float)(bitmapWidth - textBounds.width()) / 2.0F;
            canvas.drawText(cropped, left, baseline, this.textPaint);
            // The text's right edge is left plus its width, converted from pixels to control
            // units.
            this.textOffset = this.getWidth() * (((float)textBounds.width() + left) / (float)bitmapWidth);
        } else {
            canvas.drawText(cropped, 0.0F, baseline, this.textPaint);
            // Text 84 pixels wide in a 168-pixel bitmap on a control 4 wide gives an offset of 2.
            this.textOffset = this.getWidth() * ((float)textBounds.width() / (float)bitmapWidth);
        }

        this.texture.setBitmap(bitmap, true);
        // With autowidth this recomputes the width from the text; otherwise the width stays as it
        // was.
        this.setWidth(this.getTextWidth());
        if(this.cursorControl != null) {
            this.cursorControl.setX(this.getCursorX());
        }
    }

    public void backspace() {
        // On null or empty text nothing changes and no render is queued.
        if(!TextUtils.isEmpty(this.text)) {
            this.text = this.text.substring(0, this.text.length() - 1);
            this.dirty = true;
        }

    }

    @Override
    public void dismiss() {
        if(this.texture != null) {
            this.texture.deleteTexture();
            // Nulled so that a second dismiss does not delete the texture again.
            this.texture = null;
        }

        this.mesh.setSharedTexture((SharedTexture)null);
        super.dismiss();
    }

    public String getText() {
        return this.text == null?"":this.text;
    }

    /**
     * Uses the same scale as the autowidth branch of checkVisibility. It decides cropping by
     * cursorColor rather than by the cursor control, and measures an empty string, whose empty
     * bounds keep the current width.
     */
    public float getTextWidth() {
        float width = this.getWidth();
        if(this.textAutowidth) {
            String cropped = null;
            if(!TextUtils.isEmpty(this.text)) {
                if(this.cursorColor == 0 && this.text.length() > 100) {
                    cropped = this.text.substring(0, 98) + "\u2026";
                } else {
                    cropped = this.text;
                }
            } else {
                cropped = "";
            }

            Rect textBounds = new Rect();
            this.textPaint.getTextBounds(cropped, 0, cropped.length(), textBounds);
            if(!textBounds.isEmpty()) {
                float textHeight = this.textPaint.descent() - this.textPaint.ascent();
                width = textBounds.width() * this.getHeight() / textHeight;
            }
        }

        return width;
    }

    @Override
    public void init() {
        super.init();
        this.meshBuilder.set(true, false);
        this.mesh.setSharedTexture(this.texture);
        this.setMesh(this.mesh);
        // Setting a cursor color after init only shows or hides an existing cursor; it never
        // creates one.
        if(this.cursorColor != 0) {
            this.cursorControl = new RectangleControl();
            // The cursor is 0.1 wide, as high as the control, and offset 0.1 in z from it.
            ControlsBuilder.setBaseProperties(this.cursorControl, this.getCursorX(), this.getY(), this.getZ() - 0.1F, 0.0F, this.getPivotY(), 0.1F, this.getHeight());
            this.cursorControl.setColor(this.cursorColor);
            this.cursorControl.setParent(this.parent);
            this.cursorControl.setAlpha(1.0F);
            this.cursorControl.init();
        }

    }

    @Override
    public void onDraw(@NonNull GlEngine glEngine, @NonNull float[] view, @NonNull float[] perspective, @NonNull float[] modelView, int viewIndex) {
        super.onDraw(glEngine, view, perspective, modelView, viewIndex);
        if(this.isVisible()) {
            // Nothing is drawn for the cursor until the texture has loaded and the visibility test
            // passes.
            if(!this.mesh.isTextureWaiting() && this.getVisibilityTestResult(viewIndex) != 0) {
                // The cursor is drawn during the first half of each blink period
                if(this.cursorControl != null && this.blinkTime < this.blinkPeriod) {
                    // The position is refreshed every frame so the cursor follows both the control
                    // and the latest textOffset.
                    this.cursorControl.setPosition(this.getCursorX(), this.getY(), this.getZ() - 0.1F);
                    this.cursorControl.onDraw(glEngine, view, perspective, modelView, viewIndex);
                }
            }
        }
    }

    @Override
    public void onUpdate(long dt) {
        super.onUpdate(dt);
        if(this.isVisible()) {
            if(this.dirty && !this.rendering) {
                // Cleared before the thread starts, so each change renders once. A change made
                // during rendering sets the flag again and starts another pass after it ends.
                this.dirty = false;
                this.rendering = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TextboxControl.this.checkVisibility();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            TextboxControl.this.rendering = false;
                        }

                    }
                })).start();
            }

            if(this.cursorControl != null) {
                this.cursorControl.onUpdate(dt);
                // The wall clock is used, not dt, so all textboxes blink in phase. With a 500 ms
                // period, blinkTime runs from 0 to 999.
                this.blinkTime = System.currentTimeMillis() % (2L * this.blinkPeriod);
            }

        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.dirty = true;
    }

    public void setCursorColor(int color) {
        // Does not mark the control dirty; only the cursor's own visibility and color change.
        this.cursorColor = color;
        if(this.cursorControl != null) {
            if(this.cursorColor != 0) {
                this.cursorControl.setVisible(true);
                this.cursorControl.setColor(color);
            } else {
                this.cursorControl.setVisible(false);
            }
        }

    }

    public void setGravityCenter() {
        // Centring can only be turned on; nothing here turns it off.
        if(!this.gravityCenter) {
            this.gravityCenter = true;
            this.dirty = true;
        }

    }

    public void setPadding(float padding) {
        if(this.padding != padding) {
            this.padding = padding;
            this.dirty = true;
        }
    }

    public void setText(String text) {
        // When the current text is null, any value is stored and queues a render, even null.
        if(this.text == null || !this.text.equals(text)) {
            this.text = text;
            this.dirty = true;
            // The width updates at once, while the bitmap follows on the next render.
            this.setWidth(this.getTextWidth());
        }

    }

    public void setTextAutowidth(boolean textAutowidth) {
        // Does not mark the control dirty, so it takes effect on the next render.
        this.textAutowidth = textAutowidth;
    }

    public void setTextColor(int color) {
        if(this.textPaint.getColor() != color) {
            this.textPaint.setColor(color);
            this.dirty = true;
        }

    }

    @Override
    public void updateSize() {
        super.updateSize();
        float width = this.getWidth();
        float height = this.getHeight();
        // A zero width or height skips building the mesh.
        if(width != 0.0F && height != 0.0F) {
            this.meshBuilder.setSize(width, height).buildRectangle();
        }

    }
}
