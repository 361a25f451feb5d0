/*
 * Base for a grid item view that slides and fades horizontally into or out of place, with each
 * item's start delayed by its row and column so that a grid animates as a staggered wave. show
 * places the item at an offset scaled by direction, makes it visible and animates it to the
 * target. hide animates it away, then unbinds and hides it. Subclasses supply bind and unbind for
 * the item data. If parent.startAnimation returns null, both methods apply their end state at
 * once.
 */
package com.bravebex.remote.fragments

import android.view.LayoutInflater

import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation

abstract class AbstractVideoItemFragment<ItemDescription>(bravebexContext: BravebexContext) : FrameLayout(bravebexContext){
    var inflater: LayoutInflater? = null

    companion object {
        /**
         * Both offsets are multiplied by direction, so with direction 1 an item enters from the
         * right and leaves to the left.
         */
        protected var SHOW_ANIMATION_START_X = 3.0f
            private set
        protected var HIDE_ANIMATION_END_X = -3.0f
            private set

        /**
         * show adds SHOW_ANIMATION_DELAY to its stagger, so it starts 250 later than hide would
         * for the same row and column.
         */
        protected var HIDE_ANIMATION_TIME = 200L
            private set
        protected var SHOW_ANIMATION_TIME = 200L
            private set
        protected var SHOW_ANIMATION_DELAY = 250L
            private set

        /**
         * The start delay grows by these steps per row and per column.
         */
        protected var ANIMATION_ROW_SHIFT = 50L
            private set
        protected var ANIMATION_COLUMN_SHIFT = 25L
            private set
    }

    fun hide(targetX: Float, targetY: Float, row: Int, column: Int, index: Int, direction: Int, numOfColumns: Int) {
        val animationTargetX = targetX + direction * HIDE_ANIMATION_END_X
        val appItemAnimation = object: Animation {
            override fun onStart(target: Entity) {
                target.x = targetX
                target.alpha = 1f
            }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha = Utilities.interpolate(value, 0f, 1f, 1f, 0f)
                target.x = Utilities.interpolate(value, 0f, 1f, targetX, animationTargetX)
            }

            // Unbinding happens only after the fade completes, so the content stays shown while it
            // leaves.
            override fun onStop(target: Entity) {
                unbind()
                isVisible = false
            }

            override fun onCancelled(target: Entity) {
            }

            override fun getDuration() = HIDE_ANIMATION_TIME

            // A negative direction mirrors the column order. For example, with row 1, column 2 and
            // direction 1, the delay is 50 + 2*25 = 100; with direction -1 and 4 columns, it is 50
            // + (4-2-1)*25 = 75.
            override fun getStartDelay() = if (direction < 0) row * ANIMATION_ROW_SHIFT +
                    (numOfColumns - column - 1) * ANIMATION_COLUMN_SHIFT
            else row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT

            override fun getLoops() = 1
        }

        // When no animation is returned, the end state is set directly, so the item still ends up
        // transparent, unbound and hidden.
        if (parent.startAnimation(appItemAnimation,
                this, "appitem_${index}_${hashCode()}", null) == null) {
            alpha = 0f
            x = animationTargetX
            unbind()
            isVisible = false
        }
    }

    fun show(targetX: Float, targetY: Float, row: Int, column: Int, index: Int, direction: Int, numOfColumns: Int) {
        val animationStartX = targetX + direction * SHOW_ANIMATION_START_X
        // Alpha and position are set before isVisible, so the item first appears in the
        // animation's start state.
        alpha = 0f
        setPosition(animationStartX, targetY, 0f)
        isVisible = true

        val appItemAnimation = object: Animation {
            override fun onStart(target: Entity) {
                target.x = animationStartX
            }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha = Utilities.interpolate(value, 0f, 1f, 0f, 1f)
                target.x = Utilities.interpolate(value, 0f, 1f, animationStartX, targetX)
            }

            override fun onStop(target: Entity) {
            }

            override fun onCancelled(target: Entity) {
            }

            override fun getDuration() = SHOW_ANIMATION_TIME

            // Same stagger as hide plus SHOW_ANIMATION_DELAY; for row 1, column 2 and direction 1,
            // this is 250 + 50 + 50 = 350.
            override fun getStartDelay() = if (direction < 0) SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT +
                    (numOfColumns - column - 1) * ANIMATION_COLUMN_SHIFT
            else SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT

            override fun getLoops() = 1
        }

        // Without an animation, the item jumps straight to full opacity at targetX.
        if (parent.startAnimation(appItemAnimation,
                        this, "appitem_${index}_${hashCode()}", null) == null) {
            alpha = 1f
            x = targetX
        }
    }

    /**
     * hide calls unbind once the item has gone, so bind is expected to run again before a later
     * show.
     */
    abstract fun bind(itemDescription: ItemDescription, index: Int)
    abstract fun unbind()
}
