/*
 * Answers GeckoView permission prompts for a session. Content and Android runtime permission
 * requests are logged and always rejected. Media requests are granted with the first offered video
 * and audio source when either list is present, and rejected otherwise.
 */
package com.bravebex.browser.wrappers

import android.util.Log
import org.mozilla.geckoview.GeckoSession

class PermissionDelegateWrapper : GeckoSession.PermissionDelegate {
    override fun onContentPermissionRequest(session: GeckoSession, uri: String?, type: Int, callback: GeckoSession.PermissionDelegate.Callback) {
        Log.d("DelegateWrapper", "content permission request")
        callback.reject()
    }

    override fun onAndroidPermissionsRequest(session: GeckoSession, permissions: Array<String>?, callback: GeckoSession.PermissionDelegate.Callback) {
        Log.d("DelegateWrapper", "android permission request")
        callback.reject()
    }

    override fun onMediaPermissionRequest(session: GeckoSession, uri: String, video: Array<GeckoSession.PermissionDelegate.MediaSource>?, audio: Array<GeckoSession.PermissionDelegate.MediaSource>?, callback: GeckoSession.PermissionDelegate.MediaCallback) {
        Log.d("DelegateWrapper", "media permission request")

        if (video != null || audio != null) {
            // A missing list passes null for that kind, so an audio-only request grants the first
            // audio source with null video.
            callback.grant(video?.get(0), audio?.get(0))
        } else {
            callback.reject()
        }

    }
}
