/*
 * Callable for a dismissed choice prompt; invoking it pushes requestId onto the wrapper's
 * reusableRequestIdentifiers.
 */
package com.bravebex.browser.wrappers

class ChoicePromptDismissedRelease(private val wrapper: GeckoDelegateWrapperObject,
                                   private val requestId: Int) : () -> Unit{
    override fun invoke() {
        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
