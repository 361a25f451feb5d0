/*
 * Registers a 500x500 producer with TextureBridge, then draws a vertically bobbing face onto the
 * supplied SurfaceTexture from a background thread, about ten frames a second. A second thread
 * clears the worked flag after five seconds and unregisters the producer. The drawing loop then
 * exits and releases the surface.
 */
package com.bravebex.texture_bridge

import android.graphics.Color
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.view.Surface
import kotlin.concurrent.thread

class CanvasExample : TextureProducer {

    private var t:Int = 0
    private lateinit var surface: Surface
    private var worked: Boolean = true

    fun createProducer() {
        TextureBridge.registerProducer("CANVAS_EXAMPLE", this, 500, 500)
        thread {
            Thread.sleep(5000)
            worked = false
            TextureBridge.unregisterProducer("CANVAS_EXAMPLE")
        }
    }

    override fun onTextureChanged(surfaceTexture: SurfaceTexture) {
        surface = Surface(surfaceTexture)
        thread {
            while (worked) {
                t += 1
                // sin(t) keeps dY between -100 and 100, so the face and both eyes move together by
                // the same offset.
                val dY = 100f * Math.sin(t.toDouble()).toFloat()
                val paint = Paint()

                surfaceTexture.setDefaultBufferSize(500, 500)
                val canvas = surface.lockCanvas(null)
                canvas.drawColor(Color.BLACK)
                paint.color = Color.YELLOW
                val center = 250f
                canvas.drawCircle(center, center + dY, center - 50f, paint)

                paint.color = Color.BLACK
                canvas.drawCircle(200f, center - 50f + dY, 40f, paint)
                canvas.drawCircle(300f, center - 50f + dY, 40f, paint)

                surface.unlockCanvasAndPost(canvas)
                Thread.sleep(100)
            }
            surface.release()
        }
    }
}
