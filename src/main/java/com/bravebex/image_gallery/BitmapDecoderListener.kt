/*
 * Callback reporting a decode outcome: onLoaded, or onError with text.
 */
package com.bravebex.image_gallery

interface BitmapDecoderListener {
    fun onLoaded()
    fun onError(errorText: String)
}
