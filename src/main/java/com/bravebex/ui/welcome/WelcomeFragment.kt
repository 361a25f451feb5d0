/*
 * Shows a three-page welcome pager with a row of dot indicators and one button that either
 * advances the pager or, on the last page, hands off to the presenter. onCreateView attaches the
 * fragment to the presenter, then onViewCreated wires the pager adapter, a page-change callback
 * and the button's click handler. The dots are built once, one per page, and then repainted by
 * index whenever the selected page changes. WELCOME_PAGE_MAX_COUNT drives the adapter size, the
 * dot count and both last-page checks.
 */
package com.bravebex.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bravebex.base.BaseFragment
import com.bravebex.main.R

class WelcomeFragment : BaseFragment(), WelcomeContract.IView {

    override val presenter = WelcomePresenter()

    private lateinit var buttonNext: Button
    private lateinit var welcomePager: ViewPager2
    private lateinit var tabDotLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        welcomePager = view.findViewById(R.id.welcomePager)
        buttonNext = view.findViewById(R.id.buttonAskPermissions)
        tabDotLayout = view.findViewById(R.id.tabDotLayout)
        initializeTabDotLayout()

        val pagerAdapter = WelcomeCollectionAdapter(this)
        welcomePager.adapter = pagerAdapter

        welcomePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With a count of 3 the last index is 2, so only page 2 shows the start label and
                // every other page shows next.
                if (position == WELCOME_PAGE_MAX_COUNT - 1) {
                    buttonNext.text = getString(R.string.button_start)
                } else {
                    buttonNext.text = getString(R.string.button_next)
                }
                setActiveTabDotLayout(welcomePager.currentItem)
            }
        })

        buttonNext.setOnClickListener {
            // On page 2, 2 + 1 >= 3, so the click goes to the presenter instead of scrolling past
            // the final page.
            if (welcomePager.currentItem + 1 >= WELCOME_PAGE_MAX_COUNT) {
                presenter.nextFragment()
            } else {
                welcomePager.setCurrentItem(welcomePager.currentItem + 1, true)
                // The page-change callback also repaints the dots when the selection changes, so
                // both paths mark the same page.
                setActiveTabDotLayout(welcomePager.currentItem)
            }
        }
    }

    /**
     * Clears existing children first, so that building the dots again for a new view does not add
     * to old ones, then marks page 0 as active.
     */
    private fun initializeTabDotLayout() {
        tabDotLayout.removeAllViews()

        for (i in 0 until WELCOME_PAGE_MAX_COUNT) {
            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.tab_dot_inactive)
            tabDotLayout.addView(imageView)
        }

        setActiveTabDotLayout(0)
    }

    /**
     * Dots match pages by child index, so a position outside 0 until childCount leaves every dot
     * inactive; the cast relies on initializeTabDotLayout adding only ImageViews.
     */
    private fun setActiveTabDotLayout(position: Int) {
        val tabCount = tabDotLayout.childCount
        for (i in 0 until tabCount) {
            val child = tabDotLayout.getChildAt(i) as ImageView
            if (i == position) {
                child.setImageResource(R.drawable.tab_dot_active)
            } else {
                child.setImageResource(R.drawable.tab_dot_inactive)
            }
        }

        tabDotLayout.invalidate()
    }

    /**
     * Builds one WelcomeFragmentPage per position, with the page count taken from
     * WELCOME_PAGE_MAX_COUNT.
     */
    class WelcomeCollectionAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = WELCOME_PAGE_MAX_COUNT

        override fun createFragment(position: Int): Fragment {
            return WelcomeFragmentPage.newInstance(position)
        }
    }

    companion object {
        const val WELCOME_PAGE_MAX_COUNT = 3
    }
}
