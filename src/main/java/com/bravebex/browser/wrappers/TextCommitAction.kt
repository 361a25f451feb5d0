/*
 * Invoking queues a TextCommitRunnable on the handler that getHandler returns when given a
 * main-looper Handler, so the commit runs later.
 */
package com.bravebex.browser.wrappers

import android.os.Handler

class TextCommitAction(val geckoDelegateWrapperObject: GeckoDelegateWrapperObject, val text: String) : () -> Unit{
    override fun invoke() {
        geckoDelegateWrapperObject.geckoSession.textInput.getHandler(Handler(geckoDelegateWrapperObject.context.mainLooper)).post(TextCommitRunnable(this))
    }
}
