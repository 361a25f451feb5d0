/*
 * Returns the request identifier to the owner's reusable pool once a file prompt completes.
 */
package com.bravebex.browser.wrappers

internal class SendFilePromptCompleteCallback(
    private val owner: GeckoDelegateWrapperObject,
    private val requestId: Int
) : () -> Unit {
    override fun invoke() {
        owner.reusableRequestIdentifiers.push(requestId)
    }
}
