/*
 * Callback reporting received images, or onError with an error text.
 */
package com.bravebex.image_gallery

interface LocalImageGalleryHandler {
    fun onImagesReceived()
    fun onError(errorText: String)
}
