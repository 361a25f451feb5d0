/*
 * Commits the parent's text and then triggers the editor's action, each only through a non-null
 * inputConnection.
 */
package com.bravebex.browser.wrappers

import android.view.inputmethod.EditorInfo

class TextCommitRunnable(private val parent: TextCommitAction) : Runnable {
    override fun run() {
        parent.geckoDelegateWrapperObject.inputConnection?.commitText(parent.text, 1)
        // Masking imeOptions with IME_MASK_ACTION keeps only the action id and drops the flag
        // bits.
        val enterAction = parent.geckoDelegateWrapperObject.editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION
        parent.geckoDelegateWrapperObject.inputConnection?.performEditorAction(enterAction)
    }
}
