/*
 * Bitmap helpers for caching, storing and preparing images. The upload path runs
 * resizeAndCompressBitmap. It reads EXIF data for the uri, rotates the bitmap to match the
 * recorded orientation, shrinks it when it exceeds the given bounds and encodes it as JPEG into
 * memory. Rotation and scaling recycle their input bitmap whenever they produce a new one, so a
 * caller's original bitmap must not be used afterwards. The other functions size an in-memory
 * cache, create or write image files under the app's directories and delete them by path.
 */
package com.bravebex.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.bravebex.android_core.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

object ImageUtil {

    private const val WIDTH_SCALE_COEFFICIENT = 0.75
    private const val HEIGHT_SCALE_COEFFICIENT = 0.55
    /**
     * 200 MiB, that is 209,715,200 bytes.
     */
    const val MAX_IMAGES_DISK_CACHE_SIZE = 1024L * 1024 * 200

    @Suppress("MagicNumber")
    fun calculateImagesMemoryCacheSize(context: Context): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryClassBytes = activityManager.memoryClass * 1024 * 1024
        return if ((context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
            activityManager.largeMemoryClass * 1024 * 1024 / 3
        } else {
            memoryClassBytes / 3
        }
    }

    @SuppressWarnings("MagicNumber")
    private const val DEGREES_90 = 90

    @SuppressWarnings("MagicNumber")
    private const val DEGREES_180 = 180

    @SuppressWarnings("MagicNumber")
    private const val DEGREES_270 = 270

    private const val imageFileName = "JPEG_"

    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        return File.createTempFile(
            imageFileName,
            ".jpg",
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
    }

    @Throws(IOException::class)
    fun insertImage(
        context: Context,
        source: Bitmap,
        folderName: String,
        fileName: String,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    ): String? {
        var path: String? = null

        val folder = File(context.filesDir.toString() + File.separator + folderName)
        if (!folder.exists()) {
            folder.mkdir()
        }
        path = when (format) {
            Bitmap.CompressFormat.JPEG -> "${folder.path}${File.separator}$fileName.jpg"
            Bitmap.CompressFormat.PNG -> "${folder.path}${File.separator}$fileName.png"
            else -> {
                throw IllegalArgumentException("Unexpected type of format")
            }
        }
        val out = FileOutputStream(path, false)
        try {
            source.compress(format, 100, out)
            return "file://$path"
        } catch (e: Exception) {
            Logger.e("Failed to save image: $path: $e")
            return null
        } finally {
            out.close()
        }
    }

    /**
     * The boolean returned by delete is ignored, so a missing file is skipped without a log entry.
     */
    fun deleteImage(path: String) {
        try {
            val file = File(path)
            file.delete()
        } catch (e: Exception) {
            Logger.e("Failed to delete image: $path: $e")
        }
    }

    /**
     * Above API 23 the EXIF data is read from the resolver stream, and a null stream throws. On
     * older versions it is read from a file path looked up through MediaStore.
     */
    fun getExifInterface(context: Context, originalUri: Uri): ExifInterface {
        val inputStream = context.contentResolver.openInputStream(originalUri)
        return if (Build.VERSION.SDK_INT > 23) {
            ExifInterface(inputStream!!)
        } else {
            val filePath = ImageUtil.getPathFromURI(context, originalUri)
            ExifInterface(filePath)
        }
    }

    fun resizeAndCompressBitmap(
        context: Context,
        originalUri: Uri,
        originalBitmap: Bitmap,
        maxWidth: Int,
        maxHeight: Int,
        quality: Int
    ): ByteArrayOutputStream {
        // Dimensions are read after rotation, so a 90-degree turn swaps which side is treated as
        // the width.
        val exif = getExifInterface(context, originalUri)
        val imageToScale = rotateImageIfRequired(exif, originalBitmap, originalUri)
        val bmOriginalWidth = imageToScale.width
        val bmOriginalHeight = imageToScale.height
        val originalWidthToHeightRatio = 1.0 * bmOriginalWidth / bmOriginalHeight
        val originalHeightToWidthRatio = 1.0 * bmOriginalHeight / bmOriginalWidth

        val scaledBitmap = getScaledBitmap(
            imageToScale,
            bmOriginalWidth,
            bmOriginalHeight,
            originalWidthToHeightRatio,
            originalHeightToWidthRatio,
            maxHeight,
            maxWidth
        )
        val outputStream = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        return outputStream
    }

    /**
     * A missing tag counts as ORIENTATION_NORMAL and leaves the bitmap untouched, as do the
     * orientation values not listed. ORIENTATION_FLIP_VERTICAL is handled as a 180-degree turn.
     */
    fun rotateImageIfRequired(exifInterface: ExifInterface, originalBitmap: Bitmap, originalUri: Uri): Bitmap {
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )

