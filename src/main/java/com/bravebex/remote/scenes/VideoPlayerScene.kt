/*
 * Plays a remote video and adds social features on top of the player: a comment timeline strip and
 * a reactions list placed above the controls fragment, plus bookmarking, voting and comment
 * posting. User actions arrive through listener callbacks from the controls fragment, the
 * reactions list and the comment composer. These callbacks post request events on the event bus,
 * and the replies come back through the onEvent handlers, which compare request ids held in fields
 * before they update the controls. The fields authStatus, profile and securityContexts are set by
 * AuthenticatedEvent and gate bookmarking, voting and commenting. onUpdate runs per frame: it
 * opens recommendations after playback ends, advances the timeline and asks the user whether to
 * resend a failed comment.
 */
package com.bravebex.remote.scenes

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.PlayerControlsWithModesFragment
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.framework.AlertDialogueScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.BookmarkStatusReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.networking.events.SocialAuthRequestEvent
import com.bravebex.networking.events.SocialCommentsEvent
import com.bravebex.networking.events.SocialCommentsTimelineEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialSendResourceResultEvent
import com.bravebex.networking.events.SocialSummaryReactionsEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.RemoteVideoPayloadData
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.remote.events.RemoteVideoCommentsActionEvent
import com.bravebex.remote.events.RemoteVideoPlayerConfigurationEvent
import com.bravebex.remote.fragments.OnRemoteVideoClickListener
import com.bravebex.remote.fragments.ReactionsListFragment
import com.bravebex.remote.fragments.RemoteVideoPlayerControlsFragment
import com.bravebex.remote.fragments.TimelineFragment
import com.bravebex.remote.services.data.RemoteResourceHelpers
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.video.R

/**
 * The four listener interfaces let the reactions list, the comment composer and the controls
 * fragment call straight back into this scene, and the inherited controls fragment is replaced by
 * a RemoteVideoPlayerControlsFragment.
 */
class VideoPlayerScene(bravebexContext: BravebexContext) : VideoPlayerSceneBase(bravebexContext), ReactionsListFragment.ReactionsListListener, NewCommentScene.OnCommentComposedListener, ReactionsListFragment.ResourceInfoProvider, RemoteVideoPlayerControlsFragment.OnRemoteVideoPlayerControlsListener {
    /**
     * A value of 1 means authenticated, as reported by AuthenticatedEvent. Bookmark clicks and
     * comment-compose actions treat any other value as a reason to post a SocialAuthRequestEvent.
     */
    private var authStatus: Int = 0
    private var profile: ProfileItem? = null
    /**
     * Set from a status-2 SocialSendResourceResultEvent and consumed by onUpdate, which clears it
     * before it opens the resend prompt, so each failure prompts once.
     */
    private var pendingResendBundle: Bundle? = null
    /**
     * This must stay a RemoteVideoPlayerControlsFragment, because startCurrentDialogue casts to
     * that type without a check and every controls update goes through the cast.
     */
    override var controlsFragment: PlayerControlsWithModesFragment = RemoteVideoPlayerControlsFragment(bravebexContext)
    /**
     * Holds the id of the outstanding comments-timeline request, or -1 when there is none.
     * SocialCommentsTimelineEvent replies carrying any other id are ignored.
     */
    private var commentsTimelineRequestId = -1
    /**
     * Holds the id of the outstanding comment post, or -1. It stays set after a status-2 failure,
     * so a resend of the same bundle, which carries this id, still matches.
     */
    private var commentRequestId = -1
    /**
     * Starts as shown until a RemoteVideoPlayerConfigurationEvent sets the configured default.
     */
    private var commentsPanelShown = true
    private val timelineFragment: TimelineFragment = TimelineFragment(bravebexContext)
    private val reactionsListFragment: ReactionsListFragment
    /**
     * Permission contexts from the last successful AuthenticatedEvent, consulted before voting and
     * before opening the comment composer.
     */
    private var securityContexts: List<ISecurityContext> = emptyList()

    init {
        this.reactionsListFragment = ReactionsListFragment(bravebexContext)

    }


