/*
 * Displays a Chromium shell's rendered page on a flat mesh in the VR scene and forwards gaze
 * cursor input to it. init creates an external OES texture with a SurfaceTexture over it, builds
 * the quad, registers for sticky bus events and posts a shell request once the native library is
 * loaded. The shell manager arrives later through onEventMainThread with status 2, which hands it
 * the stored listener, user agent flag, current URL and SurfaceTexture. Until then the forwarding
 * methods do nothing, since shellManager is null. Each frame onUpdate latches the newest frame and
 * then either edge-scrolls or hovers at the cursor, and dismiss releases the texture and
 * SurfaceTexture.
 */
package com.bravebex.browser.controls

import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20

import com.bravebex.basevr.components.Ray
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.controls.MeshControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.GLUtils
import com.bravebex.basevr.framework.engine.Mesh
import com.bravebex.basevr.framework.engine.MeshBuilder
import com.bravebex.browser.ChromiumManager
import com.bravebex.browser.components.BrowserOESShader
import com.bravebex.browser.events.ChromiumEvent
import com.bravebex.browser.events.ChromiumResultEvent
import com.google.vr.sdk.base.sensors.internal.Vector3d

import org.telrorio.content_public.browser.NavigationHistory
import org.telrorio.content_shell.ShellChangesListener
import org.telrorio.content_shell.ShellManager

class ChromiumControl(bravebexContext: BravebexContext) : MeshControl() {
    companion object {
        private val TAG: String = ChromiumControl::class.java.simpleName
    }

    private val eventBus = bravebexContext.eventBus

    private val meshBuilder = MeshBuilder()
    /**
     * Stays null until a status-2 result event delivers it, and is cleared again by status 3.
     */
    private var shellManager: ShellManager? = null
    /**
     * Stored so it can be applied when the shell arrives later, and passed on at once if a shell
     * already exists.
     */
    var shellChangesListener: ShellChangesListener? = null
        set(value) {
            field = value
            shellManager?.setShellChangesListener(value)
        }
    var surfaceTexture: SurfaceTexture? = null
        private set

    /**
     * Kept locally so the choice is reapplied to a shell delivered after it was set.
     */
    private var useDesktopUserAgent: Boolean = true
    /**
     * Cursor in webview pixels; (0, 0) means the ray is off the mesh, so a point exactly at the
     * top-left corner counts as no cursor.
     */
    private val cursorPoint = PointF()
    /**
     * Remembered so a shell delivered later opens the last requested page.
     */
    private var currentUrl = "about:blank"

    var webviewWidth = 1024
    var webviewHeight = 768
    /**
     * Width in pixels of the band along each edge that triggers scrolling; scrollDistance is the
     * amount scrolled per frame.
     */
    var scrollBorder = 80f
    var scrollDistance = 80f

    // Requests a shell from the Chromium manager once the native library is available
    private fun checkVisibility() {
        if (ChromiumManager.instance.isNativeLibraryLoaded) {
            eventBus.post(ChromiumEvent(1, 0, webviewWidth, webviewHeight, "webview_tag"))
        }
    }

    fun addJavascriptInterface(jsObject: Any, name: String) {
        shellManager?.addJavascriptInterface(jsObject, name)
    }

    fun back() {
        shellManager?.back()
    }

    override fun click() {
        super.click()
        // Clicks are only forwarded while the cursor lies on the page.
        if (!cursorPoint.equals(0f, 0f)) {
            shellManager?.performContentClick(cursorPoint.x, cursorPoint.y)
        }
    }

    override fun dismiss() {
        getMesh()!!.sharedTexture.deleteTexture()
        getMesh()!!.sharedTexture = null
        // The release event is posted and the bus unregistered before the SurfaceTexture is freed,
        // so no later result event hands the freed texture to a new shell; getMesh()!! throws if
        // init never ran.
        eventBus.post(ChromiumEvent(2))
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        surfaceTexture?.release()
        surfaceTexture = null
        super.dismiss()
    }

    fun evaluateJavaScript(javascript: String) {
        shellManager?.evaluateJavaScript(javascript)
    }

    fun forward() {
        shellManager?.forward()
    }

    override fun getCursorPosition(headView: FloatArray?, ray: Ray?): Vector3d {
        val result = super.getCursorPosition(headView, ray)
        // x and y are scaled by the webview size, so 0.5 and 0.25 on a 1024x768 view give (512,
        // 192); a negative z clears the point.
        if (result.z >= 0) {
            cursorPoint.set((result.x * webviewWidth).toFloat(), (result.y * webviewHeight).toFloat())
        } else {
            cursorPoint.set(0f, 0f)
        }
        return result
    }

    fun getNavigationHistory() : NavigationHistory? {
        return shellManager?.navigationHistory
    }

    fun getUseDesktopUserAgent(): Boolean {
        // Reports false while no shell exists, even if the stored flag is true.
        return shellManager?.useDesktopUserAgent ?: false
    }

