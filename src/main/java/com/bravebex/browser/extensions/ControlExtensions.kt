/*
 * Lets an image control load its picture lazily. It attaches a fresh SharedTexture, and the first
 * time that texture reports it is waiting for a bitmap, the provider's image is fetched on a new
 * background thread and handed to the texture.
 */
package com.bravebex.browser.extensions

import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.controls.ImageProvider
import com.bravebex.basevr.controls.ImageWithLabelControl
import com.bravebex.infrastructure.FdLog
import kotlin.concurrent.thread

fun ImageWithLabelControl.setImageProvider(imageProvider: ImageProvider) {
    val sharedTexture = SharedTexture()
    sharedTexture.listener = object : SharedTexture.OnSharedTextureListener {
        override fun onBitmapWaiting(sharedTexture: SharedTexture) {
            try {
                // Detaching the listener first makes the fetch run once, even if waiting is
                // reported again.
                sharedTexture.listener = null

                thread {
                    try {
                        sharedTexture.setBitmap(imageProvider.getImage())
                    } catch (e: Exception) {
                        FdLog.e("ControlExtensions", e)
                    }
                }
            } catch (e: Exception) {
                FdLog.e("ControlExtensions", e)
            }
        }

        override fun onTextureLoaded(sharedTexture: SharedTexture) {

        }

        override fun onBitmapLoaded(sharedTexture: SharedTexture) {

        }
    }

    this.setSharedTexture(sharedTexture)
}
