/*
 * Answers the popup promise stored under this request identifier with ALLOW or DENY, then removes
 * that entry and pushes the identifier onto the reusable identifiers.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException
import kotlinx.coroutines.CoroutineScope
import org.mozilla.geckoview.AllowOrDeny

internal class SendPopupRequestCompleteCoroutine(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int,
    private val popupAllowed: Boolean
) {
    operator fun invoke(scope: CoroutineScope) {
        suppressException {
            wrapper.popupAllowmentPromises.get(requestId)
                .complete(if (popupAllowed) AllowOrDeny.ALLOW else AllowOrDeny.DENY)
            // The entry is removed before the identifier is pushed, so a reused identifier never
            // finds this already answered promise.
            wrapper.popupAllowmentPromises.delete(requestId)
            wrapper.reusableRequestIdentifiers.push(requestId)
        }
    }
}
