/*
 * Declares the callbacks that the browser layer uses to report events to its host. They cover
 * navigation and page state, load progress and blocked trackers, media elements being added or
 * removed, text selection, texture attachment, and requests to show prompts, the keyboard or an
 * external player. OnLoadRequest is the only callback that returns a value; each of the others
 * returns Unit.
 */
package com.bravebex.browser.wrappers

interface IGeckoEventHandlerWrapperProxy {
    fun OnVisited(url: String, title: String?)

    /**
     * The implementer's Boolean answer is handed back to whatever code raised the load request.
     */
    fun OnLoadRequest(
        uri: String?,
        triggerUri: String?,
        target: Int,
        redirect: Boolean,
    ): Boolean

    fun OnLocationChange(url: String?)
    fun OnPageStart(url: String?)
    fun OnPageStop(isSuccessful: Boolean)
    /**
     * Handlers receive the wrapper type that GeckoMediaWrapper extends, not the raw MediaElement,
     * so they see its cached state and its IsDead-guarded commands.
     */
    fun OnMediaAdd(element: AbstractGeckoMediaWrapper)
    fun OnMediaRemove(element: AbstractGeckoMediaWrapper)

    fun OnProgressChange(sessionId: Int, progressPercent: Int)
    fun OnTrackerBlocked(uri: String, categories: Int)

    fun SetFullscreen(isFullScreen: Boolean)
    fun SetInsecureConnection(isInsecure: Boolean)
    fun SetPageTitle(title: String)
    fun SetCanGoBack(canGoBack: Boolean)
    fun SetCanGoForward(canGoForward: Boolean)

    fun UpdateSelection(
        selectionStart: Int,
        selectionEnd: Int,
        compositionStart: Int,
        compositionEnd: Int,
    )

    fun RequestTextureAttachment(handle: Int)

    /**
     * Each Show*Prompt method carries an Int requestId along with its display fields.
     */
    fun ShowPopupRequest(targetUrl: String?, requestId: Int)

    /**
     * The three checkbox parameters travel together: one flag for whether a checkbox is present,
     * plus its message and its Boolean value; ShowButtonPrompt, ShowAlertPrompt and ShowAuthPrompt
     * take the same trio.
     */
    fun ShowTextPrompt(
        title: String?,
        message: String?,
        value: String?,
        requestId: Int,
        hasCheckbox: Boolean,
        checkBoxMessage: String?,
        checkBoxValue: Boolean,
    )

    fun ShowDateTimePrompt(
        title: String?,
        type: Int,
        value: String?,
        min: String?,
        max: String?,
        requestId: Int,
    )

    fun ShowButtonPrompt(
        title: String?,
        message: String?,
        buttons: Array<String?>?,
        requestId: Int,
        hasCheckbox: Boolean,
        checkBoxMessage: String?,
        checkBoxValue: Boolean,
    )

    fun ShowAlertPrompt(
        title: String?,
        message: String?,
        requestId: Int,
        hasCheckbox: Boolean,
        checkBoxMessage: String?,
        checkBoxValue: Boolean,
    )

    fun ShowFilePrompt(
        title: String?,
        type: Int,
        mimeTypes: Array<String?>?,
        requestId: Int,
    )

    fun ShowAuthPrompt(
        title: String?,
        message: String?,
        flags: Int,
        url: String?,
        level: Int,
        userName: String?,
        password: String?,
        requestId: Int,
        hasCheckbox: Boolean,
        checkBoxMessage: String?,
        checkBoxValue: Boolean,
    )

    fun ShowColorPrompt(
        title: String?,
        value: String?,
        requestId: Int,
    )

    /**
     * The keyboard and external player are controlled through paired show and hide calls without
     * arguments.
     */
    fun ShowKeyboard()
    fun HideKeyboard()

    fun ShowExternalPlayer()
    fun HideExternalPlayer()
}
