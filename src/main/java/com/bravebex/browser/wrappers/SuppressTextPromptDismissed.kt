/*
 * Hands suppressException a TextPromptDismissedAction, whose call pushes the id onto
 * reusableRequestIdentifiers.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

fun TextPromptDismissed(geckoDelegateWrapperObject: GeckoDelegateWrapperObject, id: Int) =
        suppressException(TextPromptDismissedAction(geckoDelegateWrapperObject, id))
