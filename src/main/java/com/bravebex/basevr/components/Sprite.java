/*
 * Describes one image inside a texture atlas and turns it into a four-corner quad: getUV maps the
 * frame rectangle to texture coordinates, and getVertices maps the sprite to positions scaled to
 * size. spriteSize holds the untrimmed size, spriteSourceSize the trimmed rectangle within it, and
 * clipping cuts fractions of spriteSize off each side. Both getUV and getVertices fill an empty
 * spriteSourceSize from spriteSize and set the visible flag that isVisible reads, so isVisible
 * reflects the last geometry call. Copies share one ImmutableSharedTexture.
 */
package com.bravebex.basevr.components;

import android.graphics.Rect;
import android.graphics.RectF;

public class Sprite {

    protected ImmutableSharedTexture sharedTexture = null;
    /**
     * Pixel rectangle of the sprite within the atlas image, set from x, y, width and height.
     */
    protected Rect frame = new Rect();
    /**
     * Target size of the quad; getVertices scales spriteSize pixels to it.
     */
    protected RectF size = new RectF(0, 0, 1, 1);
    /**
     * Fractions of spriteSize removed from the left, top, right and bottom; an opposite pair
     * summing to 1 or more makes isVisible false.
     */
    protected RectF clipping = new RectF(0, 0, 0, 0);
    protected Rect spriteSize = new Rect();
    protected Rect spriteSourceSize = new Rect();
    /**
     * Whole atlas size in pixels, the divisor for every UV value.
     */
    protected Rect imageSize = new Rect();
    protected String key = null;
    protected boolean isFitXY = true;
    /**
     * Written only by getUV and getVertices.
     */
    protected boolean visible = false;

    public Sprite(SharedTexture texture) {
        sharedTexture = new ImmutableSharedTexture(texture);
    }

    public Sprite(ImmutableSharedTexture texture) {
        sharedTexture = texture;
    }

    /**
     * Geometry is copied into new rectangles so the copy can change without touching the original,
     * but clipping starts at zero and visible at false rather than being copied.
     */
    public Sprite(Sprite sprite) {
        sharedTexture = sprite.sharedTexture;
        frame = new Rect(sprite.frame);
        size = new RectF(sprite.size);
        spriteSize = new Rect(sprite.spriteSize);
        spriteSourceSize = new Rect(sprite.spriteSourceSize);
        imageSize = new Rect(sprite.imageSize);
        isFitXY = sprite.isFitXY;
        key = sprite.key;
    }

