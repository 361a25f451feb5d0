/*
 * Contract for writing a thumbnail image of a media file at a requested size.
 */
package com.bravebex.video.components.thumbnail

import java.io.File

interface IThumbnailGenerator {
    /**
     * Returns true only when a thumbnail was written to imageFileName in the files folder.
     */
    fun tryGenerateImage(pathToMedia: File, imageFileName: String, width: Int, height: Int): Boolean
}
