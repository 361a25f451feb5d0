/*
 * Callable for a completed auth prompt; invoking it pushes requestId onto the wrapper's
 * reusableRequestIdentifiers.
 */
package com.bravebex.browser.wrappers

class AuthPromptCompleteRelease(private val wrapper :GeckoDelegateWrapperObject,
                                private val requestId: Int): () -> Unit{
    override operator fun invoke() {

        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
