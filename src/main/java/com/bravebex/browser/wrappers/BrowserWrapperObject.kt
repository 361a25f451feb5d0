/*
 * Bridges a native caller to a Gecko-based browser. initConfiguration, run on the main thread,
 * starts the Gecko runtime, stores the proxies and texture pool, prepares the page texture and
 * registers this object as the surface listener. The session calls then create, switch or close
 * BrowserSession objects keyed by id. One session is active, and navigation and input go to it,
 * while changes are reported through the session listener. Separately, video surfaces that Gecko
 * allocates arrive through onSurfaceAdded and onSurfaceRemoved. A flag tied to a single attach
 * handle records whether that video stays in Gecko or goes to an external player. Most calls only
 * post work to the main thread through GlobalScope, so they return before that work has run.
 */
package com.bravebex.browser.wrappers

import android.content.Context
import android.util.SparseArray
import androidx.core.util.forEach

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.browser.BrowserConfiguration
import com.bravebex.browser.BrowserSession
import com.bravebex.browser.display.BrowserExternalTexture
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.bravebex.framework.suppressException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.mozilla.gecko.gfx.GeckoSurface
import org.mozilla.gecko.gfx.GeckoSurfaceTexture
import org.mozilla.gecko.gfx.SurfaceAllocatorService

/**
 * Implements SurfaceAllocatorService.SurfaceCallback so that, once initConfiguration registers it,
 * Gecko's surface allocator reports video surfaces to this object.
 */
class BrowserWrapperObject: AbstractBrowserWrapperObject(), SurfaceAllocatorService.SurfaceCallback {
    private var browserConfiguration                 : BrowserConfiguration?                 = null
    private var browserExternalTexture               : BrowserExternalTexture?               = null
    private var eventHandlerWrapperProxy             : IGeckoEventHandlerWrapperProxy?       = null
    private var sessionListener                      : IGeckoSessionListenerWrapperProxy?    = null
    private var externalTexturePoolWrapperObject     : ExternalTexturesPoolWrapperObject?    = null
    private var videoTextureProxy                    : ITextureIdListenerWrapperProxy?       = null
    private var geckoVideoTextureHandle              : ExternalTextureHandle?                = null
    /**
     * Always holds one of the companion constants. ENTRY means no choice has been requested yet
     * for the current attachHandle.
     */
    private var textureAttachmentFlag : Int = TEXTURE_ATTACHMENT_ENTRY
    /**
     * Stays -1 until checkAttachSurface first sees a handle. Setters and onSurfaceRemoved act only
     * when their handle equals this value.
     */
    private var attachHandle: Int = -1
    private var activeBrowserSession                 : BrowserSession?                       = null
    /**
     * Built when the object is constructed, so ApplicationConfiguration.activityCurrent must
     * already hold a Context, or the cast throws.
     */
    private val inputInteractionWrapper              : AbstractGeckoInputInteractionWrapperObject =
        GeckoInputInteractionWrapperObject(ApplicationConfiguration.activityCurrent as Context)
    /**
     * Holds every live session, the active one included, keyed by the id it was started with. The
     * capacity of 8 is only the starting size.
     */
    private val browserSessions                      : SparseArray<BrowserSession>           = SparseArray<BrowserSession>(8)
    /**
     * A value of -1 means no session is active. killSession sets it back to -1 when it closes the
     * active session.
     */
    private var activeSessionId                                                              = -1
    /**
     * Kept so that sessions started later get the same private mode in startNewSessionAsync and
     * startNewDesktopSessionAsync.
     */
    private var privateBrowsing: Boolean = false

    companion object
    {
        // A new handle goes from ENTRY to WAIT_FOR_SET in checkAttachSurface. The caller's answer
        // then moves it to KEEP_GECKO or USE_EXTERNAL, and these values are what
        // checkAttachSurface returns.
        private const val TEXTURE_ATTACHMENT_WAIT_FOR_SET  = 0
        private const val TEXTURE_ATTACHMENT_ENTRY         = -1
        private const val TEXTURE_ATTACHMENT_KEEP_GECKO    = 1
        private const val TEXTURE_ATTACHMENT_USE_EXTERNAL  = 2
    }

    override fun shutdownRuntime() {
        // Released on the main thread, the same thread that startGeckoRuntime runs on. The page
        // texture goes with the runtime; initConfiguration makes a new one.
        GlobalScope.launch(Dispatchers.Main)
        {
            suppressException()
            {
                ApplicationConfiguration.shutdownGeckoRuntime()
                browserExternalTexture?.release()
            }
        }
    }