    fun getTitle(): String? {
        return shellManager?.title
    }

    fun getVisibleUrl(): String? {
        return shellManager?.visibleUrl
    }

    override fun init() {
        super.init()
        isForcedFocus = true
        isFocusable = true
        val mesh = Mesh()
        mesh.setShader(BrowserOESShader::class.java)
        mesh.textureType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        val sharedTexture = SharedTexture()
        sharedTexture.setTextureId(GLUtils.generateTextureId())
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        // The SurfaceTexture writes into the same texture id that the mesh samples, so Chromium
        // frames appear on the quad.
        surfaceTexture = SurfaceTexture(sharedTexture.getTextureId())
        mesh.sharedTexture = sharedTexture
        setMesh(mesh)
        meshBuilder.setUv(true)
        meshBuilder.setIndices(false)
        meshBuilder.setStacks(2)
        meshBuilder.setSlices(2)
        meshBuilder.setTexture(0f, 1f, 1f, 0f)
        meshBuilder.setMesh(getMesh())

        if (!eventBus.isRegistered(this)) {
            // Sticky registration delivers a result event that was posted before this control
            // registered.
            eventBus.registerSticky(this)
        }
        checkVisibility()
    }

    fun loadUrl(url: String, clearHistory: Boolean = false) {
        // Empty URLs are ignored; the URL is stored even without a shell so it loads when one
        // arrives.
        if (url.isNotEmpty()) {
            currentUrl = url
            shellManager?.launchShell(url, clearHistory)
        }
    }

    fun onEventMainThread(event: ChromiumResultEvent) {
        // Status 1 retries the request, 2 delivers the shell and 3 drops it.
        when (event.status) {
            1 -> checkVisibility()
            2 -> {
                shellManager = event.shellManager
                shellManager?.let {
                    it.setShellChangesListener(shellChangesListener)
                    it.setUseDesktopUserAgent(useDesktopUserAgent, true)
                    if (currentUrl.isNotEmpty()) {
                        it.launchShell(currentUrl, true)
                    }
                    it.contentViewRenderView?.setSurfaceTexture(surfaceTexture)
                }
            }
            3 -> shellManager = null
        }
    }

    fun onPause() {
        // The lambda reads shellManager again when it runs, so a shell cleared in the meantime is
        // skipped.
        shellManager?.post { shellManager?.onPause() }
    }

    fun onResume() {
        shellManager?.post {
            shellManager?.onResume()
        }
    }

    override fun onUpdate(timeMs: Long) {
        super.onUpdate(timeMs)
        if (isVisible) {
            // Latches the newest Chromium frame into the texture; SurfaceTexture requires this
            // call on the thread owning the GL context.
            surfaceTexture?.updateTexImage()
            if (!cursorPoint.equals(0f, 0f)) {
                // Edges are checked top, bottom, left, then right, so only one axis scrolls per
                // frame; with height 768 and border 80, y = 700 exceeds 688 and scrolls down by
                // 80.
                if (cursorPoint.y < scrollBorder) {
                    scrollContentBy(0f, -scrollDistance, true)
                } else if (cursorPoint.y > webviewHeight - scrollBorder) {
                    scrollContentBy(0f, scrollDistance, true)
                } else if (cursorPoint.x < scrollBorder) {
                    scrollContentBy(-scrollDistance, 0f, true)
                } else if (cursorPoint.x > webviewWidth - scrollBorder) {
                    scrollContentBy(scrollDistance, 0f, true)
                } else {
                    shellManager?.hoverCursor(cursorPoint.x, cursorPoint.y)
                }
            }
        }
    }

    fun pasteAsPlainText(text: String?) {
        shellManager?.pasteAsPlainText(text)
    }

    fun reload() {
        shellManager?.reload()
    }

    fun resetNodeFocus() {
        shellManager?.resetNodeFocus()
    }

    fun scrollContentBy(dx: Float, dy: Float, isSmoothScroll: Boolean = false) {
        shellManager?.scrollContentBy(dx, dy, isSmoothScroll)
    }

    fun setUseDesktopUserAgent(override: Boolean, reloadOnChange: Boolean) {
        useDesktopUserAgent = override
        shellManager?.setUseDesktopUserAgent(override, reloadOnChange)
    }

    fun suspendAllMediaPlayers() {
        shellManager?.post { shellManager?.suspendAllMediaPlayers() }
    }

    override fun unfocus() {
        // Hovering at (-1, -1) moves the page cursor off the content.
        shellManager?.hoverCursor(-1f, -1f)
        super.unfocus()
    }

    override fun updateSize() {
        super.updateSize()
        // Only the quad is rebuilt; webviewWidth and webviewHeight stay independent of the mesh
        // size.
        meshBuilder.setSize(getWidth(), getHeight()).buildRectangle()
    }
}
