/*
 * Wraps an image around part of a cylinder whose arc follows the image's aspect ratio. The image
 * comes from a bitmap set directly, from an external shared texture, or from an ImageProvider
 * loaded on a separate thread once the texture reports it is waiting. In each case the texture's
 * onBitmapLoaded callback calls invalidateSize, so updateSize can rebuild the mesh from the
 * texture's pixel size. Until that size is known, updateSize leaves the mesh unchanged.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class PanoramicImageControl extends MeshControl {

    @Nullable
    private SharedTexture imageTexture = null;
    @Nullable
    private ImageProvider imageProvider = null;
    @Nullable
    private Thread loadingThread = null;
    @NonNull
    private Mesh mesh = new Mesh();
    @NonNull
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    private int sides  = 15;
    /**
     * Arc in radians last computed by updateSize, at most 2π; it stays π until the first
     * computation.
     */
    private double angle = Math.PI;

    @Override
    public void dismiss() {
        if (imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }
        mesh.setSharedTexture(null);
        super.dismiss();
    }

    public double getAngle() {
        return angle;
    }

    public int getSides() {
        return sides;
    }

    @Override
    public void init() {
        super.init();
        meshBuilder.set(true, false).setPivotZ(1);
        setMesh(mesh);
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine, @NonNull final float[] eye, @NonNull final float[] perspective, @NonNull final float[] modelMatrix, final int eyeType) {
        super.onDraw(engine, eye, perspective, modelMatrix, eyeType);

        // imageProvider stays non-null until its load succeeds, so this runs only while a provider
        // load is pending.
        if (imageTexture == null || imageProvider == null) {
            return;
        }

        // requested only for its side effect on the shared texture
        imageTexture.getTextureId();
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    public void setImageProvider(final ImageProvider provider) {
        if(imageProvider == provider) {
            return;
        }

        imageProvider = provider;
        if(imageTexture != null) {
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        try {
            if(loadingThread != null && loadingThread.isAlive()) {
                loadingThread.interrupt();
            }
        } catch (Exception ignored) { }

        imageTexture = new SharedTexture();
        imageTexture.setListener(new SharedTexture.OnSharedTextureListener() {
            @Override
            public void onBitmapWaiting(@NonNull final SharedTexture texture) {
                // The listener stays attached and this can fire again, so the alive check prevents
                // a second load from running at the same time.
                if(provider != null && (loadingThread == null || !loadingThread.isAlive() || loadingThread.isInterrupted())) {
                    loadingThread = new Thread(() -> loadBitmap(texture, provider));
                    loadingThread.start();
                }
            }

            @Override
            public void onBitmapLoaded(@NonNull final SharedTexture texture) {
                invalidateSize();
            }

            @Override
            public void onTextureLoaded(@NonNull final SharedTexture texture) {

            }

            private void loadBitmap(@NonNull final SharedTexture texture, final ImageProvider provider) {
                try {
                    final Bitmap bitmap = provider.getImage();
                    texture.setBitmap(bitmap);
                    // Only fields that still belong to this load are cleared, so a provider or
                    // thread set while it ran is kept.
                    if (imageProvider == provider) {
                        imageProvider = null;
                    }
                    if (loadingThread == Thread.currentThread()) {
                        loadingThread = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mesh.setSharedTexture(imageTexture);
    }

    public void setSharedTexture(@Nullable final SharedTexture sharedTexture) {
        // The adopted texture becomes imageTexture so updateSize can read its size, and its
        // listener is replaced with one that only rebuilds the geometry.
        this.imageTexture = sharedTexture;
        if (sharedTexture != null) {
            this.imageTexture.setListener(new SharedTexture.OnSharedTextureListener() {
                @Override
                public void onBitmapWaiting(@NonNull final SharedTexture texture) {

                }

                @Override
                public void onBitmapLoaded(@NonNull final SharedTexture texture) {
                    invalidateSize();
                }

                @Override
                public void onTextureLoaded(@NonNull final SharedTexture texture) {

                }
            });
        }

        mesh.setSharedTexture(sharedTexture);
    }

    public void setSides(int value) {
        // Stored without requesting a size update; the next updateSize passes it to the mesh
        // builder.
        sides = value;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        if(imageTexture == null) {
            return;
        }

        final float width = getWidth();
        final float height = getHeight();
        final float depth = getDepth();
        final float textureWidth = imageTexture.getWidth();
        final float textureHeight = imageTexture.getHeight();
        // Both are zero until a bitmap has been loaded, and returning here avoids dividing by zero
        // below.
        if (textureWidth == 0 || textureHeight == 0) {
            return;
        }

        // The smaller of width and depth is the cylinder's diameter, so the radius is half of it.
        final float minRadius = Math.min(width, depth);
        // Arc length over radius gives the angle: a 2000×1000 image at height 2 needs an arc of 4,
        // and a diameter of 4 gives 4 / 2 = 2 radians.
        angle = computeRatio(textureWidth / textureHeight * height, minRadius / 2);
        final double requestedAngle = angle;
        final float faceDeepHeight;

        // A full turn caps the arc, and the height shrinks by the same factor to keep the aspect;
        // a ratio-8 image at height 2 and radius 2 asks for 8 radians, which gives 2π and a height
        // of 2π / 8 × 2 ≈ 1.57.
        if(angle > 2 * Math.PI) {
            angle = 2 * Math.PI;
            faceDeepHeight = (float) (2 * Math.PI / requestedAngle) * height;
        } else {
            faceDeepHeight = height;
        }

        meshBuilder.setSides(Math.max(10, (int) ((angle * 30 / Math.PI) + 0.5)))
                .setPivotAngle(0.5)
                .setSides(this.sides)
                .setAngle(angle);
        meshBuilder.setSize(minRadius, faceDeepHeight, minRadius)
                .setShift((width - minRadius) / 2, (height - faceDeepHeight) / 2, (depth - minRadius) / 2);
        meshBuilder.buildRectangle();
    }

    public void setImageBitmap(@NonNull final Bitmap bitmap, final boolean useCache){

        if(imageTexture != null){
            imageTexture.deleteTexture();
            imageTexture = null;
        }

        imageTexture = new SharedTexture();

        imageTexture.setListener(new SharedTexture.OnSharedTextureListener() {
            @Override
            public void onBitmapWaiting(@NonNull final SharedTexture texture) {

            }

            @Override
            public void onBitmapLoaded(@NonNull final SharedTexture texture) {
                invalidateSize();
            }

            @Override
            public void onTextureLoaded(@NonNull final SharedTexture texture) {

            }
        });

        imageTexture.setBitmap(bitmap, useCache);

        mesh.setSharedTexture(imageTexture);
    }

    private double computeRatio(float width, float height) {
        return width / height;
    }
}
