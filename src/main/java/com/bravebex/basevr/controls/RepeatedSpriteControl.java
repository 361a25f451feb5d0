/*
 * Lays out a row of equal-width slots across the control and places a sprite in each slot whose
 * intervals entry is true. All sprites go into a single mesh that uses the normal sprite's
 * texture. The slot at activeIndex uses the active sprite only when it shares that texture.
 * Changing the index, size or intervals invalidates the size, and updateSize rebuilds the mesh.
 * Setting either sprite only stores it, so the new sprite shows after the next rebuild.
 */
package com.bravebex.basevr.controls;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

import java.util.Arrays;

public class RepeatedSpriteControl extends MeshControl {
    private Mesh spritesMesh = new Mesh();
    private Sprite normalSprite = null;
    private Sprite activeSprite = null;
    private float spriteSize = 0.7f;
    /**
     * -1 leaves every slot drawn with the normal sprite.
     */
    private int activeIndex = -1;
    private boolean[] intervals = null;

    public int getActiveIndex() {
        return activeIndex;
    }

    @Override
    public void init() {
        super.init();
        setMesh(spritesMesh);
    }

    public void setActiveIndex(int activeIndex) {
        if (this.activeIndex != activeIndex) {
            this.activeIndex = activeIndex;
            invalidateSize();
        }
    }

    public void setActiveSprite(final Sprite sprite) {
        activeSprite = sprite;
    }

    public void setNormalSprite(Sprite sprite) {
        normalSprite = sprite;
    }

    public void setSpriteSize(float size) {
        if (spriteSize != size) {
            // The stored size is at least 0.1, but the sprites are resized with the value as
            // given.
            spriteSize = Math.max(0.1f, size);
            if (activeSprite != null) {
                activeSprite.setSize(size, size);
            }
            if (normalSprite != null) {
                normalSprite.setSize(size, size);
            }
            invalidateSize();
        }
    }

    public void updateIntervals(boolean[] bools) {
        this.intervals = bools;
        invalidateSize();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float width = getWidth();
        final float height = getHeight();
        final Sprite normal = normalSprite;
        // The active sprite must share a texture with the normal one because the mesh binds only
        // one texture; otherwise the normal sprite is used.
        final Sprite active = activeSprite != null && normal != null && activeSprite.equalsTexture(normal) ? activeSprite : normalSprite;
        if (normal != null && width > 0 && height > 0 && intervals != null) {
            final int totalNumber = intervals.length;
            spritesMesh.setSharedTexture(normal.getSharedTexture());
            final float[] vertices = new float[3 * 4 * totalNumber];
            final float[] uvs = new float[2 * 4 * totalNumber];
            // Sized for every slot being shown: 4 indices per slot plus 2 joining indices between
            // slots, so 3 slots need 16; Math.max keeps an empty array at length 0 instead of -2.
            final short[] indices = new short[Math.max(0, totalNumber * 4 + (totalNumber - 1) * 2)];
            int vertexIndex = 0;
            int uvIndex = 0;
            int indexIndex = 0;
            // Slot width; each sprite is positioned at i * offset + spriteSize / 2, so width 5
            // with 5 slots puts slot 2 at 2.35 for size 0.7.
            float offset = width / intervals.length;
            short indexNumber = 0;
            for (int i = 0; i < intervals.length; i++) {
                if (!intervals[i]) {
                    // Skipped slots leave a gap but take no space in the arrays, which are trimmed
                    // after the loop.
                    continue;
                }
                if (i == activeIndex) {
                    active.getVertices(vertices, vertexIndex, i * offset + spriteSize / 2, height);
                    active.getUV(uvs, uvIndex, 2);
                } else {
                    normal.getVertices(vertices, vertexIndex, i * offset + spriteSize / 2, height);
                    normal.getUV(uvs, uvIndex, 2);
                }
                // degenerate triangles join this strip to the previous one
                if (indexIndex > 0) {
                    indices[indexIndex++] = (short) (indexNumber - 1);
                    indices[indexIndex++] = indexNumber;
                }
                for (int j = 0; j < 4; j++) {
                    indices[indexIndex++] = indexNumber++;
                }
                // Each sprite writes 4 vertices of 3 floats and 4 UV pairs.
                vertexIndex += 12;
                uvIndex += 8;
            }
            spritesMesh.setVertices(Arrays.copyOf(vertices, vertexIndex));
            spritesMesh.setUV(Arrays.copyOf(uvs, uvIndex));
            spritesMesh.setUvSize(2);
            spritesMesh.setIndices(Arrays.copyOf(indices, indexIndex));
        } else {
            // Without a normal sprite, a size or intervals, the mesh is emptied so nothing is
            // drawn.
            spritesMesh.setUV(null);
            spritesMesh.setIndices(null);
            spritesMesh.setVertices(null);
        }
    }

}
