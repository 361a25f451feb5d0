/*
 * Shows a web page inside a VR scene: a CustomWebView that arrives over the event bus draws into
 * the SurfaceTexture of the display control, and the scene feeds it the ray cursor, clicks and
 * touchpad scrolls. onCreate lays out the header, display and streams fragment, registers on the
 * bus and posts a ViewEvent; the ViewResultEvent handler then binds the webview, so webview calls
 * made before that do nothing. Work on the webview is posted through its post method. Keyboard and
 * JavaScript alert or confirm requests are only flagged or stored by callbacks and turned into
 * dialogues in onUpdate. The mobilePlatform flag drives both the action bar icon and the user
 * agent applied on reload.
 */
package com.bravebex.browser.scenes

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bravebex.basevr.components.Ray
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ActionsScene.ActionItem
import com.bravebex.basevr.framework.AlertDialogueScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.framework.TouchInfo
import com.bravebex.basevr.framework.gestures.TouchpadGestureDetector
import com.bravebex.basevr.framework.gestures.TouchpadScrollDetector
import com.bravebex.basevr.scenes.SimpleInputSceneBuilder
import com.bravebex.browser.R
import com.bravebex.browser.events.BrowserResultEvent
import com.bravebex.browser.events.JSAlertEvent
import com.bravebex.browser.events.JSConfirmEvent
import com.bravebex.browser.events.ViewEvent
import com.bravebex.browser.events.ViewResultEvent
import com.bravebex.browser.fragments.BrowserHeaderFragment
import com.bravebex.browser.fragments.StreamsFragment
import com.bravebex.browser.widget.CustomWebView
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.SocialResources
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.scenes.VideoPlayerSceneBase
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.video.controls.VideoDisplayControl

import org.telrorio.content_shell.ShellChangesListener

/**
 * Acts as input-finish listener for the keyboard dialogue, as content-shell change listener and as
 * header button listener, so all those callbacks land on this scene.
 */
open class BrowserScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext), SimpleInputSceneBuilder.InputFinishListener, ShellChangesListener, BrowserHeaderFragment.HeaderButtonsListener {
    /**
     * Stays null until a ViewResultEvent tagged WEBVIEW_TAG carries a CustomWebView; every use
     * checks for null first.
     */
    protected var webview: CustomWebView? = null
    /**
     * Taken from the display in onCreate and wrapped in a Surface when the webview is bound, so it
     * must be set before that event is handled.
     */
    private var surfaceTexture: SurfaceTexture? = null

    protected val headerFragment by lazy { BrowserHeaderFragment(bravebexContext) }
    protected val streamsFragment by lazy { StreamsFragment(bravebexContext) }
    protected val display by lazy { VideoDisplayControl() }

    /**
     * Set by the bus handler and consumed, then cleared, by the next onUpdate; a second alert
     * arriving before that frame replaces the first.
     */
    private var jsAlertEvent: JSAlertEvent? = null
    private var jsConfirmEvent: JSConfirmEvent? = null

    /**
     * Makes isTutorialShown read the stored property only on its first call.
     */
    private var tutorialShown = false
    /**
     * Set by callbacks and read in onUpdate, which opens the keyboard dialogue once and clears the
     * flag.
     */
    private var keyboardRequested = false
    private var browserClient = BrowserClient()

    var isBackActionAvailable = true
    var isChooseSkyboxAvailable = true
    var isTutorialAvailable = true

    /**
     * Pushes to the header only when the value really changes; the bookmarks, home and navigation
     * setters below push on every assignment.
     */
    var isSearchAvailable: Boolean = true
        set(searchAvailable) {
            if (field != searchAvailable) {
                field = searchAvailable
                headerFragment.setSearchAvailable(searchAvailable)
            }
        }

    /**
     * A change rebuilds the action bar, since getActions adds the platform item only while this is
     * true.
     */
    var isChoosePlatformAvailable: Boolean = true
        set(choosePlatformAvailable) {
            if (field != choosePlatformAvailable) {
                field = choosePlatformAvailable
                updateActions()
            }
        }

