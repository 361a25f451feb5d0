/*
 * Running it pushes the stored requestId onto the wrapper's reusableRequestIdentifiers, with the
 * push wrapped in suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

internal class SendButtonPromptComplete(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {

    fun run() {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
