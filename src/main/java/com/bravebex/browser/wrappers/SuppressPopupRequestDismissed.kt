/*
 * Builds a PopupRequestDismissedSuppressed for the id and hands it to suppressException.
 */
package com.bravebex.browser.wrappers

import com.bravebex.framework.suppressException

fun PopupRequestDismissed(geckoDelegateWrapperObject: GeckoDelegateWrapperObject, id: Int) = suppressException(PopupRequestDismissedSuppressed(geckoDelegateWrapperObject, id))
