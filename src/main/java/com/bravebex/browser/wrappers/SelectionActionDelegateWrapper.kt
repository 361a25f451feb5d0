/*
 * Receives GeckoView text-selection action events and only logs them, including the selection
 * rectangle and text, without showing any action menu.
 */
package com.bravebex.browser.wrappers

import android.util.Log
import org.mozilla.geckoview.GeckoSession

class SelectionActionDelegateWrapper : GeckoSession.SelectionActionDelegate {
    override fun onHideAction(session: GeckoSession, reason: Int) {
        Log.d("DelegateWrapper", "on hide. reason: $reason")
    }

    override fun onShowActionRequest(session: GeckoSession, selection: GeckoSession.SelectionActionDelegate.Selection) {
        Log.d("DelegateWrapper", "on show action request, selection rect: ${selection.clientRect} selection text: ${selection.text}")
    }
}
