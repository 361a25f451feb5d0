/*
 * Runs a paged onboarding flow: a ViewPager fed by an OnboardingAdapter, with a circle indicator
 * kept in sync. The next button sends the current index and page count to the presenter. The
 * presenter then calls back either showNextPage to scroll, or onNextFragment to leave for the host
 * launcher's next step. Skip is forwarded untouched.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.Button

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.adapters.OnboardingAdapter
import com.bravebex.onboarding.presenters.OnboardingPresenter
import com.bravebex.onboarding.views.OnboardingView
import com.viewpagerindicator.CirclePageIndicator

import `in`.bravebex.launcher.activities.LauncherActivity

class OnboardingFragment : BaseMvpFragment<OnboardingView, OnboardingPresenter>(), OnboardingView {
    companion object {
        fun newInstance() = OnboardingFragment()
    }

    /**
     * The adapter is built once per fragment on first access, on childFragmentManager, so the
     * pages are child fragments and survive view recreation.
     */
    private val adapter by lazy { OnboardingAdapter(childFragmentManager) }

    override val baseView = this
    override val contentResId = R.layout.fragment_onboarding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager>(R.id.onboardingViewPager).adapter = adapter
        // Keeps up to three pages on each side of the current one alive.
        requireView().findViewById<ViewPager>(R.id.onboardingViewPager).offscreenPageLimit = 3

        requireView().findViewById<CirclePageIndicator>(R.id.indicatorView).run {
            setViewPager(requireView().findViewById(R.id.onboardingViewPager))
            // The resource value is taken as dp and converted to pixels, for example 4 × density
            // 2.0 = 8 px.
            val radius = resources.getInteger(R.integer.base_onboarding_indicator_radius).toFloat()
            setRadius(radius * resources.displayMetrics.density)
        }
        requireView().findViewById<Button>(R.id.nextButtonView).setOnClickListener {
            // For example, on the last of three pages the presenter receives index 2 and count 3.
            presenter.onNextPage(requireView().findViewById<ViewPager>(R.id.onboardingViewPager).currentItem, adapter.count)
        }
        requireView().findViewById<Button>(R.id.skipButtonView).setOnClickListener {
            presenter.onSkipButtonClick()
        }
    }

    override fun createPresenter() = OnboardingPresenter()

    override fun showNextPage() {
        requireView().findViewById<ViewPager>(R.id.onboardingViewPager).run {
            // The setter goes through ViewPager.setCurrentItem, which clamps the index to the last
            // page.
            currentItem++
        }
    }

    /**
     * Unlike InstallShellFragment there is no fallback, so a host that is not a LauncherActivity
     * makes this do nothing.
     */
    override fun onNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
