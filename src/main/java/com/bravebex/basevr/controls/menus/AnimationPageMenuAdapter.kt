/*
 * A page menu adapter that slides items out and in with staggered fades when the page changes.
 * hideControl fades an item out while moving it by HIDE_ANIMATION_END_X times direction, then
 * unbinds it when the animation stops. showControl places the item at an offset and slides it back
 * to x while fading in. Each item's delay grows with its row and column, and columns are counted
 * from the right when direction is negative. If the parent starts no animation, the end state is
 * applied at once.
 */
package com.bravebex.basevr.controls.menus

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation

abstract class AnimationPageMenuAdapter<ItemFragment : Control>(val parent: ParentProvider) : AbstractPageMenuControl.AbstractPageMenuAdapter<ItemFragment> {
    override fun hideControl(item: ItemFragment?, index: Int, x: Float, targetY: Float, direction: Int) {
        val columns = columns
        val row = index / columns
        val column = index % columns
        // With direction 1 the item moves 3 units toward negative x; with direction -1 it moves
        // toward positive x.
        val endX = x + direction * HIDE_ANIMATION_END_X

        val animation = parent.startAnimation(object : Animation {
            override fun getDuration(): Long = HIDE_ANIMATION_TIME

            override fun getLoops(): Int = 1

            // Example with 3 columns: index 3 is row 1, column 0, so with direction -1 the delay
            // is 50 + (3-0-1)*25 = 100 ms, and with direction 1 it is 50 ms.
            override fun getStartDelay(): Long = if (direction < 0) {
                    row * ANIMATION_ROW_SHIFT + (this@AnimationPageMenuAdapter.columns - column - 1) * ANIMATION_COLUMN_SHIFT
                } else {
                    row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT
                }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha = Utilities.interpolate(value, 0f, 1f, 1f, 0f)
                target.x = Utilities.interpolate(value, 0f, 1f, x, endX)
            }

            override fun onStart(target: Entity) {
                target.x = x
                target.alpha = 1f
            }

            override fun onCancelled(target: Entity) {

            }

            // Unbinding waits until the slide finishes; onCancelled does nothing, so a cancelled
            // hide leaves the item bound.
            override fun onStop(target: Entity) {
                unbindControl(item)
            }
        }, item, "appitem_" + index + "_" + item?.hashCode(), null)
        // No animation was started, so the item jumps to its hidden end state and is unbound
        // immediately.
        if (animation == null) {
            item?.alpha = 0f
            item?.x = endX
            unbindControl(item)
        }
    }

    override fun showControl(item: ItemFragment?, index: Int, x: Float, targetY: Float, direction: Int) {
        val columns = columns
        val row = index / columns
        val column = index % columns
        val startX = x + direction * SHOW_ANIMATION_START_X
        // The item starts invisible at the offset position, so nothing shows at x during the start
        // delay.
        item?.alpha = 0f
        item?.setPosition(startX, targetY, 0f)
        val animation = parent.startAnimation(object : Animation {
            override fun getDuration(): Long = SHOW_ANIMATION_TIME

            override fun getLoops(): Int = 1

            override fun getStartDelay(): Long = if (direction < 0) {
                    SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT + (this@AnimationPageMenuAdapter.columns - column - 1) * ANIMATION_COLUMN_SHIFT
                } else {
                    // Same stagger as hiding, plus SHOW_ANIMATION_DELAY, which is longer than
                    // HIDE_ANIMATION_TIME, so the first item shown starts only after the first
                    // item hidden has finished.
                    SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT
                }

            override fun onAnimate(target: Entity, value: Float) {
                target.alpha = Utilities.interpolate(value, 0f, 1f, 0f, 1f)
                target.x = Utilities.interpolate(value, 0f, 1f, startX, x)
            }

            override fun onStart(target: Entity) {
                target.x = startX
            }


            override fun onCancelled(target: Entity) {

            }

            override fun onStop(target: Entity) {
            }
        }, item, "appitem_" + index + "_" + item?.hashCode(), null)
        if (animation == null) {
            item?.alpha = 1f
            item?.x = x
        }
    }

    companion object {
        protected val SHOW_ANIMATION_START_X = 3f
        protected val HIDE_ANIMATION_END_X = -3f
        protected val HIDE_ANIMATION_TIME: Long = 200
        protected val SHOW_ANIMATION_TIME: Long = 200
        protected val SHOW_ANIMATION_DELAY: Long = 250
        protected val ANIMATION_ROW_SHIFT: Long = 50
        protected val ANIMATION_COLUMN_SHIFT: Long = 25
    }
}
