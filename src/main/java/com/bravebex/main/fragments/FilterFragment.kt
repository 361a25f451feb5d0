/*
 * A row of emotion icons works as a filter: the row is sized to fit the fragment, clicking the
 * focused icon toggles it, and a listener receives the active tags plus a separate trending flag.
 * Focusing an icon shows a hint with its title above that icon; losing focus hides it. collapse
 * and expand fade the fragment's alpha through the parent's animation. init must run first,
 * because it fills the lateinit fields that every other method reads.
 */
package com.bravebex.main.fragments

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.bravebex.basevr.components.Sprite
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.EmotionsControl
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation
import com.bravebex.main.R
import com.bravebex.networking.data.DomainConstants

import java.util.Locale
import kotlin.math.min

class FilterFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

    /**
     * Used as the fade length for both collapse and expand, and also as expand's start delay.
     */
    var animationDuration: Long = 200

    /**
     * Defaults only; init replaces both from the fragment's size and the tag count.
     */
    private var spriteSize = 0.1f
    private var spriteSpace = 0.3f
    protected lateinit var emotionsControl: EmotionsControl
    protected lateinit var emotionsTags: Array<String>
    protected lateinit var emotionsTitles: Array<String>
    private lateinit var emotions: Array<EmotionsControl.EmotionInfo>

    private var filterListener: OnFilterListener? = null
    private var hintControl: ViewControl? = null
    private var hintView: TextView? = null

    override fun init() {
        super.init()
        // The hint is created before the emotion row and starts transparent, so it stays unseen
        // until an icon is focused.
        hintControl = createHint()
        hintControl?.setAlpha(0f)

        val resourcesManager = resourcesManager

        emotionsTitles = resourcesManager.resources.getStringArray(R.array.social_emotions)
        emotionsTags = DomainConstants.EMOTIONS_TAGS
        val count = emotionsTags.size

        // Icons are square, limited by the height and by an equal share of the width. For example,
        // with width 6, height 0.5 and 8 tags, the size is min(0.5, 0.75) = 0.5, and the gap is
        // min(0.3, (6 - 4) / 7) ≈ 0.286.
        spriteSize = min(
            height,
            (width / count.toFloat())
        )
        spriteSpace = min(
            0.3f, ((width - spriteSize * count) / (count - 1).toFloat())
        )

        emotions = buildEmotions()
        emotionsControl = EmotionsControl(bravebexContext)
        // With the numbers above, this gives 8 * 0.5 + 7 * 0.286 ≈ 6, so the row exactly fills the
        // width. A gap capped at 0.3 leaves a narrower, centred row.
        val emotionsWidth = count * spriteSize + (count - 1) * spriteSpace
        ControlsBuilder.setBaseProperties(
            emotionsControl, width / 2.0f, (height / 2).toFloat(), 0.0f, 0.5f, 0.5f, emotionsWidth,
            spriteSize
        )

        emotionsControl.setSpriteSize(spriteSize)
        emotionsControl.setSpriteSpace(spriteSpace)
        emotionsControl.setEmotions(emotions)
        emotionsControl.focusEventsMode = 1

        // The focused icon's index is read from emotionsControl.uid by showHint, hideHint and
        // toggleEmotion. A negative uid means no icon is focused.
        emotionsControl.setOnFocusListener(object : OnControlFocus {

            override fun onControlFocused(control: Control) {
                showHint(control)
            }

            override fun onControlUnfocused(control: Control) {
                hideHint(control)
            }
        })

        emotionsControl.setOnClickListener(object : OnControlClick {
            override fun click(control: Control) {
                toggleEmotion()
            }
        })

        addControl(emotionsControl)
        updateSprites()
    }

    private fun createHint(): ViewControl {
        val control = ViewControl(bravebexContext)
        control.setPivot(0.5f, 1.0f)
        control.setFixedSize(2.6f, 1.2f)
        // A uid of -1 marks the hint as showing no emotion. showHint compares it with the focused
        // index to skip repeated work.
        control.uid = -1
        control.setLayoutId(R.layout.simple_button)
        control.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            override fun OnViewInflated(view: View) {
                view.setBackgroundResource(R.drawable.emotion_hint_background)
                // hintView stays null until the layout is inflated. Until then showHint returns
                // without doing anything.
                hintView = view.findViewById<TextView>(R.id.title)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f)
                }
                control.invalidateView()
            }
        })
        // The hint itself shows a pressed state while it is focused
        control.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(focusedControl: Control) {
                if (!control.isPressed) {
                    control.isPressed = true
                    control.invalidateView()
                }
            }

            override fun onControlUnfocused(focusedControl: Control) {
                if (control.isPressed) {
                    control.isPressed = false
                    control.invalidateView()
                }
            }
        })

        control.invalidateView()
        addControl(control)
        return control
    }

    private fun buildEmotions(): Array<EmotionsControl.EmotionInfo> {
        val infos = Array(emotionsTags.size) { EmotionsControl.EmotionInfo() }
        val normalSprites = normalSprites
        val activeSprites = activeSprites

        for (i in emotionsTags.indices) {
            val sprite = normalSprites[i]
            val spriteActive = activeSprites[i]
            // Display order is shifted by one position relative to the tag order
            val orderIndex = (i + emotionsTags.size + 1) % emotionsTags.size

            infos[i] = EmotionsControl.EmotionInfo(sprite, spriteActive, orderIndex, false)
        }

        return infos
    }

    private fun toggleEmotion() {
        // This acts on whichever icon the row currently reports as focused, not on a passed-in
        // index.
        val emotionId = emotionsControl.uid.toInt()

        emotionsControl.setActiveEmotion(
            emotionId,
            !emotionsControl.getIsActive(emotionsControl.uid.toInt())
        )
        // The size is invalidated after the state change, so the row redraws with the active or
        // normal sprite.
        emotionsControl.invalidateSize()
        notifyFilterChanged()
    }

    /**
     * Does nothing when no listener is set. activeEmotions is indexed by tag position, and the !!
     * throws if it is null.
     */
    private fun notifyFilterChanged() {
        filterListener?.let { listener ->
            val activeTags = ArrayList<String>()
            val activeEmotions = emotionsControl.activeEmotions

            for (index in emotionsTags.indices) {
                val tag = emotionsTags[index]

                // Index 7 is the trending switch, not a tag
                if (index != 7) {
                    if (activeEmotions!![index]) {
                        activeTags.add(tag)
                    }
                }
            }

            // For example, with only positions 0 and 7 active, the listener receives (true, [tag
            // 0]).
            listener.onFilterChanged(activeEmotions!![7], activeTags)
        }
    }

    /**
     * Fades from 1 to 0 with no delay, using the accelerate interpolator. onCancelled and onStop
     * both leave the fragment fully transparent.
     */
    fun collapse() {
        val parent = parent
        val animation = object : Animation {

            override fun getDuration(): Long {
                return animationDuration
            }

            override fun getLoops(): Int {
                return 1
            }

            override fun getStartDelay(): Long {
                return 0
            }

            override fun onStart(target: Entity) {
                target.alpha = 1f
            }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha =
                    Utilities.interpolate(value, 0f, 1f, 1f, 0f)
            }

            override fun onCancelled(target: Entity) {
                target.alpha = 0f
            }

            override fun onStop(target: Entity) {
                target.alpha = 0f
            }
        }

        // Both collapse and expand use this same key. When no animation is started, the end alpha
        // is set directly.
        if (parent.startAnimation(
                animation,
                this,
                "animation_" + hashCode(),
                resourcesManager.accelerateInterpolator
            ) == null
        ) {
            alpha = 0f
        }
    }

    /**
     * Mirrors collapse: fades from 0 to 1 using the decelerate interpolator, and cancelling or
     * stopping leaves alpha at 1.
     */
    fun expand() {
        val parent = parent
        val animation = object : Animation {

            override fun getDuration(): Long {
                return animationDuration
            }

            override fun getLoops(): Int {
                return 1
            }

            override fun getStartDelay(): Long {
                // The fade-in waits one animationDuration before it starts.
                return animationDuration
            }

            override fun onStart(target: Entity) {
                target.alpha = 0f
            }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha =
                    Utilities.interpolate(value, 0f, 1f, 0f, 1f)
            }

            override fun onCancelled(target: Entity) {
                target.alpha = 1f
            }

            override fun onStop(target: Entity) {
                target.alpha = 1f
            }
        }

        if (parent.startAnimation(
                animation,
                this,
                "animation_" + hashCode(),
                resourcesManager.decelerateInterpolator
            ) == null
        ) {
            alpha = 1f
        }
    }

    /**
     * Marks the given index active only when isTrending is true; otherwise it just invalidates the
     * size. The listener is not notified.
     */
    fun setActive(emotionIndex: Int, isTrending: Boolean) {
        if (isTrending) {
            emotionsControl.setActiveEmotion(emotionIndex, true)
        }
        updateSprites()
    }

    fun setOnFilterListener(listener: OnFilterListener) {
        filterListener = listener
    }

    /**
     * Builds a new array on each access, with one sprite lookup per tag.
     */
    val normalSprites: Array<Sprite>
        get() = Array(emotionsTags.size) { i ->
            resourcesManager.getSprite(emotionsTags[i])
        }

    /**
     * Each active sprite is looked up by the tag name followed by "_active". The English locale
     * keeps that name the same on every device locale.
     */
    val activeSprites: Array<Sprite>
        get() = Array(emotionsTags.size) { i ->
            resourcesManager.getSprite(String.format(Locale.ENGLISH, "%s_active", emotionsTags[i]))
        }

    fun updateSprites() {
        emotionsControl.invalidateSize()
    }

    private fun showHint(control: Control) {
        val tag = control.uid.toInt()
        val hintControl = hintControl ?: return
        val hintView = hintView ?: return

        // Focusing the same emotion again leaves the hint as it is, so its fade-in does not
        // restart.
        if (hintControl.uid == tag.toLong()) return

        if (tag < 0) {
            hideHint(control)
            return
        }

        hintView.text = emotionsTitles[tag]
        hintControl.invalidateView()

        hintControl.uid = tag.toLong()
        hintControl.setVisible(true)
        // Reset to transparent with target 1, so each newly focused emotion fades its hint in
        // again.
        hintControl.alpha = 0f
        hintControl.targetAlpha = 1f
        // Starts from the row's left edge and steps (size + gap) per display slot, then adds half
        // a size to reach the slot's centre. With size 0.5, gap 0.286 and order 2, that is 2.071
        // to the right of the left edge. The hint's bottom-centre pivot places it on the row's
        // top.
        hintControl.setPosition(
            (control.x - control.width / 2)
                    + (spriteSize + spriteSpace) * emotions[tag].orderIndex + spriteSize / 2,
            control.top, 0.0f
        )
    }

    private fun hideHint(control: Control) {
        val hintControl = hintControl ?: return

        // Hides only when the hint belongs to the reported emotion, or when no emotion is focused.
        if (hintControl.uid == control.uid.toInt().toLong() || control.uid < 0) {
            hintControl.uid = -1
            hintControl.alpha = 0f
            hintControl.setVisible(false)
        }
    }

    /**
     * Trending travels as its own flag and is never included in activeTags.
     */
    interface OnFilterListener {
        fun onFilterChanged(isTrending: Boolean, activeTags: ArrayList<String>)
    }
}