    override fun onCreate() {
        super.onCreate()

        // Registers this scene as the controls' listener, so control clicks reach
        // onQualityClicked, onBookmarkClicked and the other overrides here.
        startCurrentDialogue().setListener(this)
        val progressWidth = this.controlsFragment.progressWidth

        // This offset lifts the reactions list above the bar and is also used as its negative z
        // position.
        val reactionsListFragmentHeightRelativeRangeViewBar = 0.5f

        timelineFragment.setMarkerSize(0.5f)
        timelineFragment.setInterval(5000)
        timelineFragment.setSize(progressWidth, 1.0f)
        // The timeline spans the progress width and is centred by shifting it left by half that
        // width. Its y is the controls' top minus its own height, read after setSize, so it sits
        // directly on top of the controls.
        timelineFragment.setPosition(
                -progressWidth / 2f,
                this.controlsFragment.top - this.timelineFragment.getHeight(),
                0f
        )
        timelineFragment.setSortIndex(20)
        this.addControl(timelineFragment)

        reactionsListFragment.setSize(progressWidth, 3.0f)
        // Example: with progressWidth 10, the list starts at x -5, and its y is the controls' top
        // minus the list height minus 0.5.
        reactionsListFragment.setPosition(
                -progressWidth / 2f,
                this.controlsFragment.top - this.reactionsListFragment.getHeight() - reactionsListFragmentHeightRelativeRangeViewBar,
                -reactionsListFragmentHeightRelativeRangeViewBar)

        reactionsListFragment.setResourceUid(this.uid)
        reactionsListFragment.setSortIndex(20)
        // The list starts invisible. An alpha of 0 is what onReactionClicked and
        // updateCommentsVisibility test to tell whether the list is open.
        reactionsListFragment.setAlpha(0f)
        reactionsListFragment.setResourceInfoProvider(this)
        reactionsListFragment.setAutocloseEnabled(true)
        reactionsListFragment.setHintSize(2.6f, 1.2f)
        reactionsListFragment.setHintTextSize(26f)
        reactionsListFragment.setReactionsListListener(this)

        addControl(reactionsListFragment)
        startCurrentDialogue().setActiveReaction(this.videoDescription.myReaction)
        updateCommentsVisibility()
    }

    /**
     * Resetting both ids makes late replies carrying the old ids fail the id checks in the onEvent
     * handlers.
     */
    override fun onDestroy() {
        commentsTimelineRequestId = -1
        commentRequestId = -1
        super.onDestroy()
    }

    /**
     * Null descriptions are ignored. Otherwise the player is stopped and released and the stream
     * state is reset before the description is swapped. Every per-video panel is then cleared and
     * re-bound to this.uid, and reactions and bookmark status are queried again for the new video.
     */
    private fun loadVideo(videoItemDescription: RemoteVideoItemDescription?) {
        if (videoItemDescription != null) {
            stopVideo()
            playerControl.releasePlayer()
            streamsList.clear()
            streamIndex = -1

            this.videoDescription = videoItemDescription
            timelineFragment.clear()
            startCurrentDialogue().clear()
            reactionsListFragment.clear()
            reactionsListFragment.setResourceUid(this.uid)

            reactionsListFragment.requestReactions()

            startCurrentDialogue().setActiveReaction(videoItemDescription.myReaction)
            // The bookmark shows as off until the request with code 100 is answered by
            // BookmarkStatusReceivedEvent, which sets the real state.
            startCurrentDialogue().setBookmarkActive(false)
            eventBus.post(BookmarksRequestEvent(100, 0, this.uid, null))

            requestVideo()
        }
    }

    /**
     * Casts the controls fragment back to its remote type, and throws ClassCastException if
     * controlsFragment ever holds another type.
     */
    private fun startCurrentDialogue(): RemoteVideoPlayerControlsFragment {
        return this.controlsFragment as RemoteVideoPlayerControlsFragment
    }

    override fun update() {
        super.update()
        // The quality level is pushed to the controls on every update, so a stream switch shows up
        // on the next call.
        startCurrentDialogue().setQuality(showNextDialogue())
    }

    // Maps the height of the current stream to a quality level index
    private fun showNextDialogue(): Int {
        // An empty stream list reports level 1. Otherwise streamIndex indexes the list directly.
        // Example: a stream 720 high fails the 800 test but passes 600, giving 2, while a stream
        // 1080 high gives 1.
        if (streamsList.isEmpty()) {
            return 1
        }

        val height = streamsList[streamIndex].height
        return when {
            height >= 1600 -> 0
            height >= 800 -> 1
            height >= 600 -> 2
            height >= 400 -> 3
            else -> 4
        }
    }

