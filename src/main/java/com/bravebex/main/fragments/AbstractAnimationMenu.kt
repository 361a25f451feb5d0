/*
 * Shows a sliding window of adapter items through a fixed pool of recycled controls. Setting
 * targetParameter clamps it to the item range and starts an animation that moves a fractional
 * scrollPosition toward it. On each animation frame, updateGeometry hands every visible item's
 * control and offset to the subclass, and updateBindings rebinds the slot whose item left the
 * window to the item that entered it. Item index maps to slot index % controlCount. The bounds and
 * adapter must be set before init, because init sizes and creates the pool from them.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlTouch
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation

abstract class AbstractAnimationMenu<TControl : Control>(bravebexContext: BravebexContext) : FrameLayout(bravebexContext), OnControlTouch {
    interface AnimationMenuAdapter<TControl> {
        fun getCount(): Int
        fun createControl(width: Float, height: Float): TControl
        fun bindControl(control: TControl, index: Int)
        fun unbindControl(control: TControl, index: Int)
    }

    /**
     * Lower and upper offsets from the current scroll index that define the window; bounds -1..1
     * show three items around the current one.
     */
    var lowerParameterBound: Int = 0
    var upperParameterBound: Int = 0
    private var controlCount: Int = 0
    private val controls = mutableListOf<TControl>()
    /**
     * Fractional item position; it stays between the animation's start and end values while an
     * animation runs.
     */
    private var scrollPosition: Float = 0f
    lateinit var adapter: AnimationMenuAdapter<TControl>
    var animationDuration: Long = 500

    var targetParameter: Int = 0
        set(value) {
            field = when {
                value < 0 -> 0
                value > checkVisibility() - 1 -> checkVisibility() - 1
                else -> value
            }
            val animation = object : Animation {
                // Captured when the animation is created and captured again in onStart, so a new
                // animation begins from wherever an interrupted one left scrollPosition.
                private var startValue = scrollPosition
                private var endValue = targetParameter.toFloat()

                override fun getDuration(): Long {
                    return animationDuration
                }

                override fun onAnimate(entity: Entity, normalizedTime: Float) {
                    // The previous position is kept so updateBindings can tell whether the whole
                    // item index changed during this frame.
                    val oldParameter = scrollPosition
                    scrollPosition = Utilities.interpolate(normalizedTime, 0f, 1f, startValue, endValue)
                    updateGeometry()
                    updateBindings(oldParameter)
                }

                override fun onStart(entity: Entity?) {
                    startValue = scrollPosition
                }

                override fun onCancelled(entity: Entity?) {
                }

                override fun onStop(entity: Entity?) {
                }

                override fun getLoops(): Int {
                    return 1
                }

                override fun getStartDelay(): Long {
                    return 0
                }
            }
            // Runs through the parent, so this layout must already be attached when
            // targetParameter is assigned.
            parent.startAnimation(animation, this, null, null)
        }

    private fun updateGeometry() {
        // Example: scrollPosition 2.3 with bounds -1..1 checks indices 1..3, giving offsets 1.3,
        // 0.3 and -0.7; index 1 is skipped because 1.3 lies outside -1..1.
        for (index in scrollPosition.toInt() + lowerParameterBound..scrollPosition.toInt() + upperParameterBound) {
            val parameter = scrollPosition - index.toFloat()
            // TODO expand this check for extended sets of controls (more than 1 control per parameter)
            if ((lowerParameterBound.toFloat()..upperParameterBound.toFloat()).contains(parameter) && index >= 0 && checkVisibility() > index) {
                // The window spans exactly controlCount consecutive indices, so the modulo never
                // gives two visible items the same slot.
                onUpdateGeometryPropeties(controls.get(index % controlCount), parameter)
            }
        }
    }

    /**
     * Item count from the adapter, used as the exclusive upper limit for item indices.
     */
    private fun checkVisibility(): Int {
        return adapter.getCount()
    }

    /**
     * Receives parameter = scrollPosition - index, so 0 is the item at the current position and
     * the sign tells which side it is on.
     */
    abstract fun onUpdateGeometryPropeties(control: TControl, parameter: Float)

    override fun init() {
        super.init()

        // Pool size equals the window width; for example, bounds -1..1 give 3 controls, each
        // created at this layout's width and height.
        controlCount = upperParameterBound - lowerParameterBound + 1

        for (index in 0 until controlCount) {
            val control = adapter.createControl(width, height)
            controls.add(control)
            addControl(control)
        }
    }

    /**
     * Does nothing for items outside the current window. Otherwise it unbinds and rebinds the slot
     * and then repositions it at its current offset.
     */
    open fun updateItem(index: Int) {
        if (scrollPosition.toInt() + lowerParameterBound <= index && scrollPosition.toInt() + upperParameterBound >= index) {
            val control = controls.get(index % controlCount)
            adapter.unbindControl(control, index)
            adapter.bindControl(control, index)
            // TODO check this: maybe instead of forcing geometry change, just invalidate data
            onUpdateGeometryPropeties(control, scrollPosition - index.toFloat())
        }
    }

    private fun updateBindings(oldParameter: Float) {
        // Truncated positions decide when a rebind is due; fractional motion within one index only
        // moves geometry.
        val oldGalleryIndex = oldParameter.toInt()
        val currentGalleryIndex = scrollPosition.toInt()
        if (oldGalleryIndex != currentGalleryIndex) {
            // TODO expand this code for extended sets of controls (more than 1 control per parameter)
            val oldUnusedIndex = oldGalleryIndex + (if (oldGalleryIndex < currentGalleryIndex) lowerParameterBound else upperParameterBound)
            val newIndex = currentGalleryIndex + (if (oldGalleryIndex < currentGalleryIndex) upperParameterBound else lowerParameterBound)

            // Indices below 0 or at or above the item count have no item, so no adapter call is
            // made for them.
            if (oldUnusedIndex >= 0 && checkVisibility() > oldUnusedIndex)
                adapter.unbindControl(controls.get(oldUnusedIndex % controlCount), oldUnusedIndex)
            if (newIndex >= 0 && checkVisibility() > newIndex) {
                adapter.unbindControl(controls.get(newIndex % controlCount), newIndex)
                adapter.bindControl(controls.get(newIndex % controlCount), newIndex)
            }
        }
    }
}
