/*
 * Renders a video stream in the VR scene by feeding a SurfaceTexture's frames to a MeshControl
 * mesh drawn with the OES shader. init creates the SurfaceTexture and its frame listener.
 * updateSize, run after setMode or setVideoType changes a value and calls invalidateSize, rebuilds
 * the geometry and keeps one UV array per eye. onDraw, on the GL thread, attaches the texture
 * once, latches the newest frame and swaps in the UV set of the eye being drawn. dismiss releases
 * the SurfaceTexture and the GL texture.
 */
package com.bravebex.video.controls;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.MeshControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.bravebex.basevr.framework.engine.TextureOESShader;

/**
 * Shows video frames: a SurfaceTexture on an external (OES) texture, drawn on a rectangle (video
 * types 0 and 1) or on a sphere part (2 = 360, 3 = 180, 4 = 270 degrees). The mode picks the part
 * of the frame each eye sees: 0 mono, 1 top and bottom halves, 2 left and right halves.
 * The SurfaceTexture is made detached in init, so callers can take it at once; the first draw
 * attaches it to the GL texture it makes on the GL thread.
 */
public class VideoDisplayControl extends MeshControl {
    /** GVR's eye type of the right eye; the other types see the first half. */
    private static final int EYE_RIGHT = 2;

    private final Mesh mesh = new Mesh();
    private final MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private final SharedTexture texture = new SharedTexture();
    /**
     * Volatile because callers read surfaceTexture from other threads and the frame listener sets
     * frameAvailable off the GL thread, while onDraw reads both.
     */
    private volatile SurfaceTexture surfaceTexture = null;
    private volatile boolean frameAvailable = false;
    /**
     * Read and written only in onDraw, so it needs no volatile.
     */
    private boolean attached = false;
    /**
     * Cached per-eye UV arrays. In mode 0 both fields hold the same array.
     */
    private float[] firstHalfUv = null;
    private float[] secondHalfUv = null;
    private int mode = 0;
    private int videoType = 0;

    @Override
    public void init() {
        super.init();
        meshBuilder.setUv(true);
        mesh.setName(VideoDisplayControl.class.getSimpleName());
        mesh.setShader(TextureOESShader.class);
        mesh.setTextureType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mesh.setSharedTexture(texture);
        setMesh(mesh);
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setOnFrameAvailableListener(st -> frameAvailable = true);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * The size is invalidated only on a real change, which avoids rebuilding the mesh for a
     * repeated value.
     */
    public void setMode(final int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            invalidateSize();
        }
    }

    public void setVideoType(final int videoType) {
        if (this.videoType != videoType) {
            this.videoType = videoType;
            invalidateSize();
        }
    }

    /** Builds the surface once per eye part and keeps both UV sets. */
    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder.setSize(getWidth(), getHeight(), getDepth());
        // Type 3 gives π (180 degrees), type 4 gives 1.5π (270 degrees), and type 2 or any higher
        // value gives 2π; types 0 and 1 build a rectangle and set no angle.
        if (videoType >= 2) {
            meshBuilder.setAngle(videoType == 3 ? Math.PI : videoType == 4 ? Math.PI * 1.5 : Math.PI * 2);
        }
        // Worked example: mode 1 gives the first eye UV (0,0)-(1,0.5) and the second
        // (0,0.5)-(1,1). Mode 2 gives (0,0)-(0.5,1) and (0.5,0)-(1,1). Mode 0 uses the whole frame
        // (0,0)-(1,1).
        firstHalfUv = build(0f, 0f, mode == 2 ? 0.5f : 1f, mode == 1 ? 0.5f : 1f);
        // Mode 0 builds only once and shares that array. Otherwise the second build runs last, and
        // onDraw switches the UVs per eye.
        secondHalfUv = mode == 0 ? firstHalfUv : build(mode == 2 ? 0.5f : 0f, mode == 1 ? 0.5f : 0f, 1f, 1f);
    }

    private float[] build(final float uMin, final float vMin, final float uMax, final float vMax) {
        meshBuilder.setTexture(uMin, vMin, uMax, vMax);
        if (videoType >= 2) {
            meshBuilder.buildSphere();
        } else {
            meshBuilder.buildRectangle();
        }
        // The copy keeps each cached set separate from the mesh's own UV array, which later builds
        // and setUV calls change.
        return mesh.getUV() != null ? mesh.getUV().clone() : null;
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] eye, @NonNull final float[] perspective, @NonNull final float[] modelMatrix, final int eyeType) {
        // GL calls need the GL thread's context, which init may not have, so the texture is
        // created and attached on the first draw.
        if (surfaceTexture != null && !attached) {
            final int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture.setTextureId(ids[0]);
            surfaceTexture.attachToGLContext(ids[0]);
            attached = true;
        }
        if (frameAvailable && surfaceTexture != null) {
            // The flag is cleared before updateTexImage, so a frame that arrives during the update
            // sets it again and is latched on the next draw.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
        // Only the right eye gets the second half; every other eye type, including mono, uses the
        // first.
        final float[] uv = eyeType == EYE_RIGHT ? secondHalfUv : firstHalfUv;
        // The reference comparison skips setUV when the mesh already holds this array, which is
        // every frame in mode 0.
        if (uv != null && uv != mesh.getUV()) {
            mesh.setUV(uv);
        }
        super.onDraw(engine, eye, perspective, modelMatrix, eyeType);
    }

    @Override
    public void dismiss() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Nulling the field makes later draws skip the attach and frame-update steps.
            surfaceTexture = null;
        }
        texture.deleteTexture();
        super.dismiss();
    }
}
