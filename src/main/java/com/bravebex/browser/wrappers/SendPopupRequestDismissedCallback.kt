/*
 * Answers the stored popup promise with DENY on dismissal, drops it from the owner's map and
 * returns the identifier for reuse.
 */
package com.bravebex.browser.wrappers

import org.mozilla.geckoview.AllowOrDeny

internal class SendPopupRequestDismissedCallback(
    private val owner: GeckoDelegateWrapperObject,
    private val requestId: Int
) : () -> Unit {
    override fun invoke() {
        val promise = owner.popupAllowmentPromises.get(requestId)
        promise.complete(AllowOrDeny.DENY)
        owner.popupAllowmentPromises.delete(requestId)
        owner.reusableRequestIdentifiers.push(requestId)
    }
}
