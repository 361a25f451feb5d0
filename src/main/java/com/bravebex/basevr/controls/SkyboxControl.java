/*
 * Draws a box of six faces sized width × height × depth, textured from an atlas laid out as three
 * columns by two rows. In stereo mode, eye 1 uses texture and other eyes use stereoTexture.
 * Nothing is drawn until both textures have ids, and eye 2 waits until another eye has drawn since
 * the last init or setStereo. Fades are deferred: init and setTargetAlpha store pendingAlpha,
 * which onDraw applies once the mesh has a texture id.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;

public class SkyboxControl extends MeshControl {
    private Mesh skyboxMesh = new Mesh();
    private SharedTexture texture = null;
    private SharedTexture stereoTexture = null;
    /**
     * -1 means no fade is waiting.
     */
    private float pendingAlpha = -1;
    private boolean stereo = false;
    private boolean firstFrameDrawn = false;


    @Override
    public void dismiss() {
        // Drops the mono texture and detaches the mesh from it; stereoTexture stays referenced.
        texture = null;
        skyboxMesh.setSharedTexture(null);
    }

    @Override
    public void init() {
        super.init();
        pendingAlpha = getControlAlpha();
        setMesh(skyboxMesh);
        firstFrameDrawn = false;
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] view, @NonNull final float[] camera, @NonNull final float[] transform, final int eye) {
        if (stereo) {
            final int textureId = texture != null ? texture.getTextureId() : 0;
            final int stereoTextureId = stereoTexture != null ? stereoTexture.getTextureId() : 0;
            if (textureId <= 0 || stereoTextureId <= 0 || (eye == 2 && !firstFrameDrawn)) {
                return;
            }
        }
        // A stereo texture without a valid id falls back to texture, including outside stereo
        // mode.
        skyboxMesh.setSharedTexture(stereo && eye != 1 && stereoTexture != null && stereoTexture.getTextureId() >= 1 ? stereoTexture : texture);
        super.onDraw(engine, view, camera, transform, eye);
        // Calls the base setTargetAlpha directly, because this class's override would only store
        // the value again.
        if (pendingAlpha >= 0 && skyboxMesh.getTextureId() > 0) {
            super.setTargetAlpha(pendingAlpha);
            pendingAlpha = -1;
        }
        // Any eye other than 2 counts as the first one drawn.
        if (eye != 2) {
            firstFrameDrawn = true;
        }
    }

    public void setSharedTexture(final SharedTexture texture, final SharedTexture stereoTexture) {
        this.texture = texture;
        this.stereoTexture = stereoTexture;
    }

    public void setStereo(final boolean stereo) {
        this.stereo = stereo;
        firstFrameDrawn = false;
    }

    @Override
    public void setTargetAlpha(float alpha) {
        pendingAlpha = alpha;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float width = getWidth();
        final float height = getHeight();
        final float depth = getDepth();
        // Six faces of four vertices each, in strip order: far z = depth, x = width, z = 0, x = 0,
        // bottom y = 0 and top y = height.
        skyboxMesh.setVertices(new float[]{
                0, 0, depth,
                0, height, depth,
                width, 0, depth,
                width, height, depth,

                width, 0, depth,
                width, height, depth,
                width, 0, 0,
                width, height, 0,

                width, 0, 0,
                width, height, 0,
                0, 0, 0,
                0, height, 0,

                0, 0, 0,
                0, height, 0,
                0, 0, depth,
                0, height, depth,

                width, 0, depth,
                width, 0, 0,
                0, 0, depth,
                0, 0, 0,

                0, height, depth,
                0, height, 0,
                width, height, depth,
                width, height, 0,
        });
        // faces are laid out in the texture as three columns by two rows
        skyboxMesh.setUV(new float[]{
                ratio(0, 3) + 0.0005f, 0.0005f,
                ratio(0, 3) + 0.0005f, 0.4995f,
                ratio(1, 3) - 0.0005f, 0.0005f,
                ratio(1, 3) - 0.0005f, 0.4995f,

                ratio(1, 3) + 0.0005f, 0.0005f,
                ratio(1, 3) + 0.0005f, 0.4995f,
                ratio(2, 3) - 0.0005f, 0.0005f,
                ratio(2, 3) - 0.0005f, 0.4995f,

                ratio(2, 3) + 0.0005f, 0.0005f,
                ratio(2, 3) + 0.0005f, 0.4995f,
                ratio(3, 3) - 0.0005f, 0.0005f,
                ratio(3, 3) - 0.0005f, 0.4995f,

                ratio(0, 3) + 0.0005f, 0.5005f,
                ratio(0, 3) + 0.0005f, 0.9995f,
                ratio(1, 3) - 0.0005f, 0.5005f,
                ratio(1, 3) - 0.0005f, 0.9995f,

                ratio(2, 3) - 0.0005f, 0.9995f,
                ratio(2, 3) - 0.0005f, 0.5005f,
                ratio(1, 3) + 0.0005f, 0.9995f,
                ratio(1, 3) + 0.0005f, 0.5005f,

                ratio(2, 3) + 0.0005f, 0.5005f,
                ratio(2, 3) + 0.0005f, 0.9995f,
                ratio(3, 3) - 0.0005f, 0.5005f,
                ratio(3, 3) - 0.0005f, 0.9995f,
        });
        // The first four faces each share an edge with the next one, so the triangles spanning two
        // faces collapse. The bottom and top faces do not share an edge, so 15, 16 and 19, 20 are
        // repeated to insert degenerate triangles and keep one strip.
        skyboxMesh.setIndices(new short[]{
                0, 1, 2, 3,
                4, 5, 6, 7,
                8, 9, 10, 11,
                12, 13, 14, 15,
                15, 16,
                16, 17, 18, 19,
                19, 20,
                20, 21, 22, 23
        });
    }

    /**
     * Float division, e.g. ratio(1, 3) = 0.333.
     */
    private float ratio(int a, int b) {
        return (float) a / b;
    }
}
