/*
 * Works like the plain view-id loader for default images. Each loaded bitmap, though, is copied
 * and has the iconDrawable resource painted over it before it goes into the ImageView with id
 * viewId. Where the icon sits comes from four fractions of the image size, which
 * setIconProportions can change before images load.
 */
package com.bravebex.video.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import android.widget.ImageView
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.utils.FdLog

class ImageLoaderByViewIdWithIcon(resourcesManager: ResourcesManager, val viewId: Int, val iconDrawable: Int) : PicassoImageLoader(resourcesManager) {

	/**
	 * These are fractions of the bitmap's width and height. The bottom fraction sets the icon's
	 * top edge and the top fraction sets its lower edge, since setBounds takes left, top, right,
	 * bottom. For a 200x100 image the defaults give bounds of 80, 30, 120, 70.
	 */
	var iconLeftProportion = 0.4f
	var iconRightProportion = 0.6f
	var iconBottomProportion = 0.3f
	var iconTopProportion = 0.7f

	override fun setDefaultImageToView(viewControl: ViewControl, image: Drawable) {
		try {
			(viewControl.findViewById(viewId) as ImageView).setImageDrawable(image)
		} catch(e: NoSuchFieldError) {
			FdLog.e("ImageLoaderByViewIdWithIcon", e)
		}
		viewControl.invalidateView()
		viewControl.setVisible(true)
	}

	/**
	 * No checks are made. Values outside 0..1 place the icon partly off the bitmap, and a left
	 * value above right gives empty bounds.
	 */
	fun setIconProportions(left: Float,
						   right: Float,
						   bottom: Float,
						   top: Float) {
		this.iconLeftProportion = left
		this.iconRightProportion = right
		this.iconBottomProportion = bottom
		this.iconTopProportion = top
	}

	override fun setLoadedImageToView(viewControl: ViewControl, image: Bitmap) {
		// Drawing onto a new bitmap leaves the source bitmap unchanged. RGB_565 has no alpha
		// channel, so the copy is fully opaque.
		val bmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.RGB_565)
		val canvas = Canvas(bmp)
		canvas.drawBitmap(image, 0f, 0f, null)

		try {
			// If the drawable cannot be found this returns null. The safe calls then skip the
			// icon, and the plain copy is still shown.
			val playIcon = ContextCompat.getDrawable(resourcesManager.context, iconDrawable)

			// Icon is placed by proportions of the image size
			playIcon?.setBounds((canvas.width * iconLeftProportion).toInt(),
									(canvas.height * iconBottomProportion).toInt(),
									(canvas.width * iconRightProportion).toInt(),
									(canvas.height * iconTopProportion).toInt())

			playIcon?.draw(canvas)

			(viewControl.findViewById(viewId) as ImageView).setImageBitmap(bmp)
		} catch(e: NoSuchFieldError) {
			FdLog.e("ImageLoaderByViewIdWithIcon", e)
		}

		viewControl.invalidateView()
		viewControl.setVisible(true)
	}
}
