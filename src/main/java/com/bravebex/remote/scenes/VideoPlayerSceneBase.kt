/*
 * Runs a VR video playback scene. It requests a video's stream list over the event bus, picks a
 * stream by display or viewer width, plays it through ExoPlayerControl, and mirrors playback in
 * the on-screen controls and a status textbox. The player listeners only record the state and set
 * needsUpdate; onUpdate then refreshes the status text. The mode (the twelve handled layout
 * values) and the lock mode (theater, HUD, lock, normal) together set rotation ranges, controls
 * visibility, skybox and camera use, through updateRange, updateSkybox and applyLockMode. Request
 * ids tie asynchronous replies to the latest request, and stopVideo and onDestroy cut them off.
 */
package com.bravebex.remote.scenes

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils

import com.bravebex.BasePlayerControlsFragment
import com.bravebex.HtmlUtils
import com.bravebex.PlayerControlsWithModesFragment
import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.events.ActivityStatusEvent
import com.bravebex.basevr.events.CommonConfigurationEvent
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.framework.TouchInfo
import com.bravebex.basevr.framework.gestures.TouchpadCircularScrollDetector
import com.bravebex.basevr.framework.gestures.TouchpadGestureDetector
import com.bravebex.basevr.utils.FdLog
import com.bravebex.basevr.utils.VrConstants
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.media.exoplayer.ExoPlayerWrapper
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoPlayerConfigurationEvent
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent
import com.bravebex.remote.fragments.CameraFragment
import com.bravebex.remote.fragments.ExoPlayerControl
import com.bravebex.remote.fragments.LockModeFragment
import com.bravebex.remote.services.data.RemoteResourceHelpers
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.remote.services.data.VideoItem
import com.bravebex.social.data.SocialResources
import com.bravebex.video.R
import com.bravebex.video.scenes.ModeSelectionScene
import com.google.android.exoplayer.TimeRange
import com.google.android.exoplayer.chunk.Format
import com.google.android.exoplayer.util.Util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Implements the volume, controls and lock-mode callbacks for its own fragments; onCreate
 * registers this scene as the listener on controlsFragment and lockModeFragment.
 */