        var returnedBitmap = originalBitmap
        when (orientation) {
            // An undefined orientation is turned 90 degrees only when the manufacturer matches,
            // the uri lacks the checked substring and the model check returns false.
            ExifInterface.ORIENTATION_UNDEFINED -> {
                if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                    val isFromGoogle = originalUri.toString().contains("apps.photos")
                    val isFromSamsungGallery = SamsungGalaxyFamilyData().isSamsungGalaxyFamily(Build.MODEL)

                    if (!isFromGoogle && !isFromSamsungGallery) {
                        returnedBitmap = rotateImage(originalBitmap, DEGREES_90)
                    }
                }
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                returnedBitmap = rotateImage(originalBitmap, DEGREES_90)
            }
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                returnedBitmap = rotateImage(originalBitmap, DEGREES_180)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                returnedBitmap = rotateImage(originalBitmap, DEGREES_270)
            }
        }

        return returnedBitmap
    }

    /**
     * Reads DATA from the row the given uri points to. An empty result, missing column or null
     * cursor falls back to uri.path, or "" when that is null.
     */
    private fun getPathFromURI(context: Context, uri: Uri): String {
        val columnPathId = MediaStore.Images.Media.DATA
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID, columnPathId)

        val cursor = context.contentResolver
            .query(uri, projection, null, null, null)
            ?: return uri.path ?: ""

        return try {
            cursor.moveToFirst()
            val path: String = cursor.getString(cursor.getColumnIndexOrThrow(columnPathId))
            path
        } catch (e: Exception) {
            uri.path ?: ""
        } finally {
            cursor.close()
        }
    }

    /**
     * This method is responsible for solving the rotation issue if exists.
     *
     * @param imageToOrient: The image to fix
     * @param degreesToRotate:     rotation degrees
     * @return bitmap: The fixed bitmap
     */
    private fun rotateImage(imageToOrient: Bitmap, degreesToRotate: Int): Bitmap {
        if (degreesToRotate == 0) {
            return imageToOrient
        }
        var bitmap = imageToOrient
        try {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            // Rotates about the centre with filtering on. createBitmap fits the rotated bounds, so
            // a 4000x3000 bitmap turned 90 degrees comes back as 3000x4000.
            matrix.setRotate(degreesToRotate.toFloat(), width.toFloat() * 0.5f, height.toFloat() * 0.5f)
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            bitmap = newBitmap
            // The source is recycled only after the new bitmap exists. If createBitmap throws, the
            // unrotated source is returned and is still usable.
            imageToOrient.recycle()
        } catch (e: Exception) {
            Logger.e("Exception when trying to rotate image: $e")
        }

        return bitmap
    }

    private fun getScaledBitmap(
        bitmap: Bitmap,
        bmOriginalWidth: Int,
        bmOriginalHeight: Int,
        originalWidthToHeightRatio: Double,
        originalHeightToWidthRatio: Double,
        maxHeight: Int,
        maxWidth: Int
    ): Bitmap {
        var imageToScale = bitmap
        // Nothing is scaled unless a side exceeds its bound. The longer side then drives the
        // scale, and a square image goes to the height branch.
        if (bmOriginalWidth > maxWidth || bmOriginalHeight > maxHeight) {
            imageToScale = if (bmOriginalWidth > bmOriginalHeight) {
                scaleFromWidth(imageToScale, maxWidth, bmOriginalWidth, originalHeightToWidthRatio)
            } else {
                scaleFromHeight(imageToScale, maxHeight, bmOriginalHeight, originalWidthToHeightRatio)
            }
        }
        return imageToScale
    }

    /**
     * The new height is the smaller of maxHeight and 55% of the original, and the width follows
     * the ratio. A 1000x2000 image with maxHeight 200 gets height min(200, 1100) = 200 and width
     * 100. Both values are truncated to Int, and the input bitmap is recycled.
     */
    private fun scaleFromHeight(
        bm: Bitmap,
        maxHeight: Int,
        bmOriginalHeight: Int,
        originalWidthToHeightRatio: Double
    ): Bitmap {
        // scale width to maintain aspect ratio
        val scaledHeight =
            min(maxHeight.toDouble(), bmOriginalHeight.toDouble() * HEIGHT_SCALE_COEFFICIENT).toInt()
        val scaledWidth = scaledHeight * originalWidthToHeightRatio
        val bmp = Bitmap.createScaledBitmap(bm, scaledWidth.toInt(), scaledHeight, true)
        bm.recycle()
        return bmp
    }

    /**
     * Works like scaleFromHeight but is driven by width at 75%. A 250x240 image with maxWidth 200
     * gets width min(200, 187.5) = 187 and height 187 * 0.96 = 179.52, truncated to 179, so the
     * result can end up smaller than the bound.
     */
    private fun scaleFromWidth(
        bm: Bitmap,
        maxWidth: Int,
        bmOriginalWidth: Int,
        originalHeightToWidthRatio: Double
    ): Bitmap {
        // scale height to maintain aspect ratio
        val scaledWidth = min(maxWidth.toDouble(), bmOriginalWidth.toDouble() * WIDTH_SCALE_COEFFICIENT).toInt()
        val scaledHeight = scaledWidth * originalHeightToWidthRatio
        val bmp = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight.toInt(), true)
        bm.recycle()
        return bmp
    }
}
