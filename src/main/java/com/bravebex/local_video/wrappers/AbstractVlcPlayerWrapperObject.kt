/*
 * Declares the controls a VLC-backed player wrapper offers: play, pause, time queries, seeking,
 * loading a file and release. The constructor takes a texture pool and listener proxy but does not
 * keep them.
 */
package com.bravebex.local_video.wrappers

import com.bravebex.external_texture.wrappers.AbstractExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

abstract class AbstractVlcPlayerWrapperObject(pool: AbstractExternalTexturesPoolWrapperObject, proxy: ITextureIdListenerWrapperProxy) {

    abstract fun play()
    abstract fun pause()
    abstract fun playing(): Boolean
    abstract fun duration(): Long
    abstract fun position(): Long
    abstract fun setPosition(position: Long)
    abstract fun playCurrentFile(filePath: String, isHls: Boolean)
    abstract fun release()
}