    /**
     * Builds the payload that is sent with bookmark toggles: position, duration, volume, play
     * state and the mode pair. Stream quality, width and height are added only when streamIndex
     * points into streamsList; otherwise the shorter constructor is used.
     */
    private fun sendStopWatch(): RemoteVideoPayloadData {
        val mode = mode

        var modes: Array<String>? = null

        // Each of the mode values 0 to 11 maps to a projection and layout pair, and any other mode
        // leaves modes null. Example: mode 8 gives 180 with horizontal3d.
        when (mode) {
            0 -> modes = arrayOf("2d", "flat")
            1 -> modes = arrayOf("360", "flat")
            2 -> modes = arrayOf("3d", "horizontal3d")
            3 -> modes = arrayOf("3d", "vertical3d")
            4 -> modes = arrayOf("360", "vertical3d")
            5 -> modes = arrayOf("180", "flat")
            6 -> modes = arrayOf("270", "flat")
            7 -> modes = arrayOf("360", "horizontal3d")
            8 -> modes = arrayOf("180", "horizontal3d")
            9 -> modes = arrayOf("180", "vertical3d")
            10 -> modes = arrayOf("270", "horizontal3d")
            11 -> modes = arrayOf("270", "vertical3d")
            else -> {
            }
        }

        val payloads = videoDescription.payloads
        // The owner id and scope are read from the description's payload bundle and are null when
        // it has none.
        val facebookId = payloads?.getString("ownerFacebookId")
        val facebookScope = payloads?.getString("facebookScope")

        if (streamIndex < 0 || streamsList.size <= streamIndex) {
            return RemoteVideoPayloadData(this.uid,
                    this.videoDescription.title,
                    this.videoDescription.icon,
                    this.playerControl.position,
                    this.playerControl.duration,
                    this.playerControl.volume,
                    this.playerControl.isPlaying,
                    modes,
                    facebookId,
                    facebookScope)
        } else {
            val itemDescription = streamsList[streamIndex]
            return RemoteVideoPayloadData(this.uid,
                    this.videoDescription.title,
                    this.videoDescription.icon,
                    this.playerControl.position,
                    this.playerControl.duration,
                    this.playerControl.volume,
                    this.playerControl.isPlaying,
                    itemDescription.quality,
                    itemDescription.width,
                    itemDescription.height,
                    modes,
                    facebookId,
                    facebookScope)
        }
    }

    /**
     * Seeks to the start and resumes playback if it is paused. The reply button on the
     * recommendations scene calls this to replay the current video.
     */
    private fun applyLockMode() {
        playerControl.updateStreamPosition(0.0)
        if (!playerControl.isPlaying) {
            playerControl.onPlay()
        }
    }

    private fun playSelectedStream() {
        val bundle = Bundle(3)
        // A fresh id from the shared counter replaces any earlier one, so only the reply to this
        // latest timeline request is accepted.
        commentsTimelineRequestId = RemoteResourceHelpers.nextId.incrementAndGet()
        bundle.putInt("requestId", commentsTimelineRequestId)
        bundle.putInt("interval", 5000)
        bundle.putString("resourceid", this.uid)
        bundle.putString("filter", "type:comment")
        eventBus.post(SocialRequestEvent(10, 0, bundle))
    }

    override fun onUpdateStream() {
        playSelectedStream()
    }

    private fun showStreamsMenu() {
        // Does nothing while no streams are loaded.
        if (streamsList.isNotEmpty()) {
            val streamsMenuScene = StreamsMenuScene(bravebexContext)
            streamsMenuScene.setSize(18f, 18f)
            streamsMenuScene.setStreams(streamsList, streamIndex)
            streamsMenuScene.setListener(object : StreamsMenuScene.OnStreamMenuListener {
                override fun onStreamSelected(index: Int) {
                    // Picking the stream that is already selected skips reselection, but skybox
                    // and range are refreshed in either case.
                    if (streamIndex != index) {
                        selectStream(index)
                        update()
                    }
                    updateSkybox()
                    updateRange(true)
                }

            })
            showDialogue(streamsMenuScene, false)
        }
    }

