/*
 * Callback that gets a texture id through ready, plus a recycle notification.
 */
package com.bravebex.external_texture.wrappers

interface ITextureIdListenerWrapperProxy {
    fun ready(textureId: Int)
    fun recycle()
}
