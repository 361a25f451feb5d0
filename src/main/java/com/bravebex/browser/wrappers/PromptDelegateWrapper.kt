/*
 * Handles every GeckoView prompt type by logging it and answering at once with the prompt's own
 * dismissal, so no dialog is ever shown to the user. Each method wraps prompt.dismiss() in an
 * already-completed GeckoResult, so Gecko gets its response synchronously and the page sees the
 * prompt as cancelled.
 */
package com.bravebex.browser.wrappers

import android.util.Log
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

class PromptDelegateWrapper : GeckoSession.PromptDelegate {
    /**
     * Alerts are dismissed rather than acknowledged; a page script waiting on alert simply
     * continues.
     */
    override fun onAlertPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.AlertPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "alert prompt")
        return GeckoResult.fromValue(prompt.dismiss())

    }

    /**
     * Dismissing a popup prompt means the page's request to open a popup window is not allowed.
     */
    override fun onPopupPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.PopupPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "popup prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    /**
     * A dismissed choice prompt leaves the select element's current choice unchanged.
     */
    override fun onChoicePrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.ChoicePrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "choice prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    override fun onSharePrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.SharePrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "share prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    /**
     * Text prompts answer with dismissal, so the page receives no entered text.
     */
    override fun onTextPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.TextPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "text prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    override fun onButtonPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.ButtonPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "button prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    override fun onDateTimePrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.DateTimePrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "date time prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    /**
     * File prompts are dismissed, so no file is ever handed to the page from this delegate.
     */
    override fun onFilePrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.FilePrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "file prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    override fun onColorPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.ColorPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "color prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

    /**
     * Auth prompts are dismissed, so no credentials are supplied and the request proceeds
     * unauthenticated.
     */
    override fun onAuthPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.AuthPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
        Log.d("DelegateWrapper", "auth prompt")
        return GeckoResult.fromValue(prompt.dismiss())
    }

}