    override fun initConfiguration(
        w                                 : Int,
        h                                 : Int,
        initUrl                           : String,
        textureBridgeId                   : String,
        eventHandlerWrapperProxy          : IGeckoEventHandlerWrapperProxy,
        sessionListener                   : IGeckoSessionListenerWrapperProxy,
        lifecycleProxy                    : IBrowserLifecycleWrapperProxy,
        pool                              : ExternalTexturesPoolWrapperObject,
        proxy                             : ITextureIdListenerWrapperProxy,
        videoTextureProxy                 : ITextureIdListenerWrapperProxy
    ) {
        GlobalScope.launch(Dispatchers.Main)
        {
            suppressException()
            {
                // The runtime is started first. The fields assigned after it are what the
                // session-starting methods poll for.
                ApplicationConfiguration.startGeckoRuntime(ApplicationConfiguration.activityCurrent as Context)

                externalTexturePoolWrapperObject    = pool
                this@BrowserWrapperObject.videoTextureProxy         = videoTextureProxy
                browserConfiguration                = BrowserConfiguration(w, h)
                browserExternalTexture              = BrowserExternalTexture(pool, proxy, lifecycleProxy)
                this@BrowserWrapperObject.sessionListener           = sessionListener
                this@BrowserWrapperObject.eventHandlerWrapperProxy  = eventHandlerWrapperProxy

                // The page texture is sized with the same w and h as the BrowserConfiguration.
                browserExternalTexture?.prepare(w, h)

                //Here we can register callback to receive surface that view on GeckoView wants
                SurfaceAllocatorService.setSurfaceListener(this@BrowserWrapperObject)
            }
        }
    }

    override fun startNewSessionAsync(sessionId: Int, explicitUrl: String)
    {
        GlobalScope.launch(Dispatchers.Main)
        {
            // Suspends rather than blocks, checking every 200 ms. A session requested before
            // initConfiguration's coroutine has run waits here until both fields are set.
            while (browserConfiguration == null || browserExternalTexture == null)
            {
                delay(200)
            }

            suppressException()
            {
                if (browserConfiguration != null && browserExternalTexture != null)
                {
                    // The previous session is only put to sleep. It stays in browserSessions, so
                    // setActiveSessionId can awake it later.
                    activeBrowserSession?.sleep()
                    activeBrowserSession =
                        BrowserSession(
                            browserConfiguration!!,
                            eventHandlerWrapperProxy!!,
                            browserExternalTexture!!,
                            explicitUrl
                        )
                    activeBrowserSession!!.startSession(sessionId)
                    activeSessionId = sessionId
                    // Putting an id that is already in the map replaces that entry.
                    browserSessions.put(activeSessionId, activeBrowserSession)
                    inputInteractionWrapper.setBrowserSession(activeBrowserSession)

                    sessionListener?.OnActiveSessionIdChanged(activeSessionId)
                    // Private mode is applied after startSession, using the value last set through
                    // setPrivateBrowsing.
                    activeBrowserSession?.geckoDelegate?.setPrivateBrowsing(privateBrowsing)
                }
                else
                {
                    FdLog.e("BrowserWrapperObject", "Attempt to start new session when browser configuration or external texture is absent")
                }
            }
        }
    }

    /**
     * Follows the same steps as startNewSessionAsync. The only difference is the extra true passed
     * to BrowserSession.
     */
    override fun startNewDesktopSessionAsync(sessionId: Int, explicitUrl: String)
    {
        GlobalScope.launch(Dispatchers.Main)
        {
            while (browserConfiguration == null || browserExternalTexture == null)
            {
                delay(200)
            }

            suppressException()
            {
                if (browserConfiguration != null && browserExternalTexture != null)
                {
                    activeBrowserSession?.sleep()
                    activeBrowserSession =
                        BrowserSession(
                            browserConfiguration!!,
                            eventHandlerWrapperProxy!!,
                            browserExternalTexture!!,
                            explicitUrl,
                            true
                        )
                    activeBrowserSession!!.startSession(sessionId)
                    activeSessionId = sessionId
                    browserSessions.put(activeSessionId, activeBrowserSession)
                    inputInteractionWrapper.setBrowserSession(activeBrowserSession)

                    sessionListener?.OnActiveSessionIdChanged(activeSessionId)
                    activeBrowserSession?.geckoDelegate?.setPrivateBrowsing(privateBrowsing)
                }
                else
                {
                    FdLog.e("BrowserWrapperObject", "Attempt to start new session when browser configuration or external texture is absent")
                }
            }
        }
    }

