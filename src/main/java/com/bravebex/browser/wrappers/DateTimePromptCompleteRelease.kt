/*
 * Callable for a completed date-time prompt; invoking it pushes requestId onto the wrapper's
 * reusableRequestIdentifiers.
 */
package com.bravebex.browser.wrappers

class DateTimePromptCompleteRelease(private val wrapper: GeckoDelegateWrapperObject,
                                    private val requestId: Int): () -> Unit {
    override fun invoke() {

        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
