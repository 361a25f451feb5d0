/*
 * Once a date-time prompt completes, invoking this pushes its request identifier onto the
 * wrapper's reusable identifiers and changes nothing else.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException
import kotlinx.coroutines.CoroutineScope

internal class SendDateTimePromptCompleteCoroutine(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {
    operator fun invoke(scope: CoroutineScope) {
        suppressException {
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
