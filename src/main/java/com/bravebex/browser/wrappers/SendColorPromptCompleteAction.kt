/*
 * As a function object, invoking it pushes requestId onto the wrapper's
 * reusableRequestIdentifiers, with no suppressException around the push.
 */
package com.bravebex.browser.wrappers

internal class SendColorPromptCompleteAction(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) : () -> Unit {

    override fun invoke() {
        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
