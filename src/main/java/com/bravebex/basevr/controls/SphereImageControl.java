/*
 * Shows an image on a sphere mesh that MeshBuilder generates from the slices, stacks, angle and
 * the control's width, height and depth. The texture comes either from a bitmap set directly or
 * from an ImageProvider that is read on a background thread once the texture reports it is waiting
 * for a bitmap. Each new image deletes the previous texture this control created before making a
 * new one. The angle, slice and stack setters pass the value to the builder and invalidate the
 * size, and updateSize then rebuilds the sphere with the current dimensions.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class SphereImageControl extends MeshControl {
    /**
     * Texture created and owned by this control, deleted when replaced or on dismiss;
     * setSharedTexture does not write it.
     */
    private SharedTexture sharedTexture = null;
    private ImageProvider imageProvider = null;
    /**
     * Last load thread started; it is written both here and from the load thread itself.
     */
    private Thread loadThread = null;
    private Mesh mesh = new Mesh();
    /**
     * The builder writes its geometry into mesh, and settings made on it persist until the next
     * buildSphere.
     */
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private int slices = 24;
    private int stacks = 24;
    private double angle = 0.0;

    @Override
    public void dismiss() {
        if (sharedTexture != null) {
            sharedTexture.deleteTexture();
            sharedTexture = null;
        }

        // Also drops any texture given through setSharedTexture, which this control does not track
        // or delete.
        mesh.setSharedTexture(null);

        super.dismiss();
    }

    public double getAngle() {
        return angle;
    }

    public int getSlices() {
        return slices;
    }

    public int getStacks() {
        return stacks;
    }

    @Override
    public void init() {
        super.init();

        // UVs are enabled so the sphere gets texture coordinates for the image.
        meshBuilder
                .setUv(true)
                .setSlices(slices)
                .setStacks(stacks);
        mesh.setName(SphereImageControl.class.getSimpleName());

        setMesh(mesh);
    }

    public void setAngle(final double angle) {
        // An unchanged value skips the rebuild.
        if (this.angle != angle) {
            this.angle = angle;
            meshBuilder.setAngle(angle);
            invalidateSize();
        }
    }

    public void setImageBitmap(final Bitmap imageBitmap) {
        setImageBitmap(imageBitmap, true);
    }

    /**
     * Passing the current provider again does nothing. The field is cleared once a load ends,
     * so the same provider can then be set again to reload.
     */
    public void setImageProvider(final ImageProvider imageProvider) {
        if (this.imageProvider != imageProvider) {
            this.imageProvider = imageProvider;
            final ImageProvider provider = imageProvider;

            // The previous texture is deleted before a new one takes its place on the mesh.
            if (sharedTexture != null){
                sharedTexture.deleteTexture();
                sharedTexture = null;
            }
            try {
                // A still-running earlier load is interrupted; any exception from this is ignored.
                if (loadThread != null) {
                    if (loadThread.isAlive()) {
                        loadThread.interrupt();
                    }
                }
            } catch (Exception e) {
            }

            // The load is lazy: the thread starts only when this texture calls onBitmapWaiting.
            sharedTexture = new SharedTexture();
            sharedTexture.setListener(new SharedTexture.OnSharedTextureListener() {
                @Override
                public void onBitmapLoaded(@NonNull SharedTexture sharedTexture) {

                }

                @Override
                public void onTextureLoaded(@NonNull SharedTexture sharedTexture) {

                }

                @Override
                public void onBitmapWaiting(@NonNull SharedTexture sharedTexture) {
                    // With a null provider the texture is left without a bitmap.
                    if (provider != null) {
                        if (loadThread != null) {
                            // A live, uninterrupted thread means a load is already under way, so
                            // no second one is started.
                            if (loadThread.isAlive() && !loadThread.isInterrupted()) {
                                return;
                            }
                        }
                        // The listener is removed first so later waiting callbacks on this texture
                        // start no further threads.
                        sharedTexture.setListener(null);
                        loadThread = new Thread(() -> loadImage(sharedTexture, provider));
                        loadThread.start();
                    }
                }

                // This runs on the load thread. If getImage or setBitmap throws, the error is
                // printed and imageProvider is cleared so the same provider can be set again.
                private void loadImage(@NonNull SharedTexture sharedTexture, ImageProvider provider) {
                    try {
                        Bitmap bitmap = provider.getImage();
                        sharedTexture.setBitmap(bitmap);
                        SphereImageControl.this.imageProvider = null;
                        // loadThread is reset only on success; after a failure it keeps the
                        // finished thread.
                        loadThread = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The field is cleared only if no other provider was set while this load
                        // was running.
                        if (SphereImageControl.this.imageProvider == provider) {
                            SphereImageControl.this.imageProvider = null;
                        }
                    }
                }
            });
            // The mesh holds the texture at once, and its bitmap arrives later from the load
            // thread.
            mesh.setSharedTexture(sharedTexture);
        }
    }

    /**
     * The texture goes straight to the mesh; it is not stored in sharedTexture, so this control
     * never deletes it.
     */
    public void setSharedTexture(final SharedTexture sharedTexture) {
        mesh.setSharedTexture(sharedTexture);
    }

    public void setSlices(int slices) {
        if (this.slices != slices) {
            this.slices = slices;
            meshBuilder.setSlices(slices);
            invalidateSize();
        }
    }

    public void setStacks(int stacks) {
        if (this.stacks != stacks) {
            this.stacks = stacks;
            meshBuilder.setStacks(stacks);
            invalidateSize();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // The sphere is rebuilt at the control's current width, height and depth, together with
        // the slices, stacks and angle already given to the builder.
        meshBuilder
                .setSize(
                        getWidth(),
                        getHeight(),
                        getDepth()
                )
                .buildSphere();
    }

    /**
     * isCached is passed on to SharedTexture.setBitmap; the one-argument overload passes true.
     */
    public void setImageBitmap(final Bitmap imageBitmap, boolean isCached)
    {
        if (sharedTexture != null){
            sharedTexture.deleteTexture();
            sharedTexture = null;
        }
        sharedTexture = new SharedTexture();
        sharedTexture.setBitmap(imageBitmap, isCached);
        mesh.setSharedTexture(sharedTexture);
    }
}
