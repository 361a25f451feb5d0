/*
 * Shows the upgrade screen, made of a description rendered from HTML and a button whose tap is
 * passed, with the button's context, to UpgradePresenter. The presenter is attached in
 * onCreateView, before the views are bound in onViewCreated. Each resume locks the activity to
 * portrait. The class is open so it can be subclassed.
 */
package com.bravebex.ui.upgrade

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.bravebex.base.BaseFragment
import com.bravebex.main.R

open class UpgradeFragment : BaseFragment(), UpgradeContract.IView {

    override val presenter: UpgradePresenter = UpgradePresenter()

    private lateinit var upgradeButton: TextView

    private lateinit var descriptionText: TextView

    override fun onFragmentBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        descriptionText = view.findViewById(R.id.descriptionText)
        // COMPACT mode separates block-level HTML elements with single line breaks rather than
        // blank lines.
        descriptionText.text = HtmlCompat.fromHtml(
            getString(R.string.upgrade_description),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        upgradeButton = view.findViewById(R.id.buttonUpgrade)
        upgradeButton.setOnClickListener {
            // it is the tapped button, so the presenter receives that view's context.
            presenter.onUpgradeClicked(it.context)
        }
    }

    override fun onResume() {
        super.onResume()
        baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
