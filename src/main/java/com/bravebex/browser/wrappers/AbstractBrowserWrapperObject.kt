/*
 * Declares the browser wrapper's contract without an implementation. It covers numbered sessions,
 * navigation and page loading, texture attachment modes, private browsing and history purging.
 * initConfiguration takes the size, start URL, texture bridge id, event, session and lifecycle
 * proxies, and a texture pool with listener proxies. These are the same pool and proxy types
 * BrowserExternalTexture uses.
 */
package com.bravebex.browser.wrappers

import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy

abstract class AbstractBrowserWrapperObject {
    /**
     * Sessions are identified by Int ids, and the session-handling methods below take these same
     * ids.
     */
    abstract fun getActiveSessionId(): Int
    abstract fun setActiveSessionId(sessionToAwake: Int)

    /**
     * May return null, while getInputInteraction always returns a non-null object.
     */
    abstract fun getDelegateBridge(): GeckoDelegateWrapperObject?
    abstract fun getInputInteraction(): AbstractGeckoInputInteractionWrapperObject

    abstract fun initConfiguration(
        w: Int,
        h: Int,
        initUrl: String,
        textureBridgeId: String,
        eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
        sessionListener: IGeckoSessionListenerWrapperProxy,
        lifecycleProxy: IBrowserLifecycleWrapperProxy,
        pool: ExternalTexturesPoolWrapperObject,
        proxy: ITextureIdListenerWrapperProxy,
        videoTextureProxy: ITextureIdListenerWrapperProxy
    )

    abstract fun startNewSessionAsync(sessionId: Int, explicitUrl: String)
    abstract fun startNewDesktopSessionAsync(sessionId: Int, explicitUrl: String)
    abstract fun killSession(sessionId: Int)
    abstract fun shutdownRuntime()
    abstract fun back()
    abstract fun forward()
    abstract fun loadUrl(url: String)
    /**
     * All three texture attachment calls take an Int handle and differ only in attachment mode.
     */
    abstract fun setTextureAttachmentEntry(handle: Int)
    abstract fun setTextureAttachmentKeepGecko(handle: Int)
    abstract fun setTextureAttachmentUseExternal(handle: Int)
    abstract fun setPrivateBrowsing(value: Boolean)
    abstract fun purgeHistory()
}
