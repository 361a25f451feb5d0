/*
 * Opens the device camera and registers itself with TextureBridge under a fixed key, sized to the
 * camera's preview size. When a SurfaceTexture arrives, it sends the camera preview into it.
 */
package com.bravebex.texture_bridge

import android.graphics.SurfaceTexture
import android.hardware.Camera
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CameraExample : TextureProducer {
    /**
     * This is lateinit, so onTextureChanged throws unless createProducer has run first.
     */
    lateinit var camera: Camera

    fun createProducer() {
        camera = android.hardware.Camera.open()
        val param = camera.parameters
        val size = param.previewSize
        TextureBridge.registerProducer("CAMERA_EXAMPLE", this, size.width, size.height)
    }

    override fun onTextureChanged(surfaceTexture: SurfaceTexture) {
        GlobalScope.launch(Dispatchers.Main) {
            camera.setPreviewTexture(surfaceTexture)
            camera.startPreview()
        }
    }
}
