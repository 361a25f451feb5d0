/*
 * When run, hands requestId back to the wrapper's reusableRequestIdentifiers by a push made inside
 * suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

internal class SendAuthPromptDismissed(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {

    fun run() {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
