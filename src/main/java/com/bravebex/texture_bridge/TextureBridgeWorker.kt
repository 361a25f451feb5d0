/*
 * Bridges frames from a producer's SurfaceTexture into an ordinary 2D texture that a consumer can
 * sample. Callers on any thread only set volatile flags through init, resize, release and the
 * consumer setter. render, called on the render thread, acts on one flag per call. create builds
 * the GL objects, then the main thread builds the SurfaceTexture, hands it to the producer and
 * counts each new frame. update draws the latest external frame into the FBO, and the consumer
 * gets the 2D texture id on the main thread.
 */
package com.bravebex.texture_bridge

import android.graphics.Point
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.external_texture.RenderThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TextureBridgeWorker {
    private val displaySize: Point = Point()
    private val textureSize: Point = Point()
    private var textureExternalId: Int = 0
    private var texture2DId: Int = 0
    private var texture2DDepthId: Int = 0
    private var fboId: Int = 0
    private var surfaceTexture: SurfaceTexture? = null

    @Volatile private var textureProducer: TextureProducer? = null
    @Volatile private var createTrigger: Boolean = false
    /**
     * Incremented by the frame listener and compared with updatedFrames in render; while
     * receivedFrames is ahead, each render call runs one update, e.g. 3 received and 1 updated
     * takes two more calls.
     */
    @Volatile private var receivedFrames: Long = 0
    @Volatile private var updatedFrames: Long = 0
    @Volatile private var notifyConsumerTrigger: Boolean = false
    @Volatile private var destroyTrigger: Boolean = false
    @Volatile private var worked: Boolean = false
    @Volatile private var recreateTrigger: Boolean = false

    @Volatile
    var consumer: TextureConsumer? = null
        set(value) {
            field = value
            notifyConsumerTrigger = true
        }

    fun init(textureProducer: TextureProducer?, width: Int, height: Int) {
        this.textureProducer = textureProducer
        textureSize.x = width
        textureSize.y = height
        createTrigger = true
    }

    fun release() {
        // With recreateTrigger cleared, destroy leaves createTrigger false and drops the producer,
        // so nothing is rebuilt.
        recreateTrigger = false
        destroyTrigger = true
    }

    fun resize(width: Int, height: Int) {
        // Only an existing pipeline is torn down; destroy then copies recreateTrigger into
        // createTrigger, so the next render call rebuilds at the new size.
        if (worked) {
            recreateTrigger = true
            destroyTrigger = true
        }
        textureSize.x = width
        textureSize.y = height
        createTrigger = true
    }

    @RenderThread
    fun render() {
        // Only the first true branch runs per call, so destroy beats create, and notify and update
        // wait until createTrigger is cleared.
        when {
            destroyTrigger -> destroy()

            createTrigger -> create()

            notifyConsumerTrigger -> notifyConsumer()

            receivedFrames > updatedFrames -> update()
        }
    }

    @RenderThread
    private fun notifyConsumer() {
        // Before the texture exists, the trigger stays set and notification is retried on a later
        // render call.
        if (texture2DId != 0) {
            GlobalScope.launch(Dispatchers.Main) {
                consumer?.onTextureChanged(texture2DId, textureSize.x, textureSize.y)
            }
            notifyConsumerTrigger = false
        }
    }

    @RenderThread
    private fun create() {
        // createTrigger stays true until the main-thread block below finishes, so render keeps
        // calling create meanwhile and this guard stops a second set of GL objects.
        if (worked) return
        worked = true
        updatedFrames = 0
        receivedFrames = 0
        textureExternalId = Texture.create(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        texture2DId = Texture.create(GLES20.GL_TEXTURE_2D, textureSize)
        texture2DDepthId = Texture.create(GLES20.GL_TEXTURE_2D, textureSize, true)
        fboId = FBO.create(texture2DId, texture2DDepthId)
        // Runs on the main thread and polls every 200 ms until the configuration is ready.
        GlobalScope.launch(Dispatchers.Main) {
            // Wait until the application configuration (and its current activity) is ready
            while (!ApplicationConfiguration.isInit) {
                delay(200L)
            }
            val activity = ApplicationConfiguration.activityCurrent
            val defaultDisplay = activity.windowManager.defaultDisplay
            defaultDisplay.getRealSize(displaySize)
            val surfaceTexture = SurfaceTexture(textureExternalId)
            // The listener runs on the thread the SurfaceTexture delivers callbacks on and only
            // bumps the counter; updateTexImage is left to the render thread.
            surfaceTexture.setOnFrameAvailableListener { receivedFrames++ }
            surfaceTexture.setDefaultBufferSize(textureSize.x, textureSize.y)
            textureProducer?.onTextureChanged(surfaceTexture)
            this@TextureBridgeWorker.surfaceTexture = surfaceTexture
            // Cleared only here, so render moves on to notify and update only once the
            // SurfaceTexture is set.
            createTrigger = false
        }
    }

    @RenderThread
    private fun destroy() {
        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture?.release()
        surfaceTexture = null
        // When recreating, the producer is kept so the new SurfaceTexture is handed to the same
        // producer.
        if (!recreateTrigger) textureProducer = null
        fboId = FBO.destroy(fboId)
        texture2DId = Texture.destroy(texture2DId)
        texture2DDepthId = Texture.destroy(texture2DDepthId)
        textureExternalId = Texture.destroy(textureExternalId)
        // Turns a resize into a create on the next render call; a plain release leaves it false.
        createTrigger = recreateTrigger
        recreateTrigger = false
        destroyTrigger = false
        worked = false
    }

    @RenderThread
    private fun update() {
        val surfaceTexture = surfaceTexture
        // updatedFrames is incremented even when no SurfaceTexture exists yet.
        surfaceTexture?.updateTexImage()
        updatedFrames++
        FBO.Begin(fboId)

        GLES20.glViewport(0, 0, textureSize.x, textureSize.y)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        GLES20.glUseProgram(TextureBridge.shaderProgram)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureExternalId)
        val mPositionHandle = GLES20.glGetAttribLocation(TextureBridge.shaderProgram, "aPosition")
        GLES20.glEnableVertexAttribArray(mPositionHandle)
        GLES20.glVertexAttribPointer(
                mPositionHandle, Texture.COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                Texture.vertexStride, TextureBridge.vertexBuffer)
        val mTexCoordHandle = GLES20.glGetAttribLocation(TextureBridge.shaderProgram, "aTextureCoord")
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT,
                false, 0, TextureBridge.uvBuffer)
        GLES20.glEnableVertexAttribArray(mTexCoordHandle)

        GLES20.glUniform1i(GLES20.glGetUniformLocation(TextureBridge.shaderProgram, "sTexture"), 0)
        GLES20.glUniformMatrix4fv(
                GLES20.glGetUniformLocation(TextureBridge.shaderProgram, "uMVPMatrix"),
                1, false, Texture.identityMatrix, 0)

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, Texture.drawOrder.size,
                GLES20.GL_UNSIGNED_SHORT, TextureBridge.drawListBuffer)
        Texture.checkGlError("glDrawElements")
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)

        FBO.End()

        // Restores the viewport to the display size read in create.
        GLES20.glViewport(0, 0, displaySize.x, displaySize.y)
    }
}
