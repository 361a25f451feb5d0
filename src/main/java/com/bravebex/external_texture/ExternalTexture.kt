/*
 * Owns one external OES texture and the SurfaceTexture that feeds it, driven by repeated update()
 * calls on the render thread. The first update() only creates the GL texture, then either wraps
 * the prebaked Gecko texture or builds a new SurfaceTexture and announces it to the listeners on
 * the main dispatcher. Later calls latch frames. recycle() only raises a flag: the release runs
 * inside a later update(), after which isDead() reports true.
 */
package com.bravebex.external_texture

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.bravebex.external_texture.RenderThread
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import javax.microedition.khronos.opengles.GL10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.mozilla.gecko.gfx.GeckoSurfaceTexture

/**
 * Opengl / Media player external texture
 */
class ExternalTexture(
        private val surfaceTextureListener: SurfaceTextureListener,
        private val textureIdListener: ITextureIdListenerWrapperProxy,
        private val configuration: ExternalTextureConfiguration,
        private val prebakedSurfaceTexture: GeckoSurfaceTexture? = null,
        var attachmentFlag: Int = -1
) {
    /**
     * Set only by release() and exposed through isDead().
     */
    private var isDeadInner = false

    fun isDead() = isDeadInner

    /**
     * Raised by recycle() and consumed at the end of update(), so GL deletion happens on the
     * render thread.
     */
    private var recycleTrigger = false
    /**
     * Becomes true after the prebaked texture is first attached and latched; it guards the
     * one-time ready callback and tells release() whether to detach.
     */
    private var prebakedReady = false
    private lateinit var surfaceTexture: SurfaceTexture
    private var textureId = 0
    /**
     * One-element buffer shared by glGenTextures and glDeleteTextures; textureId mirrors its first
     * entry.
     */
    private var textureIds = intArrayOf(0)
    /**
     * True until the first update(), which spends that whole call on init().
     */
    private var initTrigger = true

    fun recycle() {
        recycleTrigger = true
    }

    @RenderThread
    fun update() {
        when {
            initTrigger -> {
                init()
                initTrigger = false
                // Returning here means no frame is latched on the init call, and a pending recycle
                // waits for a later update().
                return
            }
            // Cases are tested in order, so with this flag set the prebaked and default branches
            // are never reached, even when no frame is pending.
            configuration.useFrameAvailableListener -> {
                if (frameTrigger) {
                    surfaceTexture.updateTexImage()
                    frameTrigger = false
                    return
                }
            }
            prebakedSurfaceTexture != null -> {
                FdLog.d("ExternalTexture", "has prebaked surface texture")
                // Only attachmentFlag 2, which can be set through ExternalTextureHandle, makes the
                // prebaked texture attach and latch; any other value leaves it untouched.
                if (attachmentFlag == 2) {
                    FdLog.d("ExternalTexture", "has attachment flag == 2")
                    if (prebakedSurfaceTexture.isDead) {
                        FdLog.e("ExternalTexture", "Trying to update a dead geckoSurfaceTexture")
                    } else {
                        // Attach and latch run on every such update, not only the first.
                        prebakedSurfaceTexture.attachToGLContext(100L, textureId)
                        prebakedSurfaceTexture.updateTexImage()
                        if (!prebakedReady) {
                            prebakedReady = true
                            GlobalScope.launch(Dispatchers.Main) { textureIdListener.ready(textureId) }
                        }
                    }
                }
            }
            else -> {
                surfaceTexture.updateTexImage()
            }
        }

        // The early returns above skip this check, so a recycle requested before an init or
        // frame-latching call is handled on a later update().
        if (recycleTrigger) {
            release()
            recycleTrigger = false
        }
    }

    /**
     * Set by the frame-available listener installed in init() and cleared once the frame is
     * latched.
     */
    private var frameTrigger: Boolean = false

    @RenderThread
    private fun init() {
        GLES20.glGenTextures(1, textureIds, 0)
        textureId = textureIds[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())

        // The configuration only applies to a newly created SurfaceTexture; a prebaked one gets
        // its ready callback from the first attach in update() instead.
        if (prebakedSurfaceTexture != null) {
            surfaceTexture = prebakedSurfaceTexture
        } else {
            surfaceTexture = SurfaceTexture(textureId)

            if (configuration.useDefaultSizes) {
                surfaceTexture.setDefaultBufferSize(configuration.defaultWidth, configuration.defaultHeight)
            }
            if (configuration.useFrameAvailableListener) {
                surfaceTexture.setOnFrameAvailableListener { frameTrigger = true }
            }

            // Listeners run on the main dispatcher, so they may fire after update() has returned.
            GlobalScope.launch(Dispatchers.Main) {
                surfaceTextureListener.ready(surfaceTexture)
                textureIdListener.ready(textureId)
            }
        }
    }

    @RenderThread
    private fun release() {
        if (prebakedSurfaceTexture != null) {
            // Detach and the recycle callback happen only if the prebaked texture was ever
            // attached and announced.
            if (prebakedReady) {
                prebakedSurfaceTexture.detachFromGLContext()
                textureIdListener.recycle()
            }
            GLES20.glDeleteTextures(1, textureIds, 0)
            isDeadInner = true
        } else {
            textureIdListener.recycle()
            GLES20.glDeleteTextures(1, textureIds, 0)
            surfaceTexture.release()
            isDeadInner = true
        }
    }
}
