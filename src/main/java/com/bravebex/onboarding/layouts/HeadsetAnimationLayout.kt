/*
 * A layout that plays a looping animation of the smartphone image moving down a path and back. The
 * animation follows window visibility. On becoming visible it builds a new AnimatorSet and starts
 * it. On going gone or invisible it cancels the set and drops it. Progress callbacks do nothing
 * here.
 */
package com.bravebex.onboarding.layouts

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.repeatInfinite
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.HeadsetAnimationPresenter
import com.bravebex.onboarding.views.HeadsetAnimationView
import `in`.bravebex.launcher.utils.Utils
import kotlinx.android.synthetic.main.layout_headset_animation.*

class HeadsetAnimationLayout : BaseMvpLayout<HeadsetAnimationView, HeadsetAnimationPresenter>, HeadsetAnimationView {
    // Holds the set that is running; it is null while hidden, so each show starts from a freshly
    // built set.
    private var animatorSet: AnimatorSet? = null
    override val baseView = this

    constructor(context: Context) : super(context) {
        FrameLayout.inflate(getContext(), R.layout.layout_headset_animation, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        FrameLayout.inflate(getContext(), R.layout.layout_headset_animation, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(getContext(), R.layout.layout_headset_animation, this)
    }

    override fun hideProgress() {

    }

    override fun showProgress() {

    }

    // The path is vertical only: x stays 0 and y goes from 0 to the headset_animation_path_size
    // dimension in pixels.
    private fun createAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()

        val startPos = PointF(0f, 0f)
        val endPos = PointF(0f, context.resources.getDimension(R.dimen.headset_animation_path_size))

        val anim1 = Utils.createMovementAnimator(smartphoneImageView, startPos, endPos, 1000L)
        // One pass takes 2000 ms wait + 1000 ms down + 1500 ms wait + 1000 ms up = 5500 ms.
        anim1.setStartDelay(2000L)
        val anim2 = Utils.createMovementAnimator(smartphoneImageView, endPos, startPos, 1000L)
        anim2.setStartDelay(1500L)

        animatorSet.playSequentially(anim1, anim2)
        // repeatInfinite is given the image view as well as the set.
        animatorSet.repeatInfinite(smartphoneImageView)

        return animatorSet
    }

    // Cancel before nulling so the running set stops; without nulling, the reference to the
    // stopped set would be kept.
    override fun onGoneToWindow() {
        animatorSet?.cancel()
        animatorSet = null
        super.onGoneToWindow()
    }

    override fun onInvisibleToWindow() {
        animatorSet?.cancel()
        animatorSet = null
        super.onInvisibleToWindow()
    }

    override fun onVisibleToWindow() {
        super.onVisibleToWindow()

        // post defers building and starting until after this callback returns, through the view's
        // message queue.
        post {
            animatorSet = createAnimator()
            animatorSet?.start()
        }
    }

    override fun createPresenter(): HeadsetAnimationPresenter = HeadsetAnimationPresenter()
}
