/*
 * Holds a bitmap until a GL texture is needed, uploads it on the next getTextureId call and then
 * keeps only the texture id. setBitmap replaces the pending bitmap and fires onBitmapLoaded;
 * getTextureId deletes any old texture, uploads, may recycle the bitmap and fires onTextureLoaded,
 * or fires onBitmapWaiting while neither a bitmap nor a texture exists. getTextureId and
 * deleteTexture make GL calls and so need a current GL context.
 */
package com.bravebex.basevr.components;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.framework.GLUtils;

public class SharedTexture {
    private Bitmap bitmap = null;
    private int textureId = -1;
    private OnSharedTextureListener listener = null;
    /**
     * Decides whether the held bitmap is recycled when replaced or after upload; setBitmap resets
     * it to true for every new bitmap.
     */
    private boolean recycleBitmap = true;
    private int width = 0;
    private int height = 0;

    public synchronized void setBitmap(@Nullable final Bitmap bitm) {
        try {
            if(recycleBitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bitmap = bitm;

        if(bitmap != null) {
            width = bitm.getWidth();
            height = bitm.getHeight();

            if(listener != null) {
                listener.onBitmapLoaded(this);
            }
        } else {
            width = 0;
            height = 0;
        }

        recycleBitmap = true;
    }

    public synchronized void setBitmap(@Nullable final Bitmap bitm, final boolean recycle) {
        setBitmap(bitm);
        // Must come after the setBitmap call, which resets the flag to true; passing false keeps
        // the caller's bitmap usable after upload.
        recycleBitmap = recycle;
    }

    public void setTextureId(final int texture) {
        if(textureId != texture) {
            deleteTexture();
            textureId = texture;
        }
    }

    public synchronized int getTextureId() {
        if(bitmap != null) {
            // The old texture is dropped before upload, and a bitmap that is already recycled is
            // never uploaded and stays held, so each such call returns -1.
            deleteTexture();

            if(!bitmap.isRecycled()) {
                try {
                    textureId = GLUtils.setTextureImage(bitmap);

                    if(recycleBitmap) {
                        bitmap.recycle();
                    }

                    if (listener != null) {
                        listener.onTextureLoaded(this);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Cleared even if the upload threw, so a failed upload is not retried and the id
                // stays -1 from deleteTexture.
                bitmap = null;
            }
        } else if(textureId < 0 && listener != null) {
            listener.onBitmapWaiting(this);
        }

        return textureId;
    }

    public synchronized void deleteTexture() {
        if(textureId != -1) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        }
        textureId = -1;
    }

    public void setListener(final OnSharedTextureListener listener) {
        this.listener = listener;
    }

    public OnSharedTextureListener getListener() {
        return listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public interface OnSharedTextureListener {
        void onBitmapLoaded(@NonNull final SharedTexture texture);
        void onBitmapWaiting(@NonNull final SharedTexture texture);
        void onTextureLoaded(@NonNull final SharedTexture texture);
    }
}