    private fun showRecommendations() {
        val bundle = Bundle()
        fillVideoInfo(bundle)

        val recommendationsScene = RecommendationsScene(bravebexContext)
        recommendationsScene.eventBus = eventBus
        recommendationsScene.setWatchedVideoUid(uid)
        recommendationsScene.setWatchedVideoDescription(videoDescription)
        recommendationsScene.setQuantityToRecommend(18)
        // Picking a recommendation dismisses the scene and loads the chosen description in place
        // of the current video.
        recommendationsScene.setOnRemoteVideoClickListener(object : OnRemoteVideoClickListener {
            override fun onRemoteVideoSelected(description: RemoteVideoItemDescription) {
                recommendationsScene.dismiss()
                loadVideo(description)
            }

        })
        recommendationsScene.setOnReplyClickListener(object : OnControlClick {
            override fun click(control: Control) {
                recommendationsScene.dismiss()
                applyLockMode()
            }

        })
        showDialogue(recommendationsScene, false)
    }

    private fun updateCommentsVisibility() {
        timelineFragment.setTargetAlpha(if (commentsPanelShown) 1f else 0f)
        // Showing comments closes the reactions list if it is visible, so the two panels never
        // appear together. Hiding comments leaves the list as it is.
        if (commentsPanelShown && reactionsListFragment.alpha != 0f) {
            reactionsListFragment.hide()
        }
        startCurrentDialogue().setCommentsActive(commentsPanelShown)
    }

    override fun onCommentsClicked() {
        commentsPanelShown = !commentsPanelShown
        updateCommentsVisibility()
    }

    /**
     * Blank text or a missing uid drops the comment without any notice. Otherwise the payload
     * carries video info plus the message and emoji. The requestId stored in commentRequestId is
     * what onEvent(SocialSendResourceResultEvent) later matches against.
     */
    override fun onCommentComposed(text: String, emotion: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }

        val uid = this.uid
        if (TextUtils.isEmpty(uid)) {
            return
        }

        val requestData = Bundle()
        commentRequestId = RemoteResourceHelpers.nextId.incrementAndGet()
        requestData.putInt("requestId", commentRequestId)
        requestData.putString("resourceid", uid)
        requestData.putString("type", "comments")

        val payloadData = Bundle()
        fillVideoInfo(payloadData)
        payloadData.putString("message", text)
        payloadData.putString("emoji", emotion)
        requestData.putBundle("payloads", payloadData)

