/*
 * Lets a caller set the attachment flag on one ExternalTexture and return that texture to its pool
 * for recycling.
 */
package com.bravebex.external_texture

import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject

class ExternalTextureHandle(
        private val externalTexture: ExternalTexture,
        private val pool: ExternalTexturesPoolWrapperObject
) {

    fun setAttachmentFlag(attachmentFlag: Int) {
        externalTexture.attachmentFlag = attachmentFlag
    }

    fun recycle() {
        pool.recycle(externalTexture)
    }
}
