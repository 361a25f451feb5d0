/*
 * Callable for a dismissed date-time prompt that pushes its requestId onto the wrapper's
 * reusableRequestIdentifiers when invoked.
 */
package com.bravebex.browser.wrappers

class DateTimePromptDismissedRelease(private val wrapper: GeckoDelegateWrapperObject,
                                     private val requestId: Int): () -> Unit {
    override fun invoke() {

        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
