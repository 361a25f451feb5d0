/*
 * Turns images into forms other code can share or upload. One function writes a bitmap as a PNG to
 * the external cache and returns a FileProvider uri. The other turns a picked image uri into a
 * resized JPEG multipart part. Both run on Dispatchers.IO. The upload path uses FileUtil only for
 * the part's file name, and ImageUtil for rotation, scaling and compression.
 */
package com.bravebex.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.URLUtil
import androidx.core.content.FileProvider
import com.bravebex.common.dimen
import com.bravebex.main.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object CommonUtil {

    const val KEY_IMAGE_TYPE = "image/*"
    private const val KEY_FORM_DATA = "avatar"
    private const val FILE_DESCRIPTOR_ACCESS_MODE = "r"
    private const val DEFAULT_UPLOAD_PHOTO_QUALITY = 80

    /**
     * The file name is guessed from the download URL, so two URLs that yield the same guessed name
     * overwrite the same cache file. Null is returned when writing throws IOException.
     */
    suspend fun saveBitmapInLocalStorage(bmp: Bitmap, context: Context, downloadImageUrl: String): Uri? = withContext(Dispatchers.IO) {
        var bmpUri: Uri? = null
        try {
            val file = File(context.externalCacheDir, URLUtil.guessFileName(downloadImageUrl, null, null))
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            bmpUri = FileProvider.getUriForFile(context, "in.bravebex.shell.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return@withContext bmpUri
    }

    /**
     * Throws if the resolver returns no file descriptor. The decoded bitmap may be recycled inside
     * ImageUtil, so it must not be reused after this call.
     */
    suspend fun createMultipartBody(context: Context, fileUri: Uri): MultipartBody.Part = withContext(Dispatchers.IO) {
        val file = FileUtil.from(context, fileUri)
        val mediaType = context.contentResolver.getType(fileUri) ?: KEY_IMAGE_TYPE

        val fileDescriptor = context.contentResolver.openFileDescriptor(fileUri, FILE_DESCRIPTOR_ACCESS_MODE)
        val bitmapFromFileDescriptor = BitmapFactory.decodeFileDescriptor(fileDescriptor!!.fileDescriptor)
        fileDescriptor.close()

        // One dimension bounds both width and height, so the encoded image fits inside a square of
        // that size.
        val sizeForResize = context.dimen(R.dimen.avatar_icon_size)
        val byteArrayOutputOfBitmap = ImageUtil
            .resizeAndCompressBitmap(
                context = context,
                originalUri = fileUri,
                originalBitmap = bitmapFromFileDescriptor,
                maxWidth = sizeForResize,
                maxHeight = sizeForResize,
                quality = DEFAULT_UPLOAD_PHOTO_QUALITY
            )

        val requestBody = RequestBody.create(MediaType.parse(mediaType), byteArrayOutputOfBitmap.toByteArray())

        return@withContext MultipartBody.Part.createFormData(KEY_FORM_DATA, file.name, requestBody)
    }
}
