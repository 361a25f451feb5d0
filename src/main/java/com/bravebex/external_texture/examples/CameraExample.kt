/*
 * Registers itself with the texture pool using a default configuration; once the pool calls ready
 * with a SurfaceTexture, it opens the default camera, routes its preview into that texture and
 * starts previewing.
 */
package com.bravebex.external_texture.examples

import android.graphics.SurfaceTexture
import android.hardware.Camera

import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

class CameraExample(pool: ExternalTexturesPoolWrapperObject, proxy: ITextureIdListenerWrapperProxy) : SurfaceTextureListener {
    init {
            pool.obtain(this, proxy, ExternalTextureConfiguration())
    }

    override fun ready(surfaceTexture: SurfaceTexture) {
        val camera = Camera.open()
        camera.setPreviewTexture(surfaceTexture)
        camera.startPreview()
    }
}
