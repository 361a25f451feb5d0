/*
 * Keeps a list of ExternalTexture objects and refreshes them on the render thread. Both obtain
 * methods build a texture, add it to the list and return a handle tied to this pool. render
 * updates every listed texture and drops those reporting dead. The list is the only state, shared
 * by the obtain methods and render.
 */
package com.bravebex.external_texture.wrappers

import android.graphics.SurfaceTexture

import com.bravebex.external_texture.ExternalTexture
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.RenderThread
import com.bravebex.external_texture.SurfaceTextureListener

import org.mozilla.gecko.gfx.GeckoSurfaceTexture

class ExternalTexturesPoolWrapperObject: AbstractExternalTexturesPoolWrapperObject() {
    private val textures = ArrayList<ExternalTexture>()

    @RenderThread
    override fun render() {
        // Walking from the end lets removeAt(i) drop a dead texture without shifting indices still
        // to visit; with 3 textures, i goes 2, 1, 0.
        var i = textures.size
        while (i > 0) {
            i--
                textures[i].update()
                if (textures[i].isDead())
                    textures.removeAt(i)
        }
    }

    /**
     * Only delegates to the texture; the pool keeps it listed until a later render sees isDead
     * return true.
     */
    fun recycle(texture: ExternalTexture) {
        texture.recycle()
    }

    /**
     * Creates a texture from the caller's listeners and configuration and registers it so render
     * starts updating it.
     */
    fun obtain(
            surfaceTextureListener: SurfaceTextureListener,
            textureIdListener: ITextureIdListenerWrapperProxy,
            textureConfiguration: ExternalTextureConfiguration
    ): ExternalTextureHandle {
        val texture = ExternalTexture(surfaceTextureListener, textureIdListener, textureConfiguration)
        textures.add(texture)

        return ExternalTextureHandle(texture, this)
    }

    fun obtainWithGeckoSurfaceTexture(
            geckoSurfaceTexture: GeckoSurfaceTexture,
            textureIdListener: ITextureIdListenerWrapperProxy,
            attachmentFlag: Int
    ): ExternalTextureHandle {
        // Wraps the given Gecko surface texture and attachment flag, with a ready listener that
        // ignores its argument and a fixed configuration of false, false, 0, 0.
        val texture = ExternalTexture(object: SurfaceTextureListener{
            override fun ready(surfaceTexture: SurfaceTexture) {
                // do nothing
            }},
                textureIdListener,
                ExternalTextureConfiguration(false, false, 0, 0),
                geckoSurfaceTexture,
                attachmentFlag
        )
        textures.add(texture)

        return ExternalTextureHandle(texture, this)
    }
}
