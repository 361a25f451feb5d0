/*
 * Highlights one view from a list by scaling it to toggleScale while returning the others to 1.0,
 * either at once or through ValueAnimators. Each pickView call first cancels every running
 * animator, so only the latest pick animates. The animators map exists to track them for that
 * purpose. After clean drops the view list, pickView does nothing.
 */
package com.bravebex.onboarding.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

import java.util.HashMap

class ScaleToggleAnimator(private var views: List<View?>?) {

    companion object

    private val animators = HashMap<View, Animator>()

    var duration = 300L
    var toggleScale = 1.2f

    fun clean() {
        views = null
    }

    private fun cancelAnimators() {
        for (it in animators.values) {
            it.cancel()
        }
        animators.clear()
    }

    /**
     * With force set, scales are assigned directly. Otherwise each view animates from its current
     * size. A null pickedView still stops running animations but leaves the scales where they are.
     */
    fun pickView(force: Boolean, pickedView: View?) {
        cancelAnimators()
        if (pickedView != null) {
            views?.forEach { view ->
                if (view == pickedView) {
                    if (force) {
                        view.scaleX = toggleScale
                        view.scaleY = toggleScale
                    } else {
                        animateScale(view, toggleScale)
                    }
                } else {
                    if (force) {
                        view?.scaleX = 1.0f
                        view?.scaleY = 1.0f
                    } else {
                        view?.apply { animateScale(this, 1.0f) }
                    }
                }
            }
        }
    }

    fun stop() {
        cancelAnimators()
    }

    private fun animateScale(view: View, scale: Float) {
        // The smaller axis is the start value: scaleX 1.2 with scaleY 1.0 animates from 1.0. If
        // that already equals the target, no animator is made, even when the other axis differs.
        val from = Math.min(view.scaleX, view.scaleY)
        if (from != scale) {
            val animator = ValueAnimator.ofFloat(from, scale)
            animator.duration = duration
            animator.addUpdateListener {
                try {
                    view.scaleX = it.animatedValue as Float
                    view.scaleY = it.animatedValue as Float
                } catch (ex: Exception) {
                    // If updating the scale throws, the animator is stripped of its listeners and
                    // cancelled, and errors while doing so are swallowed.
                    try {
                        animator.listeners.clear()
                        animator.cancel()
                    } catch (ex: Exception) {
                    }
                }
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    view.scaleX = scale
                    view.scaleY = scale
                }

                // Cancelling snaps the view to its target. So when the next pick calls
                // cancelAnimators, interrupted views jump to their end size before the new
                // animations begin.
                override fun onAnimationCancel(animation: Animator?) {
                    view.scaleX = scale
                    view.scaleY = scale
                }

                override fun onAnimationStart(animation: Animator?) {
                    view.scaleX = from
                    view.scaleY = from
                }
            })
            animator.start()
            animators[view] = animator
        }
    }
}
