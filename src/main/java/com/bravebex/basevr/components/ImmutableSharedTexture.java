/*
 * Wraps a SharedTexture so holders can read its texture id but not replace its bitmap or delete
 * its GL texture, since those overrides only log an error. getTextureId passes through to the
 * wrapped object, whose lazy upload still runs.
 */
package com.bravebex.basevr.components;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.utils.FdLog;

public class ImmutableSharedTexture extends SharedTexture {
    private static final String logTag = "ImmutableSharedTexture";
    private final SharedTexture texture;

    public ImmutableSharedTexture(@NonNull final SharedTexture texture) {
        this.texture = texture;
    }

    @Override
    public synchronized void deleteTexture() {
        FdLog.e(logTag, "call method deleteTexture!!");
    }

    @Override
    public synchronized int getTextureId() {
        return this.texture.getTextureId();
    }

    @Override
    public synchronized void setBitmap(final Bitmap bitm) {
        FdLog.e(logTag, "call method setBitmap!!");
    }

    @Override
    public synchronized void setBitmap(final Bitmap bitm, final boolean recycle) {
        FdLog.e(logTag, "call method setBitmap!!");
    }

    /**
     * Two wrappers match when they wrap the very same SharedTexture instance, even if the wrappers
     * themselves are different objects.
     */
    public boolean equalsTexture(final ImmutableSharedTexture o) {
        return o != null && o.texture == texture;
    }
}
