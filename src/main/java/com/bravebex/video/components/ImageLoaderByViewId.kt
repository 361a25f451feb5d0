/*
 * Shows images from PicassoImageLoader in the single ImageView with id viewId inside a
 * ViewControl. This covers both the default drawable and the loaded bitmap. If the lookup throws
 * NoSuchFieldError, the error is logged, and the control is still invalidated and made visible.
 */
package com.bravebex.video.components

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.infrastructure.FdLog

class ImageLoaderByViewId(resourcesManager: ResourcesManager, val viewId: Int) : PicassoImageLoader(resourcesManager) {
    override fun setDefaultImageToView(viewControl: ViewControl, image: Drawable) {
        try {
            (viewControl.findViewById(viewId) as ImageView).setImageDrawable(image)
        } catch(e: NoSuchFieldError) {
            FdLog.e("ImageLoaderByViewId", e)
        }
        viewControl.invalidateView()
        viewControl.setVisible(true)
    }

    override fun setLoadedImageToView(viewControl: ViewControl, image: Bitmap) {
        try {
            (viewControl.findViewById(viewId) as ImageView).setImageBitmap(image)
        } catch(e: NoSuchFieldError) {
            FdLog.e("ImageLoaderByViewId", e)
        }

        viewControl.invalidateView()
        viewControl.setVisible(true)
    }
}
