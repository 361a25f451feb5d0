/*
 * Draws a flat rectangle that blends two textures through DoubleTextureShader, driven by a
 * progress value sent as the u_Progress parameter. Textures made from bitmaps are wrapped in
 * SharedTextures that this control deletes on replacement and on dismiss. Textures from
 * setSharedTexture are only bound to slots 0 and 1. updateSize rebuilds the rectangle from width
 * and height alone.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.DoubleTextureShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class DoubleImageControl extends MeshControl {
    private float progress = 0;

    private SharedTexture firstTexture = null;
    private SharedTexture secondTexture = null;
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    private void applyProgress(float progress) {
        mesh.setParam("u_Progress", 0, progress);
    }

    @Override
    public void dismiss() {
        // Deletes only the textures made by setImageBitmap, then clears both slots.
        if(firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if(secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        mesh.setSharedTexture(0, null);
        mesh.setSharedTexture(1, null);

        super.dismiss();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void init() {
        super.init();

        meshBuilder.set(true, false);

        mesh.setShader(DoubleTextureShader.class);

        // setProgress skips unchanged values, so the initial 0 is sent here.
        applyProgress(progress);

        setMesh(mesh);
    }

    public void setImageBitmap(Bitmap firstBitmap,
                               boolean firstIsBitmapOwner,
                               Bitmap secondBitmap,
                               boolean secondIsBitmapOwner) {
        // Textures from an earlier call are deleted before the new ones are made.
        if(firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if(secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        firstTexture = new SharedTexture();
        firstTexture.setBitmap(firstBitmap, firstIsBitmapOwner);
        mesh.setSharedTexture(0, firstTexture);
        secondTexture = new SharedTexture();
        secondTexture.setBitmap(secondBitmap, secondIsBitmapOwner);
        mesh.setSharedTexture(1, secondTexture);
    }

    public void setImageBitmap(Bitmap firstBitmap,
                               Bitmap secondBitmap) {
        // Both bitmaps are passed with an ownership flag of true.
        setImageBitmap(firstBitmap, true, secondBitmap, true);
    }

    public void setProgress(float progress) {
        // Exact float comparison, so only a different value reaches the shader parameter.
        if(this.progress != progress) {
            this.progress = progress;
            applyProgress(progress);
        }
    }

    /**
     * Binds without recording the textures, so dismiss never deletes these.
     */
    public void setSharedTexture(SharedTexture firstTexture, SharedTexture secondTexture) {
        mesh.setSharedTexture(0, firstTexture);
        mesh.setSharedTexture(1, secondTexture);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // No depth is passed, so the rectangle is built from width and height only.
        meshBuilder
                .setSize(getWidth(), getHeight())
                .buildRectangle();
    }
}
