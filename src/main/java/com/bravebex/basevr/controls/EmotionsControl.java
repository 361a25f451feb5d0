/*
 * Draws a horizontal row of emotion icons as a VR control, with an optional text label above each
 * icon, and reports which icon the gaze ray is on. setEmotions supplies the entries, and each
 * entry's orderIndex picks its slot in the row. updateSize rebuilds the icon mesh, and also the
 * label mesh when text is enabled. Label and colour setters raise a flag. onUpdate then starts a
 * background thread that paints all labels side by side into one shared bitmap, stores their
 * measured bounds in textRects and calls invalidateSize. A gaze hit stores the hit entry's array
 * index in uid.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class EmotionsControl extends Control {
    /**
     * Holds every icon quad in one triangle strip, textured from the first entry's normal sprite.
     */
    private Mesh spriteMesh = new Mesh();
    private Mesh textMesh = new Mesh();
    private float spriteSize = 0.7f;
    private float spriteSpace = 0.0f;
    private EmotionInfo[] emotions = null;
    /**
     * Inverse of orderIndex: slot number to array index, used by the hit test.
     */
    private int[] indexByOrder = null;
    private SceneManager sceneManager = null;
    private boolean textEnabled = false;
    private Paint textPaint = null;
    /**
     * Written by the label thread in checkVisibility and read in buildTextMesh. Each rect's right
     * edge is that label's width in pixels.
     */
    private volatile Rect[] textRects = null;
    private SharedTexture textTexture = null;
    private boolean textsChanged = false;
    /**
     * Pixels per world unit. With textHeight 1 and resolution 25 the bitmap is 25 px tall, and a
     * 50 px wide label is drawn 2 units wide.
     */
    private float resolution = 25f;
    private float textPadding = 1.0f;
    /**
     * World height of the label band. Only setTextPadding changes it, and checkVisibility reads
     * it.
     */
    private float textHeight = 1.0f;
    private int textColor = 0;
    private int backgroundColor = 0;

    public EmotionsControl(@NonNull final BravebexContext context) {
        super();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textTexture = new SharedTexture();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void dismiss() {
        // Both meshes are destroyed before the base class is dismissed.
        if (spriteMesh != null) {
            spriteMesh.destroy();
        }
        if (textMesh != null) {
            textMesh.destroy();
        }
        super.dismiss();
    }

    public void setEmotions(EmotionInfo[] emotions) {
        // The caller's array and its EmotionInfo objects are kept, not copied, so later setters
        // change those same objects. The mesh is not rebuilt here.
        this.emotions = emotions;
        if(this.emotions != null) {
            indexByOrder = new int[emotions.length];
            for(int i = 0; i < indexByOrder.length; i++) {
                // indexByOrder maps a display slot to an array index. orderIndex values must be a
                // permutation of 0..length-1: a value outside that range throws, and a duplicate
                // leaves a slot unset.
                indexByOrder[this.emotions[i].orderIndex] = i;
            }
        } else {
            indexByOrder = null;
        }
    }

    public void setSpriteSpace(float spriteSpace) {
        this.spriteSpace = spriteSpace;
    }

    public void setSpriteSize(float spriteSize) {
        // The 0.1 floor keeps the slot step positive, because the hit test and buildSpriteMesh
        // divide by it.
        this.spriteSize = Math.max(0.1f, spriteSize);
    }

    /**
     * Read by updateSize and onDraw. It does not set textsChanged, so no labels are rendered until
     * a label or colour setter runs.
     */
    public void setEnableText(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textsChanged = true;
    }

    public boolean getIsActive(int index) {
        // An index that is out of range or has no emotions reads as inactive and does not throw.
        if(emotions != null && index < emotions.length && index >= 0) {
            return emotions[index].isActive;
        }
        return false;
    }

    public void setActiveEmotion(int index, boolean isActive) {
        if(emotions != null && index < emotions.length && index >= 0) {
            emotions[index].isActive = isActive;
        }
    }

    public void setActiveEmotions(boolean[] isActive) {
        // Only the overlap of the two arrays is copied, and extra flags are ignored. The icons
        // change only when buildSpriteMesh runs again.
        if(emotions != null && isActive != null) {
            int length = Math.min(emotions.length, isActive.length);
            for (int i = 0; i < length; i++) emotions[i].isActive = isActive[i];
        }
    }

    public boolean[] getActiveEmotions() {
        if(emotions == null) {
            return null;
        }
        boolean[] isActive = new boolean[emotions.length];
        for (int i = 0; i < isActive.length; i++) {
            // Null entries are reported as inactive.
            isActive[i] = emotions[i] != null && emotions[i].isActive;
        }
        return isActive;
    }

    public void clearActive() {
        // Resets both the active flag and the label of each entry.
        if(emotions != null) {
            for (EmotionInfo emotionInfo : emotions) {
                emotionInfo.isActive = false;
                emotionInfo.label = "";
            }
        }
    }

    public void setTexts(String[] texts) {
        if(emotions != null && texts != null) {
            int length = Math.min(emotions.length, texts.length);
            // Null texts become empty labels. The raised flag makes the next visible onUpdate
            // render the labels again.
            for (int i = 0; i < length; i++) emotions[i].label = texts[i] != null ? texts[i] : "";
            textsChanged = true;
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        textsChanged = true;
    }
    public int getTextColor() {
        return this.textColor;
    }
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setResolution(float resolution) {
        // Re-layout happens only when the value really changes.
        if(this.resolution != resolution) {
            this.resolution = resolution;
            invalidateSize();
        }
    }

    public void setTextPadding(float padding) {
        textPadding = Math.max(0f,padding);
        // The height comes from getHeight() and the current spriteSize at call time, so set both
        // first. For example, height 2, padding 0.3 and sprite 0.7 give a textHeight of 1.0.
        textHeight = Math.max(0f, getHeight() - padding - spriteSize);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        buildSpriteMesh();
        if(textEnabled) {
            buildTextMesh();
        }
    }

    /**
     * Compares squared distances, so no square root is needed.
     */
    private boolean isWithinRadius(final double x, final double y, final double radius) {
        return Math.pow(x, 2) + Math.pow(y, 2) <= radius * radius;
    }

    @Override
    public boolean isLookingAtObject(float[] headView, @NonNull final Ray ray) {
        if (isFocusable() && isVisible() && headView != null) {
            final Vector3d cursor = getCursorPosition(headView, ray);
            // The cursor's x and y are scaled by width and height into control units. The slot is
            // the truncated cursorX divided by the step, and the icon's centre is at (slot start
            // plus half a size, half a size). For example, size 0.7, space 0.3 and cursorX 1.2
            // give slot 1 with its centre at x 1.35. That is a hit if the cursor is within 0.35 of
            // (1.35, 0.35).
            if (cursor.z >= 0.0) {
                final double cursorX = cursor.x * getWidth();
                final double cursorY = cursor.y * getHeight();
                final float spriteSize = this.spriteSize;
                final float spriteSpace = this.spriteSpace;
                final int index = (int) (cursorX / (spriteSize + spriteSpace));
                final double centerX = (spriteSize + spriteSpace) * index + spriteSize / 2f;

                final double radius = spriteSize / 2f;

                if (indexByOrder != null && index >= 0 && index < indexByOrder.length
                        && isWithinRadius(cursorX - centerX, cursorY - radius, spriteSize / 2f)) {
                    // uid is an array index, not a slot. The autoclick progress restarts only when
                    // the gaze moves to a different emotion, so staying on one icon keeps its
                    // dwell time.
                    if (uid != indexByOrder[index]) {
                        uid = indexByOrder[index];
                        if (sceneManager != null) {
                            sceneManager.restartAutoclickProgress();
                        }
                    }
                    return true;
                }
            }

            // A miss clears the target. If the control is unfocusable, hidden or has no headView,
            // uid is left unchanged.
            uid = -1;
        }

        return false;
    }

    @Override
    public void onUpdate(final long frameTime) {
        super.onUpdate(frameTime);

        // The flag is cleared before the thread starts, so one batch of changes starts one render.
        // Any exception is only printed.
        if ( textsChanged && isVisible()) {
            textsChanged = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkVisibility();
                        invalidateSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDraw(@NonNull final GlEngine glEngine,
                       @NonNull final float[] parentMatrix,
                       @NonNull final float[] eye,
                       @NonNull final float[] perspective,
                       final int visibilityTestResult) {
        super.onDraw(glEngine, parentMatrix, eye, perspective, visibilityTestResult);

        // Nothing is drawn while either mesh is waiting for its texture, and this includes the
        // label mesh when text is disabled.
        if (spriteMesh == null ||
            !isVisible() ||
            spriteMesh.isTextureWaiting() ||
            textMesh == null ||
            !isVisible() || textMesh.isTextureWaiting()) {
            return;
        }
        spriteMesh.update();
        textMesh.update();

        calcModelViewProjection(parentMatrix, perspective, visibilityTestResult);

        // A visibility result of 0 means the control is culled for this eye.
        if (getVisibilityTestResult(visibilityTestResult) == 0) return;

        spriteMesh.setAlpha(getAlpha());
        glEngine.drawMesh(modelViewProjection, spriteMesh);

        // Labels are drawn after the icons and use the same matrix.
        if (textEnabled) {
            textMesh.setAlpha(getAlpha());
            glEngine.drawMesh(modelViewProjection, textMesh);
        }
    }



    private void buildSpriteMesh() {
        final float width = getWidth();
        // Fields are copied into locals so one build sees consistent values.
        final float spriteSize = this.spriteSize;
        final float spriteSpace = this.spriteSpace;

        final EmotionInfo[] emotions = this.emotions;

        if (emotions != null && emotions.length > 0 && width > 0 && spriteSize > 0) {
            // Each quad samples this one texture, so all sprites are expected to share it.
            spriteMesh.setSharedTexture(emotions[0].normalSprite.getSharedTexture());
            // Counts how many icons fit when the last one needs no trailing gap. For example,
            // width 3, size 0.7 and space 0.3 give 3.3 / 1.0 = 3. Only that many leading array
            // entries are considered, even though they are placed by orderIndex.
            int numberOfSprites = (int) ((width + spriteSpace) / (spriteSize + spriteSpace));
            numberOfSprites = Math.min(numberOfSprites, emotions.length);

            int nullCount = 0;
            for (int i = 0; i < numberOfSprites; i++) {
                if (emotions[i] == null || emotions[i].normalSprite == null) {
                    nullCount++;
                }
            }
            final int validSprites = numberOfSprites - nullCount;

            if (validSprites == 0) {
                return;
            }

            // Each quad has 4 vertices of 3 floats and 4 UVs of 2 floats. It has 4 strip indices,
            // plus 2 joining indices between neighbours, so 3 quads need 16 indices.
            final float[] vertices = new float[12 * validSprites];
            final float[] uv = new float[8 * validSprites];
            final short[] indices = new short[(4 * validSprites + 2 * (validSprites - 1))];

            int currentSprite = 0;

            int vCounter = 0;
            int uvCounter = 0;
            int iCounter = 0;
            int vIndex = 0;

            for (int i = 0; i < numberOfSprites; i++) {
                if (emotions[i] == null) {
                    continue;
                }
                Sprite next = emotions[i].normalSprite;
                // The active sprite is used only when it has the same texture as the normal
                // sprite. Otherwise the normal sprite is drawn even while the entry is active.
                Sprite nextActive = emotions[i].activeSprite != null && emotions[i].normalSprite.equalsTexture(emotions[i].activeSprite)
                                    ? emotions[i].activeSprite
                                    : emotions[i].normalSprite;
                if (next == null) {
                    continue;
                }
                next.setSize(spriteSize, spriteSize);
                nextActive.setSize(spriteSize, spriteSize);
                if (emotions[i].isActive) {
                    // x is placed by display slot, and y starts at 0 for each icon.
                    nextActive.getVertices(vertices, vCounter, (spriteSize + spriteSpace) * emotions[i].orderIndex, 0.0f);
                    nextActive.getUV(uv, uvCounter);
                } else {
                    next.getVertices(vertices, vCounter, (spriteSize + spriteSpace) * emotions[i].orderIndex, 0.0f);
                    next.getUV(uv, uvCounter);
                }

                if (currentSprite > 0) {
                    // Repeating the previous quad's last vertex and this quad's first vertex makes
                    // degenerate triangles, so one strip holds separate quads:
                    // 0,1,2,3,3,4,4,5,6,7.
                    indices[iCounter++] = (short) (vIndex - 1);
                    indices[iCounter++] = (short) vIndex;
                }

                for (int j = 0; j < 4; j++) {
                    indices[iCounter++] = (short) (vIndex);
                    vIndex++;

                }

                vCounter += 12;
                uvCounter += 8;
                currentSprite++;
            }

            spriteMesh.setVertices(vertices);
            spriteMesh.setUV(uv);
            spriteMesh.setUvSize(2);
            spriteMesh.setIndices(indices);
        } else {
            // Without entries, width or size the mesh is emptied, so nothing stale is drawn.
            spriteMesh.setUV(null);
            spriteMesh.setIndices(null);
            spriteMesh.setVertices(null);
        }
    }

    private void buildTextMesh() {
        final float width = getWidth();
        final float height = getHeight();
        final float spriteSize = this.spriteSize;
        final float spriteSpace = this.spriteSpace;
        final EmotionInfo[] emotions = this.emotions;
        final Rect[] textRects = this.textRects;

        // Nothing is built until checkVisibility has produced textRects once.
        if (emotions != null && textRects != null && textRects.length > 0 && width > 0 && height > 0) {
            textMesh.setSharedTexture(textTexture);

            final float step = spriteSize + spriteSpace;

            final float[] vertices = new float[12 * textRects.length];
            final float[] uv = new float[8 * textRects.length];
            final short[] indices = new short[4 * textRects.length + 2 * (textRects.length - 1)];

            float offset = spriteSize / 2;

            int vCounter = 0;
            int uvCounter = 0;
            int iCounter = 0;
            int vIndex = 0;
            float textureOffset = 0f;
            float textOffsetX = 0f;

            for (int i = 0; i < textRects.length; i++) {
                // Each label is centred over its emotion's display slot.
                offset = spriteSize / 2 + step * (i < emotions.length && emotions[i] != null ? emotions[i].orderIndex : i);
                // Converts the label's pixel width into world units.
                float textWidth = textRects[i].right / resolution;
                vertices[vCounter++] = offset - textWidth / 2;
                // Each label quad spans from just above the icon (sprite size plus padding) up to
                // the control's top.
                vertices[vCounter++] = spriteSize + textPadding;
                vertices[vCounter++] = 0.0f;
                vertices[vCounter++] = offset - textWidth / 2;
                vertices[vCounter++] = height;
                vertices[vCounter++] = 0.0f;
                vertices[vCounter++] = offset + textWidth / 2;
                vertices[vCounter++] = spriteSize + textPadding;
                vertices[vCounter++] = 0.0f;
                vertices[vCounter++] = offset + textWidth / 2;
                vertices[vCounter++] = height;
                vertices[vCounter++] = 0.0f;

                // Labels are packed left to right in the bitmap in array order, so each u range
                // runs from the end of the previous label to the running pixel sum over the
                // texture width. With widths 40 and 60 on a 100 px texture, the ranges are 0 to
                // 0.4 and 0.4 to 1.0.
                float textureEnd = ((float) textRects[i].right + textOffsetX) / textTexture.getWidth();
                uv[uvCounter++] = textureOffset;
                uv[uvCounter++] = 0.0f;
                uv[uvCounter++] = textureOffset;
                uv[uvCounter++] = 1.0f;
                uv[uvCounter++] = textureEnd;
                uv[uvCounter++] = 0.0f;
                uv[uvCounter++] = textureEnd;
                uv[uvCounter++] = 1.0f;

                if (i > 0) {
                    indices[iCounter++] = (short) (vIndex - 1);
                    indices[iCounter++] = (short) vIndex;
                }

                for (int j = 0; j < 4; j++) {
                    indices[iCounter++] = (short) (vIndex);
                    vIndex++;

                }

                textOffsetX += textRects[i].right;
                textureOffset = textureEnd;
            }

            textMesh.setUV(uv);
            textMesh.setIndices(indices);
            textMesh.setVertices(vertices);
        } else {
            textMesh.setUV(null);
            textMesh.setIndices(null);
            textMesh.setVertices(null);
        }
    }

    /**
     * Runs on the background thread from onUpdate. It measures every label, paints them into one
     * new bitmap and publishes the result.
     */
    private void checkVisibility() {
        final EmotionInfo[] emotions = this.emotions;
        if (emotions == null) return;

        final Rect[] textRects = new Rect[emotions.length];

        // The bitmap's pixel height, which is also used as the font size.
        int mHeight = (int) (textHeight * resolution);
        textPaint.setTextSize(mHeight);
        textPaint.setColor(textColor);
        // Shadows the field and holds the font's line height, which is used to centre the text
        // vertically.
        final float textHeight = textPaint.descent() - textPaint.ascent();

        int mWidth = 0;
        for (int i = 0; i < emotions.length; i++) {
            // Null entries keep an empty rect, so they take no width and stay aligned by index
            // with the emotions array.
            textRects[i] = new Rect();
            if (emotions[i] == null) {
                continue;
            }
            if (emotions[i].label == null) {
                emotions[i].label = "";
            }
            textPaint.getTextBounds(emotions[i].label, 0, emotions[i].label.length(), textRects[i]);
            // The bitmap width is the sum of all the label widths.
            mWidth += textRects[i].right;

        }

        // Bitmap.createBitmap rejects zero sizes, and labels can measure 0 px (empty labels, or a
        // Paint that measures no bounds), so each side is at least 1 pixel.
        final Bitmap textBitmap = Bitmap.createBitmap(Math.max(1, mWidth), Math.max(1, mHeight), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(textBitmap);
        // Fills the whole bitmap, so the gaps around the glyphs show the background colour.
        canvas.drawColor(backgroundColor);
        float lastWidth = 0;

        for (int i = 0; i < emotions.length; i++) {
            if (emotions[i] == null) {
                continue;
            }
            // Moves the baseline below the ascent and centres the line in the bitmap. For example,
            // ascent -20, descent 5 and mHeight 25 put the baseline at y 20.
            float textY = -textPaint.ascent() + (mHeight - textHeight) / 2;
            canvas.drawText(emotions[i].label, lastWidth, textY, textPaint);
            lastWidth += textRects[i].right;
        }

        // The texture is set before the volatile textRects is published, so a reader that sees the
        // new rects also gets the new bitmap.
        textTexture.setBitmap(textBitmap, true);
        this.textRects = textRects;
    }

    /**
     * Mutable per-emotion data: normalSprite and activeSprite are the two looks, orderIndex is the
     * display slot, isActive picks which sprite is drawn, and label is the text above the icon.
     */
    public static class EmotionInfo {
        public Sprite normalSprite = null;
        public Sprite activeSprite = null;
        public int orderIndex = 0;
        public boolean isActive = false;
        public String label = "";

        public EmotionInfo() {}

        public EmotionInfo(Sprite normalSprite, Sprite activeSprite, int order, boolean isActive, String label) {
            this.normalSprite = normalSprite;
            this.activeSprite = activeSprite;
            this.orderIndex = order;
            this.isActive = isActive;
            this.label = label;
        }

        /**
         * Leaves the label empty.
         */
        public EmotionInfo(Sprite normalSprite, Sprite activeSprite, int order, boolean isActive) {
            this.normalSprite = normalSprite;
            this.activeSprite = activeSprite;
            this.orderIndex = order;
            this.isActive = isActive;
        }
    }
}
