/*
 * Shows a one-column, three-rows-per-page feed of social items inside a VR frame, backed by a
 * loading-aware paged menu. On start it registers on the event bus and posts a feed request tagged
 * with a fresh request id. Only SocialFeedEvent replies carrying that id are applied: they update
 * the menu status, and on success they replace the item list, minus videos already opened here.
 * The adapter binds each FeedItem to a FeedItemHolder and slides rows in and out with staggered
 * delays. Clicking a row's image opens an article or video scene, and clicking its comments label
 * opens a comments dialogue.
 */
package com.bravebex.main.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.HtmlUtils
import com.bravebex.basevr.components.Ray
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.SpriteWithLabelControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl.AbstractPageMenuAdapter
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation
import com.bravebex.browser.scenes.ChromiumArticleViewerScene
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.R
import com.bravebex.main.extensions.registerSafe
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialFeedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.FeedItem
import com.bravebex.remote.scenes.CommentsListScene
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.social.data.SocialConstants
import com.bravebex.video.components.ImageLoaderByViewId

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class FeedFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    /**
     * Both are assigned in init(), so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: AbstractPageMenuAdapter<FeedItemHolder>
    private lateinit var menuFragment: LoadingPageMenuFragment<FeedItemHolder>

    /**
     * Null means nothing to show, and the adapter then reports a count of 0.
     */
    private var items: ArrayList<FeedItem>? = null
    /**
     * Holds a fallback until init() overwrites it from a dimension resource; each holder captures
     * the value current when createControl runs.
     */
    private var imageAspectRatio = 1.45f
    /**
     * Id of the outstanding feed request; -1 is set on stop so late replies no longer match.
     */
    private var requestId = -1

    /**
     * Video ids opened from this fragment; later feed replies drop items whose videoId is in this
     * set.
     */
    private val openedVideoIds = hashSetOf<String>()

    /**
     * Picks the reaction with the highest count, using strict comparison so ties keep the first
     * key met in HashMap iteration; counts of 0 or below are never picked. For example, {a:2, b:7}
     * yields b, and an empty or null map yields null. The key is mapped to a resource id, and a
     * null or non-positive id also yields null, which hides the reaction icon.
     */
    private fun findReactionDrawable(reactions: HashMap<String, Long>?): Drawable? {
        var topReactionKey: String? = null
        var topReactionCount = 0L
        reactions?.forEach {
            if (it.value > topReactionCount) {
                topReactionKey = it.key
                topReactionCount = it.value
            }
        }
        return topReactionKey?.let {
            SocialConstants.getEmotionResId(it)
        }.takeIf {
            it != null && it > 0
        }?.let {
            ContextCompat.getDrawable(resourcesManager.context, it)
        }
    }

    /**
     * Does nothing for items without a videoId; otherwise shows a comments dialogue for that id.
     */
    private fun openComments(item: FeedItem) {
        item.videoId?.let {
            val commentsScene = CommentsListScene(bravebexContext)
            commentsScene.setUid(it)
            sceneManager.showDialogue(commentsScene, false)
        }
    }

    /**
     * The adapter reads the fragment's items field on every call, so replacing items and calling
     * menuFragment.update() is enough to refresh the pages.
     */
    private fun createAdapter(): AbstractPageMenuAdapter<FeedItemHolder> =
        object : AbstractPageMenuAdapter<FeedItemHolder> {
            override fun getColumns() = 1
            override fun getRows() = 3

            override fun getCount() = items?.size ?: 0

            // Controls are kept and reused, so removal needs no cleanup here.
            override fun removeControl(control: FeedItemHolder) = Unit

            override fun createControl(width: Float, height: Float) =
                FeedItemHolder(bravebexContext, imageAspectRatio).apply {
                    setPivot(0.5f, 0.5f)
                    setSize(width, height)
                }

            override fun bindControl(
                control: FeedItemHolder,
                position: Int,
                index: Int
            ) {
                // Relies on items being non-null, which getCount guarantees by reporting 0 when it
                // is null.
                val item = items!![position]

                control.apply {
                    setTitle(item.title)
                    setTitle2(item.time, item.usersCount)
                    setTitle3(item.users)
                    setDuration(item.duration)
                    setImage(item.icon)
                    setReaction(findReactionDrawable(item.reactions))
                    setComments(item.commentsCount)
                    // The click listeners capture this item, so rebinding a recycled holder
                    // replaces them with ones for the new item.
                    setOnImageClickListener(OnControlClick { openItem(item) })
                    setOnCommentsClickListener(OnControlClick { openComments(item) })
                    setVisible(true)
                }
            }

            override fun unbindControl(control: FeedItemHolder) {
                control.clear()
                control.setVisible(false)
            }

            override fun showControl(
                control: FeedItemHolder,
                index: Int,
                positionX: Float,
                positionY: Float,
                orientation: Int
            ) {
                // With one column, index equals the row: index 2 gives row 2, column 0, and a
                // start delay of 250 + 2*50 + 0 = 350 ms.
                val columns = columns
                val row = index / columns
                val column = index % columns
                // Orientation sets the side the row enters from; with orientation 1 and showOffset
                // 3 a row at x = 0 starts at x = 3 and slides left.
                val startX = positionX + orientation * showOffset
                // Alpha is set to 0 before the animation so the row stays hidden during its start
                // delay.
                control.alpha = 0f
                control.setPosition(startX, positionY, 0f)

                val animation = parent.startAnimation(
                    object : Animation {
                        override fun getLoops() = 1

                        override fun getDuration() = showDuration

                        override fun getStartDelay() = showBaseDelay + row * rowDelay + column * columnDelay

                        override fun onStart(target: Entity) {
                            target.x = startX
                        }

                        override fun onCancelled(target: Entity) = Unit

                        override fun onAnimate(target: Entity, value: Float) {
                            target.alpha = Utilities.interpolate(value, 0f, 1f, 0f, 1f)
                            target.x = Utilities.interpolate(value, 0f, 1f, startX, positionX)
                        }

                        override fun onStop(target: Entity) = Unit
                    },
                    control, "appitem_" + index + "_" + control.hashCode(), null
                )

                // When no animation is started, the row jumps straight to its final visible state.
                if (animation == null) {
                    control.alpha = 1f
                    control.x = positionX
                }
            }

            override fun hideControl(
                control: FeedItemHolder,
                index: Int,
                positionX: Float,
                positionY: Float,
                orientation: Int
            ) {
                val columns = columns
                val row = index / columns
                val column = index % columns
                // hideOffset is negative, so with the same orientation rows leave toward the side
                // opposite to where shown rows enter.
                val endX = positionX + orientation * hideOffset

                val animation = parent.startAnimation(
                    object : Animation {
                        override fun getLoops() = 1

                        override fun getDuration() = hideDuration

                        // Hiding has no base delay: row 0 hides during 0–200 ms while the next
                        // page's row 0 starts showing at 250 ms, so the two barely overlap.
                        override fun getStartDelay() = row * rowDelay + column * columnDelay

                        override fun onStart(target: Entity) {
                            target.x = positionX
                            target.alpha = 1f
                        }

                        override fun onCancelled(target: Entity) = Unit

                        override fun onAnimate(target: Entity, value: Float) {
                            target.alpha = Utilities.interpolate(value, 0f, 1f, 1f, 0f)
                            target.x = Utilities.interpolate(value, 0f, 1f, positionX, endX)
                        }

                        // The row is cleared and hidden only once it has faded out.
                        override fun onStop(target: Entity) = unbindControl(target as FeedItemHolder)
                    },
                    control, "appitem_" + index + "_" + control.hashCode(), null
                )

                // Without an animation the row snaps to its end state and is unbound at once,
                // matching what onStop would do.
                if (animation == null) {
                    control.alpha = 0f
                    control.x = endX
                    unbindControl(control)
                }
            }
        }

    /**
     * Reads the aspect ratio before the adapter and menu are built, so every holder created
     * afterwards gets the resource value.
     */
    override fun init() {
        val width = width
        val height = height
        val typedValue = TypedValue()
        // The true flag resolves resource references, so typedValue holds the final float.
        resourcesManager
            .resources
            .getValue(R.dimen.main_feed_item_image_aspect_ratio, typedValue, true)
        imageAspectRatio = typedValue.float
        FdLog.d(TAG, "imageAspectRatio: $imageAspectRatio")

        adapter = createAdapter()
        menuFragment = LoadingPageMenuFragment(bravebexContext)
        menuFragment.setSize(width, height)
        menuFragment.adapter = adapter
        menuFragment.emptyListMessage = resourcesManager.getString(R.string.main_feed_empty)
        menuFragment.errorMessage = resourcesManager.getString(R.string.main_feed_error)
        menuFragment.setMenuPadding(0f, 1f, 0f, 1f)
        addControl(menuFragment)
        // Triggers the first layout of the menu while the feed request is still pending.
        menuFragment.update()
    }

    /**
     * Ignores replies for any other request id. The status is stored on the menu first, then
     * status 0 only refreshes, 1 replaces the items, and any other value clears them and resets
     * the dataset. Exceptions are logged and not rethrown, so a bad reply cannot crash the event
     * bus callback.
     */
    fun onEvent(event: SocialFeedEvent) {
        try {
            if (requestId == event.requestIdentity) {
                menuFragment.status = event.status

                when (event.status) {
                    0 ->
                        menuFragment.update()

                    1 -> {
                        event.items?.let {
                            // Items whose videoId is null are kept, because the set holds only
                            // strings.
                            items = ArrayList(it.filterNot {
                                openedVideoIds.contains(it.videoId)
                            })
                        } ?: run { items = null }
                        menuFragment.update()
                    }

                    else -> {
                        items = null
                        menuFragment.resetDataset()
                    }
                }
            }

        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Registers before posting the request so the reply cannot arrive while unsubscribed.
     */
    override fun onStart() {
        super.onStart()
        eventBus.registerSafe(this)
        checkVisibility()
    }

    override fun onStop() {
        // Resetting the id first means any reply still in flight is ignored even if it is
        // delivered.
        requestId = -1
        eventBus.unregisterSafe(this)
        super.onStop()
    }

    /**
     * Records the video id so the next feed reply omits this item, then copies the feed fields
     * into a RemoteVideoItemDescription for the opened scene.
     */
    private fun openItem(item: FeedItem) {
        item.videoId?.let {
            openedVideoIds.add(it)

            val videoDescription = RemoteVideoItemDescription()
            videoDescription.schemeId = it
            videoDescription.title = item.title
            videoDescription.url = item.url
            videoDescription.resourceType = item.resourceType
            videoDescription.metaTags = item.metaTags?.toList()
            videoDescription.icon = item.icon
            videoDescription.description = item.description
            videoDescription.duration = item.duration
            videoDescription.viewCount = item.viewCount.toInt()
            videoDescription.commentCount = item.commentsCount
            videoDescription.reactionCount = item.reactionCount
            videoDescription.totalConnectionCount = item.totalConnectionCount
            videoDescription.comments = item.comments
            videoDescription.connections = item.connections
            // The owner id travels both in the payload bundle and in its own field.
            videoDescription.payloads = Bundle().apply { putString(RemoteVideoConstants.EXTRA_OWNER, item.ownerFacebookId) }
            videoDescription.myReaction = item.myReaction
            videoDescription.reactionsAmounts = item.reactionsAmounts
            videoDescription.ownerFacebookId = item.ownerFacebookId
            videoDescription.isBookmarkedByMe = item.isBookmarkedByMe

            // Only resourceType "text" opens the article viewer; any other value, null included,
            // opens the video player with a mode derived from the meta tags.
            val scene: ActionsScene = when(videoDescription.resourceType) {
                "text" -> ChromiumArticleViewerScene(bravebexContext).apply {
                    article = videoDescription
                }
                else -> VideoPlayerScene(bravebexContext).apply {
                    this.videoDescription = videoDescription
                    mode = RemoteVideoConstants.getCombinedVideoMode(item.metaTags ?: emptyArray())
                }
            }

            sceneManager.show(scene)
        }
    }

    /**
     * Takes the next id from the shared atomic counter so concurrent requests from other screens
     * get distinct ids, then posts the feed request with an empty bundle.
     */
    private fun checkVisibility() {
        requestId = NetworkingConstants.nextId.incrementAndGet()

        eventBus.post(SocialRequestEvent(18, requestId, Bundle(3)))
    }

    /**
     * One feed row: a ViewControl rendering the inflated item layout, with a separate comments
     * control laid over it.
     */
    class FeedItemHolder(
        bravebexContext: BravebexContext,
        val imageAspectRatio: Float
    ) : FrameLayout(
        bravebexContext
    ) {
        private lateinit var imageLoader: ImageLoaderByViewId
        private lateinit var layoutInflater: LayoutInflater
        private lateinit var viewControl: ViewControl
        private lateinit var commentsControl: SpriteWithLabelControl

        /**
         * Runs at construction, before init(), so the image loader and inflater exist by the time
         * the child controls are built.
         */
        init {
            imageLoader = ImageLoaderByViewId(resourcesManager, R.id.image)
            layoutInflater = LayoutInflater.from(resourcesManager.context)
            setClickableBackground(false)
        }

        /**
         * Splits whole seconds into parts: 3725 gives "1:02:05", while 125 gives "02:05" because
         * hours are shown only when non-zero.
         */
        private fun formatDuration(durationS: Long): String {
            val hours = durationS / 3600L
            val minutes = durationS % 3600L / 60L
            val seconds = durationS % 60L
            return if (hours > 0L) "%d:%02d:%02d".format(Locale.ENGLISH, hours, minutes, seconds) else "%02d:%02d".format(Locale.ENGLISH, minutes, seconds)
        }

        /**
         * Timestamps two days old or more are shown as a locale date. Newer ones get a relative
         * span whose unit is the largest one that fits, so 90 minutes ago picks hours and reads
         * like "1 hour ago". A future timestamp makes the difference negative and falls through to
         * seconds.
         */
        private fun formatTimestamp(timestamp: Long): String {
            val durationFromNow = System.currentTimeMillis() - timestamp

            return if (durationFromNow >= TimeUnit.DAYS.toMillis(2)) {
                SimpleDateFormat.getDateInstance().format(Date(timestamp))
            } else {
                DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    System.currentTimeMillis(),
                    when {
                        durationFromNow >= DateUtils.DAY_IN_MILLIS -> DateUtils.DAY_IN_MILLIS
                        durationFromNow >= DateUtils.HOUR_IN_MILLIS -> DateUtils.HOUR_IN_MILLIS
                        durationFromNow >= DateUtils.MINUTE_IN_MILLIS -> DateUtils.MINUTE_IN_MILLIS
                        else -> DateUtils.SECOND_IN_MILLIS
                    }
                ).toString()
            }
        }

        override fun init() {
            super.init()

            viewControl = object : ViewControl(bravebexContext) {
                // Narrows the hit test so only the image area of the row reacts to gaze.
                override fun isLookingAtObject(cameraView: FloatArray?, headRay: Ray?): Boolean {
                    var result = false

                    if (super.isLookingAtObject(cameraView, headRay)) {
                        // only the image part of the item reacts to the gaze
                        cursor.apply {
                            // The gaze counts only when z is non-negative and x lies below
                            // imageAspectRatio * height / width; for example ratio 1.45, height 10
                            // and width 40 give a cut-off of 0.3625.
                            if (z >= 0f && x < imageAspectRatio * height / width) {
                                result = true
                            }
                        }
                    }

                    return result
                }
            }
                .apply {
                    // Sizes the view to the holder, so the holder's size must already be set when
                    // init() runs.
                    setFixedSize(this@FeedItemHolder.width, this@FeedItemHolder.height)
                    resolution = 24f

                    view =
                        layoutInflater.inflate(R.layout.main_feed_item, null)

                    // Focus is shown by toggling the view's pressed state; the checks avoid
                    // redrawing when the state is already right.
                    setOnFocusListener(object : OnControlFocus {
                        override fun onControlFocused(control: Control) {
                            if (!viewControl.isPressed) {
                                viewControl.isPressed = true
                                viewControl.invalidateView()
                            }
                        }

                        override fun onControlUnfocused(control: Control) {
                            if (viewControl.isPressed) {
                                viewControl.isPressed = false
                                viewControl.invalidateView()
                            }
                        }
                    })

                    this@FeedItemHolder.addControl(this)
                }

            // The comments label is a separate control, so it gets its own focus sprite and click
            // listener, apart from the image.
            commentsControl = SpriteWithLabelControl().apply {
                ControlsBuilder.setBaseProperties(
                    this,
                    8.2f,
                    this@FeedItemHolder.height - 0.1f,
                    -0.2f,
                    0f,
                    1f,
                    7f,
                    1.8f
                )

                setImageSize(1.8f, 1.8f)
                setTextSize(4f, 0.5f)
                setTextPadding(0.2f)
                setSprite(this@FeedItemHolder.resourcesManager.getSprite("feed_comment_normal"))

                // Swaps between the normal and pressed sprites so the label highlights while gazed
                // at.
                setOnFocusListener(object : OnControlFocus {
                    override fun onControlFocused(control: Control?) {
                        setSprite(this@FeedItemHolder.resourcesManager.getSprite("feed_comment_pressed"))
                    }

                    override fun onControlUnfocused(control: Control?) {
                        setSprite(this@FeedItemHolder.resourcesManager.getSprite("feed_comment_normal"))
                    }
                })

                labelLocation = 1

                this@FeedItemHolder.addControl(this)
            }
        }

        /**
         * Resets the text fields and hides the reaction; the image and comments label stay until
         * the next bind overwrites them.
         */
        fun clear() {
            viewControl.apply {
                (findViewById(R.id.title) as TextView).text = ""
                (findViewById(R.id.title2) as TextView).text = ""
                (findViewById(R.id.title3) as TextView).text = ""
                (findViewById(R.id.duration) as TextView).text = ""
                (findViewById(R.id.reaction) as ImageView).apply {
                    setImageDrawable(null)
                    visibility = View.GONE
                }

                invalidateView()
            }
        }

        fun setOnImageClickListener(listener: OnControlClick?) =
            viewControl.setOnClickListener(listener)

        fun setOnCommentsClickListener(listener: OnControlClick?) =
            commentsControl.setOnClickListener(listener)

        /**
         * The title is parsed as HTML, so markup in the feed title is rendered, not printed.
         */
        fun setTitle(title: String) {
            viewControl.apply {
                (findViewById(R.id.title) as TextView).text = HtmlUtils.fromHtmlToSpanned(title)
                invalidateView()
            }
        }

        /**
         * With connections above 0, the time text and count go through a format string resource,
         * so 3 connections yield that format filled with both; otherwise only the time text is
         * shown.
         */
        fun setTitle2(date: Long, connections: Long) {
            viewControl.apply {
                (findViewById(R.id.title2) as TextView).text = formatTimestamp(date).let {
                    if (connections > 0) {
                        String.format(
                            Locale.ENGLISH,
                            resourcesManager.getString(R.string.main_feed_second_title),
                            it,
                            connections
                        )
                    } else {
                        it
                    }
                }

                invalidateView()
            }
        }

        /**
         * Null or empty user lists hide the line; otherwise the names are joined with ", " into
         * the viewed-by format string.
         */
        fun setTitle3(users: Array<String>?) {
            viewControl.apply {
                (findViewById(R.id.title3) as TextView).also {
                    if (users?.isNotEmpty() == true) {
                        it.text = String.format(
                            Locale.ENGLISH,
                            resourcesManager.getString(R.string.main_feed_viewed_by),
                            TextUtils.join(", ", users)
                        )
                        it.visibility = View.VISIBLE
                    } else {
                        it.text = ""
                        it.visibility = View.GONE
                    }
                }

                invalidateView()
            }
        }

        /**
         * Takes milliseconds: 125000 shows "02:05", and 0 or a negative value hides the field.
         */
        fun setDuration(duration: Long) {
            viewControl.apply {
                (findViewById(R.id.duration) as TextView).also {
                    if (duration <= 0) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                        it.text = formatDuration(duration / 1000L)
                    }
                }

                invalidateView()
            }
        }

        fun setComments(comments: Int) {
            commentsControl.text =
                String.format(Locale.ENGLISH, resourcesManager.getString(R.string.main_feed_comments), comments)
        }

        /**
         * Loads the picture into the view with id R.id.image inside the rendered layout.
         */
        fun setImage(image: String) {
            imageLoader.requestImage(viewControl, image)
        }

        fun setReaction(reactionImage: Drawable?) {
            viewControl.apply {
                (findViewById(R.id.reaction) as ImageView).also {
                    it.setImageDrawable(reactionImage)
                    it.visibility = if (reactionImage == null) View.GONE else View.VISIBLE
                }

                invalidateView()
            }
        }

        /**
         * Reports the holder itself instead of its inner view, so callers see the whole row as
         * focused; focus on the comments control is returned as it is.
         */
        override fun getFocus(): Control {
            var focus = super.getFocus()

            if (focus == viewControl) {
                focus = this
            }

            return focus
        }
    }

    /**
     * Offsets are in the scene's position units, durations and delays in milliseconds.
     */
    companion object {
        private val TAG = FeedFragment::class.java.simpleName
        private const val showOffset = 3f
        private const val hideOffset = -3f
        private const val hideDuration = 200L
        private const val showDuration = 200L
        private const val showBaseDelay = 250L
        private const val rowDelay = 50L
        private const val columnDelay = 25L
    }
}
