/*
 * Calling run pushes the held requestId onto the wrapper's reusableRequestIdentifiers, with the
 * push done inside suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

internal class SendChoicePromptCompleteManyChoices(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {

    fun run() {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
