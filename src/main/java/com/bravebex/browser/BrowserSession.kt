/*
 * Wraps one GeckoSession together with the surface it draws to and tracks whether it is active.
 * startSession opens the session on the shared runtime, attaches a text input view, creates the
 * delegate wrapper, loads explicitUrl and then calls awake. awake and sleep switch the session
 * between active and inactive, acquiring a display and handing it the surface with the configured
 * size, or destroying that surface and releasing the display. close puts the session to sleep
 * before closing it.
 */
package com.bravebex.browser

import android.util.Log
import android.widget.FrameLayout
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.browser.display.ISurface
import com.bravebex.browser.wrappers.GeckoDelegateWrapperObject
import com.bravebex.browser.wrappers.IGeckoEventHandlerWrapperProxy
import org.mozilla.geckoview.GeckoDisplay
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings

class BrowserSession {
    /**
     * Assigned only in startSession; reading it before then throws.
     */
    lateinit var geckoDelegate: GeckoDelegateWrapperObject
    private val configuration: BrowserConfiguration
    private val eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy
    val session: GeckoSession
    private var display: GeckoDisplay? = null
    private val surface: ISurface
    private val explicitUrl: String
    /**
     * Guards awake and sleep, so repeated calls are no-ops and the display is acquired and
     * released once per cycle.
     */
    private var awaken = false

    /**
     * Builds a new session through createSession; isDesktop only selects the desktop user agent.
     */
    constructor(
        configuration: BrowserConfiguration,
        eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        surface: ISurface,
        explicitUrl: String = "",
        isDesktop: Boolean = false
    ) : this(
        configuration, createSession(isDesktop), surface, eventHandlerWrapperProxy, explicitUrl
    )

    constructor(
        configuration: BrowserConfiguration,
        session: GeckoSession,
        surface: ISurface,
        eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        explicitUrl: String = ""
    ) {
        this.configuration = configuration
        this.session = session
        this.surface = surface
        this.eventHandlerWrapperProxy = eventHandlerWrapperProxy
        this.explicitUrl = explicitUrl
    }

    /**
     * Sleeping first releases the display before the session is closed.
     */
    fun close() {
        sleep()
        session.close()
    }

    fun sleep() {
        if (!awaken) return
        display?.let {
            it.surfaceDestroyed()
            session.releaseDisplay(it)
        }
        session.setActive(false)

        awaken = false
    }

    fun awake() {
        if (awaken) return
        session.setActive(true)
        display = session.acquireDisplay()
        // Size comes from the configuration, not from the surface itself.
        display?.let { it.surfaceChanged(surface.surface(), configuration.width, configuration.height) }
        awaken = true
    }

    /**
     * The session is opened before the text view is set and the URI is loaded, and awake runs
     * last.
     */
    fun startSession(sessionId: Int) {
        session.open(ApplicationConfiguration.geckoRuntime)
        val frame = FrameLayout(ApplicationConfiguration.activityCurrent)
        session.textInput.setView(frame)
        Log.d(TAG, "trying to start session with explicitUrl: $explicitUrl")
        geckoDelegate = GeckoDelegateWrapperObject(ApplicationConfiguration.activityCurrent, session, eventHandlerWrapperProxy, sessionId)
        session.loadUri(explicitUrl)
        awake()
    }

    companion object {
        private const val TAG = "BrowserSession"

        /**
         * The viewport is always desktop mode; only the user agent mode depends on the flag.
         */
        private fun createSession(useDesktopUserAgent: Boolean = false): GeckoSession {
            return GeckoSession(
                GeckoSessionSettings.Builder()
                    .usePrivateMode(false)
                    .useTrackingProtection(false)
                    .displayMode(1)
                    .viewportMode(GeckoSessionSettings.VIEWPORT_MODE_DESKTOP)
                    .userAgentMode(if (!useDesktopUserAgent) 2 else GeckoSessionSettings.USER_AGENT_MODE_DESKTOP)
                    .suspendMediaWhenInactive(true)
                    .fullAccessibilityTree(false)
                    .build()
            )
        }
    }
}