    override fun setActiveSessionId(sessionToAwake: Int)
    {
        // Checked on the caller's thread before posting. An unknown id does nothing, and the
        // listener is not called.
        if (browserSessions.indexOfKey(sessionToAwake) < 0)
        {
            return
        }
        GlobalScope.launch(Dispatchers.Main)
        {
            suppressException()
            {
                val sessionToActive = browserSessions.get(sessionToAwake)
                // Compared by reference. Choosing the session that is already active skips sleep,
                // awake and the listener call.
                if (activeBrowserSession === sessionToActive)
                {
                    return@suppressException
                }
                // The old session sleeps before the new one awakes. Input is then moved to the new
                // session.
                activeSessionId = sessionToAwake
                activeBrowserSession?.sleep()
                activeBrowserSession = sessionToActive
                activeBrowserSession?.awake()
                inputInteractionWrapper.setBrowserSession(activeBrowserSession)

                sessionListener?.OnActiveSessionIdChanged(activeSessionId)
            }
        }
    }

    /**
     * Read directly on the caller's thread. It shows the state after the last session coroutine
     * that finished, not after calls still queued.
     */
    override fun getActiveSessionId(): Int =
        activeSessionId

    override fun killSession(sessionId: Int)
    {
        GlobalScope.launch(Dispatchers.Main)
        {
            suppressException()
            {
                // An id that is not stored is ignored, and OnSessionKilled is not sent for it.
                if (browserSessions.indexOfKey(sessionId) < 0)
                {
                    return@suppressException
                }

                if (browserSessions.get(sessionId) === activeBrowserSession)
                {
                    // Input is detached only when the killed session is the active one, and before
                    // it is closed; the active session is cleared so no later call reaches it.
                    inputInteractionWrapper.setBrowserSession(null)
                    activeBrowserSession = null
                    activeSessionId = -1
                }
                // When the killed session is not the active one, the active session and
                // activeSessionId stay unchanged.
                browserSessions.get(sessionId)?.close()
                browserSessions.remove(sessionId)

                sessionListener?.OnSessionKilled(sessionId)
            }
        }
    }

    override fun getInputInteraction(): AbstractGeckoInputInteractionWrapperObject
    {
        return inputInteractionWrapper
    }

    override fun getDelegateBridge(): GeckoDelegateWrapperObject?
    {
        return activeBrowserSession?.geckoDelegate
    }

    /**
     * Not posted to the main thread. With no active session, this and back and forward do nothing.
     */
    override fun loadUrl(url: String) {
        suppressException()
        {
            activeBrowserSession?.session?.loadUri(url)
        }
    }

    override fun back() {
        suppressException()
        {
            activeBrowserSession?.session?.goBack()
        }
    }

    override fun forward() {
        suppressException()
        {
            activeBrowserSession?.session?.goForward()
        }
    }

    /**
     * Example: the first call with handle 5 finds attachHandle -1. It stores 5, sets ENTRY, then
     * WAIT_FOR_SET, calls RequestTextureAttachment(5) and returns 0. Later calls with 5 return 0
     * without asking again until a setter with handle 5 changes the flag, for instance to 2
     * through setTextureAttachmentUseExternal. A call with handle 7 resets the flag and asks
     * again. The setters share this object's lock, so the handle and the flag change together.
     */
    @Synchronized
    override fun checkAttachSurface(handle: Int): Int {
        if (handle != attachHandle) {
            FdLog.d("BrowserWrapperObject", "Renew attach handle and reset texture attachment flag to entry stat")
            attachHandle = handle
            textureAttachmentFlag = TEXTURE_ATTACHMENT_ENTRY
        }
        if (textureAttachmentFlag == TEXTURE_ATTACHMENT_ENTRY) {
            FdLog.d("BrowserWrapperObject", "Setting a flag to waiting and requesting texture attachment dialog")
            textureAttachmentFlag = TEXTURE_ATTACHMENT_WAIT_FOR_SET
            eventHandlerWrapperProxy?.RequestTextureAttachment(attachHandle)
        }
        // The current video texture handle, if any, gets the same flag this method returns.
        geckoVideoTextureHandle?.setAttachmentFlag(textureAttachmentFlag)
        return textureAttachmentFlag
    }