open class VideoPlayerSceneBase(bravebexContext: BravebexContext) : ActionsScene(bravebexContext),
    BasePlayerControlsFragment.IVolumeProvider, PlayerControlsWithModesFragment.OnPlayerControlsWitModesListener, LockModeFragment.onLockModeListener {
    /**
     * Skybox that was active when the scene was created. updateSkybox replaces or clears the scene
     * manager's skybox, so onStop puts this one back.
     */
    private var savedSkybox: SkyboxItem? = null

    /**
     * Any int is accepted. Only a new non-negative value reaches updateMode, which reconfigures
     * the player and calls updateRange(true). Repeating the current mode, or passing a negative
     * value, instead runs updateRange(false), which re-centres panoramic modes on the current yaw.
     * The skybox is refreshed in every case. For example, assigning 1 while mode is already 1 only
     * re-ranges and refreshes the skybox.
     */
    var mode: Int = 0
        set(value) {
            if (field != value && value >= 0) {
                field = value
                updateMode()
            } else {
                updateRange(false)
            }
            updateSkybox()
        }

    /**
     * Assigning a description also pushes its title, converted from HTML by setTitle, to the
     * controls.
     */
    var videoDescription = RemoteVideoItemDescription()
        set(value) {
            field = value
            setTitle(value.title)
        }

    /**
     * Resource id used in reports; sendStopWatch sends nothing when it is empty.
     */
    protected val uid: String?
        get() = videoDescription.schemeId

    /**
     * Set by the player listener on state 5. onUpdate consumes it: it rewinds, pauses, then clears
     * the flag.
     */
    protected var ended: Boolean = false
    // 0 - loading, 1 - ready, 2 - error, 100 - buffering
    private var playbackState: Int = 0
    /**
     * When true, updateRange zeroes or narrows the rotation ranges and the controls are hidden.
     */
    private var rotationLocked: Boolean = false
    private var title: String? = null
    /**
     * Candidate streams. getStreamIndexForWidth compares widths in list order and stops at the
     * first stream that is not wider than the target.
     */
    protected var streamsList: MutableList<VideoItem> = ArrayList()
    /**
     * -1 means no stream has been chosen. selectStream plays only when its choice differs from
     * this value.
     */
    protected var streamIndex = -1
    /**
     * Whether the lock menu may offer HUD mode; set from RemoteVideoPlayerConfigurationEvent.
     */
    private var hudAvailable = true
    private var controlsVisible = true
    /**
     * Set once controlsFragment is added in onCreate; until then updateMode does not forward the
     * mode to it.
     */
    private var controlsAdded: Boolean = false
    /**
     * Set by the player listeners; onUpdate clears it and calls update() to refresh the status
     * textbox.
     */
    private var needsUpdate = false

    /**
     * Id of the outstanding video request. Both stream event handlers ignore events carrying any
     * other id, and stopVideo and onDestroy set it to -1.
     */
    private var requestId = -1
    protected var playerControl: ExoPlayerControl = ExoPlayerControl(bravebexContext,
        resourcesManager.context)
    protected open var controlsFragment = PlayerControlsWithModesFragment(
        bravebexContext)
    private var lockModeFragment = LockModeFragment(bravebexContext)
    private var cameraFragment = CameraFragment(bravebexContext)
    private var statusTextbox = TextboxControl()
    private var lockMode = LockModeFragment.LockMode.THEATER_MODE
    /**
     * Its step angle is also the amount each full scroll step adds to the seek accumulator in
     * onCreate.
     */
    private var circularScrollDetector = TouchpadCircularScrollDetector(TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE)
    /**
     * Wall-clock start of the viewing session; set in onStart and read by sendStopWatch.
     */
    private var sessionStartMs: Long = 0

    /**
     * Only onLoadCompleted acts: a completed load marks playback as ready.
     */
    private val infoListener = object : ExoPlayerWrapper.InfoListener {
        override fun onVideoFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {

        }

        override fun onAudioFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {

        }

        override fun onDroppedFrames(count: Int, elapsedMs: Long) {

        }

        override fun onBandwidthSample(
            elapsedMs: Int,
            bytes: Long,
            bitrateEstimate: Long
        ) {
        }

        override fun onDecoderInitialized(
            decoderName: String,
            elapsedRealtimeMs: Long,
            initializationDurationMs: Long
        ) {
        }

        override fun onAvailableRangeChanged(sourceId: Int, availableRange: TimeRange?) {
        }

        override fun onLoadStarted(
            sourceId: Int,
            length: Long,
            type: Int,
            trigger: Int,
            format: Format?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long
        ) {
        }

        override fun onLoadCompleted(
            sourceId: Int,
            bytesLoaded: Long,
            type: Int,
            trigger: Int,
            format: Format?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long
        ) {
            // Guarded so that repeated loads do not keep flagging a status refresh.
            if (playbackState != 1) {
                playbackState = 1
                needsUpdate = true
            }
        }
    }
    /**
     * Translates player states into playbackState codes and flags a refresh only when the code
     * actually changes.
     */
    private val playerStateListener = object : ExoPlayerWrapper.Listener {
        override fun onStateChanged(playWhenReady: Boolean, state: Int) {
            FdLog.d(TAG, "onStateChanged: $state")
            // States 2, 3 and 4 map to loading, buffering and ready. State 5 only sets ended and
            // leaves the code unchanged, and any other state changes nothing. Example: state 3
            // while ready gives 100 and sets needsUpdate.
            var status = playbackState

            when (state) {
                2 -> status = 0
                3 -> status = 100
                4 -> status = 1
                5 -> ended = true
            }
            if (playbackState != status) {
                playbackState = status
                needsUpdate = true
            }
        }

        override fun onError(e: Exception) {
            FdLog.d(TAG, "onError: " + e.toString())
            // Any player error shows the error text, and the next play/pause click retries
            // loading.
            playbackState = 2
            needsUpdate = true
        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        }
    }

    /**
     * On recenter, the skybox is turned back by the new yaw axisY. In the panoramic modes, the
     * video display is turned by the same amount.
     */
    init {
        setRecenterListener(Scene.RecenterListener {
            val skyboxControl = sceneManager.skyboxControl
            skyboxControl?.setPostRotateY(-axisY.toDouble())
            if (showNextDialogue()) {
                playerControl.playerDisplayControl?.setPostRotateY(-axisY.toDouble())
            }
        })
    }

    // number of leading streams wider than the given width, limited to the last stream
    private fun getStreamIndexForWidth(width: Int): Int {
        // Example: widths [3840, 2560, 1920, 1280] with width 1920 give two leading wider streams,
        // so the index is 2 (the 1920 stream). Width 800 counts all 4 and is clamped to 3. A
        // single-stream list gives 0, and an empty list gives -1.
        val size = streamsList.size
        var result = 0
        if (size > 1) {
            val moreVideo = ArrayList<VideoItem>()
            for (stream in streamsList) {
                if (stream.width > width) {
                    moreVideo.add(stream)
                } else {
                    break
                }
            }
            result = moreVideo.size
        }
        return if (result >= streamsList.size) streamsList.size - 1 else result
    }

    /**
     * Its result picks the content type in playSelectedStream and is sent with each
     * ApiRequestEvent.
     */
    private fun getStartCurrentDialogue(): Int {
        return SocialResources.getType(videoDescription.schemeId)
    }

    override fun getVolume(): Float {
        return playerControl.volume
    }

    /**
     * The cursor is hidden while rotation is locked or the controls are hidden.
     */
    override fun isCursorVisible(): Boolean {
        return !rotationLocked && controlsVisible
    }

    /**
     * True for modes 1 and 4 through 11, exactly the modes that fillVideoInfo tags as 360, 180 or
     * 270. Modes 0, 2 and 3 are the flat-screen ones.
     */
    private fun showNextDialogue(): Boolean {
        return mode == 1 || mode == 6 || mode == 5
                || mode == 7 || mode == 10
                || mode == 8 || mode == 4
                || mode == 11 || mode == 9
    }

    /**
     * Reports the session only when onStart set a start time, a resource id exists and the player
     * has a positive duration. Example: onStart at 1,000,000 ms and a stop at 1,090,000 ms send
     * viewtime 90000, along with the current position, volume and stream details. Paused time is
     * included.
     */
    private fun sendStopWatch() {
        val uid = uid
        val duration = playerControl.duration
        if (sessionStartMs > 0 && !TextUtils.isEmpty(uid) && duration > 0) {
            val viewTime = System.currentTimeMillis() - sessionStartMs
            val requestParams = Bundle(3)
            requestParams.putString("resourceid", uid)
            requestParams.putString("type", "stop-watch")
            requestParams.putBoolean("allowUnauthorized", true)

            val payLoads = Bundle()
            fillVideoInfo(payLoads)
            payLoads.putLong("viewtime", viewTime)
            requestParams.putBundle("payloads", payLoads)

            FdLog.d(TAG, "sendStopWatch: $requestParams")
            eventBus.post(SocialRequestEvent(12, 0, requestParams))
        }
    }

    /**
     * Applies lockMode to rotation, ranges and skybox. Every branch re-runs updateRange(false) and
     * updateSkybox because both read lockMode. Theater locks rotation only in flat modes, HUD
     * starts the camera, and normal also shows the controls.
     */
    private fun applyLockMode() {
        when (lockMode) {
            LockModeFragment.LockMode.THEATER_MODE -> {
                FdLog.d(TAG, "update mode to Theater")
                if (!showNextDialogue()) rotationLocked = true
                updateRange(false)
                updateSkybox()
            }
            LockModeFragment.LockMode.HUD_MODE -> {
                FdLog.d(TAG, "update mode to HUD")
                cameraFragment.showAndStart()
                rotationLocked = false
                updateRange(false)
                updateSkybox()
            }
            LockModeFragment.LockMode.LOCK_MODE -> {
                FdLog.d(TAG, "update mode to Lock")
                rotationLocked = true
                updateRange(false)
                updateSkybox()
            }
            LockModeFragment.LockMode.NORMAL_MODE -> {
                FdLog.d(TAG, "update mode to Normal")
                rotationLocked = false
                updateRange(false)
                updateSkybox()
                updateVisible(true)
            }
        }
        // The camera runs only in HUD mode, so leaving HUD stops it.
        if (lockMode != LockModeFragment.LockMode.HUD_MODE && cameraFragment.isStarted) {
            FdLog.d(TAG, "hide and stop camera after updating mode")
            cameraFragment.hideAndStop()
        }
    }

    /**
     * Plays the stream at streamIndex, or marks an error when the index is out of range. A stream
     * with a signed URL plays directly. Otherwise an ApiRequestEvent with requestId and the index
     * is posted; the stream event handler then stores that stream's URL and calls back here if the
     * index is still selected.
     */
    private fun playSelectedStream() {
        val index = streamIndex
        if (index in 0 until streamsList.size) {
            // Reset to loading before either path is taken.
            playbackState = 0
            val videoItem = streamsList[index]
            if (videoItem.hasSignedStream()) {
                val playerType = getStartCurrentDialogue()
                // Content type 2 for player type 1, and 3 for any other type.
                if (playerType != 1) {
                    playerControl.setContentType(3)
                } else playerControl.setContentType(2)

                playerControl.playUrl(videoItem.url, videoItem.audioUrl)
                onUpdateStream()
            } else {
                val params = Bundle(3)
                params.putInt("requestId", requestId)
                params.putParcelable("item", streamsList[index])
                params.putInt("index", index)
                eventBus.post(ApiRequestEvent(4, params, getStartCurrentDialogue()))
            }
        } else {
            playbackState = 2
        }
    }

    /**
     * Each mode pairs a video type, a stereo setting and a lock-menu layout. Matched against
     * fillVideoInfo, setVideoType 0/1/2/3/4 goes with the 2d/3d/360/180/270 tags, and setMode
     * 0/1/2 goes with flat/vertical3d/horizontal3d. Modes outside 0-11 skip the player setup but
     * still run updateRange.
     */
    private fun updateMode() {
        when (mode) {
            0 -> {
                playerControl.setVideoType(0)
                playerControl.setMode(0)
                lockModeFragment.update(LockModeFragment.MenuMode.REGULAR, lockMode)
            }

            1 -> {
                playerControl.setVideoType(2)
                playerControl.setMode(0)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360, lockMode)
            }

            2 -> {
                playerControl.setVideoType(1)
                playerControl.setMode(2)
                lockModeFragment.update(LockModeFragment.MenuMode.REGULAR, lockMode)
            }

            3 -> {
                playerControl.setVideoType(1)
                playerControl.setMode(1)
                lockModeFragment.update(LockModeFragment.MenuMode.REGULAR, lockMode)
            }

            4 -> {
                playerControl.setVideoType(2)
                playerControl.setMode(1)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360, lockMode)
            }

            5 -> {
                playerControl.setVideoType(3)
                playerControl.setMode(0)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180, lockMode)
            }

            6 -> {
                playerControl.setVideoType(4)
                playerControl.setMode(0)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270, lockMode)
            }

            7 -> {
                playerControl.setVideoType(2)
                playerControl.setMode(2)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360, lockMode)
            }

            8 -> {
                playerControl.setVideoType(3)
                playerControl.setMode(2)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180, lockMode)
            }

            9 -> {
                playerControl.setVideoType(3)
                playerControl.setMode(1)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180, lockMode)
            }

            10 -> {
                playerControl.setVideoType(4)
                playerControl.setMode(2)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270, lockMode)
            }

            11 -> {
                playerControl.setVideoType(4)
                playerControl.setMode(1)
                lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270, lockMode)
            }
        }
        // Passing true keeps axisY, so switching mode does not re-centre on the current yaw.
        updateRange(true)
        // Before onCreate adds controlsFragment, the mode is only stored here; onCreate forwards
        // it itself.
        if (controlsAdded) {
            controlsFragment.setMode(mode)
        }
    }

    /**
     * Fills payLoads with the resource details, a player snapshot and, when streamIndex is valid,
     * the selected stream's quality and size. The owner fields are copied only when non-empty, and
     * modes outside 0-11 add no metaTags.
     */
    protected fun fillVideoInfo(payLoads: Bundle) {
        payLoads.putString("resourceid", uid)
        payLoads.putString("title", videoDescription.title)
        payLoads.putString("icon", videoDescription.icon)

        val payloads = videoDescription.payloads
        val fbId = payloads?.getString("ownerFacebookId")
        if (!TextUtils.isEmpty(fbId)) {
            payLoads.putString("ownerFacebookId", fbId)
        }
        val fbScope = payloads?.getString("facebookScope")
        if (!TextUtils.isEmpty(fbScope)) {
            payLoads.putString("facebookScope", fbScope)
        }
        payLoads.putLong("position", playerControl.position)
        payLoads.putLong("duration", playerControl.duration)
        payLoads.putFloat("volume", playerControl.volume)
        payLoads.putBoolean("isplaying", playerControl.isPlaying)

        val arrayList = streamsList
        val size = arrayList.size
        val index = streamIndex
        if (index in 0 until size) {
            val videoItem = arrayList[index]
            payLoads.putString("quality", videoItem.quality)
            payLoads.putInt("width", videoItem.width)
            payLoads.putInt("height", videoItem.height)
        }

        when (mode) {
            0 -> payLoads.putStringArray("metaTags", arrayOf("2d", "flat"))

            1 -> payLoads.putStringArray("metaTags", arrayOf("360", "flat"))

            2 -> payLoads.putStringArray("metaTags", arrayOf("3d", "horizontal3d"))

            3 -> payLoads.putStringArray("metaTags", arrayOf("3d", "vertical3d"))

            4 -> payLoads.putStringArray("metaTags", arrayOf("360", "vertical3d"))

            5 -> payLoads.putStringArray("metaTags", arrayOf("180", "flat"))

            6 -> payLoads.putStringArray("metaTags", arrayOf("270", "flat"))

            7 -> payLoads.putStringArray("metaTags", arrayOf("360", "horizontal3d"))

            8 -> payLoads.putStringArray("metaTags", arrayOf("180", "horizontal3d"))

            9 -> payLoads.putStringArray("metaTags", arrayOf("180", "vertical3d"))

            10 -> payLoads.putStringArray("metaTags", arrayOf("270", "horizontal3d"))

            11 -> payLoads.putStringArray("metaTags", arrayOf("270", "vertical3d"))
        }
    }

    /**
     * Feeds the head rotation to the camera fragment's fakeParent, with yaw and roll negated.
     */
    override fun fixRotate(euler: FloatArray) {
        super.fixRotate(euler)
        cameraFragment.fakeParent.setPreRotateX(euler[0].toDouble())
        cameraFragment.fakeParent.setPreRotateY(-euler[1].toDouble())
        cameraFragment.fakeParent.setPreRotateZ(-euler[2].toDouble())

        // With autoclick on, looking down past pitch -PI/3 (about -1.047 rad, so -1.2 qualifies)
        // unlocks rotation while the controls are hidden or rotation is locked. onClick refuses to
        // toggle the lock in that same zone.
        if (sceneManager.isAutoclickEnabled && (!controlsVisible || rotationLocked)) {
            if (euler[0] < -(PI / 3).toFloat()) {
                rotationLocked = false
                updateRange(false)
            }
        }
    }

    /**
     * Action ids 0 and 1 are handled in onActionClicked as back and hide controls.
     */
    override fun getActions(): ArrayList<ActionItem> {
        return arrayListOf(
            ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed,
                getString(R.string.common_actionbar_back)),
            ActionItem(1, R.drawable.video_hide_control_normal,
                R.drawable.video_hide_control_pressed, getString(R.string.video_hide))
        )
    }

    protected fun logClickAction(action: String) {
        val eventBundle = Bundle()
        eventBundle.putString("ActionClicked", action)
        eventBus.post(ActionTrackerEvent("VR_Video_PlayerControls", eventBundle))
    }

    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        when (action) {
            0 -> {
                onBack()
            }
            1 -> {
                updateVisible(false)
            }
        }
    }

    /**
     * Repeating the current lock mode does nothing. Switching to HUD needs the camera permission;
     * without it, the menu is set back to the current mode, the permission dialog is shown, and
     * lockMode stays unchanged.
     */
    override fun onChangeLockMode(lockMode: LockModeFragment.LockMode) {
        if (this.lockMode != lockMode) {
            FdLog.d(TAG, "onChangeLockMode")
            if (lockMode == LockModeFragment.LockMode.HUD_MODE) {
                if (ContextCompat.checkSelfPermission(resourcesManager.context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    lockModeFragment.setActive(this.lockMode)
                    sceneManager.showPermissionDialog()
                    return
                }
            }
            this.lockMode = lockMode
            applyLockMode()
        }
    }

    /**
     * Fallback for clicks that neither a control nor a dialogue handled; the click is always
     * consumed. Lock mode returns to normal, HUD toggles the controls, and hidden controls with
     * free rotation are shown again. Otherwise the rotation lock toggles, unless the user is
     * looking down past -PI/3, the zone where fixRotate unlocks.
     */
    override fun onClick(control: Control?): Boolean {
        if (!super.onClick(control) && !hasCurrentDialogue()) {
            if (lockMode == LockModeFragment.LockMode.LOCK_MODE)
                onChangeLockMode(LockModeFragment.LockMode.NORMAL_MODE)
            else if (lockMode == LockModeFragment.LockMode.HUD_MODE) {
                updateVisible(!controlsVisible)
            } else if (!controlsVisible && !rotationLocked) {
                updateVisible(true)
            } else {
                val euler = euler
                if (euler != null && euler[0] >= -(PI / 3).toFloat()) {
                    rotationLocked = !rotationLocked
                    updateRange(false)
                }
            }
        }
        return true
    }

    /**
     * Builds the controls in sort order: player controls at 10, lock menu at 30, camera at 40,
     * plus the status textbox. The lock menu and camera start fully transparent.
     */
    override fun onCreate() {
        super.onCreate()
        savedSkybox = sceneManager.skybox
        setActiveSceneDistance(VrConstants.DEFAULT_SCENE_Z)
        setInactiveSceneDistance(INACTIVE_SCENE_Z)
        setInactiveSceneAlpha(0.8f)
        ControlsBuilder.setBaseProperties(
            controlsFragment, 0.0f, 7.0f, 0.0f, 0.5f,
            0.0f, 20.8f, 4.55f
        )
        controlsFragment.setSortIndex(10)
        addControl(controlsFragment)
        // Set right after adding, so the updateMode call below forwards the mode to the controls.
        controlsAdded = true
        // Starting values for the slider; onUpdate replaces them once playback runs.
        controlsFragment.setDuration(1L)
        controlsFragment.setPosition(0L)
        if (!TextUtils.isEmpty(title)) controlsFragment.setTitle(title)
        controlsFragment.setMode(mode)

        ControlsBuilder.setBaseProperties(
            lockModeFragment, 2.0f, 9.0f, 0.1f,
            0.5f, 1.0f, 4.0f, 1.0f
        )
        lockModeFragment.setSortIndex(30)
        lockModeFragment.setAlpha(0.0f)
        lockModeFragment.setHUDAvailable(hudAvailable)
        lockModeFragment.setModeListener(this)
        // While the lock menu has focus, the player controls cannot take focus.
        lockModeFragment.setFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                controlsFragment.setFocusable(false)
            }

            override fun onControlUnfocused(control: Control) {
                controlsFragment.setFocusable(true)
            }
        })
        addControl(lockModeFragment)
        lockModeFragment.update(LockModeFragment.MenuMode.REGULAR, lockMode)
        playerControl.setSize(0.0f, 11.5f)
        // Applies the current mode to the player before the player is added.
        updateMode()
        playerControl.setGlowingVisible(
                resourcesManager.getProperty("PREFERENCE_SCREEN_GLOWING", false))
        playerControl.setOnStateChange(playerStateListener)
        playerControl.setInfoListener(infoListener)
        addControl(playerControl)
        controlsFragment.setListener(this)
        controlsFragment.setVolumeProvider(this)
        ControlsBuilder.setBaseProperties(
            cameraFragment, 30.0f, -30.0f, 70.0f,
            0.0f, 0.0f, 30.0f, 30.0f
        )
        cameraFragment.setAlpha(0.0f)
        cameraFragment.setSortIndex(40)
        addControl(cameraFragment)
        // fixRotate writes the head rotation into this parent.
        cameraFragment.fakeParent = ParentProvider()
        statusTextbox.setSize(0.0f, 1.0f)
        statusTextbox.setTextAutowidth(true)
        statusTextbox.setPivot(0.5f, 0.5f)
        statusTextbox.setGravityCenter()
        statusTextbox.setBackgroundColor(0x40000000)
        addControl(statusTextbox)

        // Seeking by circular touchpad scroll. Each full step (|progress| close to 1) adds 12 to
        // accumulatedAngle. Once the total reaches 30 while playback is ready or buffering,
        // playback pauses, and every step from then on, including that one, moves the controls
        // position by one second. Example: the totals go 12, 24, 36, so the position moves from
        // the third step onward.
        circularScrollDetector.setScrollListener(object : TouchpadCircularScrollDetector.TouchpadCircularScrollListener {
            private var accumulatedAngle = 0
            private var seeking = false
            private var resumeAfterSeek = false
            private val seekThreshold = 30.0f

            private fun reset() {
                accumulatedAngle = 0
                seeking = false
                resumeAfterSeek = false
            }

            override fun onCircularScroll(progress: Float): Boolean {
                // Partial steps are ignored and return false, so other touch handling still
                // receives them.
                if (abs(abs(progress) - 1) < TouchpadGestureDetector.EPS) {
                    FdLog.d(TAG, "onCircularScroll: prrogress = $progress")
                    accumulatedAngle += TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE.toInt()
                    if (!seeking && accumulatedAngle >= seekThreshold && (playbackState == 100 || playbackState == 1)) {
                        seeking = true
                        if (playerControl.isPlaying) {
                            resumeAfterSeek = true
                            playerControl.onPause()
                        }
                    }

                    if (seeking) {
                        controlsFragment.setPosition(controlsFragment.position + if (progress > 0) 1 else -1)
                        return true
                    }
                }

                return false
            }

            // Releasing commits the new position through onProgressChanged and resumes playback if
            // it had been playing; the state resets either way.
            override fun cancel(lastProgress: Float): Boolean {
                var result = false
                if (seeking) {
                    onProgressChanged(controlsFragment.progress.toDouble())
                    result = true
                    if (resumeAfterSeek) {
                        playerControl.onPlay()
                    }
                }
                reset()
                return result
            }
        })
        updateRange(false)
        updateSkybox()
        getStartCurrentDialogue()
    }

    /**
     * Clearing requestId makes both stream event handlers ignore any replies that arrive later.
     */
    override fun onDestroy() {
        requestId = -1
        super.onDestroy()
    }

    /**
     * Pauses when the activity goes to the background while this scene is started.
     */
    fun onEvent(event: ActivityStatusEvent) {
        if (isStarted && !event.isForeground) playerControl.onPause()
    }

    /**
     * Toggles the lock menu; updateVisible also makes the menu transparent when the controls are
     * hidden.
     */
    override fun onLockClicked() {
        val eventBundle = Bundle()
        eventBundle.putString("ActionClicked", "Locked")
        eventBus.post(ActionTrackerEvent("VR_Video_PlayerControls", eventBundle))
        if (!lockModeFragment.isVisible) {
            lockModeFragment.show()
        } else {
            lockModeFragment.hide()
        }
    }

    /**
     * Opens mode selection as a dialogue; the chosen mode goes through the mode setter.
     */
    override fun onModeClicked() {
        val scene = ModeSelectionScene(
            bravebexContext)
        scene.setCurrentMode(mode)
        scene.setModeSelectionChangedListener(object : ModeSelectionScene.OnModeSelectionChangedListener {
            override fun onModeSelectionChanged(newMode: Int) {
                mode = newMode
                logClickAction("Change mode")
            }

        })
        showDialogue(scene, true)
    }

    /**
     * In the error state, the click retries at the step that failed. With no streams it
     * re-requests the list; with no chosen stream it selects one; otherwise it replays the
     * selected stream. In any other state the click toggles playback.
     */
    override fun onPlayPauseClicked() {
        logClickAction("play/pause")
        if (playbackState == 2) {
            if (streamsList.isEmpty()) {
                requestVideo()
            } else {
                if (streamIndex < 0) {
                    selectStream(-1)
                } else {
                    playSelectedStream()
                }
            }
            update()
        } else {
            playerControl.onPlayOrPause()
        }
    }

    /**
     * The value comes from the controls' progress, including the commit after a touchpad seek.
     */
    override fun onProgressChanged(value: Double) {
        playerControl.updateStreamPosition(value)
        logClickAction("Change progress")
    }

    /**
     * Order: lock mode, camera, event registration, fade-in, then a video request unless playback
     * is ready and streams are already loaded. The camera is set up only when QR controllers are
     * off and the permission is granted.
     */
    override fun onStart() {
        super.onStart()
        applyLockMode()
        if (!resourcesManager.getProperty("PREFERENCE_QR_CONTROLLERS", false)) {
            val hasPermission = ContextCompat.checkSelfPermission(resourcesManager.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                cameraFragment.initCamera()
            }
        }
        try {
            eventBus.registerSticky(this)
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }
        setAlpha(0.0f)
        setTargetAlpha(1.0f)

        // The session clock restarts on each start, so viewtime covers a single start-to-stop
        // span.
        sessionStartMs = System.currentTimeMillis()
        if (playbackState != 1 || streamsList.isEmpty()) {
            requestVideo()
        }
    }

    /**
     * The stop-watch is sent before stopVideo pauses, so position and isplaying describe the
     * moment of leaving.
     */
    override fun onStop() {
        sendStopWatch()
        stopVideo()
        try {
            eventBus.unregister(this)
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }
        cameraFragment.release()
        sceneManager.skybox = savedSkybox
        super.onStop()
    }

    /**
     * Sources 4 and 5 refresh the volume display and fall through. Source 3 with action 1 pauses
     * and consumes the event. After that, the scroll detector gets first claim, ahead of the base
     * scene handler.
     */
    override fun onTouchEvent(touchInfo: TouchInfo, target: Control?): Boolean {
        var result: Boolean
        val source = touchInfo.source
        if (source == 5 || source == 4) {
            controlsFragment.setVolume(getVolume())
        } else if (source == 3 && touchInfo.action == 1) {
            try {
                playerControl.onPause()
            } catch (ex: Exception) {
                FdLog.e(TAG, ex)
            }

            return true
        }
        result = circularScrollDetector.onTouchEvent(touchInfo, target)
        if (!result) {
            result = super.onTouchEvent(touchInfo, target)
        }

        return result
    }

    override fun onUpdate(timestamp: Long) {
        // At the end of the video, it rewinds to 0 and pauses, and a locked rotation is released
        // so the controls return.
        if (ended) {
            playerControl.updateStreamPosition(0.0)
            playerControl.onPause()
            if (rotationLocked) {
                rotationLocked = false
                updateRange(false)
            }
            ended = false
        }
        val isPlaying = playerControl.isPlaying
        val duration = playerControl.duration
        val position = playerControl.position
        controlsFragment.setPlaying(isPlaying)
        // Updated only while playing, so a paused touchpad seek is not overwritten. Milliseconds
        // become seconds: 95,500 ms shows as 95.
        if (isPlaying) {
            controlsFragment.setDuration(duration / 1000)
            controlsFragment.setPosition(position / 1000)
        }
        if (needsUpdate) {
            needsUpdate = false
            update()
        }
        if (cameraFragment.isStarted) {
            cameraFragment.updateDisplay()
        }
        super.onUpdate(timestamp)
    }

    override fun onVolumeChanged(value: Float) {
        logClickAction("Change volume")
        playerControl.setVolume(value)
    }

    /**
     * Plays a given URL without any request. The list becomes that single stream, selected at
     * index 0, with the content type inferred from the URL path. updateMode then re-applies the
     * current mode to the player.
     */
    fun playUrl(url: String, audioUrl: String?) {
        playerControl.setContentType(Util.inferContentType(Uri.parse(url).path))
        streamsList.clear()
        val stream = VideoItem(url)
        stream.url = url
        stream.audioUrl = audioUrl
        streamsList.add(stream)
        streamIndex = 0
        playbackState = 0
        playerControl.playUrl(stream.url, stream.audioUrl)
        updateMode()
    }

    /**
     * Each call takes a fresh id from the shared counter, so replies to older requests no longer
     * match requestId and are dropped.
     */
    protected fun requestVideo() {
        requestId = RemoteResourceHelpers.nextId.incrementAndGet()
        playbackState = 0
        update()
        val params = Bundle(3)
        params.putInt("requestId", requestId)
        params.putString("uid", videoDescription.id)
        // the scheme's type (e.g. an external source's id), which external-source handlers filter on
        params.putString("type", videoDescription.type)
        params.putBundle("payloads", videoDescription.payloads)
        val playerType = getStartCurrentDialogue()
        eventBus.post(ApiRequestEvent(3, params, playerType))
    }

    /**
     * A negative index means pick automatically. With viewerType 1, it picks the widest stream up
     * to 2560 px. Otherwise it counts leading wider streams against half the longer display side
     * (the full side in modes 1 and 4), capped at 2560. Example: a 2560x1440 display gives 1280 in
     * mode 0 and 2560 in mode 1. Nothing plays if the choice equals streamIndex.
     */
    protected fun selectStream(index: Int) {
        if (streamsList.isEmpty()) return
        var newIndex = index
        if (newIndex < 0) {
            val event = eventBus.getStickyEvent(CommonConfigurationEvent::class.java)
            if (event != null && event.viewerType == 1) {
                newIndex = findBestStreamIndex(2560)
            } else {
                val metrics = resources.displayMetrics
                val maxWidth = if (mode != 1 && mode != 4) max(metrics.widthPixels, metrics.heightPixels) / 2
                    else max(metrics.widthPixels, metrics.heightPixels)
                newIndex = getStreamIndexForWidth(min(2560, maxWidth))
            }
        }
        if (newIndex != streamIndex) {
            streamIndex = newIndex
            playSelectedStream()
        }
    }

    /**
     * Keeps the HTML-converted title; onCreate also passes it to the controls once they are added.
     */
    fun setTitle(title: String?) {
        this.title = title?.let { HtmlUtils.fromHtmlToString(it) }
        if (!TextUtils.isEmpty(title)) {
            controlsFragment.setTitle(this.title)
        }
    }

    /**
     * Dropping requestId means replies to the pending request are ignored.
     */
    protected fun stopVideo() {
        requestId = -1
        playerControl.onPause()
    }

    /**
     * Maps playbackState to the status text. Ready fades it out, and each other listed state shows
     * its message.
     */
    protected open fun update() {
        FdLog.d(TAG, "update: $playbackState")
        when (playbackState) {
            0 -> {
                statusTextbox.setText(getString(R.string.video_loading))
                statusTextbox.setTargetAlpha(1f)
            }
            2 -> {
                statusTextbox.setText(getString(R.string.video_error_loading_video))
                statusTextbox.setTargetAlpha(1f)
            }
            1 -> statusTextbox.setTargetAlpha(0f)
            100 -> {
                statusTextbox.setText(getString(R.string.video_buffering))
                statusTextbox.setTargetAlpha(1f)
            }
        }
    }

    /**
     * Sets the head-rotation ranges and axes for the current mode and lock state, then shows the
     * controls only if rotation is unlocked. isSwitch true keeps axisY; false re-centres panoramic
     * modes on the current yaw.
     */
    protected fun updateRange(isSwitch: Boolean) {
        if (showNextDialogue()) {
            setRanges(PI2, (PI / 2).toFloat(), PI2)
            axisX = 0f
            axisZ = 0f
            val euler = euler
            if (!isSwitch && euler != null) {
                axisY = euler[1]
            }
            // HUD narrows the panoramic ranges, or freezes them while rotation is locked.
            if (lockMode == LockModeFragment.LockMode.HUD_MODE) {
                if (!rotationLocked) {
                    setRanges((PI / 2).toFloat(), (PI / 3).toFloat(), PI2)
                } else {
                    setRanges(0f, 0f, 0f)
                }
            }
        } else {
            (playerControl.playerDisplayControl)?.setPostRotateY(0.0f)
            // Flat modes clear the display's extra yaw first. Theater then allows the full ranges
            // and turns the skybox by the current axes.
            if (lockMode == LockModeFragment.LockMode.THEATER_MODE) {
                setRanges(PI2, PI2, PI2)
                val skyboxControl = sceneManager.skyboxControl
                if (skyboxControl != null) {
                    skyboxControl.setPostRotateX(axisX.toDouble())
                    skyboxControl.setPostRotateY(-axisY.toDouble())
                    skyboxControl.setPostRotateZ(-axisZ.toDouble())
                }
            } else if (rotationLocked) {
                setRanges(0f, 0f, 0f)
                axisX = 0f
                axisZ = 0f
            } else {
                setRanges(PI2, (PI / 2).toFloat(), PI2)
                axisX = 0f
                axisZ = 0f
            }
        }
        updateVisible(!rotationLocked)
    }

    /**
     * Theater mode in a flat mode uses the last skybox titled "Theater", searching from the end of
     * the list, or none if there is no such skybox. Every other case clears the skybox.
     */
    protected fun updateSkybox() {
        if (lockMode != LockModeFragment.LockMode.THEATER_MODE || showNextDialogue()) {
            sceneManager.skybox = null
        } else {
            var theaterSkybox: SkyboxItem? = null
            val skyboxList = resourcesManager.skyboxList
            val iterator = skyboxList.listIterator(skyboxList.size)
            while (iterator.hasPrevious()) {
                val skybox = iterator.previous()
                if (skybox != null && skybox.title == "Theater") {
                    theaterSkybox = skybox
                    break
                }
            }
            sceneManager.skybox = theaterSkybox
        }
    }

    /**
     * Hiding also fades out the lock menu; showing leaves the menu as it was.
     */
    protected open fun updateVisible(visible: Boolean) {
        controlsVisible = visible
        setActionsEnabled(visible)
        setRecenterVisible(visible)
        controlsFragment.setVisible(visible)
        if (!visible) {
            lockModeFragment.setAlpha(0.0f)
        }
    }

    /**
     * Returns the widest stream no wider than maxWidth. Ties keep the earlier stream, and 0 is
     * returned when none fits. Example: [3840, 2560, 1920] with 2560 gives 1.
     */
    private fun findBestStreamIndex(maxWidth: Int): Int {
        val count = streamsList.size
        var bestIndex = 0
        var bestWidth = 0
        for (i in 0 until count) {
            val  width = streamsList[i].width
            if (width <= maxWidth && width > bestWidth) {
                bestIndex = i
                bestWidth = width
            }
        }
        return bestIndex
    }

    /**
     * Hook for subclasses, called after a stream starts playing directly.
     */
    protected open fun onUpdateStream() {}

    /**
     * Reply to a stream request. Status 0 means loading. Otherwise, a URL for a valid index is
     * stored and played if that index is selected; a missing URL or a bad index ends in the error
     * state with the player released.
     */
    fun onEvent(event: RemoteVideoStreamStatusChangedEvent) {
        FdLog.d(TAG, "onEvent: " + event.requestId + " mRequestId: " + requestId)
        if (event.requestId == requestId) {
            try {
                val newStatus = event.status
                if (newStatus == 0) {
                    playbackState = newStatus
                } else {
                    val url = event.url
                    val index = event.streamIndex
                    if (!TextUtils.isEmpty(url) && index in 0 until streamsList.size) {
                        val stream = streamsList[index]
                        stream.url = url
                        stream.audioUrl = event.audioUrl

                        if (index == streamIndex) {
                            playSelectedStream()
                        }

                        // For the source matching SocialResources.getTypeById(0), a 360 reply
                        // rewrites the tags. Tags of the same type as the combined tags are
                        // dropped (none when that type is 0), "360" is added, and mode is
                        // recomputed through its setter.
                        if (videoDescription.source?.id == SocialResources.getTypeById(0)) {
                            val tags = videoDescription.metaTags
                            val typeIndex = RemoteVideoConstants.getVideoType(tags.toTypedArray())
                            if (event.isVideo360) {
                                tags.removeAll { typeIndex != 0 && RemoteVideoConstants.getVideoType(arrayOf(it)) == typeIndex }
                                tags.add("360")
                                mode = RemoteVideoConstants.getCombinedVideoMode(tags.toTypedArray())
                            }
                        }
                    } else {
                        playbackState = 2
                        playerControl.releasePlayer()
                    }
                }
                update()
            } catch (ex: Exception) {
                FdLog.e(TAG, ex)
            }
        }
    }

    /**
     * Reply to a list request. Status 0 keeps loading. Otherwise the list replaces streamsList and
     * streamIndex resets to -1, so selectStream(-1) always picks and plays a stream; a null or
     * empty list gives the error state.
     */
    fun onEvent(event: RemoteVideoStatusChangedEvent) {
        FdLog.d(TAG, "onEvent: " + event.requestId + " mRequestId: " + requestId)
        if (event.requestId == requestId) {
            try {
                val newStatus = event.status
                if (newStatus == 0) {
                    playbackState = newStatus
                } else {
                    val list = event.list
                    streamsList = list ?: ArrayList()
                    streamIndex = -1
                    if (!streamsList.isEmpty()) {
                        selectStream(-1)
                    } else {
                        playbackState = 2
                        playerControl.releasePlayer()
                    }
                }
                update()
            } catch (ex: Exception) {
                FdLog.e(TAG, ex)
            }
        }
    }

    /**
     * HUD is offered only when QR controllers are off and the event allows it; updateMode then
     * re-applies the lock menu with the new flag.
     */
    open fun onEvent(event: RemoteVideoPlayerConfigurationEvent) {
        hudAvailable = !resourcesManager.getProperty("PREFERENCE_QR_CONTROLLERS", false) && event.isHUDAvailable
        lockModeFragment.setHUDAvailable(hudAvailable)
        updateMode()
    }

    companion object {
        private val TAG = VideoPlayerSceneBase::class.java.simpleName

        /**
         * Degrees per scroll step, used both by the detector and by the seek accumulator.
         */
        const val TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE = 12f

        /**
         * Inactive scenes sit 3 units farther away than the default distance.
         */
        val INACTIVE_SCENE_Z: Float
            get() = VrConstants.DEFAULT_SCENE_Z + 3.0f
    }
}
