/*
 * Wraps a texture taken from a pool as the browser's drawing surface. prepare asks the pool for a
 * handle sized width by height and registers this object as the SurfaceTextureListener. When the
 * pool calls ready with a SurfaceTexture, a Surface is built over it and the lifecycle proxy is
 * told the browser is ready. surface() returns that Surface from then on. release gives both back.
 * Every step runs inside suppressException, so failures are swallowed and never reach the caller.
 */
package com.bravebex.browser.display

import android.graphics.SurfaceTexture
import android.view.Surface
import com.bravebex.browser.wrappers.IBrowserLifecycleWrapperProxy
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.framework.suppressException

internal class BrowserExternalTexture(
        private val pool: ExternalTexturesPoolWrapperObject,
        private val proxy: ITextureIdListenerWrapperProxy,
        private val lifecycleProxy: IBrowserLifecycleWrapperProxy
    ) : ISurface, SurfaceTextureListener {
    /**
     * Null before prepare succeeds and again after release.
     */
    private var handle: ExternalTextureHandle? = null
    private lateinit var surface: Surface

    /**
     * Because surface is lateinit, calling this before ready() throws
     * UninitializedPropertyAccessException.
     */
    override fun surface(): Surface = surface

    override fun ready(surfaceTexture: SurfaceTexture) {
        suppressException {
            // The Surface is assigned before onBrowserReady, so code reacting to that callback can
            // already call surface().
            surface = Surface(surfaceTexture)
            lifecycleProxy.onBrowserReady()
        }
    }

    fun prepare(width: Int, height: Int) {
        // These two flags, together with width and height, form the configuration handed to the
        // pool.
        val useDefaultSizes = true
        val useFrameAvailableListener = false
        suppressException {
            // If obtain throws, the exception is suppressed and handle keeps its earlier value.
            handle = pool.obtain(
                this,
                proxy,
                ExternalTextureConfiguration(
                    useDefaultSizes,
                    useFrameAvailableListener,
                    width,
                    height
                )
            )
        }
    }

    /**
     * Gives the pool texture back and releases the Surface made in ready(); prepare obtains them
     * again.
     */
    fun release() {
        suppressException {
            // The handle is recycled before it is cleared, so the pool gets it back.
            handle?.recycle()
            handle = null
            // Before ready() there is no Surface yet; that access throws and is suppressed.
            surface.release()
        }
    }
}
