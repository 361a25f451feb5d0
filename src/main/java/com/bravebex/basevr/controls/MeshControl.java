/*
 * Draws one Mesh for a control each frame, skipping the frame while the control is hidden, the
 * mesh's texture is still waiting or the eye's visibility test fails. Subclasses supply the mesh
 * through setMesh.
 */
package com.bravebex.basevr.controls;

import android.opengl.GLES30;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;

@SuppressWarnings("unused")
public class MeshControl extends Control {
    @Nullable
    private Mesh mesh = null;

    /**
     * Destroys the mesh being replaced; it is called only from setMesh when checkForCulling is
     * true.
     */
    private void checkVisibility() {
        if(mesh != null) {
            mesh.destroy();
        }
    }

    @Override
    public void dismiss() {
        if(mesh != null) {
            mesh.destroy();
        }
        super.dismiss();
    }

    @Nullable
    public Mesh getMesh() {
        return mesh;
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] eye, @NonNull final float[] perspective, @NonNull final float[] modelMatrix, final int eyeType) {
        super.onDraw(engine, eye, perspective, modelMatrix, eyeType);
        if(mesh == null
                || !isVisible()
                || mesh.isTextureWaiting()) return;

        // The mesh is updated before the model-view-projection is computed and before the
        // visibility test runs for this eye.
        mesh.update();
        calcModelViewProjection(eye, modelMatrix, eyeType);

        if(getVisibilityTestResult(eyeType) == GLES30.GL_FALSE) {
            return;
        }

        mesh.setAlpha(getAlpha());

        engine.drawMesh(modelViewProjection, mesh);
    }

    public void setMesh(@Nullable final Mesh value) {
        setMesh(value, false);
    }

    public void setMesh(@Nullable final Mesh value, final boolean checkForCulling) {
        if(mesh == value) return;

        if(checkForCulling) {
            checkVisibility();
        }
        mesh = value;
    }
}
