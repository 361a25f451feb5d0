/*
 * Creates and removes Chromium shell views and web views inside a host ViewGroup in answer to
 * EventBus commands, and reports results back on the same bus. onCreate stores the context and
 * registers for events, and layout must be assigned for views to be attached. onDestroy
 * unregisters, tears down the shell and drops the layout. ChromiumEvent command 1 builds a
 * ShellManager and starts browser processes, answering with ChromiumResultEvent 2 on success or 4
 * on failure, and command 2 removes the shell and answers 3. ViewEvent commands add, look up,
 * remove or change the visibility of tagged views.
 */
package com.bravebex.browser

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bravebex.browser.events.ChromiumEvent
import com.bravebex.browser.events.ChromiumResultEvent
import com.bravebex.browser.events.ViewEvent
import com.bravebex.browser.events.ViewResultEvent
import com.bravebex.browser.widget.CustomWebView
import com.bravebex.infrastructure.FdLog

import de.greenrobot.event.EventBus

import org.telrorio.base.library_loader.ProcessInitException
import org.telrorio.content.browser.BrowserStartupController
import org.telrorio.content_shell.ShellManager
import org.telrorio.ui.base.WindowAndroid

class ChromiumLayoutManager {
    companion object {
        const val TAG = "ChromiumLayoutManager"
    }

    private val chromiumManager: ChromiumManager = ChromiumManager.instance
    private val eventBus: EventBus = EventBus.getDefault()
    private var shellManager: ShellManager? = null
    private var context: Context? = null
    /**
     * Host for all added views. Every use goes through ?., so with no layout set, view commands do
     * nothing and a shell is still created but not attached.
     */
    var layout: ViewGroup? = null

    fun onCreate(context: Context) {
        this.context = context
        // The guard ensures that repeated onCreate calls register this object once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    fun onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        // If a shell existed, removal posts result 3, even though this object has just
        // unregistered from the bus.
        removeShellManager()
        layout = null
    }

    /**
     * With greenrobot EventBus, the onEventMainThread name makes delivery happen on the main
     * thread, which view changes need. Any exception thrown here is logged and swallowed, so no
     * result event is posted for it.
     */
    fun onEventMainThread(chromiumEvent: ChromiumEvent) {
        try {
            when (chromiumEvent.command) {
                1 -> {
                    // Any existing shell is destroyed without posting result 3, so command 1
                    // replaces the shell rather than adding one and at most one is held.
                    removeShellManager(false)
                    val context = context

                    // With no context stored, nothing is created and no result event is posted.
                    if (context != null) {
                        if (chromiumManager.checkNativeLibrary()) {
                            val shellManager = ShellManager(context, null)
                            shellManager.setUseDesktopUserAgent(true, false)
                            shellManager.isFocusable = true
                            shellManager.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            shellManager.isFocusableInTouchMode = false
                            shellManager.tag = chromiumEvent.tag
                            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                            // The explicit size applies only when both values are positive; for
                            // example, width 800 with height 0 keeps MATCH_PARENT for both.
                            if (chromiumEvent.width > 0 && chromiumEvent.height > 0) {
                                params.width = chromiumEvent.width
                                params.height = chromiumEvent.height
                            }

                            val index = chromiumEvent.index

                            // A non-negative index inserts the shell at that child position, and a
                            // negative one appends it at the end.
                            if (index >= 0) {
                                layout?.addView(shellManager, index, params)
                            } else {
                                layout?.addView(shellManager, params)
                            }

                            // The window and its placeholder view are wired up before the browser
                            // processes start.
                            val windowAndroid = WindowAndroid(context)
                            shellManager.setWindow(windowAndroid)
                            val contentView = shellManager.contentViewRenderView
                            windowAndroid.setAnimationPlaceholderView(contentView.surfaceView)

                            try {
                                // Startup is asynchronous, so result 2 carrying the shell, or
                                // result 4, may arrive through the callback after this handler has
                                // returned.
                                BrowserStartupController.get(1)
                                        .startBrowserProcessesAsync(false, object : BrowserStartupController.StartupCallback {
                                            override fun onFailure() {
                                                FdLog.d(TAG, "onFailure")
                                                eventBus.post(ChromiumResultEvent(4))
                                            }

                                            override fun onSuccess(alreadyStarted: Boolean) {
                                                FdLog.d(TAG, "onSuccess, alreadyStarted: $alreadyStarted")
                                                eventBus.post(ChromiumResultEvent(2, shellManager))
                                            }
                                        })
                            } catch (e: ProcessInitException) {
                                FdLog.e(TAG, "Unable to load native library.", e)
                                eventBus.post(ChromiumResultEvent(4))
                            }

                            // The shell is stored even when startup throws, so a later removal
                            // still destroys and detaches it.
                            this.shellManager = shellManager
                        } else {
                            eventBus.post(ChromiumResultEvent(4))
                        }
                    }
                }
                2 -> {
                    removeShellManager()
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Lifecycle calls are forwarded only while a shell exists.
     */
    fun onPause() {
        shellManager?.onPause()
    }

    fun onResume() {
        shellManager?.onResume()
    }

    /**
     * Destroys the held shell, detaches it and clears the field, so a second call finds nothing
     * and posts nothing. Result 3 is posted only when a shell was actually removed and notify is
     * true.
     */
    private fun removeShellManager(notify: Boolean = true) {
        FdLog.d(TAG, "removeShellManager")
        val shellManager = shellManager
        if (shellManager != null) {
            shellManager.destroy()
            layout?.removeView(shellManager)
            this.shellManager = null

            if (notify) {
                eventBus.post(ChromiumResultEvent(3))
            }
        }
    }

    fun onEventMainThread(event: ViewEvent) {
        try {
            when (event.command) {
                1 -> {
                    val context = context
                    if (context != null) {
                        // Web views start GONE and are inserted at index 0, below the other
                        // children in draw order, until command 4 changes their visibility. The
                        // tag identifies them for later commands.
                        val webView = CustomWebView(context)
                        webView.isFocusable = true
                        webView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        webView.isFocusableInTouchMode = false
                        webView.visibility = View.GONE
                        webView.tag = event.tag
                        layout?.addView(webView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    }
                }
                3 -> {
                    // The result is posted even when no view matches, in which case it carries
                    // null with the requested tag. If several views share a tag, findViewWithTag
                    // returns the first one it reaches.
                    val view: View? = layout?.findViewWithTag(event.tag)
                    eventBus.post(ViewResultEvent(view, event.tag))
                }
                2 -> {
                    layout?.let { groupView ->
                        layout?.findViewWithTag<View>(event.tag)?.let { view ->
                            groupView.removeView(view)
                        }
                    }
                }
                4 -> {
                    layout?.let { groupView ->
                        groupView.findViewWithTag<View>(event.tag)?.let { view ->
                            view.visibility = event.visibility
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }
}
