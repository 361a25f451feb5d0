/*
 * A layout for choosing between a Daydream and a Cardboard headset by tapping one of two images.
 * Taps go to the presenter. The presenter calls back the two-argument setHeadsetType, which shows
 * the matching underline view, asks ScaleToggleAnimator to pick the tapped image and notifies the
 * listener. The animator is stopped when the layout becomes gone or invisible, and is cleaned and
 * dropped on detach.
 */
package com.bravebex.onboarding.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible
import com.bravebex.onboarding.R
import com.bravebex.onboarding.animation.ScaleToggleAnimator
import com.bravebex.onboarding.presenters.HeadsetSelectionPresenter
import com.bravebex.onboarding.views.HeadsetSelectionView
import kotlinx.android.synthetic.main.layout_headset_selection.*

class HeadsetSelectionLayout : BaseMvpLayout<HeadsetSelectionView, HeadsetSelectionPresenter>, HeadsetSelectionView {
    private var scaleAnimator: ScaleToggleAnimator? = null
    // Gets the headset type after each update, even for values other than 0 or 1, which change no
    // picked image.
    var listener: ((Int) -> Unit)? = null
    override val baseView = this

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        // The safe calls skip wiring if a view is missing from the inflated layout.
        daydreamImageView?.setOnClickListener { presenter.onDaydreamImageClick() }
        cardboardImageView?.setOnClickListener { presenter.onCardboardImageClick() }
        // The animator covers both images.
        scaleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        daydreamImageView?.setOnClickListener { presenter.onDaydreamImageClick() }
        cardboardImageView?.setOnClickListener { presenter.onCardboardImageClick() }
        scaleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_headset_selection, this)
        daydreamImageView?.setOnClickListener { presenter.onDaydreamImageClick() }
        cardboardImageView?.setOnClickListener { presenter.onCardboardImageClick() }
        scaleAnimator = ScaleToggleAnimator(listOf(daydreamImageView, cardboardImageView))
    }

    override fun hideProgress() {

    }

    override fun showProgress() {

    }

    // After clean the field is null, so later stop or pickView calls through ?. do nothing.
    override fun onDetachedFromWindow() {
        scaleAnimator?.clean()
        scaleAnimator = null
        super.onDetachedFromWindow()
    }

    // Here the animator is only stopped and kept, unlike on detach.
    override fun onGoneToWindow() {
        scaleAnimator?.stop()
        super.onGoneToWindow()
    }

    // Unlike onGoneToWindow, the super call runs before stop.
    override fun onInvisibleToWindow() {
        super.onInvisibleToWindow()
        scaleAnimator?.stop()
    }

    // headset type 1 is daydream, 0 is cardboard
    override fun setHeadsetType(force: Boolean, headsetType: Int) {
        // Exactly one line view gets true for 0 or 1; any other value passes false to both.
        daydreamLineView?.setVisible(headsetType == 1)
        cardboardLineView?.setVisible(headsetType == 0)

        // force is passed through to the animator unchanged.
        when (headsetType) {
            1 -> {
                scaleAnimator?.pickView(force, daydreamImageView)
            }
            0 -> {
                scaleAnimator?.pickView(force, cardboardImageView)
            }
        }

        listener?.invoke(headsetType)
    }

    // Routes the value through the presenter instead of changing the views here; only the
    // two-argument overload updates the views and the listener.
    fun setHeadsetType(headsetType: Int) {
        presenter.setCurrentHeadsetType(headsetType)
    }

    override fun createPresenter(): HeadsetSelectionPresenter = HeadsetSelectionPresenter()
}
