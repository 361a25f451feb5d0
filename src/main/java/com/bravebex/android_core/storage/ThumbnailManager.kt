/*
 * Saves thumbnails as JPEG files in a thumbnails folder under applicationDataPath and builds their
 * file names from a type and a media id. Drawables and raw pixel arrays are first drawn or copied
 * into an ARGB_8888 bitmap and then go through the bitmap overload. That overload writes at
 * quality 100 and then recycles the bitmap. applicationDataPath must be set before
 * getThumbnailPath is first used, because the folder is resolved lazily and created only once.
 */
package com.bravebex.android_core.storage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.bravebex.android_core.UsedInUnity
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

@UsedInUnity
object ThumbnailManager {
    private val pathToThumbnails: File by lazy { File(applicationDataPath, "thumbnails").apply { mkdirs() } }
    @JvmStatic
    lateinit var applicationDataPath: String

    fun storeThumbnail(bitmap: Bitmap, path: File) {
        path.createNewFile()
        FileOutputStream(path).let {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.close()
        }
        // The bitmap is recycled after writing, so callers must not use it again.
        bitmap.recycle()
    }

    fun storeThumbnail(drawable: Drawable, path: File) {
        storeThumbnail(Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ).also {
            drawable.setBounds(
                0,
                0,
                it.width,
                it.height
            )
            drawable.draw(
                Canvas(
                    it
                )
            )
        }, path)
    }

    fun storeThumbnail(width: Int, height: Int, bytes: ByteArray, path: File) {
        storeThumbnail(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            // bytes must hold at least width × height × 4 bytes, for example 16 bytes for a 2×2
            // image.
            it.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
        }, path)
    }

    fun getThumbnailPath(type: ThumbnailType, MediaId: String): File {
        return pathToThumbnails.resolve(generateThumbnailName(
            type,
            MediaId
        ))
    }

    private fun generateThumbnailName(type: ThumbnailType, mediaId: String): String {
        // Turns every character other than letters, digits, dots and hyphens into an underscore,
        // so ".a b" becomes ".a_b".
        var thumbnailName = "[^a-zA-Z0-9.-]".toRegex().replace(mediaId, "_")

        if (thumbnailName.startsWith("/") || thumbnailName.startsWith(".")) {
            // to prevent hidden files
            thumbnailName = thumbnailName.substring(1)
        }

        // Keeps only the last 113 characters, which keeps the total name bounded once the type, up
        // to 10 hash digits and ".jpg" are added.
        thumbnailName =
            thumbnailName.takeLast(113)
        if (thumbnailName.startsWith(".")) {
            // to prevent hidden files
            thumbnailName = "_${thumbnailName.takeLast(116)}"
        }
        val mediaHashCode = mediaId.hashCode().toString()
        // The hash keeps at most its last 10 characters, so -1234567890 becomes 1234567890; an id
        // ".abc" gives "<type>_abc<hash>.jpg".
        return "${type}_$thumbnailName${if(mediaHashCode.length > 10) mediaHashCode.takeLast(10) else mediaHashCode}.jpg"
    }
}
