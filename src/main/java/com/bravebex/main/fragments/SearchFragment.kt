/*
 * Builds a search bar inside a frame layout, with a translucent background, a text box, a search
 * button and a clear button, and animates it between a collapsed look and an expanded look. Clicks
 * on the background or the text box go to searchClickListener with the fragment as the control,
 * and so does a search button click while expanded. A search button click while collapsed first
 * expands the bar and forwards the click only when the expansion ends. Both transitions drive a
 * private entity whose "k" value sets alphas and the search button's x. init must run before
 * collapse, expand or a text change, because these touch the lateinit controls.
 */
package com.bravebex.main.fragments

import android.text.TextUtils

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation
import com.bravebex.main.R

class SearchFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext), OnControlClick {

    interface SearchTextChangeListener {
        fun onSearchTextChange(text: String)
    }

    interface OnCollapseListener {
        fun OnCollapseChanged(isCollapsed: Boolean)
    }

    var searchClickListener: OnControlClick? = null
    var textListener: SearchTextChangeListener? = null
    private lateinit var background: RectangleControl
    private lateinit var searchControl: TextboxControl
    private lateinit var clearButton: ButtonControl
    private lateinit var searchButton: ButtonControl
    /**
     * Set when the search button is clicked while collapsed; applyExpandedState reads it and then
     * clears it, whether or not it forwarded the click.
     */
    private var clickPending: Boolean = false
    /**
     * Search button x when expanded (leftButtonX) and when collapsed (rightButtonX); both stay 0
     * until init computes them from the width.
     */
    private var leftButtonX: Float = 0.toFloat()
    private var rightButtonX: Float = 0.toFloat()
    var onCollapseListener: OnCollapseListener? = null
    /**
     * collapse and expand change this at once, before any animation runs, so a later
     * applyExpandedState can tell whether a collapse came in between.
     */
    private var collapsed = true

    var text: String = ""
        private set
    /**
     * Used both as each transition's duration and as expand's start delay.
     */
    var animationDuration = 200L

    // Animation target: the "k" value runs from 0 (collapsed) to 1 (expanded).
    private val animationEntity = object : Entity() {
        override fun getDoubleValue(param: String): Double {
            return getFloatValue(param).toDouble()
        }

        override fun getIntValue(param: String): Int {
            return getFloatValue(param).toInt()
        }

        override fun setDoubleValue(param: String, value: Double): Boolean {
            return setFloatValue(param, value.toFloat())
        }

        // Only "k" has any effect; other parameters are accepted and ignored. Exactly 0 applies
        // the collapsed look and exactly 1 applies the expanded look, including any pending click.
        // In between, background alpha follows k over 0 to 0.8, text box and clear button alpha
        // equal k, and the search button's x moves from rightButtonX toward leftButtonX. At k 0.5,
        // for example, the text box and clear button have alpha 0.5.
        override fun setFloatValue(param: String, value: Float): Boolean {
            if ("k" != param)
                return true

            if (value == 0f) {
                checkVisibility()
            } else if (value == 1f) {
                applyExpandedState()
            } else {
                background.setAlpha(Utilities.interpolate(value, 0f, 1f, 0f, 0.8f))
                searchControl.setAlpha(value)
                searchButton.setX(Utilities.interpolate(value, 0f, 1f, rightButtonX, leftButtonX))
                clearButton.setAlpha(value)
            }

            return true
        }

        override fun setIntValue(param: String, value: Int): Boolean {
            return setFloatValue(param, value.toFloat())
        }

        // Always reports 0, so nothing is read back from here; each animation sets k itself in
        // onStart.
        override fun getFloatValue(param: String): Float {
            return 0.0f
        }
    }

    /**
     * Hides everything but the search button, parks the button at rightButtonX and keeps the text
     * box clickable.
     */
    private fun checkVisibility() {
        background.setAlpha(0f)
        searchControl.setAlpha(0f)
        searchButton.setX(rightButtonX)
        clearButton.setAlpha(0f)
        searchControl.setClickable(true)
    }

    private fun applyExpandedState() {
        background.setAlpha(0.8f)
        searchControl.setAlpha(1f)
        searchButton.setX(leftButtonX)
        clearButton.setAlpha(1f)

        // Forwarded only if no collapse happened after the click that started the expansion; since
        // clickPending is cleared either way, one click fires at most once.
        if (clickPending && !collapsed) {
            searchClickListener?.click(this)
        }
        clickPending = false
    }

    private fun updateText() {
        // The placeholder string, in its own colour, is shown whenever text is empty, so an empty
        // search never appears as real text.
        if (TextUtils.isEmpty(text)) {
            searchControl.setTextColor(0xFFDFDFDF.toInt())
            searchControl.setText(resourcesManager.getString(R.string.main_click_for_search))
        } else {
            searchControl.setTextColor(0xFFFFFFFF.toInt())
            searchControl.setText(text)
        }
    }

    override fun click(control: Control) {
        // Background and text box clicks are forwarded in either state, passing this fragment
        // rather than the inner control.
        if (background === control || searchControl == control) {
            searchClickListener?.click(this)
        } else if (searchButton === control) {
            if (collapsed) {
                clickPending = true
                expand(false)
            } else {
                searchClickListener?.click(this)
            }
        }
    }

