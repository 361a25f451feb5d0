/*
 * Draws a sprite on a flat mesh that MeshBuilder.updateSpriteMesh refits to the control's width
 * and height whenever updateSize runs. The control keeps its own Sprite built from the one it is
 * given, and applies its stored fit-XY and clipping settings to it. Those settings are kept in
 * fields, so they also apply to sprites set later.
 */
package com.bravebex.basevr.controls;

import android.graphics.RectF;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class SpriteControl extends MeshControl {
    /**
     * Stored even when there is no sprite so the next setSprite applies it.
     */
    protected RectF clipping = new RectF(0, 0, 0, 0);
    protected boolean fitXY = true;
    private Sprite sprite = null;
    private Mesh mesh = new Mesh();

    @Override
    public void dismiss() {
        mesh.setSharedTexture(null);
        sprite = null;

        super.dismiss();
    }

    public RectF getPaddings() {
        return sprite == null ?
                new RectF() :
                sprite.getPaddings();
    }

    public Sprite getSprite() {
        return sprite;
    }

    public String getSpriteKey() {
        return sprite == null ?
                null :
                sprite.getKey();
    }

    @Override
    public void init() {
        super.init();

        setMesh(mesh);
    }

    public void setClipping(float left, float top, float right, float bottom) {
        clipping.set(left, top, right, bottom);
        if (sprite != null) {
            sprite.setClipping(left, top, right, bottom);
            // Only with a sprite is the size flagged as changed; otherwise the clipping is just
            // stored.
            setSizeChanged(true);
        }
    }

    public void setFitXY(final boolean fitXY) {
        if (this.fitXY != fitXY) {
            this.fitXY = fitXY;
            if (sprite != null) {
                sprite.setFitXY(fitXY);
            }
            setSizeChanged(true);
        }
    }

    public void setSprite(final Sprite sprite) {
        if (sprite != null) {
            // The control works on a new Sprite built from the argument, and that copy receives
            // fitXY and clipping.
            this.sprite = new Sprite(sprite);
            this.sprite.setFitXY(fitXY);
            this.sprite.setClipping(clipping.left, clipping.top, clipping.right, clipping.bottom);
            // The texture is taken from the argument, not the copy.
            mesh.setSharedTexture(sprite.getSharedTexture());
            invalidateSize();
        } else {
            // A null sprite leaves the mesh's texture and geometry as they were.
            this.sprite = null;
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // Without a sprite the mesh is not refitted.
        if (sprite != null) {
            MeshBuilder.updateSpriteMesh(
                    mesh,
                    getWidth(),
                    getHeight(),
                    sprite
            );
        }
    }
}
