/*
 * Shows a bitmap on a flat rectangle mesh that is rebuilt to the control's width and height. The
 * texture comes either from a bitmap set directly or from an ImageProvider, whose getImage runs on
 * a separate thread the first time the texture reports it is waiting for a bitmap. Each new source
 * deletes the texture held in imageTexture before a new one is attached to the mesh, and dismiss
 * releases it.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class ImageControl extends MeshControl {

    @Nullable
    private SharedTexture imageTexture = null;
    @Nullable
    private ImageProvider imageProvider = null;
    /**
     * Loader thread running the provider; it is read and replaced both from the caller's thread
     * and from the texture's listener callback.
     */
    @Nullable
    private Thread loadingThread = null;
    @NonNull
    private Mesh mesh = new Mesh();
    @NonNull
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    @Override
    public void dismiss() {
        if (imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        mesh.setSharedTexture(null);
        super.dismiss();
    }

    @Override
    public void init() {
        super.init();
        meshBuilder.set(true, false);

        setMesh(mesh);
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    public void setImageProvider(final ImageProvider provider) {
        // Passing the same provider again, including null twice, keeps the current texture and any
        // load already in progress.
        if(imageProvider == provider) {
            return;
        }

        imageProvider = provider;
        if(imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        try {
            // An earlier load that is still running is asked to stop, since the texture it was
            // filling has just been deleted.
            if(loadingThread != null && loadingThread.isAlive()) {
                loadingThread.interrupt();
            }
        } catch (Exception ignored) { }

        imageTexture = new SharedTexture();
        imageTexture.setListener(new SharedTexture.OnSharedTextureListener() {
            @Override
            public void onBitmapWaiting(@NonNull final SharedTexture texture) {
                if(provider != null && (loadingThread == null || !loadingThread.isAlive() || loadingThread.isInterrupted())) {
                    // Removing the listener first means this texture starts a load at most once,
                    // so a failed load is not retried by it.
                    texture.setListener(null);
                    loadingThread = new Thread(() -> loadBitmap(texture, provider));
                    loadingThread.start();
                }
            }

            @Override
            public void onBitmapLoaded(@NonNull final SharedTexture texture) {

            }

            @Override
            public void onTextureLoaded(@NonNull final SharedTexture texture) {

            }


            private void loadBitmap(@NonNull final SharedTexture texture, final ImageProvider provider) {
                try {
                    final Bitmap bitmap = provider.getImage();
                    texture.setBitmap(bitmap);
                    // Clearing the provider lets a later call with the same provider start a fresh
                    // load instead of returning early.
                    imageProvider = null;
                    loadingThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mesh.setSharedTexture(imageTexture);
    }

    public void setSharedTexture(@Nullable final SharedTexture sharedTexture) {
        mesh.setSharedTexture(sharedTexture);
    }

    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder.setSize(getWidth(), getHeight()).buildRectangle();
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap, final boolean useCache) {
        if(imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        imageTexture = new SharedTexture();
        imageTexture.setBitmap(bitmap, useCache);

        mesh.setSharedTexture(imageTexture);
    }

}
