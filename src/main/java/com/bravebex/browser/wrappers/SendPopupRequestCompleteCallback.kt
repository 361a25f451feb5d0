/*
 * Completes the stored popup promise for this request with ALLOW or DENY according to
 * popupAllowed, removes it from the owner's map, then frees the identifier for reuse.
 */
package com.bravebex.browser.wrappers

import org.mozilla.geckoview.AllowOrDeny

internal class SendPopupRequestCompleteCallback(
    private val owner: GeckoDelegateWrapperObject,
    private val requestId: Int,
    private val popupAllowed: Boolean
) : () -> Unit {
    override fun invoke() {
        val promise = owner.popupAllowmentPromises.get(requestId)
        promise.complete(if (popupAllowed) AllowOrDeny.ALLOW else AllowOrDeny.DENY)
        owner.popupAllowmentPromises.delete(requestId)
        owner.reusableRequestIdentifiers.push(requestId)
    }
}
