/*
 * When invoked, pushes requestId onto reusableRequestIdentifiers, the same step
 * TextPromptCompleteAction takes on completion.
 */
package com.bravebex.browser.wrappers

class TextPromptDismissedAction(val geckoDelegateWrapperObject: GeckoDelegateWrapperObject, val requestId: Int) : () -> Unit {
    override fun invoke() {
        geckoDelegateWrapperObject.reusableRequestIdentifiers.push(requestId)
    }
}