    public boolean equalsTexture(final Sprite sprite) {
        return sprite != null && sharedTexture != null && sharedTexture.equalsTexture(sprite.sharedTexture);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setClipping(float left, float top, float right, float bottom) {
        clipping.set(left, top, right, bottom);
    }

    public void setFrame(int x, int y, int w, int h) {
        frame.set(x, y, w + x, h + y);
    }

    public void setSize(float w, float h) {
        size.set(0, 0, w, h);
    }

    public void setSpriteSize(int w, int h) {
        spriteSize.set(0, 0, w, h);
    }

    public void setSourceSize(int x, int y, int w, int h) {
        spriteSourceSize.set(x, y, x + w, y + h);
    }

    public void setImageSize(int w, int h) {
        imageSize.set(0, 0, w, h);
    }

    public void setFitXY(boolean fitXY) {
        isFitXY = fitXY;
    }

    public boolean isFitXY() {
        return isFitXY;
    }

    public double getK() {
        // Width over height of the untrimmed size, so 200 by 100 gives 2.0; a zero height gives
        // infinity or NaN from double division.
        return spriteSize.width() / (double)spriteSize.height();
    }

    public RectF getPaddings() {
        // No size, or no trim, means no padding.
        if(spriteSize.isEmpty() || spriteSize.equals(spriteSourceSize)) {
            return new RectF();
        }

        final float width = spriteSize.width();
        final float height = spriteSize.height();

        // Each side's trimmed margin as a fraction of the untrimmed size; a 100 by 50 sprite with
        // source rectangle 10,5 to 90,45 gives 0.1 on every side.
        return new RectF(
                spriteSourceSize.left / width,
                spriteSourceSize.top / height,
                (spriteSize.right - spriteSourceSize.right) / width,
                (spriteSize.bottom - spriteSourceSize.bottom) / height
                );
    }

    public ImmutableSharedTexture getSharedTexture() {
        return sharedTexture;
    }

    public int getTextureId() {
        if(sharedTexture == null) {
            return -1;
        }

        return sharedTexture.getTextureId();
    }

    public boolean isVisible() {
        return !size.isEmpty()
                && clipping.left + clipping.right < 1
                && clipping.top + clipping.bottom < 1
                && visible;
    }

    public float[] getVertices() {
        final float[] vertices = new float[4 * 3];
        // Returns null rather than an array when the quad has no area.
        return getVertices(vertices, 0, 0, 0) ? vertices : null;
    }

    public float[] getUV() {
        final float[] uv = new float[4 * 2];
        return getUV(uv, 0) ? uv : null;
    }

    public short[] getIndices() {
        final short[] indices = new short[] {0, 1, 2, 3};
        return indices;
    }

    public boolean getVertices(final float[] vertices, final int offset) {
        return getVertices(vertices, offset, 0, 0);
    }

    public boolean getUV(final float[] uv, final int offset) {
        return getUV(uv, offset, 2);
    }

    public boolean getIndices(final short[] indices, final int offset) {
        // Rejects a null array, or one without four slots from offset onward, and writes nothing.
        if(indices == null || offset < 0 || offset + 4 > indices.length) {
            return false;
        }

        indices[offset] = 0;
        indices[offset + 1] = 1;
        indices[offset + 2] = 2;
        indices[offset + 3] = 3;

        return true;
    }

    /**
     * step is the distance between consecutive corners in the array, 2 for packed UVs; corners go
     * top-left, bottom-left, top-right, bottom-right.
     */
    public boolean getUV(final float[] uv, final int offset, final int step) {
        if(spriteSourceSize.isEmpty()) {
            spriteSourceSize.set(spriteSize);
        }

        final float clippingLeft = spriteSize.width() * clipping.left;
        final float clippingRight = spriteSize.width() * clipping.right;
        final float clippingTop = spriteSize.height() * clipping.top;
        final float clippingBottom = spriteSize.height() * clipping.bottom;

        // Trimmed margins are subtracted and clipping added, then the result is clamped to the
        // frame: frame left 100, trimmed margin 10 and clipping.left 0.2 of a 100-wide sprite give
        // max(100, 100 - 10 + 20) = 110, so u is 110 / 512 for a 512-wide atlas.
        final float left = Math.max(frame.left, frame.left - spriteSourceSize.left + clippingLeft);
        final float top = Math.max(frame.top, frame.top - spriteSourceSize.top + clippingTop);
        final float right = Math.min(frame.right, frame.right + (spriteSize.right - spriteSourceSize.right) - clippingRight);
        final float bottom = Math.min(frame.bottom, frame.bottom + (spriteSize.bottom - spriteSourceSize.bottom) - clippingBottom);

        visible = left < right && top < bottom;

        if(!visible) {
            return false;
        }
        
        uv[offset] = left / imageSize.width();
        uv[offset + 1] = top / imageSize.height();

        uv[offset + step] = left / imageSize.width();
        uv[offset + step + 1] = bottom / imageSize.height();

        uv[offset + 2 * step] = right / imageSize.width();
        uv[offset + 2 * step + 1] = top / imageSize.height();

        uv[offset + 3 * step] = right / imageSize.width();
        uv[offset + 3 * step + 1] = bottom / imageSize.height();

        return true;
    }

    public boolean getVertices(final float[] vertices, final int offset, final float originX, final float originY) {
        if(spriteSourceSize.isEmpty()) {
            spriteSourceSize.set(spriteSize);
        }

        // Units per source pixel on each axis; a size of 2 by 1 over a 100 by 100 sprite gives
        // 0.02 and 0.01.
        final double xScale = size.width() / (double)spriteSize.width();
        final double yScale = size.height() / (double)spriteSize.height();

        final float clippingLeft = spriteSize.width() * clipping.left;
        final float clippingRight = spriteSize.width() * clipping.right;
        final float clippingTop = spriteSize.height() * clipping.top;
        final float clippingBottom = spriteSize.height() * clipping.bottom;

        final float left;
        final float right;
        final float top;
        final float bottom;

        // Fit-XY stretches each axis on its own and ignores aspect ratio.
        if(isFitXY) {
            left = originX + (float) (xScale * Math.max(spriteSourceSize.left, clippingLeft));
            top = originY + (float) (yScale * Math.max(spriteSourceSize.top, clippingTop));
            right = originX + (float) (xScale * Math.min(spriteSourceSize.right, spriteSize.right - clippingRight));
            bottom = originY + (float) (yScale * Math.min(spriteSourceSize.bottom, spriteSize.bottom - clippingBottom));
        } else {
            // Otherwise the smaller scale keeps the aspect ratio and the spare space is split
            // evenly: with the scales above, 0.01 and a left padding of (2 - 1) / 2 = 0.5 place
            // the quad from x 0.5 to 1.5.
            final double scale =  Math.min(xScale, yScale);
            final float leftPadding = (size.width() - (float) (scale * spriteSize.width())) / 2f;
            final float topPadding = (size.height() - (float) (scale * spriteSize.height())) / 2f;
            left = originX + (float) (scale * Math.max(spriteSourceSize.left, clippingLeft)) + leftPadding;
            top = originY + (float) (scale * Math.max(spriteSourceSize.top, clippingTop)) + topPadding;
            right = originX + (float) (scale * Math.min(spriteSourceSize.right, spriteSize.right - clippingRight)) + leftPadding;
            bottom = originY + (float) (scale * Math.min(spriteSourceSize.bottom, spriteSize.bottom - clippingBottom)) + topPadding;
        }

        visible = left < right && top < bottom;

        if(!visible) {
            return false;
        }

        // z is always 0, and corners follow the order getUV uses, so indices 0 to 3 line up with
        // both arrays.
        vertices[offset] = left;
        vertices[offset + 1] = top;
        vertices[offset + 2] = 0;

        vertices[offset + 3] = left;
        vertices[offset + 4] = bottom;
        vertices[offset + 5] = 0;

        vertices[offset + 6] = right;
        vertices[offset + 7] = top;
        vertices[offset + 8] = 0;

        vertices[offset + 9] = right;
        vertices[offset + 10] = bottom;
        vertices[offset + 11] = 0;

        return true;
    }
}
