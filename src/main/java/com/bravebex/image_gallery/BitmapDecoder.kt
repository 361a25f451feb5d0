/*
 * Decodes an image, from a byte array or a file path, into raw pixel bytes on a new background
 * thread. It downsamples so the larger side comes near a target size, and it retries with smaller
 * targets after an OutOfMemoryError. Each decode method first resets the status flags. It then
 * posts its result to the main dispatcher, which fills the fields and calls the listener's
 * onLoaded or onError. Callers can poll loaded and isError or wait for the listener.
 */
package com.bravebex.image_gallery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bravebex.android_core.UsedInUnity
import com.bravebex.basevr.utils.FdLog
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UsedInUnity
class BitmapDecoder(val listener: BitmapDecoderListener?) {

    /**
     * Both flags are reset on the calling thread when a decode starts and are set on the main
     * thread when it ends. Both false means a decode is running or none has run.
     */
    var isError: Boolean = false
    var loaded: Boolean = false
    var bitmapWidth = 0
    var bitmapHeight = 0
    /**
     * Holds pixels copied by copyPixelsToBuffer, so the size equals the decoded bitmap's
     * byteCount. It keeps the previous decode's data until a later decode succeeds.
     */
    var bitmapBytes: ByteArray? = null

    fun decodeBytes(rawBytes: ByteArray) {
        loaded = false
        isError = false
        thread {
            var bitmap: Bitmap? = null
            var h = 0
            var w = 0
            var byteArray: ByteArray? = null
            var optionsReady = false
            // Target for the larger side. Each OutOfMemoryError cuts it to three quarters (4096,
            // 3072, 2304, … 306, 229), and the loop stops below 256, so there are at most 11
            // attempts.
            var size = 4096
            // On OutOfMemoryError retry with a smaller target size until it drops to 256
            while (!optionsReady && size > 256) {
                try {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, options)
                    var scale = 1

                    // Scale grows by one per halving while above size. For 10000 with size 4096,
                    // 10000→5000 gives 2 and 5000→2500 gives 3, so inSampleSize is 3.
                    var max = max(options.outHeight, options.outWidth)
                    while (max > size) {
                        scale++
                        max /= 2
                    }

                    options.inSampleSize = scale
                    options.inJustDecodeBounds = false
                    bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, options)
                    optionsReady = true
                    // A null result from data the decoder cannot read ends the loop without a
                    // retry. It is then reported through onError with the same memory message.
                    if (bitmap == null) {
                        break
                    }
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    // After a real decode, outWidth and outHeight hold the sampled output size, so
                    // they match the copied pixels.
                    w = options.outWidth
                    h = options.outHeight
                    byteArray = buffer.array()
                    // Frees the native bitmap once its pixels are in the array. The reference is
                    // still kept as the success marker checked later.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    optionsReady = true
                } catch (e: OutOfMemoryError) {
                    optionsReady = false
                    // Also reached when the buffer allocation fails after a successful decode, so
                    // a non-null bitmap is recycled here.
                    size = size * 3 shr 2
                    if (bitmap != null) {
                        bitmap!!.recycle()
                    }
                    bitmap = null

                    System.gc()
                }
            }
            // Final copies so the main-thread coroutine captures the values this loop ended with.
            val fBitmap = bitmap
            val fh = h
            val fw = w
            val fByteArray = byteArray
            // Fields are written and the listener is called on the main thread, so both happen
            // only after the worker's loop has finished.
            GlobalScope.launch(Dispatchers.Main) {
                if (fBitmap != null) {
                    loaded = true
                    bitmapWidth = fw
                    bitmapHeight = fh
                    bitmapBytes = fByteArray
                    listener?.onLoaded()
                } else {
                    isError = true
                    listener?.onError("Not enough memory to load bitmap data")
                }
            }
        }
    }

    /**
     * Follows the same flow as decodeBytes but reads path for both the bounds pass and the real
     * decode. Each OutOfMemoryError is also logged before the retry.
     */
    fun decodeFile(path: String) {
        loaded = false
        isError = false
        thread {
            var bitmap: Bitmap? = null
            var h = 0
            var w = 0
            var byteArray: ByteArray? = null
            var optionsReady = false
            var size = 4096
            // On OutOfMemoryError retry with a smaller target size until it drops to 256
            while (!optionsReady && size > 256) {
                try {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)
                    var scale = 1

                    var max = max(options.outHeight, options.outWidth)
                    while (max > size) {
                        scale++
                        max /= 2
                    }

                    options.inSampleSize = scale
                    options.inJustDecodeBounds = false
                    bitmap = BitmapFactory.decodeFile(path, options)
                    optionsReady = true
                    if (bitmap == null) {
                        break
                    }
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    w = options.outWidth
                    h = options.outHeight
                    byteArray = buffer.array()
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    optionsReady = true
                } catch (e: OutOfMemoryError) {
                    FdLog.e(e)
                    optionsReady = false
                    size = size * 3 shr 2
                    if (bitmap != null) {
                        bitmap!!.recycle()
                    }
                    bitmap = null

                    System.gc()
                }
            }
            val fBitmap = bitmap
            val fh = h
            val fw = w
            val fByteArray = byteArray
            GlobalScope.launch(Dispatchers.Main) {
                if (fBitmap != null) {
                    loaded = true
                    bitmapWidth = fw
                    bitmapHeight = fh
                    bitmapBytes = fByteArray
                    listener?.onLoaded()
                } else {
                    isError = true
                    listener?.onError("Not enough memory to load bitmap data")
                }
            }
        }
    }
}
