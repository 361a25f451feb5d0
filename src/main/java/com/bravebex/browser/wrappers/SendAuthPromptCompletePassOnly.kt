/*
 * Calling run pushes this request's id back onto the wrapper's reusableRequestIdentifiers, with
 * the push done inside suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

internal class SendAuthPromptCompletePassOnly(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {

    fun run() {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
