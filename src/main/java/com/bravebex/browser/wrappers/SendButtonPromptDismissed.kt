/*
 * Calling run returns this requestId to the wrapper's reusableRequestIdentifiers through a push
 * made inside suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

internal class SendButtonPromptDismissed(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {

    fun run() {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
