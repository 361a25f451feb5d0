/*
 * Answers the stored popup promise with DENY, removes the entry, then pushes the identifier for
 * reuse, with no suppressException block around these steps.
 */
package com.bravebex.browser.wrappers

import org.mozilla.geckoview.AllowOrDeny

internal class SendPopupRequestDismissedAction(
    private val wrapper: GeckoDelegateWrapperObject,
    private val requestId: Int
) {
    operator fun invoke() {
        wrapper.popupAllowmentPromises.get(requestId).complete(AllowOrDeny.DENY)
        wrapper.popupAllowmentPromises.delete(requestId)
        wrapper.reusableRequestIdentifiers.push(requestId)
    }
}
