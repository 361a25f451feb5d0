/*
 * Runs sign-in inside an embedded browser. onCreate loads the auth page and installs a browser
 * client that watches every page start for a redirect to the auth result URL. When that redirect
 * carries a "success" or "error" query parameter, loading stops, and either the auth page reloads
 * or a sticky UserAuthenticatedRequestEvent with the token is posted. The AuthenticatedEvent
 * handler then either dismisses the scene and passes the profile to the listener, or reports
 * failure and reloads the auth page; listener calls are skipped while no listener is set.
 */
package com.bravebex.main.scenes

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebView
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.browser.scenes.BrowserScene
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.main.AuthTools
import com.bravebex.main.interfaces.ISignInListener
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent

open class SignInScene(bravebexContext: BravebexContext): BrowserScene(bravebexContext) {

    private val networkConfiguration: INetworkConfiguration = ConstantsNetworkConfiguration

    /**
     * Set through setStatusListener; stays null until then, so results that arrive earlier reach
     * no one.
     */
    protected var statusListenerInstance: ISignInListener? = null

    init {
        isSearchAvailable = false
        isBackActionAvailable = true
        isTutorialAvailable = false
    }

    override fun onCreate() {
        super.onCreate()

        loadUrl(AuthTools.getAuthUrl(networkConfiguration))

        setBrowserListener(object : BrowserClient() {
            override fun onPageStarted(
                view: WebView,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)

                FdLog.d(TAG, "onPageStarted: $url")

                // TextUtils.isEmpty returns true for null, so the `url!!` after it only runs on a
                // non-null url.
                if(!TextUtils.isEmpty(url) && url!!.startsWith(AuthTools.getAuthResultUrl(networkConfiguration))) {
                  FdLog.d(TAG, "onPageStarted 2: $url")
                  var urlParts: String = url
                  // The part after the last '#' is cut before parsing, e.g. "...?success=abc#x"
                  // becomes "...?success=abc"; a result of -1 (no '#') or 0 leaves the url as is.
                  val indexOfHash = urlParts.lastIndexOf('#')
                  if (indexOfHash > 0) {
                      urlParts = urlParts.substring(0, indexOfHash)
                  }
                  val params = AuthTools.getQueryParameters(urlParts)
                  // An error-only result has no "success" key, so token is null and the auth page
                  // reloads below.
                  if (params.containsKey("success") || params.containsKey("error")) {
                    FdLog.d(TAG, "onPageStarted, token: " + params["success"])
                      val token = params["success"]

                      // Stops the result page from loading once its parameters have been read.
                      view.stopLoading()

                      // A missing or empty token restarts sign-in; the else branch therefore only
                      // posts a non-empty token.
                      if (TextUtils.isEmpty(token)) {
                          loadUrl(AuthTools.getAuthUrl(networkConfiguration))
                      } else if (token != null) {
                          // Posted as sticky, so a subscriber that registers later still receives
                          // the last request.
                          eventBus.postSticky(UserAuthenticatedRequestEvent(UserAuthenticatedData("bravebex", token)))
                      }
                  }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registered; any exception is logged so the rest of teardown is not
        // interrupted.
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Status 1 dismisses the scene and then reports the profile; status 2 reports failure and
     * restarts sign-in; any other status is ignored.
     */
    fun onEventMainThread(event: AuthenticatedEvent) {
        when(event.status) {
            1 -> {
                sceneManager.dismissScene(this)
                statusListenerInstance?.onSuccess(event.profile)
            }
            2 -> {
                statusListenerInstance?.onFail()
                loadUrl(AuthTools.getAuthUrl(networkConfiguration))
            }
        }
    }

    fun setStatusListener(listener: ISignInListener) {
        statusListenerInstance = listener
    }

    companion object {
        private val TAG = SignInScene::class.java.simpleName
    }
}
