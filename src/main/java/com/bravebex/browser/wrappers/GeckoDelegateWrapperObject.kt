/*
 * Connects one GeckoSession to a Unity-facing event proxy and manages the small amount of state
 * those callbacks share. Construction installs delegate objects on the session. Most of them log
 * each Gecko event and forward it to eventHandlerWrapperProxy. Prompt and popup results come back
 * through the send...Prompt... and sendPopupRequest... methods, which recycle request ids on the
 * main dispatcher; the popup variants also settle the pending GeckoResult stored for that id.
 * Text-input callbacks keep an InputConnection alive between focus and hide so that
 * sendTextAndCloseInput and closeInput can drive the page editor. Media callbacks keep a list of
 * GeckoMediaWrapper objects that seekVideoElementTo and onMediaRemove work on.
 */
package com.bravebex.browser.wrappers

import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.bravebex.android_core.UsedInUnity
import com.bravebex.basevr.utils.FdLog
import com.bravebex.framework.suppressException
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.ContentBlocking
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.MediaElement
import org.mozilla.geckoview.WebRequestError

/**
 * Building an instance installs its delegates on the session straight away, replacing whatever
 * delegates the session had. sessionId is only passed on through OnProgressChange.
 */
@UsedInUnity
class GeckoDelegateWrapperObject(
    private val context: Context,
    private val geckoSession: GeckoSession,
    private val eventHandlerWrapperProxy: IGeckoEventHandlerWrapperProxy,
    private val sessionId: Int
) : AbstractGeckoDelegateWrapperObject() {

    /**
     * Set only when Gecko restarts input for focus and cleared on hideSoftInput. Every use goes
     * through ?., so while it is null the text commands do nothing.
     */
    private var inputConnection: InputConnection? = null
    /**
     * While true, history state changes are neither logged nor forwarded, and currHistoryIndex
     * keeps its last value.
     */
    private var privateBrowsing: Boolean = false
    /**
     * One instance is passed to every onCreateInputConnection call instead of a new one each time.
     */
    private val editorInfo: EditorInfo = EditorInfo()
    /**
     * Next fresh request id. It starts at 1, so fresh ids are 1, 2, 3 and so on; it only moves
     * forward when the reuse stack is empty.
     */
    private var counter: Int = 1
    /**
     * Released ids, handed out last-in-first-out. For example, if 3 and then 5 are released, the
     * next two requests get 5 and then 3, and only after that does counter supply a new id.
     */
    private val reusableRequestIdentifiers: Stack<Int> = Stack()
    /**
     * -1 means no history index has been seen yet, so the first reported index, even 0, counts as
     * a change and is forwarded.
     */
    private var currHistoryIndex: Int = -1
    /**
     * Pending popup decisions keyed by request id. An entry is completed and removed by
     * sendPopupRequestDismissed or sendPopupRequestComplete.
     */
    private val popupAllowmentPromises: SparseArray<GeckoResult<AllowOrDeny>>
    /**
     * Wrappers for media elements Gecko has reported as added and not yet removed.
     */
    private val mediaElementWrappers: ArrayList<GeckoMediaWrapper>

    init {
        Log.d(TAG, "initDelegateBridge")
        geckoSession.navigationDelegate = createNavigationDelegate()
        geckoSession.progressDelegate = createProgressDelegate()
        geckoSession.contentDelegate = createContentDelegate()
        geckoSession.textInput.delegate = createTextInputDelegate()
        geckoSession.permissionDelegate = createPermissionDelegate()
        geckoSession.promptDelegate = createPromptDelegate()
        geckoSession.contentBlockingDelegate = createContentBlockingDelegate()
        geckoSession.mediaDelegate = createMediaDelegate()
        geckoSession.historyDelegate = createHistoryDelegate()
        geckoSession.selectionActionDelegate = createSelectionActionDelegate()
        // These two collections are assigned after the delegates are installed; Kotlin allows
        // assigning a val here because this happens inside init.
        popupAllowmentPromises = SparseArray(8)
        mediaElementWrappers = ArrayList(16)
    }

    /**
     * No members are overridden, so every selection action callback falls back to the interface
     * defaults.
     */
    private fun createSelectionActionDelegate(): GeckoSession.SelectionActionDelegate {
        return object : GeckoSession.SelectionActionDelegate {

        }
    }

    private fun createHistoryDelegate(): GeckoSession.HistoryDelegate {
        return object : GeckoSession.HistoryDelegate {
            /**
             * OnVisited fires only when the current index differs from the last one seen. For
             * example, indexes 0, 1, 1, 0 forward on the first, second and fourth calls; the
             * repeated 1 is skipped.
             */
            override fun onHistoryStateChange(session: GeckoSession, historyList: GeckoSession.HistoryDelegate.HistoryList) {
                if (!privateBrowsing) {
                    Log.d(
                        TAG,
                        "onHistoryStateChange:  " + historyList[historyList.currentIndex].uri + " - " + historyList[historyList.currentIndex].title + " - " + historyList.currentIndex,
                    )
                    if (currHistoryIndex != historyList.currentIndex) {
                        eventHandlerWrapperProxy.OnVisited(historyList[historyList.currentIndex].uri, historyList[historyList.currentIndex].title)
                    }
                    currHistoryIndex = historyList.currentIndex
                }
            }

            /**
             * Builds an array the same length as urls with every entry false, so no URL is
             * reported as visited.
             */
            override fun getVisited(session: GeckoSession, urls: Array<String>): GeckoResult<BooleanArray> {
                val result = urls.map { false }.toBooleanArray()
                return GeckoResult.fromValue(result)
            }

            /**
             * Only logs the URL and reports true; nothing is stored here.
             */
            override fun onVisited(session: GeckoSession, url: String, lastVisitedURL: String?, flags: Int): GeckoResult<Boolean> {
                Log.d(TAG, "url visited: $url")
                return GeckoResult.fromValue(true)
            }
        }
    }

    /**
     * Empty implementation, so every content-blocking callback uses the interface defaults.
     */
    private fun createContentBlockingDelegate(): ContentBlocking.Delegate {
        return object : ContentBlocking.Delegate {}
    }

    /**
     * Empty implementation, so permission requests get the interface's default answers.
     */
    private fun createPermissionDelegate(): GeckoSession.PermissionDelegate {
        return object : GeckoSession.PermissionDelegate {}
    }

    // Released request ids are reused before new ones are allocated.
    private fun getNextRequestId(): Int {
        // Post-increment returns the current value and then advances it. With counter at 1 the
        // call returns 1 and leaves counter at 2.
        return if (reusableRequestIdentifiers.empty()) {
            counter++
        } else {
            reusableRequestIdentifiers.pop()
        }
    }

    /**
     * Each prompt result method posts its id release to the main dispatcher, so the push happens
     * after this method returns and runs on the main thread. suppressException swallows any
     * failure inside the coroutine.
     */
    override fun sendButtonPromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun setPrivateBrowsing(value: Boolean) {
        privateBrowsing = value
    }

    /**
     * buttonId is not used here; completing a prompt only releases its request id, the same as
     * dismissing it.
     */
    override fun sendButtonPromptComplete(requestId: Int, buttonId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendDateTimePromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendDateTimePromptComplete(requestId: Int, dateTime: String) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendFilePromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendFilePromptComplete(requestId: Int, url: String) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendColorPromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendColorPromptComplete(requestId: Int, color: String) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendAuthPromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    /**
     * The password is ignored; only the request id is recycled.
     */
    override fun sendAuthPromptCompletePassOnly(requestId: Int, password: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendAuthPromptComplete(requestId: Int, userName: String?, password: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendChoicePromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendChoicePromptComplete(requestId: Int, choiceId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    /**
     * The chosen ids are not read; the request id is released exactly as in the single-choice
     * case.
     */
    override fun sendChoicePromptCompleteManyChoices(requestId: Int, choiceIds: Array<String>) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendTextPromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendTextPromptComplete(requestId: Int, text: String) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    override fun sendAlertPromptDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException { reusableRequestIdentifiers.push(requestId) }
        }
    }

    /**
     * A dismissed popup request counts as a denial. If no promise is stored for the id, completion
     * is skipped, but the remove and the id release still run.
     */
    override fun sendPopupRequestDismissed(requestId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException {
                popupAllowmentPromises[requestId]?.complete(AllowOrDeny.DENY)
                popupAllowmentPromises.remove(requestId)
                reusableRequestIdentifiers.push(requestId)
            }
        }
    }

    override fun sendPopupRequestComplete(requestId: Int, popupAllowed: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            suppressException {
                // Maps the boolean straight onto ALLOW or DENY. The promise is completed before
                // its entry is removed and the id is reused, so a new request cannot take over the
                // id while the old promise is still pending.
                popupAllowmentPromises[requestId]?.complete(if (popupAllowed) AllowOrDeny.ALLOW else AllowOrDeny.DENY)
                popupAllowmentPromises.remove(requestId)
                reusableRequestIdentifiers.push(requestId)
            }
        }
    }

    private fun createPromptDelegate(): GeckoSession.PromptDelegate {
        // A new PromptDelegateWrapper is created each time, and this happens once, from init.
        return PromptDelegateWrapper()
    }

    /**
     * The work is posted to the handler returned by the session's text input, which is built from
     * a main-looper Handler. inputConnection is read when the runnable runs, not when it is
     * posted, so a hide in between turns all three calls into no-ops.
     */
    override fun sendTextAndCloseInput(text: String) {
        FdLog.d(TAG, "sendTextAndCloseInput: $text")
        suppressException {
            val handler = geckoSession.textInput.getHandler(Handler(context.mainLooper))
            handler.post {
                // A newCursorPosition of 1 puts the cursor just after the committed text. The
                // composition is then finished before the send action is performed.
                inputConnection?.commitText(text, 1)
                inputConnection?.finishComposingText()
                // Request the "send" action
                val enterKeyCode = EditorInfo.IME_ACTION_SEND
                inputConnection?.performEditorAction(enterKeyCode)
            }
        }
    }

    /**
     * Performs only the send editor action; no text is committed first, so whatever is in the
     * field is submitted as it is.
     */
    override fun closeInput() {
        FdLog.d(TAG, "closeInput")
        suppressException {
            val handler = geckoSession.textInput.getHandler(Handler(context.mainLooper))
            handler.post {
                val enterKeyCode = EditorInfo.IME_ACTION_SEND
                inputConnection?.performEditorAction(enterKeyCode)
            }
        }
    }

    override fun seekVideoElementTo(time: Double) {
        // Seeks every tracked element to the same time. Because suppressException wraps the whole
        // forEach, an exception from one wrapper stops the elements after it from seeking.
        suppressException { mediaElementWrappers.forEach { it.seek(time) } }
    }

    private fun createTextInputDelegate(): GeckoSession.TextInputDelegate {
        return object : GeckoSession.TextInputDelegate {
            override fun hideSoftInput(session: GeckoSession) {
                FdLog.d(TAG, "hideSoftInput")
                // Events for any other session are ignored, so another session's hide cannot clear
                // this connection.
                if (session == geckoSession) {
                    eventHandlerWrapperProxy.HideKeyboard()
                    inputConnection = null
                }
            }

            override fun restartInput(session: GeckoSession, reason: Int) {
                FdLog.d(TAG, "restartInput")
                if (session == geckoSession) {
                    // Only focus restarts create a new connection; restarts for other reasons keep
                    // the current one.
                    if (reason == GeckoSession.TextInputDelegate.RESTART_REASON_FOCUS) {
                        inputConnection = geckoSession.textInput.onCreateInputConnection(editorInfo)
                    }
                }
            }

            override fun updateSelection(session: GeckoSession, selStart: Int, selEnd: Int, compositionStart: Int, compositionEnd: Int) {
                FdLog.d(TAG, "updateSelection")
                if (session == geckoSession) {
                    // The proxy is told the raw values first, including negative composition
                    // bounds.
                    eventHandlerWrapperProxy.UpdateSelection(selStart, selEnd, compositionStart, compositionEnd)
                    // The composing region is set only when both bounds are non-negative, so a
                    // pair like -1, -1 leaves it untouched while the selection below is still
                    // applied.
                    if (compositionStart >= 0 && compositionEnd >= 0) {
                        inputConnection?.setComposingRegion(compositionStart, compositionEnd)
                    }
                    inputConnection?.setSelection(selStart, selEnd)
                }
            }

            override fun showSoftInput(session: GeckoSession) {
                FdLog.d(TAG, "showSoftInput")
                if (session == geckoSession) {
                    eventHandlerWrapperProxy.ShowKeyboard()
                }
            }
        }
    }

    private fun createMediaDelegate(): GeckoSession.MediaDelegate {
        return object : GeckoSession.MediaDelegate {
            override fun onMediaAdd(session: GeckoSession, element: MediaElement) {
                Log.d(TAG, "Media Add")
                // Every add creates a new wrapper, with no check for an element that is already
                // tracked.
                val elementWrapper = GeckoMediaWrapper(element)
                mediaElementWrappers.add(elementWrapper)
                eventHandlerWrapperProxy.OnMediaAdd(elementWrapper)
            }

            override fun onMediaRemove(session: GeckoSession, element: MediaElement) {
                Log.d(TAG, "Media Remove")
                // Matches on videoId and acts only on the first wrapper found. If nothing matches,
                // no event is forwarded.
                val elementWrapper = mediaElementWrappers.firstOrNull { it.videoId == element.videoId }
                if (elementWrapper != null) {
                    // The wrapper is marked dead before the proxy hears about it, so the receiver
                    // already sees it as dead, and it is dropped from the list afterwards.
                    elementWrapper.IsDead = true
                    eventHandlerWrapperProxy.OnMediaRemove(elementWrapper)
                    mediaElementWrappers.remove(elementWrapper)
                }
            }
        }
    }

    private fun createContentDelegate(): GeckoSession.ContentDelegate {
        return object : GeckoSession.ContentDelegate {
            override fun onFullScreen(session: GeckoSession, fullScreen: Boolean) {
                eventHandlerWrapperProxy.SetFullscreen(fullScreen)
            }

            /**
             * Context menu and focus requests are consumed with no action.
             */
            override fun onContextMenu(session: GeckoSession, screenX: Int, screenY: Int, element: GeckoSession.ContentDelegate.ContextElement) {}

            override fun onTitleChange(session: GeckoSession, title: String?) {
                Log.d(TAG, "Page title changed: $title")
                // A null title is forwarded as an empty string.
                eventHandlerWrapperProxy.SetPageTitle(title.orEmpty())
            }

            override fun onCloseRequest(session: GeckoSession) {
                Log.e(TAG, "Close request")
            }

            override fun onCrash(session: GeckoSession) {
                Log.e(TAG, "Crash occured")
            }

            override fun onFocusRequest(session: GeckoSession) {}

            override fun onFirstComposite(session: GeckoSession) {
                Log.e(TAG, "First Composite")
            }
        }
    }

    private fun createProgressDelegate(): GeckoSession.ProgressDelegate {
        return object : GeckoSession.ProgressDelegate {
            override fun onPageStop(session: GeckoSession, success: Boolean) {
                Log.d(TAG, "Page Stop. Success? $success")
                eventHandlerWrapperProxy.OnPageStop(success)
            }

            override fun onSecurityChange(session: GeckoSession, securityInfo: GeckoSession.ProgressDelegate.SecurityInformation) {
                Log.d(TAG, "Security Change")
                // The flag is inverted: the proxy receives true when the connection is not secure.
                eventHandlerWrapperProxy.SetInsecureConnection(!securityInfo.isSecure)
            }

            override fun onPageStart(session: GeckoSession, url: String) {
                Log.d(TAG, "Page Start: $url")
                eventHandlerWrapperProxy.OnPageStart(url)
            }

            override fun onProgressChange(session: GeckoSession, progress: Int) {
                Log.d(TAG, "Progress: $progress")
                // The only forwarded event that carries sessionId.
                eventHandlerWrapperProxy.OnProgressChange(sessionId, progress)
            }
        }
    }

    private fun createNavigationDelegate(): GeckoSession.NavigationDelegate {
        return object : GeckoSession.NavigationDelegate {
            override fun onLocationChange(session: GeckoSession, url: String?) {
                Log.d(TAG, "Location change: $url")
                eventHandlerWrapperProxy.OnLocationChange(url.orEmpty())
            }

            override fun onLoadRequest(session: GeckoSession, request: GeckoSession.NavigationDelegate.LoadRequest): GeckoResult<AllowOrDeny> {
                Log.d(TAG, "Load request")
                // The proxy answers synchronously and its boolean becomes an already-completed
                // GeckoResult. A null triggerUri is passed as an empty string.
                return when (eventHandlerWrapperProxy.OnLoadRequest(request.uri, request.triggerUri.orEmpty(), request.target, request.isRedirect)) {
                    true -> AllowOrDeny.ALLOW
                    false -> AllowOrDeny.DENY
                }.let { GeckoResult.fromValue(it) }
            }

            /**
             * Logs the error code and message, then returns null so no error page URI is supplied.
             */
            override fun onLoadError(session: GeckoSession, uri: String?, error: WebRequestError): GeckoResult<String>? {
                Log.e(TAG, "Error on loading uri: $uri. Error content is ${error.code}: ${error.message}")
                return null
            }

            /**
             * Returns null, so no GeckoSession is supplied for a new-window request.
             */
            override fun onNewSession(session: GeckoSession, uri: String): GeckoResult<GeckoSession>? {
                return null
            }

            override fun onCanGoForward(session: GeckoSession, canGoForward: Boolean) {
                Log.d(TAG, "Can go forward: $canGoForward")
                eventHandlerWrapperProxy.SetCanGoForward(canGoForward)
            }

            override fun onCanGoBack(session: GeckoSession, canGoBack: Boolean) {
                Log.d(TAG, "Can go back: $canGoBack")
                eventHandlerWrapperProxy.SetCanGoBack(canGoBack)
            }
        }
    }

    companion object {
        /**
         * Tag shared by the Log and FdLog calls in this class.
         */
        const val TAG = "DelegateWrapper"
    }
}
