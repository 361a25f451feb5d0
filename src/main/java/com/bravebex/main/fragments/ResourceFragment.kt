/*
 * Shows one content resource as a card with a thumbnail, a tinted overlay holding the title, and
 * an enter button that opens an article viewer or video player scene. Assigning resource updates
 * the title and button sprite and installs a new thumbnail loader. init adds the four children,
 * and layoutControls sizes them on init and on every setSize. The shared expandFraction drives how
 * far the overlay covers the card and where the title sits. The overlay starts fully expanded and
 * collapses once the image loads; after that, focus expands it and unfocus collapses it through
 * dispatchStartStop.
 */
package com.bravebex.main.fragments

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.widget.TextView

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.controls.ImageProvider
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation
import com.bravebex.browser.scenes.ChromiumArticleViewerScene
import com.bravebex.main.R
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.squareup.picasso.Picasso

import java.io.IOException

class ResourceFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    private val overlay = RectangleControl()
    private val enterButton = ButtonControl()
    private val titleView = ViewControl(bravebexContext)
    private val thumbnail = ImageControl()

    /**
     * Overlay height when expandFraction is 0; set in layoutControls.
     */
    private var collapsedHeight = 0f
    /**
     * 0 means the overlay is collapsed to collapsedHeight, and 1 means it covers the full height.
     */
    private var expandFraction = 0f

    /**
     * Becomes true only when a bitmap has arrived; until then, focus changes fade the button but
     * do not animate the overlay.
     */
    private var imageLoaded = false
    /**
     * Width requested from the image loader; imageHeight is recomputed from it in layoutControls.
     */
    var imageWidth = 160
    var imageHeight = 90
    /**
     * When true, the collapsed overlay is a quarter of the height instead of half.
     */
    var double = false

    var resource: ResourceModel? = null
        set(value) {
            value?.let {
                // A nonzero type picks the article sprite, and zero picks the video sprite.
                val sprite = resourcesManager.getSprite(if (it.type != 0)
                    "enter_article"
                else
                    "enter_video"
                )
                val title = titleView.view
                // view is null until init inflates it; init then applies the title itself.
                title?.let {
                    (title as TextView).text = value.title
                }
                enterButton.setActiveSprite(sprite)
                enterButton.setNormalSprite(sprite)
                // A null value skips every update here, but the field is still cleared below.
                checkVisibility()
            }
            field = value
        }

    override fun init() {
        super.init()

        // Lays out the children before they are added, so they have their geometry from the start.
        layoutControls(width, height)

        thumbnail.apply {
            setAutoClick(false)
        }
        addControl(thumbnail)

        overlay.apply {
            setColor(ContextCompat.getColor(this@ResourceFragment.resourcesManager.context, R.color.resource_overlay))
            setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control?) {
                    if(imageLoaded) {
                        dispatchStartStop(true)
                    }
                    enterButton.targetAlpha = 1f
                }

                override fun onControlUnfocused(control: Control?) {
                    if(imageLoaded) {
                        dispatchStartStop(false)
                    }
                    enterButton.targetAlpha = 0f
                }
            })
            // Sort indices 10, 20 and 30 order the overlay, title and button relative to each
            // other; the thumbnail keeps its default.
            sortIndex = 10
        }
        addControl(overlay)

        titleView.apply {
            view = LayoutInflater.from(this@ResourceFragment.resourcesManager.context)
                .inflate(R.layout.main_resource_title_item, null)
            resource?.let { resource ->
                (this.view as TextView?)?.text = resource.title
            }
            sortIndex = 20
        }
        addControl(titleView)

        enterButton.apply {
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control?) {
                    // Copies the resource fields into a description shared by both scene types.
                    resource?.let { resource ->
                        val description = RemoteVideoItemDescription().apply {
                            this.setDescription(resource.description)
                            setIcon(resource.icon)
                            setViewCount(resource.viewCount)
                            setCommentCount(resource.commentCount)
                            setReactionCount(resource.reactionCount)
                            setCreated(resource.created)
                            setDuration(resource.duration)
                            setComments(resource.comments)
                            setConnections(resource.connections)
                            setTotalConnectionCount(resource.totalConnectionCount)
                            setMetaTags(resource.metaTags)
                            setTitle(resource.title)
                            setUrl(resource.url)
                            setAuthor(resource.contentAuthor)
                            setSource(resource.provider)
                            setCategories(resource.categories)
                        }
                        // Type 1 opens the article viewer; every other type opens the video
                        // player, with its mode derived from the metadata tags.
                        this@ResourceFragment.sceneManager.show(when(resource.type) {
                            1 -> ChromiumArticleViewerScene(this@ResourceFragment.bravebexContext).apply {
                                article = description
                            }
                            else -> VideoPlayerScene(this@ResourceFragment.bravebexContext).apply {
                                videoDescription = description
                                mode = RemoteVideoConstants.getCombinedVideoMode(resource.metaTags.toTypedArray())
                            }
                        })
                    }
                }

            })
            sortIndex = 30
            // Hidden until the overlay gains focus and raises targetAlpha to 1.
            alpha = 0f
        }
        addControl(enterButton)
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)

        // Every resize lays out again and resets the overlay to full expansion.
        layoutControls(width, height)
    }

    private fun checkVisibility() {
        // Cleared so the focus animations wait for the new image.
        imageLoaded = false
        thumbnail.setImageProvider(object: ImageProvider() {
            @Throws(IOException::class)
            override fun getImage(): Bitmap? {
                var result: Bitmap? = null
                // A null or empty icon yields a null bitmap, so imageLoaded stays false and the
                // overlay stays fully expanded.
                resource?.icon?.let {
                    if (it.isNotEmpty()) {
                        // Picasso's get() loads synchronously, cropped and resized to imageWidth
                        // by imageHeight in RGB_565.
                        Picasso.get()
                            .load(resource?.icon)
                            .centerCrop()
                            .resize(imageWidth, imageHeight)
                            .noFade()
                            .config(Bitmap.Config.RGB_565)
                            .get()?.let { bitmap ->
                                imageLoaded = true
                                // Collapses the overlay to reveal the newly loaded thumbnail.
                                dispatchStartStop(false)
                                result = bitmap
                            }
                    }
                }
                return result
            }

        })
    }

    private fun layoutControls(width: Float, height: Float) {
        // Example: width 400 gives padding 20 and button size 80, so the button centre x is 400 -
        // 40 - 20 = 340.
        val padding = width * 0.05f
        val buttonSize = width * 0.2f

        thumbnail.apply {
            ControlsBuilder.setBaseProperties(this, 0f , 0f, 0f, 0f, 0f, width, height)
        }

        overlay.apply {
            ControlsBuilder.setBaseProperties(this, 0f , height, 0f, 0f, 1f, width, height)
        }

        titleView.apply {
            ControlsBuilder.setBaseProperties(this, padding, 0f, 0f, 0f, 0f, width - 2 * padding, height)
            setFixedSize(this.width, this.height)
            invalidateView()
        }

        enterButton.apply {
            ControlsBuilder.setBaseProperties(this, width - buttonSize / 2f - padding, height - buttonSize / 2f - padding, 0f, .5f, .5f, buttonSize, buttonSize)
        }

        // Example: height 200 gives a collapsed overlay of 100, or 50 when double is set.
        collapsedHeight = (if (double) 0.25f else 0.5f) * height
        // Starts fully expanded, which covers the card until an image loads.
        applyExpansion(1f)

        // Keep the thumbnail aspect ratio equal to the control's
        imageHeight = (imageWidth * height / width).toInt()
    }

    private fun applyExpansion(expandFraction: Float) {
        this.expandFraction = expandFraction
        // Example: height 200, collapsed 100 and fraction 0.5 give an overlay height of 150 and a
        // title y of 50.
        val commonOffset = this.height - collapsedHeight
        this.overlay.height = collapsedHeight + (this.expandFraction * commonOffset)
        this.titleView.y = (1f - this.expandFraction) * commonOffset
    }

    private fun dispatchStartStop(expand: Boolean) {
        // Captured now and read again in onStart, so an animation that starts mid-way resumes from
        // the current fraction.
        var startFraction = expandFraction
        // Runs on the parent, with this fragment passed as the animated control.
        this.parent.startAnimation(object : Animation {
            override fun onStop(control: Entity?) {}

            override fun getStartDelay(): Long {
                return 0
            }

            override fun onStart(control: Entity?) {
                startFraction = expandFraction
            }

            override fun onCancelled(control: Entity?) {}

            override fun onAnimate(control: Entity?, animationFraction: Float) {
                // Moves from startFraction toward 1 when expanding or 0 when collapsing.
                applyExpansion(Utilities.interpolate(
                    animationFraction,
                    0f,
                    1f,
                    startFraction,
                    if (expand) 1f else 0f
                ))
            }

            // Remaining distance scaled to a full run of 500 ms
            override fun getDuration(): Long {
                // Example: startFraction 0.4 gives 300 ms to expand and 200 ms to collapse.
                return ((if (expand) (500f * (1f - startFraction)) else (500f * startFraction))).toLong()
            }

            override fun getLoops(): Int {
                return 1
            }
        }, this, null, null)
    }
}
