/*
 * Callable for a choice prompt completed with several choices; invoking it pushes requestId onto
 * the wrapper's reusableRequestIdentifiers.
 */
package com.bravebex.browser.wrappers

class ChoicePromptCompleteManyChoicesRelease(private val wrapper: GeckoDelegateWrapperObject,
                                             private val requestId: Int) : () -> Unit{
    override operator fun invoke() {

        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