    var isBookmarksAvailable: Boolean = false
        set(bookmarksAvailable) {
            field = bookmarksAvailable
            headerFragment.setBookmarksAvailable(bookmarksAvailable)
        }

    var isHomeAvailable: Boolean = false
        set(homeAvailable) {
            field = homeAvailable
            headerFragment.setHomeAvailable(homeAvailable)
        }

    var isNavigationAvailable: Boolean = true
        set(navigationAvailable) {
            field = navigationAvailable
            headerFragment.setNavigationAvailable(navigationAvailable)
        }

    /**
     * Holds the last page requested through loadUrl or started in BrowserClient; it seeds the
     * keyboard dialogue and is loaded when the webview is bound.
     */
    var url = HOME_URL
        private set

    /**
     * Keyboard text is URI-encoded and appended to this prefix when searchMode is on.
     */
    var searchProvider = "http://www.google.com/search?q="

    /**
     * True sends finished keyboard text to searchProvider; false types it into the page's focused
     * field instead.
     */
    private var searchMode = true

    /**
     * minWidth and availableHeight are scene units used by updateSize; webViewWidth and
     * webViewHeight are pixel sizes for the texture buffer, the webview and scroll distances.
     */
    private var minWidth = 30f
    private var availableHeight = 17f
    private var webViewWidth = 1024
    private var webViewHeight = 768

    private var scrollDetector = TouchpadScrollDetector(1f)

    /**
     * Starts false, so the first reloadWithUserAgent after binding applies the desktop agent and
     * scale.
     */
    private var mobilePlatform = false

    /**
     * Builds the same items in the fixed order back, search, tutorial, skybox, platform, each only
     * while its flag is on; the two branches differ only in the platform item's icon and label,
     * which follow mobilePlatform.
     */
    override fun getActions(): ArrayList<ActionItem> {
        val actionItems: ArrayList<ActionItem>

        if (mobilePlatform) {
            actionItems = ArrayList()

            if (isBackActionAvailable) {
                actionItems.add(ActionItem(ACTION_BACK, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))
            }

            if (isSearchAvailable) {
                actionItems.add(ActionItem(ACTION_SEARCH, R.drawable.search_normal, R.drawable.search_pressed, getString(R.string.browser_actionbar_search)))
            }

            if (isTutorialAvailable) {
                actionItems.add(ActionItem(ACTION_TUTORIAL, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)))
            }

            if (isChooseSkyboxAvailable) {
                actionItems.add(ActionItem(ACTION_CHOOSE_SKYBOX, R.drawable.browser_scene_normal, R.drawable.browser_scene_pressed, getString(R.string.browser_actionbar_scene)))
            }

            if (isChoosePlatformAvailable) {
                actionItems.add(ActionItem(ACTION_PLATFORM, R.drawable.browser_mobile_normal, R.drawable.browser_mobile_pressed, getString(R.string.browser_actionbar_mobile_platform)))
            }
        } else {
            actionItems = ArrayList()

            if (isBackActionAvailable) {
                actionItems.add(ActionItem(ACTION_BACK, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))
            }

            if (isSearchAvailable) {
                actionItems.add(ActionItem(ACTION_SEARCH, R.drawable.search_normal, R.drawable.search_pressed, getString(R.string.browser_actionbar_search)))
            }

            if (isTutorialAvailable) {
                actionItems.add(ActionItem(ACTION_TUTORIAL, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)))
            }

            if (isChooseSkyboxAvailable) {
                actionItems.add(ActionItem(ACTION_CHOOSE_SKYBOX, R.drawable.browser_scene_normal, R.drawable.browser_scene_pressed, getString(R.string.browser_actionbar_scene)))
            }

