/*
 * Draws a row of page dots in one mesh, with the dot at index drawn from the active sprite and the
 * rest from the normal sprite. updateSize fits as many dots as the width allows, centers them, and
 * slides a window so the current index stays visible when count is larger than that number. Sprite
 * changes take effect at the next updateSize, while count, index, space and size changes request
 * one.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

public class PageDotsControl extends MeshControl {
    @NonNull
    private Mesh mesh = new Mesh();
    @Nullable
    private Sprite normalSprite = null;
    @Nullable
    private Sprite activeSprite = null;

    private int index = 0;
    private int count = 0;

    /**
     * First dot index shown; it is kept between calls, so the window moves only when index leaves
     * it.
     */
    private int firstVisibleIndex = 0;

    private float spriteSize = 0.7f;
    private float space = 0.8f;

    @SuppressWarnings("unused")
    public PageDotsControl() {
        super();
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void init() {
        super.init();
        setMesh(mesh);
    }

    public void setActiveSprite(final Sprite value) {
        activeSprite = value;
    }

    public void setCount(final int value) {
        if (count != value) {
            count = value;
            invalidateSize();
        }
    }

    public void setIndex(final int value) {
        if (index != value) {
            index = value;
            invalidateSize();
        }
    }

    public void setNormalSprite(final Sprite value) {
        normalSprite = value;
    }

    public void setSpace(final float value) {
        if(space != value) {
            // Clamped at 0; since spriteSize is at least 0.1, the divisor in updateSize never
            // reaches zero.
            space = Math.max(0, value);
            invalidateSize();
        }
    }

    public void setSpriteSize(final float value) {
        if(spriteSize != value) {
            spriteSize = Math.max(0.1f, value);
            invalidateSize();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        final float width = getWidth();
        final float height = getHeight();
        final Sprite sprite1 = normalSprite;
        // Without a sprite, any dots or any area, the mesh is emptied rather than left with old
        // geometry.
        if(sprite1 == null
                || count <= 0
                || width <= 0
                || height <= 0) {
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
            return;
        }
        // the mesh draws with the normal sprite's texture, so the active one must share it
        final Sprite sprite2 = activeSprite != null
                && activeSprite.equalsTexture(sprite1)
                ? activeSprite
                : normalSprite;

        mesh.setSharedTexture(sprite1.getSharedTexture());
        sprite1.setSize(spriteSize, spriteSize);
        sprite2.setSize(spriteSize, spriteSize);

        // For example, width 4, space 0.8 and size 0.7 give (4 + 0.8) / 1.5 = 3.2, so 3 dots fit;
        // adding one space to the width accounts for the gap the last dot doesn't need.
        final int visibleCount = Math.min(count, (int) ((width + space) / (spriteSize + space)));

        // Centers the row: 3 dots span 2.1 + 1.6 = 3.7, which leaves 0.15 on each side of a width
        // of 4.
        float spriteLeft = (width - ((spriteSize * visibleCount) + space * Math.max(0, visibleCount - 1))) / 2;
        final float spriteBottom = (height - spriteSize) / 2;

        // With count 10, 3 visible and index 5, a first index of 0 moves to 3, showing dots 3 to 5
        // with the active dot last; the clamp then keeps the first index between 0 and count -
        // visibleCount.
        if(index < firstVisibleIndex) {
            firstVisibleIndex = Math.max(0, index);
        } else if(index >= firstVisibleIndex + visibleCount - 1) {
            firstVisibleIndex = index - visibleCount + 1;
        }
        firstVisibleIndex = Math.max(0, Math.min(firstVisibleIndex, count - visibleCount));

        final float[] vertices = new float[visibleCount * 4 * 3];
        final float[] uvs = new float[visibleCount * 4 * 2];

        // one strip of quads joined by two degenerate indices between neighbours
        final short[] indices = new short[visibleCount * 4 + Math.max(0, visibleCount - 1) * 2];
        short shift = 0;
        int position = 0;
        for(int i = 0, j = 0; i < visibleCount; i++, j+= 4*3, shift+= 4) {
            if(firstVisibleIndex + i == index) {
                sprite2.getVertices(vertices, j, spriteLeft, spriteBottom);
                sprite2.getUV(uvs, i * 4 * 2, 2);
            } else {
                sprite1.getVertices(vertices, j, spriteLeft, spriteBottom);
                sprite1.getUV(uvs, i * 4 * 2, 2);
            }

            if(i > 0) {
                // Repeating the last index of the previous quad and the first of this one makes
                // zero-area triangles that link the quads.
                indices[position++] = (short) (shift - 1);
                indices[position++] = shift;
            }

            for(int k = 0; k < 4; k++) {
                indices[position++] = (short) (shift + k);
            }

            spriteLeft += spriteSize;
            spriteLeft += space;
        }

        mesh.setVertices(vertices);
        mesh.setUV(uvs);
        mesh.setUvSize(2);
        mesh.setIndices(indices);
    }
}
