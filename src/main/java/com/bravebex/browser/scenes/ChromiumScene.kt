/*
 * A VR scene that hosts an embedded Chromium view with a header bar above it, a side list of
 * detected video streams, and a loading or error panel shown while the native library is not
 * loaded. onCreate builds the controls in showNextDialogue and lays them out in updateSize before
 * loading the first page. onStart reads the library progress, sets visibility through
 * startCurrentDialogue and registers for ChromiumResultEvent, which then drives the same panel.
 * Video source URLs reported by ContentVideoInfoCallback are queued in pendingUrls while a page
 * loads and flushed by addStreamsForUrl when loading stops. Search and text entry go through a
 * SimpleInputScene opened on the next onUpdate, and isGoogle decides whether the entered text
 * becomes a search or is pasted into the page.
 */
package com.bravebex.browser.scenes

import com.bravebex.basevr.controls.RingControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.scenes.SimpleInputSceneBuilder
import com.bravebex.basevr.utils.FdLog
import com.bravebex.browser.ChromiumManager
import com.bravebex.browser.R
import com.bravebex.browser.controls.ChromiumControl
import com.bravebex.browser.events.ChromiumResultEvent
import com.bravebex.browser.fragments.BrowserHeaderFragment
import com.bravebex.browser.fragments.StreamsFragment
import com.bravebex.networking.data.SocialResources
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.scenes.VideoPlayerSceneBase
import com.bravebex.remote.services.data.RemoteVideoItemDescription

import org.telrorio.content.browser.ContentVideoInfoCallback
import org.telrorio.content_shell.ShellChangesListener
import java.net.URLEncoder