            if (isChoosePlatformAvailable) {
                actionItems.add(ActionItem(ACTION_PLATFORM, R.drawable.browser_desktop_normal, R.drawable.browser_desktop_pressed, getString(R.string.browser_actionbar_desktop_platform)))
            }
        }

        return actionItems
    }

    /**
     * Projects the ray onto the display and moves the webview's cursor; a z other than -1.0 marks
     * a hit, which hides the scene cursor and returns the display so it gets the click. A miss, an
     * open dialogue, a hidden display or an unbound webview shows the scene cursor and falls back
     * to the base lookup.
     */
    override fun getFocusedItem(ray: Ray): Control? {
        try {
            if (isStarted) {
                val viewCache = viewCache

                if (viewCache != null) {
                    val webView = webview

                    if (webView != null && display.isVisible && !hasCurrentDialogue()) {
                        val point = display.getCursorPosition(viewCache, ray)

                        webView.setCursor(point)

                        if (point.z != -1.0) {
                            setCursorVisible(false)
                            return display
                        }
                    }
                }
            }
            setCursorVisible(true)
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        return super.getFocusedItem(ray)
    }

    override fun getTutorial(): Scene? {
        return if (isTutorialAvailable) BrowserTutorialScene(bravebexContext).apply { setTag(TUTORIAL_TAG) } else null
    }

    /**
     * When the tutorial is available, the first call returns the stored property (false if never
     * saved) and each later call returns true, so it is offered at most once per scene instance;
     * when unavailable it always reports shown.
     */
    override fun isTutorialShown(): Boolean {
        return if (isTutorialAvailable) {
            if (!tutorialShown) {
                tutorialShown = true
                resourcesManager.getProperty(TUTORIAL_TAG, false)
            } else {
                true
            }
        } else {
            true
        }
    }

    /**
     * Stores the url even with no webview yet, so the bind handler loads it later; history is
     * cleared after the load call, on the webview's own thread.
     */
    @JvmOverloads
    fun loadUrl(url: String, removeHistory: Boolean = false) {
        this@BrowserScene.url = url

        webview?.let { webView ->
            webView.post {
                try {
                    webView.loadUrl(url)
                    updateNavigationState(url)

                    if (removeHistory) {
                        webView.clearHistory()
                    }
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }
        }
    }

    /**
     * The platform action flips mobilePlatform first, so reloadWithUserAgent picks up the new
     * agent and refreshes the icon through updateActions.
     */
    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        when (action) {
            ACTION_BACK -> onBack()
            ACTION_SEARCH -> onSearchButtonClick()
            ACTION_TUTORIAL -> showTutorial()
            ACTION_CHOOSE_SKYBOX -> showDialogue(ChooseSkyboxScene(bravebexContext), true)
            ACTION_PLATFORM -> {
                mobilePlatform = !mobilePlatform

                webview?.post { reloadWithUserAgent() }
            }
        }
    }

    override fun onBackButtonClick() {
        webview?.post { goBackInWebView() }
    }

    override fun onBookmarkButtonClick(state: Boolean) {

    }

    /**
     * Only clicks on the display reach the page, as a click at the webview's current cursor; all
     * others go to the base scene.
     */
    override fun onClick(control: Control?): Boolean {
        try {
            val webView = webview
            if (webView != null) {
                FdLog.d(TAG, "onClick: " + control)
                if (display === control) {
                    webView.click()
                    return true
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        return super.onClick(control)
    }

    /**
     * Sticky registration happens before the ViewEvent is posted, so a sticky ViewResultEvent
     * already on the bus is delivered too. The buffer size uses webViewWidth and webViewHeight as
     * they are now, so setWebviewSize has to be called before onCreate to change it.
     */
    override fun onCreate() {
        super.onCreate()

        // Limits the vertical range to 3π/4, about 2.36 radians.
        setRangeY((Math.PI * 3 / 4).toFloat())

        setDisableFocusWithoutCursor(false)

        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this)
        }

        showNextDialogue()

        eventBus.post(ViewEvent(1, WEBVIEW_TAG))

        surfaceTexture = display.surfaceTexture
        surfaceTexture?.setDefaultBufferSize(webViewWidth, webViewHeight)

        updateSize()

        scrollDetector.setScrollListener(createScrollListener())

        // Without a schemeId one is built from the url's hash code under resource type -1 and
        // playback starts from the url; with a schemeId the player is shown with that description
        // and playUrl is not called.
        streamsFragment.listener = (object : StreamsFragment.StreamClickListener {
            override fun onStreamClicked(url: String, title: String, schemeId: String?) {
                val videoSceneBase: VideoPlayerSceneBase = VideoPlayerScene(bravebexContext)
                videoSceneBase.mode = 0
                if (schemeId.isNullOrEmpty()) {
                    val descr = RemoteVideoItemDescription()
                    descr.setSchemeId(SocialResources.encodeResource(-1, url.hashCode().toString()))
                    descr.setTitle(title)
                    videoSceneBase.videoDescription = descr
                    show(videoSceneBase)
                    videoSceneBase.playUrl(url, null)
                } else {
                    val descr = RemoteVideoItemDescription()
                    descr.setSchemeId(schemeId)
                    descr.setTitle(title)
                    videoSceneBase.videoDescription = descr
                    show(videoSceneBase)
                }
            }
        })
    }

    /**
     * Unregisters before posting ViewEvent 2, so no further bus events reach this scene once it is
     * being destroyed.
     */
    override fun onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }

        eventBus.post(ViewEvent(2, WEBVIEW_TAG))

        super.onDestroy()
    }

    /**
     * The next keyboard text goes to the focused page field; the dialogue itself opens on the next
     * onUpdate.
     */
    override fun onEditableFieldFocused() {
        searchMode = false
        keyboardRequested = true
    }

    /**
     * Control 0 is the back button and 1 the forward button; other ids are ignored.
     */
    override fun onEnableUiControlChanged(control: Int, enabled: Boolean) {
        when (control) {
            0 -> headerFragment.setBackButtonEnabled(enabled)
            1 -> headerFragment.setForwardButtonEnabled(enabled)
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: BrowserResultEvent) {
        try {
            if (event.command == 2) {
                searchMode = false
                keyboardRequested = true
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }

    override fun onForwardButtonClick() {
        webview?.let { webView ->
            webView.post {
                try {
                    if (webView.canGoForward()) {
                        webView.goForward()
                    }
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }
        }
    }

    override fun onFullscreenChanged(enterFullscreen: Boolean) {

    }

    override fun onHomeButtonClick() {
        loadUrl(HOME_URL)
    }

    /**
     * Empty text changes nothing in the page; updateActions still runs at once on the calling
     * thread, not on the webview's.
     */
    override fun onInputFinish(text: String) {
        FdLog.d(TAG, "onKeyboardTextChanged: " + text)
        webview?.let { webView ->
            webView.post {
                if (!TextUtils.isEmpty(text)) {
                    if (searchMode) {
                        try {
                            webView.loadUrl(searchProvider + Uri.encode(text))
                        } catch (e: Exception) {
                            FdLog.e(TAG, e)
                        }
                    } else {
                        webView.setTextForFocused(text)
                    }
                }
            }
        }

        updateActions()
    }

    /**
     * Receives a fraction from the chrome client, so progress 50 arrives as 0.5.
     */
    override fun onLoadProgressChanged(progress: Double) {
        headerFragment.setLoadingProgress(progress)
    }

    override fun onLoadingChanged(loading: Boolean) {
        headerFragment.setLoading(loading)
    }

    override fun onRefreshButtonClick() {
        webview?.let { webView ->
            webView.post {
                try {
                    webView.reload()
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }
        }
    }

    override fun onSearchButtonClick() {
        searchMode = true
        keyboardRequested = true
    }

    /**
     * A find-focus timeout of 0 and the current skybox are set on each start, then ViewEvent 3 is
     * posted.
     */
    override fun onStart() {
        super.onStart()
        sceneManager.setFindFocusTimeout(0L)
        sceneManager.setSkybox(resourcesManager.currentSkybox)

        eventBus.post(ViewEvent(3, WEBVIEW_TAG))
    }

    /**
     * The webview is hidden through a post, so it goes away on the webview's thread after the
     * scene has already stopped.
     */
    override fun onStop() {
        try {
            webview?.let { webView ->
                webView.post {
                    try {
                        webView.visibility = View.GONE
                    } catch (e: Exception) {
                        FdLog.e(TAG, e)
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        super.onStop()
    }

    /**
     * A touch that began on the display goes wholly to the scroll detector, even if it moves off
     * the display later.
     */
    override fun onTouchEvent(touchInfo: TouchInfo, target: Control?): Boolean {
        return if (touchInfo.initialControl === display) {
            scrollDetector.onTouchEvent(touchInfo, target)
        } else {
            super.onTouchEvent(touchInfo, target)
        }
    }

    /**
     * Dialogues are built here each frame, not in the callbacks that request them; the keyboard
     * opens with the current url as its text, and each stored JavaScript event becomes one
     * dialogue whose listener passes the answer back to its JsResult.
     */
    override fun onUpdate(timeMs: Long) {
        super.onUpdate(timeMs)
        if (keyboardRequested) {
            keyboardRequested = false
            val scene = SimpleInputSceneBuilder.getBuilder().withSkybox().withBackActionButton().withInitText(url).dismissOnFinish().build(bravebexContext, this)
            showDialogue(scene, true)
        }

        jsAlertEvent?.let { event ->
            val alertDialogueScene = AlertDialogueScene(bravebexContext)
            alertDialogueScene.setConfirmation(false)
            alertDialogueScene.setTitle(event.url)
            alertDialogueScene.setMessage(event.message)
            val result = event.result
            alertDialogueScene.setResultListener(object : AlertDialogueScene.OnAlertResultListener {
                override fun cancel() {
                    result.cancel()
                }

                override fun confirm() {
                    result.confirm()
                }
            })
            showDialogue(alertDialogueScene, false)
            jsAlertEvent = null
        }

        jsConfirmEvent?.let { event ->
            val alertDialogueScene = AlertDialogueScene(bravebexContext)
            alertDialogueScene.setConfirmation(true)
            alertDialogueScene.setTitle(event.url)
            alertDialogueScene.setMessage(event.message)
            val result = event.result
            alertDialogueScene.setResultListener(object : AlertDialogueScene.OnAlertResultListener {
                override fun cancel() {
                    result.cancel()
                }

                override fun confirm() {
                    result.confirm()
                }
            })
            showDialogue(alertDialogueScene, false)
            jsConfirmEvent = null
        }
    }

    override fun onUpdateUrl(url: String) {
        headerFragment.setTitleText(url)
    }

    /**
     * Takes effect at once if a webview is bound, otherwise when the bind handler runs.
     */
    fun setBrowserListener(listener: BrowserClient) {
        browserClient = listener
        webview?.setWebViewListener(browserClient)
    }

    /**
     * Only stores the values; they are read by onCreate, by the bind handler and by scrolling, so
     * later calls do not resize a texture already sized.
     */
    fun setWebviewSize(width: Int, height: Int) {
        webViewWidth = width
        webViewHeight = height
    }

    /**
     * Routes the JavaScript dialogues through the bus, scales progress to 0..1 and checks each new
     * title for video links.
     */
    private fun startCurrentDialogue(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * Returning true keeps the WebView from showing its own dialog, so the JsResult has to
             * be confirmed or cancelled by the dialogue built in onUpdate. The event is posted
             * only while the bus has a subscriber for that type (this scene, between onCreate and
             * onDestroy).
             */
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                if (eventBus.hasSubscriberForEvent(JSAlertEvent::class.java)) {
                    eventBus.post(JSAlertEvent(url, message, result))
                }
                return true
            }

            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                if (eventBus.hasSubscriberForEvent(JSConfirmEvent::class.java)) {
                    eventBus.post(JSConfirmEvent(url, message, result))
                }
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                onLoadProgressChanged(newProgress / 100.0)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The url is read in a posted task and becomes an empty string when null, which
                // Uri.parse turns into a uri without a host.
                view.post { checkYoutube(view.url.orEmpty(), title) }
            }
        }
    }

    /**
     * Copies the current availability flags into the header and adds the header, display and
     * streams fragment with sort indexes 10, 11 and the display's default.
     */
    private fun showNextDialogue() {
        headerFragment.setHeaderButtonsListener(this@BrowserScene)
        headerFragment.setNavigationAvailable(isNavigationAvailable)
        headerFragment.setBookmarksAvailable(isBookmarksAvailable)
        headerFragment.setSearchAvailable(isSearchAvailable)
        headerFragment.setButtonSize(2f)
        headerFragment.setPadding(0.5f)
        headerFragment.setSortIndex(10)
        addControl(headerFragment)

        display.setClickable(true)
        display.setAutoClick(false)
        display.setForcedFocus(true)
        display.setVisible(true)
        addControl(display)

        streamsFragment.setSortIndex(11)
        addControl(streamsFragment)
    }

    /**
     * Progress past the 0.1 dead zone is cut down by that amount and scaled by the pixel size:
     * with a width of 1024, progress 0.25 gives offset 0.15 and a 153-pixel horizontal scroll;
     * progress 0.05 gives 0 and no scroll.
     */
    private fun createScrollListener(): TouchpadScrollDetector.TouchpadScrollListener {
        return object : TouchpadScrollDetector.TouchpadScrollListener {
            private val threshold = 0.1f

            // Drops the dead zone from the offset and stops cursor scrolling once the touchpad scrolls
            private fun applyThreshold(offset: Float): Float {
                if (webview != null) {
                    return if (Math.abs(offset) > threshold) {
                        if (webview!!.isScrollByCursorAvailable) {
                            webview!!.isScrollByCursorAvailable = false
                        }

                        if (offset > 0) offset - threshold else offset + threshold
                    } else {
                        0f
                    }
                }

                return 0f
            }

            override fun onHorizontalScroll(progress: Float): Boolean {
                val offset = applyThreshold(progress)
                if (Math.abs(offset) > TouchpadGestureDetector.EPS) {
                    FdLog.d("onHorizontalScroll. offset = $offset")
                    webview!!.horizontalScroll((webViewWidth * offset).toInt())
                }
                return true
            }

            /**
             * With a height of 768 an offset of 0.15 scrolls 115 pixels, since 115.2 is truncated
             * by toInt.
             */
            override fun onVerticalScroll(progress: Float): Boolean {
                val offset = applyThreshold(progress)
                if (Math.abs(offset) > TouchpadGestureDetector.EPS) {
                    FdLog.d("onVerticalScroll. progress = $progress")
                    webview!!.verticalScroll((webViewHeight * offset).toInt())
                }
                return true
            }

            /**
             * Ending the gesture turns cursor scrolling back on after applyThreshold turned it
             * off.
             */
            override fun cancel(x: Float, y: Float): Boolean {
                if (webview != null) {
                    webview!!.isScrollByCursorAvailable = true
                }

                return true
            }
        }
    }

    /**
     * A null url leaves the header title as it was, which is how onPageFinished refreshes only the
     * back and forward buttons.
     */
    private fun updateNavigationState(url: String?) {
        if (url != null) {
            onUpdateUrl(url)
        }

        webview?.let { webView ->
            onEnableUiControlChanged(0, webView.canGoBack())
            onEnableUiControlChanged(1, webView.canGoForward())
        }
    }

    private fun goBackInWebView() {
        try {
            val webView = webview
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * The scale is set before reload so the reloaded page uses it; updateActions then swaps the
     * platform icon to match mobilePlatform.
     */
    private fun reloadWithUserAgent() {
        webview?.let { webView ->
            val settings = webView.getSettings()
            settings?.userAgentString = if (mobilePlatform) MOBILE_USER_AGENT else DESKTOP_USER_AGENT
            webView.setInitialScale(if (mobilePlatform) MOBILE_INITIAL_SCALE else DESKTOP_INITIAL_SCALE)
            webView.reload()
            updateActions()
        }
    }

    /**
     * With the defaults, height is 17 - 3 = 14 and width 1024 × 14 / 768 ≈ 18.7, below 30, so
     * width becomes 30 and height max(768 × 30 / 1024 = 22.5, 14) = 22.5. The scene is then 30
     * wide and 25.5 high, with the header top at -12.75 and the streams panel, 10 wide and turned
     * 35°, starting at x = 15.
     */
    private fun updateSize() {
        var height = availableHeight - headerHeight
        var width = webViewWidth * height / webViewHeight

        if (width < minWidth) {
            height = Math.max(webViewHeight * minWidth / webViewWidth, availableHeight - headerHeight)
            width = minWidth
        }

        setWidth(width)
        setHeight(headerHeight + height)

        ControlsBuilder.setBaseProperties(headerFragment, 0f, -getHeight() / 2, 0f, 0.5f, 0f, width, headerHeight)
        ControlsBuilder.setBaseProperties(display, 0f, headerFragment.getBottom(), 0f, 0.5f, 0f, width, height)
        ControlsBuilder.setBaseProperties(streamsFragment, width / 2, headerFragment.getBottom(), 0f, 0f, 0f, 10f, height)
        streamsFragment.setPostRotateY(35f)
    }

    /**
     * Matches the host constant exactly or any subdomain ending in the suffix, and needs a v query
     * parameter; the id is encoded under resource type 0, and parse errors are only logged.
     */
    private fun checkYoutube(url: String, title: String) {
        try {
            val uri = Uri.parse(url)
            val host = uri.host
            if (host != null && (host == YOUTUBE_HOST || host.endsWith(YOUTUBE_DOMAIN_SUFFIX))) {
                val id = uri.getQueryParameter("v")
                if (id != null) {
                    FdLog.d(TAG, "checkYoutube: " + uri.host + " id: " + id)
                    streamsFragment.addOrReplace(url, title, SocialResources.encodeResource(0, id))
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }

    @Suppress("unused")
    fun onEventMainThread(event: JSAlertEvent) {
        jsAlertEvent = event
    }

    @Suppress("unused")
    fun onEventMainThread(event: JSConfirmEvent) {
        jsConfirmEvent = event
    }

    @Suppress("unused")
    open fun onEventMainThread(event: ViewResultEvent) {
        if (WEBVIEW_TAG == event.tag) {
            val uncastedView = event.view
            if (uncastedView is CustomWebView) {
                webview = uncastedView

                try {
                    webview?.let { webView ->
                        webView.setSize(webViewWidth, webViewHeight)
                        webView.setWebViewListener(browserClient)
                        webView.setWebChromeClient(startCurrentDialogue())
                        webView.visibility = if (isStarted) View.VISIBLE else View.GONE
                        webView.setSurface(Surface(surfaceTexture))
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url)
                        }
                        headerFragment.setTitleText(webView.getUrl())
                        reloadWithUserAgent()
                    }
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }

            }
        }
    }

    /**
     * Tells the header when loading starts and stops and keeps url on the page that started, so
     * the keyboard dialogue opens with the page being shown.
     */
    open inner class BrowserClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            onLoadingChanged(false)
            updateNavigationState(null)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            onLoadingChanged(true)
            updateNavigationState(url)
            if (url != null) {
                this@BrowserScene.url = url
            }
        }
    }

    /**
     * The action ids run from 0 to 4 in bar order and are what onActionClicked matches;
     * headerHeight is the scene-unit header height used by updateSize.
     */
    companion object {
        private const val WEBVIEW_TAG = "webview_tag"
        private const val TUTORIAL_TAG = "tutorial_browser"

        private const val HOME_URL = "http://home.example"

        private const val ACTION_BACK = 0
        private const val ACTION_SEARCH = ACTION_BACK + 1
        private const val ACTION_TUTORIAL = ACTION_SEARCH + 1
        private const val ACTION_CHOOSE_SKYBOX = ACTION_TUTORIAL + 1
        private const val ACTION_PLATFORM = ACTION_CHOOSE_SKYBOX + 1

        private const val MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 7.0; SM-G955F Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.97 Mobile Safari/537.36"
        private const val DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/60.0.3112.78 Chrome/60.0.3112.78 Safari/537.36"
        private const val MOBILE_INITIAL_SCALE = 180
        private const val DESKTOP_INITIAL_SCALE = 120

        private val TAG = BrowserScene::class.java.simpleName

        private const val headerHeight = 3f

        private const val YOUTUBE_HOST = "youtube.com"
        private const val YOUTUBE_DOMAIN_SUFFIX = ".youtube.com"
    }
}
