/*
 * Exercises the external texture pool from the render side. obtain registers a surface-texture
 * consumer, a texture-id listener and a configuration, and returns a handle. render, called where
 * the host's GL thread would call it, creates the surface texture and reports its id through
 * ready. After the handle is recycled, the next render calls recycle on the listener and drops the
 * entry, so later renders leave that listener alone.
 */
package com.bravebex.external_texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject;
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The host's GL thread renders the pool: a new texture is made and announced, a recycled one released once. */
@RunWith(RobolectricTestRunner.class)
public class ExternalTexturesPoolTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by the consumer passed to obtain, once the pool has created the surface texture.
     */
    private SurfaceTexture surfaceTexture;

    @Test
    public void renderCreatesThenReleasesARecycledTexture() {
        ExternalTexturesPoolWrapperObject pool = new ExternalTexturesPoolWrapperObject();
        ExternalTextureHandle handle = pool.obtain(st -> surfaceTexture = st, new ITextureIdListenerWrapperProxy() {
            @Override public void ready(int textureId) { calls.add("ready " + textureId); }
            @Override public void recycle() { calls.add("recycle"); }
        }, new ExternalTextureConfiguration(true, false, 640, 480));

        pool.render();
        // The surface texture reaches the consumer through the main looper, so the looper is
        // drained before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(surfaceTexture);
        assertEquals(1, calls.size());
        // Only the prefix is checked; the texture id itself is whatever render created.
        assertTrue(calls.get(0).startsWith("ready "));

        handle.recycle();
        pool.render();
        pool.render(); // released and dropped by the first render: nothing more happens
        assertEquals("recycle", calls.get(1));
        // Two entries in all: the second render after the recycle added nothing.
        assertEquals(2, calls.size());
    }
}
