/*
 * Loads preview images with Picasso into ViewControl targets and leaves how a bitmap or drawable
 * is shown to subclasses. Each request builds a Target bound to one view and keeps it in
 * pendingTargets. It then posts the Picasso call to the main thread, where earlier loads tagged
 * with the same view are cancelled first. Picasso's callbacks remove the target from the set and
 * post the placeholder, error or loaded image back through the abstract setters. Each setter call
 * is wrapped in safe, so an exception from a view is only logged.
 */
package com.bravebex.video.components

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.infrastructure.FdLog
import com.bravebex.video.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File

abstract class PicassoImageLoader(val resourcesManager: ResourcesManager) {
    private val picasso = Picasso.get()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Picasso keeps only weak references to a Target, so this set holds each one strongly until
     * its load succeeds or fails; without it the target could be collected and its callback lost.
     */
    private val pendingTargets = HashSet<Target>()

    var previewWidth = 128
    var previewHeight = 128
    var defaultImageResourceId = R.drawable.video_preview_icon

    protected abstract fun setLoadedImageToView(viewControl: ViewControl, image: Bitmap)

    protected abstract fun setDefaultImageToView(viewControl: ViewControl, image: Drawable)

    private fun getTarget(viewControl: ViewControl) = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            // A failed load is finished, so the target is dropped; errorDrawable is the
            // defaultImageResourceId drawable set through error() in requestImage.
            pendingTargets -= this
            handler.post {
                safe {
                    errorDrawable?.let {
                        setDefaultImageToView(viewControl, it)
                    }
                }
            }
        }

        // The target stays pending here because the load has only started.
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            handler.post {
                safe {
                    placeHolderDrawable?.let {
                        setDefaultImageToView(viewControl, it)
                    }
                }
            }
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            pendingTargets -= this
            handler.post {
                safe {
                    bitmap?.let {
                        setLoadedImageToView(viewControl, it)
                    }
                }
            }
        }
    }

    /**
     * Drops the strong references, so targets of unfinished loads may be collected and their
     * results never shown.
     */
    fun dismiss() {
        pendingTargets.clear()
    }

    fun safe(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            FdLog.e("PicassoImageLoader", e)
        }
    }

    fun requestImage(viewControl: ViewControl, url: String?) {
        if (!url.isNullOrEmpty()) {
            try {
                // Strips spaces and control characters from both ends before parsing.
                val trimmedUrl = url.trim { it <= ' ' }
                val target = getTarget(viewControl)
                val imageUri = Uri.parse(trimmedUrl)
                pendingTargets += target
                handler.post {
                    // Runs on the main thread, as Picasso's into() requires; cancelling by the
                    // view's tag keeps an older load from overwriting this one.
                    picasso.cancelTag(viewControl)
                    // Scales the image to fit inside previewWidth by previewHeight and keeps its
                    // aspect ratio; RGB_565 uses 2 bytes per pixel, so a 128 by 128 preview takes
                    // 32 KB.
                    picasso
                        .load(imageUri)
                        .placeholder(defaultImageResourceId)
                        .error(defaultImageResourceId)
                        .centerInside()
                        .resize(previewWidth, previewHeight)
                        .noFade()
                        .config(Bitmap.Config.RGB_565)
                        .tag(viewControl)
                        .into(target)
                }
                // Skips the default-image fallback below; an exception while setting up the
                // request falls through to it.
                return
            } catch (e: Exception) {
                FdLog.e(e)
            }

        }

        // Reached for a null or empty url or a failed setup; the default image is set directly on
        // the calling thread.
        try {
            val defaultImage = ContextCompat.getDrawable(resourcesManager.context, defaultImageResourceId)
            defaultImage?.let {
                setDefaultImageToView(viewControl, defaultImage)
            }
        } catch (e: Exception) {
            FdLog.e(e)
        }
    }

    /**
     * Same pipeline as the URL overload, but with no blank check and no default-image fallback.
     */
    fun requestImage(viewControl: ViewControl, file: File) {
        val target = getTarget(viewControl)
        pendingTargets += target
        handler.post {
            picasso.cancelTag(viewControl)
            picasso
                .load(file)
                .placeholder(defaultImageResourceId)
                .error(defaultImageResourceId)
                .centerInside()
                .resize(previewWidth, previewHeight)
                .noFade()
                .config(Bitmap.Config.RGB_565)
                .tag(viewControl)
                .into(target)
        }
    }
}