    @Synchronized
    override fun setTextureAttachmentKeepGecko(handle: Int) {
        FdLog.d("BrowserWrapperObject", "setTextureAttachmentKeepGecko. handle: $handle, attachHandle: $attachHandle")
        // An answer for a handle other than the current one is dropped, so a reply to an older
        // request cannot change the flag.
        if (handle != attachHandle) return
        FdLog.d("BrowserWrapperObject", "Handles match. Request player hiding")
        textureAttachmentFlag = TEXTURE_ATTACHMENT_KEEP_GECKO
        geckoVideoTextureHandle?.setAttachmentFlag(textureAttachmentFlag)
        eventHandlerWrapperProxy?.HideExternalPlayer()
    }

    @Synchronized
    override fun setTextureAttachmentUseExternal(handle: Int){
        FdLog.d("BrowserWrapperObject", "setTextureAttachmentUseExt. handle: $handle, attachHandle: $attachHandle")
        if (handle != attachHandle) return
        FdLog.d("BrowserWrapperObject", "Handles match. Request player showing")
        textureAttachmentFlag = TEXTURE_ATTACHMENT_USE_EXTERNAL
        geckoVideoTextureHandle?.setAttachmentFlag(textureAttachmentFlag)
        eventHandlerWrapperProxy?.ShowExternalPlayer()
    }

    @Synchronized
    override fun setTextureAttachmentEntry(handle: Int){
        FdLog.d("BrowserWrapperObject", "setTextureAttachmentUseExt. handle: $handle, attachHandle: $attachHandle")
        // Setting the flag back to ENTRY makes the next checkAttachSurface with this handle call
        // RequestTextureAttachment again.
        if (handle != attachHandle) return
        FdLog.d("BrowserWrapperObject", "Handles match. Request player showing")
        textureAttachmentFlag = TEXTURE_ATTACHMENT_ENTRY
        geckoVideoTextureHandle?.setAttachmentFlag(textureAttachmentFlag)
        eventHandlerWrapperProxy?.HideExternalPlayer()
    }

    override fun onSurfaceRemoved(handle: Int)
    {
        FdLog.d("BrowserWrapperObject", "Surface removed. handle: $handle, attachHandle: $attachHandle")
        // Surfaces other than the current attachHandle are ignored. Only the tracked video texture
        // is cleaned up.
        if (handle != attachHandle) {
            return
        }
        FdLog.d("BrowserWrapperObject", "We found our texture. Would be nice to cleanup")

        // After the reset, attachHandle keeps its value, so a later checkAttachSurface with the
        // same handle asks for a choice again.
        geckoVideoTextureHandle?.recycle()
        geckoVideoTextureHandle     = null
        textureAttachmentFlag       = TEXTURE_ATTACHMENT_ENTRY
        eventHandlerWrapperProxy?.HideExternalPlayer()
    }

    override fun onSurfaceAdded(handle: Int, geckoSurface: GeckoSurface?, geckoSurfaceTexture: GeckoSurfaceTexture?) {

        FdLog.d("BrowserWrapperObject", "Surface added. handle: ${handle}, attachHandle: ${attachHandle}")
        // The new handle starts with the flag that holds right now, and later changes reach it
        // through setAttachmentFlag. It replaces geckoVideoTextureHandle whatever the handle
        // number is.
        geckoVideoTextureHandle = externalTexturePoolWrapperObject?.obtainWithGeckoSurfaceTexture(geckoSurfaceTexture!!, videoTextureProxy!!, textureAttachmentFlag)
    }

    override fun setPrivateBrowsing(value: Boolean) {
        // Set at once on the caller's thread, not posted, so sessions created later pick it up.
        privateBrowsing = value
        activeBrowserSession?.geckoDelegate?.setPrivateBrowsing(privateBrowsing)
        // The active session is also stored in browserSessions, so it receives the value again in
        // this loop.
        browserSessions.forEach {_, session ->
            session?.geckoDelegate?.setPrivateBrowsing(privateBrowsing)
        }
    }

    override fun purgeHistory() {
        // Only the active session's history is purged. Other stored sessions keep theirs.
        activeBrowserSession?.session?.purgeHistory()
    }
}
