/*
 * Displays one onboarding page: a title string and an image, both given as resource ids through
 * the arguments bundle. onCreate copies the ids into fields and onViewCreated binds them to the
 * views, so arguments must be read before the view is built. The presenter has no visible role in
 * this flow.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.BaseMvpView
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.OnboardingPagePresenter

import org.jetbrains.anko.bundleOf

class OnboardingPageFragment : BaseMvpFragment<BaseMvpView, OnboardingPagePresenter>(), BaseMvpView {
    companion object {
        fun newInstance(
            @StringRes titleId: Int,
            @DrawableRes imageId: Int
        ): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()

            fragment.arguments = bundleOf(
                "title_id" to titleId,
                "image_id" to imageId
            )

            return fragment
        }
    }

    /**
     * These defaults survive only when arguments is null; a bundle missing a key makes getInt
     * return 0 instead.
     */
    @StringRes private var titleId: Int = R.string.base_onboarding_first_title
    @DrawableRes private var imageId: Int = R.drawable.ic_onboarding_image_first

    override val baseView = this
    override val contentResId = R.layout.fragment_onboarding_page

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            titleId = getInt("title_id")
            imageId = getInt("image_id")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.titleOnboardingView).run {
            // Resolving through getString means titleId must be a valid string resource, or the
            // lookup fails here.
            text = getString(titleId)
        }
        requireView().findViewById<ImageView>(R.id.imageOnboardingView).setImageResource(imageId)
    }

    override fun createPresenter() = OnboardingPagePresenter()

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