    /**
     * The listener hears of the change before any visual update. Without force, the animation runs
     * k from 1 down to 0, and both its end and its cancellation set k to 0, which applies
     * checkVisibility. With force, or if startAnimation returns null, the collapsed look is
     * applied at once.
     */
    fun collapse(force: Boolean) {
        collapsed = true

        onCollapseListener?.OnCollapseChanged(collapsed)

        val animation = if (force) null
        else parent.startAnimation(
                object : Animation {
                    override fun getLoops(): Int {
                        return 1
                    }

                    override fun getDuration(): Long {
                        return animationDuration
                    }

                    override fun getStartDelay(): Long {
                        return 0
                    }

                    override fun onAnimate(target: Entity, value: Float) {
                        target.setFloatValue("k", Utilities.interpolate(value, 0f, 1f, 1f, 0f))
                    }

                    override fun onCancelled(target: Entity) {
                        target.setFloatValue("k", 0f)
                    }

                    override fun onStart(target: Entity) {
                        target.setFloatValue("k", 1f)
                    }

                    override fun onStop(target: Entity) {
                        target.setFloatValue("k", 0f)
                    }
                },
                animationEntity,
                "animation_" + hashCode(),
                resourcesManager.accelerateInterpolator
        )

        if (force || animation == null) {
            checkVisibility()
        }
    }

    /**
     * Mirrors collapse, with k rising from 0 to 1 after a delay of animationDuration. onStart
     * first resets to the collapsed look, and reaching k 1 runs applyExpandedState, which may fire
     * a pending search click. Both directions use the same animation key.
     */
    fun expand(force: Boolean) {
        collapsed = false

        onCollapseListener?.OnCollapseChanged(collapsed)

        val animation = if (force) null
        else parent.startAnimation(
                object : Animation {
                    override fun getLoops(): Int {
                        return 1
                    }

                    override fun getDuration(): Long {
                        return animationDuration
                    }

                    override fun getStartDelay(): Long {
                        return animationDuration
                    }

                    override fun onAnimate(target: Entity, value: Float) {
                        target.setFloatValue("k", Utilities.interpolate(value, 0f, 1f, 0f, 1f))
                    }

                    override fun onCancelled(target: Entity) {
                        target.setFloatValue("k", 1f)
                    }

                    override fun onStart(target: Entity) {
                        target.setFloatValue("k", 0f)
                    }

                    override fun onStop(target: Entity) {
                        target.setFloatValue("k", 1f)
                    }
                },
                animationEntity,
                "animation_" + hashCode(),
                resourcesManager.decelerateInterpolator
        )

        if (force || animation == null) {
            applyExpandedState()
        }
    }

    override fun init() {
        super.init()

        val width = getWidth()
        val height = getHeight()

        background = RectangleControl().apply {
            setSize(width, height)
            setColor(0.5f, 0.5f, 0.5f)
            setZ(0.2f)
            setAlpha(0.4f)
            setOnClickListener(this@SearchFragment)
        }
        addControl(background)

        // Example: with width 40 the button positions are 1.9 and 38.1, and the text box gets x
        // 3.15 and width 38.1 - 1.9 - 2.5 = 33.7.
        val margin = 1.9f
        leftButtonX = margin
        rightButtonX = width - margin
        val top = height / 2f
        val size = 2.5f
        // The button starts at leftButtonX; only a later collapse or expand moves it.
        searchButton = ButtonControl().apply {
            ControlsBuilder.setBaseProperties(this, leftButtonX, top, 0f, 0.5f, 0.5f, size, size)
            setNormalSprite(this@SearchFragment.resourcesManager.getSprite("search_icon"))
            focusedScale = 1.2f
            setOnClickListener(this@SearchFragment)
        }
        addControl(searchButton)

        clearButton = ButtonControl().apply {
            ControlsBuilder.setBaseProperties(this, rightButtonX, top, 0f, 0.5f, 0.5f, size, size)
            setAlpha(0f)
            setNormalSprite(this@SearchFragment.resourcesManager.getSprite("icon_close"))
            focusedScale = 1.2f
            // Clearing goes through onSearchTextChanged, so the placeholder comes back and
            // textListener receives an empty string.
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    onSearchTextChanged("")
                }
            })
        }
        addControl(clearButton)

        val textMargin = 1.25f
        searchControl = TextboxControl().apply {
            setOnClickListener(this@SearchFragment)
            ControlsBuilder.setBaseProperties(
                    this,
                    leftButtonX + textMargin,
                    top,
                    0f,
                    0f,
                    0.5f,
                    rightButtonX - leftButtonX - size,
                    1.5f
            )
            setGravityCenter()
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0x00000000)
        }
        addControl(searchControl)
        updateText()
    }

    /**
     * Empty input is normalized to "". The box is redrawn only when the text differs, but
     * textListener is called every time, so passing the same text twice notifies twice and redraws
     * once.
     */
    fun onSearchTextChanged(text: String) {
        var text = text
        if (TextUtils.isEmpty(text)) {
            text = ""
        }

        if (text != this.text) {
            this.text = text

            updateText()
        }

        textListener?.onSearchTextChange(this.text)
    }
}
