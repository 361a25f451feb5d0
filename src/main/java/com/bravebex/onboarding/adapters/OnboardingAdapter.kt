/*
 * Supplies a ViewPager with three onboarding pages, each an OnboardingPageFragment built from a
 * title string and an image chosen by page position. getCount and getItem both rely on
 * SCREENS_NUMBER as the page count.
 */
package com.bravebex.onboarding.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bravebex.onboarding.fragments.OnboardingPageFragment

import `in`.bravebex.launchers.base.R

/**
 * Provides required pages and screen numbers for ViewPager
 */
class OnboardingAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    companion object {
        val SCREENS_NUMBER: Int = 3
    }

    override fun getCount(): Int {
        return SCREENS_NUMBER
    }

    /**
     * Positions 0 and 1 give the first and second pages. Any other position, including 2 or a
     * value past SCREENS_NUMBER, falls to the third page.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> OnboardingPageFragment.newInstance(R.string.base_onboarding_first_title,
                    R.drawable.ic_onboarding_image_first)
            1 -> OnboardingPageFragment.newInstance(R.string.base_onboarding_second_title,
                    R.drawable.ic_onboarding_image_second)
            else -> OnboardingPageFragment.newInstance(R.string.base_onboarding_third_title,
                    R.drawable.ic_onboarding_image_third)
        }
    }
}
