/*
 * Lets the user pick one of two headset types by tapping its image, then passes the choice to the
 * presenter, which saves it and moves on to loading. Each pick shows the Next button, highlights
 * the chosen image and label through two ScaleToggleAnimator instances, and records the type as 1
 * or 0. Skip always submits the default. Forum taps ask the presenter for a link, which comes back
 * through browseUrl.
 */
package com.bravebex.ui.headset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.base.BaseFragment
import com.bravebex.common.browseUrl
import com.bravebex.common.setVisible
import com.bravebex.main.R

class HeadsetFragment : BaseFragment(), HeadsetContract.IView {
    /**
     * Created with the fragment and attached to this view in onCreateView, before the layout is
     * inflated, so its callbacks can reach browseUrl.
     */
    override val presenter = HeadsetPresenter()

    private lateinit var daydreamText: TextView
    private lateinit var cardboardText: TextView
    private lateinit var daydreamImage: ImageView
    private lateinit var cardboardImage: ImageView
    private lateinit var buttonNext: Button
    private lateinit var buttonSkip: Button
    private lateinit var forumImage: ImageView
    private lateinit var forumButton: Button
    private lateinit var animatorImage: ScaleToggleAnimator
    private lateinit var animatorText: ScaleToggleAnimator
    // 0 - cardboard, 1 - daydream
    private var headsetType: Int = 0


    /**
     * Skip sends this value whatever was picked, so skipping after choosing daydream still saves
     * 0.
     */
    private val headsetTypeDefault = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_headset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        daydreamText = view.findViewById(R.id.daydreamText)
        daydreamImage = view.findViewById(R.id.daydreamImage)
        daydreamImage.setOnClickListener { pickDaydream() }

        cardboardText = view.findViewById(R.id.cardboardText)
        cardboardImage = view.findViewById(R.id.cardboardImage)
        cardboardImage.setOnClickListener { pickCardboard() }

        // The images pass 1.4f to the animator, while the text animator uses its default for that
        // parameter.
        animatorImage = ScaleToggleAnimator(listOf(daydreamImage, cardboardImage), 1.4f)
        animatorText = ScaleToggleAnimator(listOf(daydreamText, cardboardText))

        forumImage = view.findViewById(R.id.forumImage)
        forumImage.setOnClickListener { presenter.showForum() }

        forumButton = view.findViewById(R.id.forumButton)
        forumButton.setOnClickListener { presenter.showForum() }

        buttonSkip = view.findViewById(R.id.buttonSkip)
        buttonSkip.setOnClickListener { presenter.nextFragment(headsetTypeDefault) }

        buttonNext = view.findViewById(R.id.buttonNext)
        // Next sends whatever the last pick set, 0 or 1. Each pick makes this button visible.
        buttonNext.setOnClickListener { presenter.nextFragment(headsetType) }

    }

    private fun pickDaydream() {
        buttonNext.setVisible()
        animatorImage.pickView(daydreamImage)
        animatorText.pickView(daydreamText)
        headsetType = 1
    }

    private fun pickCardboard() {
        buttonNext.setVisible()
        animatorImage.pickView(cardboardImage)
        animatorText.pickView(cardboardText)
        headsetType = 0
    }

    override fun browseUrl(url: String) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.browseUrl(url)
    }

    override fun onDestroyView() {
        // The animator is cleaned up before the base class tears down the view.
        animatorImage.onDestroy()
        super.onDestroyView()
    }
}
