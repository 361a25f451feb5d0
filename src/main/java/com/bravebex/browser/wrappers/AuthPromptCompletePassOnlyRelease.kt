/*
 * Callable for a password-only auth completion that pushes requestId onto the wrapper's
 * reusableRequestIdentifiers each time it is invoked.
 */
package com.bravebex.browser.wrappers

class AuthPromptCompletePassOnlyRelease(private val wrapper :GeckoDelegateWrapperObject,
                                        private val requestId: Int) : () -> Unit{
    override operator fun invoke() {

       wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
