/*
 * Renders one page of the welcome pager, filling a text view and an image from the page index
 * stored in its arguments. newInstance writes that index into the arguments bundle and
 * onViewCreated reads it back, so pages should be created through newInstance rather than the bare
 * constructor.
 */
package com.bravebex.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bravebex.main.R

class WelcomeFragmentPage : Fragment() {

    private lateinit var welcomeText: TextView
    private lateinit var welcomeImage: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_welcome_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        welcomeText = view.findViewById(R.id.welcomeText)
        welcomeImage = view.findViewById(R.id.welcomeImage)

        // page is null when no arguments were set; null or any value other than 0, 1 or 2 matches
        // no branch and leaves the layout's defaults.
        val page = arguments?.getInt(KEY_PAGE)

        if (context != null) {
            when (page) {
                0 -> {
                    welcomeText.text = getString(R.string.welcome_text_1)
                    welcomeImage.setImageResource(R.drawable.ic_welcome_1)
                }
                1 -> {
                    welcomeText.text = getString(R.string.welcome_text_2)
                    welcomeImage.setImageResource(R.drawable.ic_welcome_2)
                }
                2 -> {
                    welcomeText.text = getString(R.string.welcome_text_3)
                    welcomeImage.setImageResource(R.drawable.ic_welcome_3)
                }
            }
        }
    }

    companion object {
        private const val KEY_PAGE = "KEY_PAGE"

        /**
         * Keeps the index in arguments rather than in a field, so it is still there when the
         * framework re-creates the fragment with its no-argument constructor.
         */
        fun newInstance(page: Int): WelcomeFragmentPage {
            val fragment = WelcomeFragmentPage()

            fragment.arguments = bundleOf(KEY_PAGE to page)

            return fragment
        }
    }
}