        eventBus.post(SocialRequestEvent(12, 0, requestData))
        logClickAction("Comment composed")
    }

    override fun onZoomChanged(value: Float) {
        logClickAction("Change zoom")
        playerControl.zoom = value

    }

    override fun onQualityClicked() {
        this.showStreamsMenu()
        logClickAction("Show formats")
    }

    /**
     * The tracker logs the requested state, but the request code comes from the controls' current
     * bookmarkActive: 120 when active, 110 otherwise. The controls toggle at once, before any
     * reply arrives. An unauthenticated user gets an auth request instead, and nothing is toggled.
     */
    override fun onBookmarkClicked(state: Boolean) {
        eventBus.post(ActionTrackerEvent("VR_Video_PlayerControls", Bundle().apply {
            putString("ActionClicked", "Bookmark")
            putBoolean("BookmarkSet", state)
        }))

        if (authStatus == 1) {
            val requestMean = if (startCurrentDialogue().bookmarkActive)
                120
            else
                110

            val streamWatchData = sendStopWatch()

            eventBus.post(BookmarksRequestEvent(requestMean, 0, this.uid, null, streamWatchData))
            startCurrentDialogue().setBookmarkActive(!startCurrentDialogue().bookmarkActive)
        } else {
            eventBus.post(SocialAuthRequestEvent())
        }
    }

    override fun onReactionClicked(newReaction: String, oldReaction: String, score: Int) {
        // Voting needs a profile and vote permission; without them only a notification is shown.
        // The list opens only when it was closed and the new reaction is like, and any other case
        // closes it.
        if (profile != null && AuthenticationHelpers.canVote(securityContexts)) {
            val manuallyClicked = reactionsListFragment.alpha == 0f
            if (manuallyClicked && newReaction == "like") {
                reactionsListFragment.show()
            } else {
                reactionsListFragment.hide()
            }
            if (newReaction.isEmpty() && oldReaction.isNotEmpty()) {
                reactionsListFragment.updateReactionStatus(false, oldReaction)
            } else if (newReaction.isNotEmpty()) {
                reactionsListFragment.updateReactionStatus(true, newReaction)
            }

            // Each reaction counts +1, except dislike at -1 and no reaction at 0. Example: with
            // score 5, switching from dislike to like gives 5 + 1 - (-1) = 7.
            val addedValue = if (newReaction.isEmpty()) {
                0
            } else if (newReaction == "dislike") {
                -1
            } else {
                1
            }
            val removedValue = if (oldReaction.isEmpty()) {
                0
            } else if (oldReaction == "dislike") {
                -1
            } else {
                1
            }

            val voteScore = score + addedValue - removedValue
            startCurrentDialogue().setVoteScore(voteScore)

            updateReaction(newReaction)
            // Opening the list from a closed state also hides the comments panel, so the two do
            // not overlap.
            if (commentsPanelShown && manuallyClicked) {
                commentsPanelShown = false
                updateCommentsVisibility()
            }

        } else {
            sceneManager.addNotification(resourcesManager.getString(R.string.video_restriction_emotion))
        }
    }

    override fun onReactionsListClosed() {}

    override fun onReactionSelected(reactionTag: String) {
        eventBus.post(ActionTrackerEvent("VR_Video_PlayerControls", Bundle().apply {
            putString("ActionClicked", "Reactions")
            putString("ReactionTag", reactionTag)
        }))
        // The selected tag is stored on the description and shown on the controls, so both stay in
        // step after a pick from the list.
        videoDescription.myReaction = reactionTag
        startCurrentDialogue().setActiveReaction(reactionTag)
    }

    /**
     * Adds video info and the emoji to the bundle that the reactions list sends, and leaves a null
     * bundle alone.
     */
    override fun onRequestResourceInfo(payloads: Bundle?, isAdd: Boolean, emotion: String) {
        if (payloads != null) {
            this.fillVideoInfo(payloads)
            payloads.putString("emoji", emotion)
        }
    }

    /**
     * Only the reply to the current comment post is handled. Status 1 adds the comment and raises
     * both totals by one if the timeline accepts it. Status 2 keeps the id and queues the bundle
     * for the resend prompt. Status 3 drops the id, and other statuses change nothing.
     */
    fun onEvent(event: SocialSendResourceResultEvent) {
        if (commentRequestId != -1 && commentRequestId == event.bundle.getInt("requestId", -1)) {
            FdLog.d(TAG, "SocialReactionEvent, status: " + event.status)
            when (event.status) {
                1 -> {
                    if (timelineFragment.addComment(event.bundle, profile)) {
                        val commentsTotal = this.startCurrentDialogue().getCommentsTotal() + 1
                        timelineFragment.setTotalCount(commentsTotal)
                        startCurrentDialogue().setCommentsTotal(commentsTotal)
                    }
                    commentRequestId = -1
                }
                2 -> pendingResendBundle = event.bundle
                3 -> commentRequestId = -1
            }
        }
    }

    private fun updateReaction(reaction: String) {
        videoDescription.myReaction = reaction
    }

    /**
     * Only status-1 replies with a non-empty resourceid equal to this uid apply. The score is the
     * net over all reactions: dislike counts subtract and every other type adds. Example: like 7,
     * love 2 and dislike 3 give 6.
     */
    fun onEvent(event: SocialSummaryReactionsEvent) {
        val uid = if (event.bundle != null) event.bundle.getString("resourceid", null) else null
        if (!TextUtils.isEmpty(uid) && uid == this.uid && event.status == 1) {
            var totalCount = 0
            if (event.reactions != null) {
                for (reaction in event.reactions) {
                    if (reaction.type == "dislike") {
                        totalCount -= reaction.count
                    } else {
                        totalCount += reaction.count
                    }
                }
            }
            startCurrentDialogue().setVoteScore(totalCount)
        }
    }

    /**
     * Action 1 opens the composer when the user is authenticated and allowed to comment, and
     * action 2 opens the comment list. Playback pauses after any action, including unknown ones.
     */
    fun onEvent(event: RemoteVideoCommentsActionEvent) {
        when (event.action) {
            1 -> {
                if (authStatus == 1) {
                    if (AuthenticationHelpers.canComment(securityContexts)) {
                        val newCommentScene = NewCommentScene(bravebexContext)
                        newCommentScene.setListener(this)
                        showDialogue(newCommentScene, false)
                    } else {
                        sceneManager.addNotification(resourcesManager.getString(R.string.video_restriction_comment))
                    }
                } else {
                    eventBus.post(SocialAuthRequestEvent())
                }
            }
            2 -> {
                val commentsListScene = CommentsListScene(bravebexContext)
                commentsListScene.uid = this.uid
                showDialogue(commentsListScene, false)
            }
        }
        playerControl.onPause()
    }

    /**
     * Only status 1 stores the profile and contexts and queries the bookmark state again. Other
     * statuses update authStatus but keep the earlier profile.
     */
    fun onEvent(event: AuthenticatedEvent) {
        authStatus = event.status
        if (authStatus == 1) {
            profile = event.profile
            securityContexts = event.securityContexts ?: emptyList()
            eventBus.post(BookmarksRequestEvent(100, 0, this.uid, null))
        }

    }

    fun onEvent(event: SocialCommentsEvent) {
        // A status-1 reply sets the same total on both the controls and the timeline.
        if (1 == event.status) {
            val totalCount = event.total
            startCurrentDialogue().setCommentsTotal(totalCount)
            timelineFragment.setTotalCount(totalCount)
        }
    }

    fun onEvent(event: SocialCommentsTimelineEvent) {
        val requestId = if (event.bundle != null) event.bundle.getInt("requestId", -1) else -1
        if (requestId != commentsTimelineRequestId) {
            return
        }

        // Status 0 keeps the id, so later replies to the same request still pass the check. Status
        // 1 applies the total and clears the id, and any other status just clears it.
        when (event.status) {
            1 -> {
                commentsTimelineRequestId = -1
                this.startCurrentDialogue().setCommentsTotal(event.total)
            }
            0 -> {
            }
            else -> commentsTimelineRequestId = -1
        }
    }

    fun onEvent(event: BookmarkStatusReceivedEvent) {
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "BookmarkStatusReceivedEvent: " + event.status + "  " + event.isBookmarkCheckedState)
        }
        when (event.status) {
            1 -> this.startCurrentDialogue().setBookmarkActive(event.isBookmarkCheckedState)
            2 -> FdLog.d(TAG, "Fail on bookmark status in control fragment")
            // Status 3 triggers sign-in only for the toggle requests 110 and 120, not for the
            // status query 100.
            3 -> {
                val requestMean = event.request.requestMean
                if (requestMean == 110 || requestMean == 120) {
                    eventBus.post(SocialAuthRequestEvent())
                }
            }
        }
    }

    override fun onUpdate(timeMs: Long) {
        // The hasCurrentDialogue check keeps recommendations from opening again while a dialogue
        // is shown.
        if (ended && !hasCurrentDialogue()) {
            showRecommendations()
        }

        super.onUpdate(timeMs)

        val duration = playerControl.duration
        val position = playerControl.position
        timelineFragment.setProgress(position, duration)

        // The pending bundle is copied to a local and cleared first, so the prompt opens once per
        // failure. Confirm reposts the same bundle, whose requestId still matches
        // commentRequestId, and cancel clears that id.
        val bundle = this.pendingResendBundle
        if (bundle != null) {
            pendingResendBundle = null
            val alertDialogueScene = AlertDialogueScene(bravebexContext)
            alertDialogueScene.setTitle(getString(R.string.video_title_warning))
            alertDialogueScene.setMessage(getString(R.string.video_error_cant_send_comment))
            alertDialogueScene.setConfirmation(true)
            alertDialogueScene.setResultListener(object : AlertDialogueScene.OnAlertResultListener {
                override fun cancel() {
                    commentRequestId = -1
                }

                override fun confirm() {
                    eventBus.post(SocialRequestEvent(12, 0, bundle))
                    logClickAction("Resend composed comment")
                }

            })
            showDialogue(alertDialogueScene, false)
        }
    }

    /**
     * Keeps the timeline and reactions list in step with the scene's own visibility.
     */
    override fun updateVisible(visible: Boolean) {
        super.updateVisible(visible)
        reactionsListFragment.setVisible(visible)
        timelineFragment.setVisible(visible)
    }

    override fun onEvent(event: RemoteVideoPlayerConfigurationEvent) {
        // The configured default is applied before the base handler runs.
        commentsPanelShown = event.isCommentPanelShownByDefault
        updateCommentsVisibility()
        super.onEvent(event)
    }

    companion object {
        private val TAG: String = VideoPlayerScene::class.java.simpleName
    }
}
