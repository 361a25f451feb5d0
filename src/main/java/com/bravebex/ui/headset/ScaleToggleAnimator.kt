/*
 * Scales a list of views so that the view matching the picked one grows to toggleScale and every
 * other non-null view returns to 1.0. Changes are either set at once or animated with a
 * ValueAnimator. Each pick first cancels all running animators, which makes each of them jump to
 * its own target. onDestroy cancels everything and drops the list, so later picks change nothing.
 */
package com.bravebex.ui.headset

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import kotlin.math.min

class ScaleToggleAnimator(
    private var views: List<View?>?,
    private val toggleScale: Float = 1.2f
) {
    /**
     * Keyed by view, so each view holds at most one stored animator, and clearAnimators can cancel
     * every animation still running.
     */
    private var animators: HashMap<View, Animator> = HashMap<View, Animator>()

    fun onDestroy() {
        clearAnimators()
        views = null
    }

    fun pickView(pickedView: View, force: Boolean = false) {
        // Cancelling first sets each view to the target of its previous animation, so the new
        // animations start from a settled scale.
        clearAnimators()
        views?.forEach {
            if (it == pickedView) {
                if (force) {
                    it.scaleX = toggleScale
                    it.scaleY = toggleScale
                } else {
                    scale(it, toggleScale)
                }
            } else {
                if (force) {
                    it?.scaleX = initialX
                    it?.scaleY = initialX
                } else {
                    if (it != null) {
                        scale(it, initialX)
                    }
                }
            }
        }
    }

    private fun clearAnimators() {
        for (animator: Animator in animators.values) {
            animator.cancel()
        }
        animators.clear()
    }

    private fun scale(view: View, targetScale: Float) {
        // The smaller axis is used as the start: scaleX 1.2 and scaleY 1.0 start from 1.0. If this
        // already equals the target, no animator is created or stored.
        val initialScale: Float = min(view.scaleX, view.scaleY)
        if (initialScale != targetScale) {
            val animator: ValueAnimator = ValueAnimator.ofFloat(initialScale, targetScale)
            animator.addUpdateListener { animation ->
                try {
                    view.scaleX = animation.animatedValue as Float
                    view.scaleY = animation.animatedValue as Float
                } catch (e: Exception) {
                    try {
                        // The listener list is cleared before cancelling, so onAnimationCancel
                        // does not run and set the target scale.
                        animator.listeners.clear()
                        animator.cancel()
                    } catch (e1: Exception) {
                        //ignore
                    }
                }
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Both axes are reset to the same start value, so views with unequal X and Y
                    // scale animate together.
                    view.scaleX = initialScale
                    view.scaleY = initialScale
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.scaleX = targetScale
                    view.scaleY = targetScale
                }

                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled animation jumps straight to its target, not to its current
                    // animated value.
                    view.scaleX = targetScale
                    view.scaleY = targetScale
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animator.start()
            animators[view] = animator
        }
    }

    companion object {
        private const val initialX: Float = 1.0f
    }
}
