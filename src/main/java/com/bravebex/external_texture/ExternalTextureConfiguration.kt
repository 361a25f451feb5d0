/*
 * Options read by ExternalTexture when building and updating its SurfaceTexture.
 */
package com.bravebex.external_texture

class ExternalTextureConfiguration(
        val useDefaultSizes: Boolean = false,
        val useFrameAvailableListener: Boolean = true,
        val defaultWidth: Int = 0,
        val defaultHeight: Int = 0
)
