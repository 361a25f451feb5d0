/*
 * Picasso transformation that fixes a decoded bitmap's orientation by passing it to
 * ImageUtil.rotateImageIfRequired with the stored EXIF data and URI.
 */
package com.bravebex.common

import android.graphics.Bitmap
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import com.bravebex.util.ImageUtil
import com.squareup.picasso.Transformation

class AutoRotateIfRequiredTransformation(
    private val exifInterface: ExifInterface,
    private val sourceUri: Uri
) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val rotated = ImageUtil.rotateImageIfRequired(
            exifInterface,
            source,
            sourceUri
        )
        // When a new bitmap comes back, Picasso expects the input to be recycled; recycling an
        // unchanged one would ruin the returned result.
        if (rotated != source) {
            source.recycle()
        }
        return rotated
    }

    override fun key(): String {
        return "AutoRotateIfRequiredTransformation()"
    }
}