open class ChromiumScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext), ShellChangesListener,
    BrowserHeaderFragment.HeaderButtonsListener, SimpleInputSceneBuilder.InputFinishListener {

    /**
     * Action ids passed to ActionItem in getActions and matched again in onActionClicked.
     */
    companion object {
        private const val ACTION_BACK = 0
        private const val ACTION_TUTORIAL = 1
        private const val ACTION_SEARCH = 2
        private const val ACTION_SETTINGS = 3
        private const val ACTION_PLATFORM = 4
    }

    protected val chromiumControl: ChromiumControl by lazy { ChromiumControl(bravebexContext) }
    protected val headerFragment: BrowserHeaderFragment by lazy { BrowserHeaderFragment(bravebexContext) }
    protected val streamsFragment: StreamsFragment by lazy { StreamsFragment(bravebexContext) }
    protected val progressControl: RingControl by lazy { RingControl() }
    protected val labelControl: TextboxControl by lazy { TextboxControl() }
    /**
     * Created in showNextDialogue; every use goes through ?. so layout and state updates also work
     * before it exists.
     */
    protected var retryControl: ViewControl? = null
    /**
     * Once true, isTutorialShown stops reading the stored "tutorial_browser" property.
     */
    protected var tutorialShown = false
    /**
     * Set from browser callbacks and consumed in onUpdate, which opens the input dialogue on the
     * next frame and clears the flag.
     */
    protected var showInputScene = false
    /**
     * Set when a page field takes focus; cleared by onInputFinish, or by dismissDialogue after it
     * resets the node focus.
     */
    protected var needResetFocus = false
    /**
     * Number for the next generic stream title; it starts at 1 and grows only when addIfNew
     * reports that a link was really added.
     */
    private var streamIndex = 1
    /**
     * Minimum scene width; updateSize widens the webview to at least this value.
     */
    private var baseWidth = 30f
    private var baseHeight = 17f
    /**
     * The setter relays out only on a real change, so assigning the same value costs nothing.
     */
    protected var distance = 0f
        set(value) {
            if (field != value) {
                field = value
                updateSize()
            }
        }
    // 0..100 while loading, -2 on library error, -3 when there is not enough space
    private var loadingProgress = -1
    /**
     * While the header reports loading, links are queued once each in pendingUrls. Otherwise they
     * go straight into the streams list, unless the current page's type is in knownVideoHosts.
     */
    private val streamListener = object : ContentVideoInfoCallback.OnContentVideoInfoListener {
        override fun onMetaInfoReceived(metaInfo: String?) {
            FdLog.d("ChromiumScene", "onMetaInfoReceived $metaInfo")
        }

        override fun onSourceUrlReceived(link: String) {
            if (!isStreamListenerEnable) return
            if (headerFragment.isLoading) {
                if (!pendingUrls.contains(link)) {
                    pendingUrls.add(link)
                }
            } else {
                // For a known video host, addStreamsForUrl has already replaced the list with the
                // page URL itself, so extra source links are not added.
                if (!knownVideoHosts.contains(resourceType)) {
                    if (streamsFragment.addIfNew(
                            link,
                            resources.getString(R.string.browser_chromium_stream_title, streamIndex.toString()),
                            null)) {
                        streamIndex++
                    }
                }
            }
        }
    }
    /**
     * Links collected while a page loads; addStreamsForUrl adds them and then always empties the
     * list.
     */
    private val pendingUrls = ArrayList<String>()
    /**
     * Type of the last page passed to addStreamsForUrl; -1 before any page and for URLs with no
     * scheme id.
     */
    private var resourceType = -1
    /**
     * True means the next finished input is a search query; false means it is pasted as plain text
     * into the focused page field.
     */
    protected var isGoogle = true
    var isTutorialAvailable = true
    var isBackActionAvailable = true
    var isSocialAvailable = true
    var isSearchAvailable = true
        set(value) {
            if (field != value) {
                field = value
                headerFragment.setSearchAvailable(value)
            }
        }
    var isSettingsAvailable = true
    var isBookmarksAvailable = false
        set(value) {
            field = value
            headerFragment.setBookmarksAvailable(value)
        }
    var isHomeAvailable = false
        set(value) {
            field = value
            headerFragment.setHomeAvailable(value)
        }
    var isNavigationAvailable = true
        set(value) {
            field = value
            headerFragment.setNavigationAvailable(value)
        }
    var isChoosePlatformAvailable = true
        set(value) {
            if (field != value) {
                field = value
                updateActions()
            }
        }
    /**
     * The user agent is switched here only after the scene has started; before that, onCreate
     * applies it when it first loads the URL.
     */
    var isMobilePlatform = false
        set(value) {
            if (field != value) {
                field = value
                if (isStarted) {
                    chromiumControl.setUseDesktopUserAgent(!value, true)
                    updateActions()
                }
            }
        }
    var url = "http://browser-home.example"
        protected set
    var searchProvider = "http://www.google.com/search?q="
    var isStreamListenerEnable = true
    /**
     * Page types, as returned by SocialResources.getType, whose page URL is listed as the single
     * stream.
     */
    var knownVideoHosts: Array<Int> = arrayOf(1, 0, 3)

    /**
     * Sets the streams list for a page that has finished loading. If the page type is listed, the
     * list becomes just that URL. Otherwise the list is cleared only when the type changed across
     * the listed/unlisted boundary, and then the queued links are appended. Example: resourceType
     * 1 (listed) and a new type -1: the membership differs, so the list is cleared and the pending
     * links are added as "stream 1", "stream 2" and so on. From -1 to -1 nothing is cleared, so
     * the links accumulate.
     */
    private fun addStreamsForUrl(s: String) {
        val schemeId = SocialResources.fetchSchemeIdFromUrl(s)
        val type = if (schemeId != null) {
            SocialResources.getType(schemeId)
        } else {
            -1
        }
        if (knownVideoHosts.contains(type)) {
            streamsFragment.clearAndAdd(
                s,
                resources.getString(R.string.browser_chromium_video_title),
                schemeId)
        } else {
            if (resourceType != type &&
                knownVideoHosts.contains(resourceType) != knownVideoHosts.contains(type)) {
                streamsFragment.clear()
            }
            for (pendingUrl in pendingUrls) {
                if (streamsFragment.addIfNew(
                        pendingUrl,
                        resources.getString(R.string.browser_chromium_stream_title, streamIndex.toString()),
                        null)) {
                    streamIndex++
                }
            }
        }
        resourceType = type
        pendingUrls.clear()
    }

    /**
     * Switches between the browser view and the library status panel. When the library is missing
     * and loadingProgress is -1, none of the status branches match, so the ring, label and retry
     * button keep their previous visibility.
     */
    private fun startCurrentDialogue() {
        if (ChromiumManager.instance.isNativeLibraryLoaded) {
            chromiumControl.isVisible = true
            headerFragment.isVisible = true
            streamsFragment.isVisible = true
            progressControl.isVisible = false
            labelControl.isVisible = false
            retryControl?.isVisible = false
            loadingProgress = -1
            // The stream listener is registered only once the library is loaded; onStop removes it
            // again.
            registerStreamListener()
        } else {
            chromiumControl.isVisible = false
            headerFragment.isVisible = false
            streamsFragment.isVisible = false
            // Example: progress 40 gives a ring fill of 0.4, with the progress label and no retry
            // button.
            if (loadingProgress in 0..100) {
                progressControl.isVisible = true
                progressControl.setProgress(loadingProgress.toFloat() / 100f)
                labelControl.isVisible = true
                labelControl.text = getString(R.string.browser_library_progress)
                retryControl?.isVisible = false
            } else if (loadingProgress == -2) {
                progressControl.isVisible = false
                labelControl.isVisible = true
                labelControl.text = getString(R.string.browser_library_error)
                retryControl?.isVisible = true
            } else if (loadingProgress == -3) {
                progressControl.isVisible = false
                labelControl.isVisible = true
                labelControl.text = getString(R.string.browser_library_not_enough_space)
                retryControl?.isVisible = true
            }
        }
    }

    /**
     * Configures and adds all the child controls once. Sort indices 10 and 11 order the header and
     * the streams panel, and the scene becomes the header's button listener.
     */
    private fun showNextDialogue() {
        headerFragment.setHeaderButtonsListener(this)
        headerFragment.setNavigationAvailable(isNavigationAvailable)
        headerFragment.setBookmarksAvailable(isBookmarksAvailable)
        headerFragment.setSearchAvailable(isSearchAvailable)
        headerFragment.setButtonSize(2f)
        headerFragment.setPadding(0.5f)
        headerFragment.setSortIndex(10)
        addControl(headerFragment)
        chromiumControl.isClickable = true
        chromiumControl.setForcedFocus(true)
        chromiumControl.isVisible = true
        chromiumControl.setAutoClick(false)
        addControl(chromiumControl)
        streamsFragment.setSortIndex(11)
        addControl(streamsFragment)
        labelControl.setTextAutowidth(true)
        labelControl.setHeight(1f)
        labelControl.setGravityCenter()
        labelControl.setPivot(0.5f, 0.5f)
        labelControl.isVisible = false
        addControl(labelControl)
        progressControl.setPivot(0.5f, 1f)
        progressControl.setSize(4f, 4f)
        progressControl.setRingWidth(0.4f)
        addControl(progressControl)
        val control = ControlsBuilder.createSimpleButton(
            bravebexContext,
            0f,
            0f,
            0f,
            0.5f,
            0.5f,
            6f,
            2.4f,
            24f,
            2,
            getResourcesManager().getString(R.string.browser_library_retry),
            0) {
            // Any exception from the check is only logged; the visible state changes later through
            // startCurrentDialogue.
            retryLibraryCheck()
        }
        addControl(control)
        retryControl = control
    }

    private fun retryLibraryCheck() {
        try {
            ChromiumManager.instance.checkNativeLibrary()
        } catch (e: Exception) {
            FdLog.e("ChromiumScene", e)
        }
    }

    private fun registerStreamListener() {
        ContentVideoInfoCallback.getInstance().setListener(streamListener)
    }

    /**
     * Keeps the webview's aspect ratio with at least baseHeight-3 of height and at least baseWidth
     * of width, plus a 3-unit header. Example: webview 1280x720 with baseHeight 17 gives h 14 and
     * w ≈24.9, which is below 30. So w becomes 30 and h becomes max(30*720/1280 = 16.875, 14) =
     * 16.875, and the scene height is 19.875.
     */
    private fun updateSize() {
        var h = baseHeight - 3f
        var w = chromiumControl.webviewWidth.toFloat() * h / chromiumControl.webviewHeight.toFloat()
        if (w < baseWidth) {
            w = baseWidth
            h = Math.max(w * chromiumControl.webviewHeight / chromiumControl.webviewWidth.toFloat(), baseHeight - 3f)
        }
        setWidth(w)
        setHeight(h + 3f)
        // The header sits at -height/2 and the webview starts at the header's bottom; the streams
        // panel, 16 wide and as tall as the webview, sits 0.4 to its right and is turned 35
        // degrees.
        ControlsBuilder.setBaseProperties(headerFragment, 0f, -height / 2f, distance, 0.5f, 0f, w, 3f)
        ControlsBuilder.setBaseProperties(chromiumControl, 0f, headerFragment.bottom, distance, 0.5f, 0f, w, h)
        ControlsBuilder.setBaseProperties(streamsFragment, chromiumControl.right + 0.4f, chromiumControl.top, distance, 0f, 0f, 16f, chromiumControl.height)
        streamsFragment.setPostRotateY(35f)
        // The ring and the retry button are placed relative to labelControl.top, so the label must
        // be positioned before this runs.
        progressControl.setPosition(0f, labelControl.top, distance)
        retryControl?.also {
            it.setHeight(2.4f)
            it.y = labelControl.top - 1.3f
        }
    }

    private fun notifyLayoutsState(value: Boolean) {
    }

    /**
     * Any status above -2 is clamped to -2 (the generic error), while -3 stays -3 for the
     * out-of-space message. Example: status 0 becomes -2.
     */
    private fun setLoadingError(status: Int) {
        loadingProgress = Math.min(status, -2)
        startCurrentDialogue()
    }

    private fun setLoadingProgress(progress: Int) {
        loadingProgress = progress
        startCurrentDialogue()
    }

    /**
     * Resets the page focus left over from an editable field before the dialogue closes.
     */
    override fun dismissDialogue() {
        if (needResetFocus) {
            chromiumControl.resetNodeFocus()
            needResetFocus = false
        }
        super.dismissDialogue()
    }

    /**
     * Builds the action bar from the availability flags in a fixed order. The platform button
     * offers the opposite of the current platform: desktop when mobile is active, and mobile
     * otherwise.
     */
    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()
        if (isBackActionAvailable) {
            actions.add(ActionItem(
                ACTION_BACK,
                R.drawable.back_normal,
                R.drawable.back_pressed,
                getString(R.string.common_actionbar_back)))
        }
        if (isTutorialAvailable) {
            actions.add(ActionItem(
                ACTION_TUTORIAL,
                R.drawable.tutorial_icon_normal,
                R.drawable.tutorial_icon_pressed,
                getString(R.string.common_actionbar_tutorial)))
        }
        if (isSearchAvailable) {
            actions.add(ActionItem(
                ACTION_SEARCH,
                R.drawable.search_normal,
                R.drawable.search_pressed,
                getString(R.string.browser_actionbar_search)))
        }
        if (isSettingsAvailable) {
            actions.add(
                ActionItem(
                    ACTION_SETTINGS,
                    R.drawable.settings_normal,
                    R.drawable.settings_pressed,
                    resourcesManager.getString(R.string.browser_actionbar_settings)))
        }
        if (isChoosePlatformAvailable) {
            if (isMobilePlatform) {
                actions.add(ActionItem(
                    ACTION_PLATFORM,
                    R.drawable.browser_desktop_normal,
                    R.drawable.browser_desktop_pressed,
                    getString(R.string.browser_actionbar_desktop_platform)))
            } else {
                actions.add(ActionItem(
                    ACTION_PLATFORM,
                    R.drawable.browser_mobile_normal,
                    R.drawable.browser_mobile_pressed,
                    getString(R.string.browser_actionbar_mobile_platform)))
            }
        }
        return actions
    }

    /**
     * The tag matches the property key that isTutorialShown reads.
     */
    @Suppress("UNUSED")
    override fun getTutorial(): Scene? {
        return if (isTutorialAvailable) {
            BrowserTutorialScene(bravebexContext).apply { tag = "tutorial_browser" }
        } else {
            null
        }
    }

    /**
     * Checked before any stream plays; other values lead to the upgrade warning.
     */
    @get:Suppress("UNUSED")
    val isProVersion: Boolean
        get() = ChromiumManager.instance.subscriptionStatus == 2

    /**
     * Answers true after the first call. The first call, when tutorials are available, returns the
     * stored "tutorial_browser" flag.
     */
    override fun isTutorialShown(): Boolean {
        return if (!isTutorialAvailable || tutorialShown) {
            true
        } else {
            tutorialShown = true
            resourcesManager.getProperty("tutorial_browser", false)
        }
    }

    /**
     * Records url before loading so that the public url property reflects the request even before
     * onUpdateUrl reports the page.
     */
    @JvmOverloads
    fun loadUrl(url: String, clearHistory: Boolean = false) {
        this.url = url
        chromiumControl.loadUrl(url, clearHistory)
    }

    /**
     * Distance changes from the settings scene update this scene's layout and are saved under
     * PREF_CHROMIUM_DISTANCE, which onCreate reads back.
     */
    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        when (action) {
            ACTION_BACK -> onBack()
            ACTION_TUTORIAL -> showTutorial()
            ACTION_SETTINGS -> {
                val scene = BrowserSettingsScene(bravebexContext).apply {
                    distance = this@ChromiumScene.distance
                    listener = object : BrowserSettingsScene.IDistanceChangesListener {
                        override fun onDistanceChanged(value: Float) {
                            if (this@ChromiumScene.distance != value) {
                                this@ChromiumScene.distance = value
                                this@ChromiumScene.resourcesManager.setProperty("PREF_CHROMIUM_DISTANCE", this@ChromiumScene.distance)
                            }
                        }
                    }
                }
                show(scene)
            }
            ACTION_PLATFORM -> {
                isMobilePlatform = !isMobilePlatform
                updateActions()
            }
            ACTION_SEARCH -> onSearchButtonClick()
        }
    }

    override fun onBackButtonClick() {
        chromiumControl.back()
    }

    /**
     * Distance is assigned before the controls are added, so its setter lays out with retryControl
     * still null. The explicit updateSize after showNextDialogue then places the retry button. The
     * shell listener is attached after the first loadUrl.
     */
    override fun onCreate() {
        super.onCreate()
        setRangeY((Math.PI * 3.0 / 4.0).toFloat())
        isDisableFocusWithoutCursor = false
        setWidth(30f)
        setHeight(17f)
        distance = resourcesManager.getProperty("PREF_CHROMIUM_DISTANCE", 0f)
        showNextDialogue()
        updateSize()
        chromiumControl.setUseDesktopUserAgent(!isMobilePlatform, false)
        chromiumControl.loadUrl(url, true)
        chromiumControl.shellChangesListener = this
        streamsFragment.listener = (object : StreamsFragment.StreamClickListener {
            // Non-pro users get the upgrade dialogue. A link with no scheme id plays directly,
            // with a scheme id made from -1 and the URL's hash. A link with a scheme id opens the
            // social player only when isSocialAvailable is set.
            override fun onStreamClicked(url: String, title: String, schemeId: String?) {
                if (isProVersion) {
                    if (schemeId == null || schemeId.isEmpty()) {
                        val scene = VideoPlayerSceneBase(bravebexContext).apply {
                            mode = 0
                            videoDescription = (RemoteVideoItemDescription().apply {
                                this.schemeId = SocialResources.encodeResource(
                                    -1,
                                    url.hashCode().toString())
                                this.title = title
                            })
                        }
                        show(scene)
                        scene.playUrl(url, null)
                    } else {
                        val scene = (if (isSocialAvailable) {
                            VideoPlayerScene(bravebexContext)
                        } else {
                            VideoPlayerSceneBase(bravebexContext)
                        }).apply {
                            mode = 0
                            videoDescription = (RemoteVideoItemDescription().apply {
                                this.schemeId = schemeId
                                this.title = title
                            })
                        }
                        show(scene)
                    }
                } else {
                    showDialogue(UpgradeWarningScene(bravebexContext), false)
                }
            }
        })
    }

    /**
     * Switches the next input to paste mode and marks the page focus for reset.
     */
    override fun onEditableFieldFocused() {
        isGoogle = false
        showInputScene = true
        needResetFocus = true
    }

    /**
     * Control id 0 maps to the back button and 1 to the forward button; other ids are ignored.
     */
    override fun onEnableUiControlChanged(controlId: Int, enabled: Boolean) {
        if (controlId == 0) {
            headerFragment.setBackButtonEnabled(enabled)
        } else if (controlId == 1) {
            headerFragment.setForwardButtonEnabled(enabled)
        }
    }

    /**
     * Received through the event bus registration made in onStart; statuses other than 0, 1 and 4
     * are ignored.
     */
    @Suppress("UNUSED")
    fun onEventMainThread(event: ChromiumResultEvent) {
        // 0: loading progress, 1: library state changed, 4: loading failed
        when (event.status) {
            0 -> setLoadingProgress(event.value)
            1 -> startCurrentDialogue()
            4 -> setLoadingError(event.value)
        }
    }

    override fun onForwardButtonClick() {
        chromiumControl.forward()
    }

    override fun onHomeButtonClick() {
        loadUrl("http://browser-home.example")
    }

    override fun onInputFinish(text: String?) {
        // Blank or null search text loads nothing. The text is URL-encoded and appended to
        // searchProvider.
        if (isGoogle) {
            if (text != null && !text.isBlank()) {
                val query = searchProvider + URLEncoder.encode(text, "UTF-8")
                chromiumControl.loadUrl(query, false)
            }
        } else {
            // Paste mode passes the text through even when it is null or blank.
            chromiumControl.pasteAsPlainText(text)
        }
        // Falls back to paste mode, so only a fresh search button click makes the next input a
        // search.
        isGoogle = false
        needResetFocus = false
    }

    override fun onLoadProgressChanged(progress: Double) {
        headerFragment.setLoadingProgress(progress)
    }

    override fun onFullscreenChanged(enterFullscreen: Boolean) {
    }

    /**
     * When loading ends and a visible URL exists, the queued stream links are flushed for that
     * page.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        headerFragment.setLoading(isLoading)
        if (!headerFragment.isLoading) {
            val visibleUrl = chromiumControl.getVisibleUrl()
            if (visibleUrl != null) {
                addStreamsForUrl(visibleUrl)
            }
        }
    }

    override fun onRefreshButtonClick() {
        chromiumControl.reload()
    }

    override fun onSearchButtonClick() {
        isGoogle = true
        showInputScene = true
    }

    /**
     * Uses the stored skybox id when it names an entry in skyboxList, and the current skybox
     * otherwise.
     */
    override fun onStart() {
        super.onStart()
        val skyboxId = resourcesManager.getProperty("browser.skybox", -1)
        sceneManager.setSkybox(if (skyboxId >= 0) {
            resourcesManager.skyboxList.firstOrNull { it.resTnId == skyboxId } ?: resourcesManager.currentSkybox
        } else {
            resourcesManager.currentSkybox
        })
        // Refreshes the status panel from the manager, because the library may have changed state
        // while the scene was stopped.
        loadingProgress = ChromiumManager.instance.libraryLoadingProgress
        startCurrentDialogue()
        chromiumControl.onResume()
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this)
        }
    }

    /**
     * Undoes onStart: it stops event delivery, pauses media and the view, and detaches the stream
     * listener before the base class stops.
     */
    override fun onStop() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        chromiumControl.suspendAllMediaPlayers()
        chromiumControl.onPause()
        ContentVideoInfoCallback.getInstance().setListener(null)
        super.onStop()
    }

    /**
     * Opening the input here, rather than in the callbacks that set the flag, defers it to the
     * scene's own update. The dialogue starts with the header's title text, which onUpdateUrl sets
     * to the current URL.
     */
    override fun onUpdate(timeMs: Long) {
        super.onUpdate(timeMs)
        if (showInputScene) {
            showInputScene = false
            val input = SimpleInputSceneBuilder.getBuilder()
                .withSkybox()
                .withBackActionButton()
                .withInitText(headerFragment.titleText)
                .dismissOnFinish()
                .build(bravebexContext, this)
            showDialogue(input, true)
        }
    }

    override fun onBookmarkButtonClick(isBookmarked: Boolean) {

    }

    /**
     * Keeps url and the header title in step with the page the browser reports.
     */
    override fun onUpdateUrl(url: String) {
        this.url = url
        headerFragment.titleText = url
    }

    /**
     * New webview pixel dimensions change the aspect ratio used by updateSize, so the layout is
     * recomputed straight away.
     */
    fun setWebviewSize(width: Int, height: Int) {
        chromiumControl.webviewWidth = width
        chromiumControl.webviewHeight = height
        updateSize()
    }
}
