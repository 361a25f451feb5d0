/*
 * When invoked, pushes requestId back onto reusableRequestIdentifiers, just as
 * TextPromptDismissedAction does.
 */
package com.bravebex.browser.wrappers

class TextPromptCompleteAction(val geckoDelegateWrapperObject: GeckoDelegateWrapperObject, val requestId: Int) : () -> Unit {
    override fun invoke() {
        geckoDelegateWrapperObject.reusableRequestIdentifiers.push(requestId)
    }
}
