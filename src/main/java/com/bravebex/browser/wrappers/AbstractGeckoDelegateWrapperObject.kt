/*
 * Declares, without an implementation, how answers to page prompts are sent back. These cover
 * alerts, authentication, buttons, choices, colors, date/time, files, popups and text. Every
 * prompt call carries a requestId so the answer is matched to its request. Most prompt kinds have
 * a Complete method carrying the user's answer and a Dismissed method for cancelling. Alerts only
 * have a Dismissed method.
 */
package com.bravebex.browser.wrappers

abstract class AbstractGeckoDelegateWrapperObject {
    abstract fun seekVideoElementTo(time: Double)
    abstract fun closeInput()
    abstract fun sendTextAndCloseInput(text: String)
    abstract fun sendAlertPromptDismissed(requestId: Int)
    abstract fun sendAuthPromptDismissed(requestId: Int)
    /**
     * userName and password are nullable, so either may be sent as absent.
     */
    abstract fun sendAuthPromptComplete(requestId: Int, userName: String?, password: String?)
    /**
     * Completes an authentication prompt with only a password, without a user name.
     */
    abstract fun sendAuthPromptCompletePassOnly(requestId: Int, password: String?)
    abstract fun sendButtonPromptComplete(requestId: Int, buttonId: Int)
    abstract fun sendButtonPromptDismissed(requestId: Int)
    abstract fun sendChoicePromptDismissed(requestId: Int)
    /**
     * Choices are identified by String ids, unlike buttons, which use Int ids.
     */
    abstract fun sendChoicePromptComplete(requestId: Int, choiceId: String)
    /**
     * Sends several choice ids at once, for choice prompts that allow more than one selection.
     */
    abstract fun sendChoicePromptCompleteManyChoices(requestId: Int, choiceIds: Array<String>)
    abstract fun sendColorPromptComplete(requestId: Int, color: String)
    abstract fun sendColorPromptDismissed(requestId: Int)
    abstract fun sendDateTimePromptComplete(requestId: Int, dateTime: String)
    abstract fun sendDateTimePromptDismissed(requestId: Int)
    abstract fun sendFilePromptComplete(requestId: Int, url: String)
    abstract fun sendFilePromptDismissed(requestId: Int)
    abstract fun sendPopupRequestComplete(requestId: Int, popupAllowed: Boolean)
    abstract fun sendPopupRequestDismissed(requestId: Int)
    abstract fun sendTextPromptComplete(requestId: Int, text: String)
    abstract fun sendTextPromptDismissed(requestId: Int)
    abstract fun setPrivateBrowsing(value: Boolean)
}
