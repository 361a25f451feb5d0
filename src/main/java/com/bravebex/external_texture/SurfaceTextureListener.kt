/*
 * Single-method callback interface that passes an Android SurfaceTexture to an implementer through
 * ready.
 */
package com.bravebex.external_texture

import android.graphics.SurfaceTexture

interface SurfaceTextureListener {
    fun ready(surfaceTexture: SurfaceTexture)
}
