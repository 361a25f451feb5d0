/*
 * Contract for producing a width-by-height image of a media file into a given file, returning a
 * Boolean result.
 */
package com.bravebex.local_video.components.thumbnail

import java.io.File

interface IThumbnailGenerator {
    fun tryGenerateImage(pathToMedia: File, width: Int, height: Int, tumbnailPath: File): Boolean
}
