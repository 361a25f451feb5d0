/*
 * Shows the social accounts that can still be linked and opens the matching linking screen when
 * one is tapped. A tap goes from the adapter to the presenter, which calls back
 * openFacebookLinking or openFirebaseLinking. Both launch with request code 105, and a result for
 * 105 with result code 0 is passed to the presenter as a successful link. showProgress and
 * hideProgress swap the label and list for the progress bar while the profile reloads.
 */
package com.bravebex.auth.linking

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.bravebex.auth.R
import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.social.ISocialAccountConfiguration
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_link_accounts.*

class LinkAccountsFragment : BaseMvpFragment<LinkAccountsView, LinkAccountsPresenter>(), LinkAccountsView {
    private val transitions by lazy { appInjector.getInstance<IAuthTransitions>() }
    // Created on first access in onViewCreated; its listener sends each tapped account to the
    // presenter.
    private val accountsAdapter by lazy {
        LinkAccountsAdapter().apply {
            listener = { account -> presenter.onAccountSelected(account) }
        }
    }

    override val baseView: LinkAccountsFragment = this
    override val contentResId = R.layout.fragment_link_accounts
    override val title get() = getString(R.string.flat_link_accounts_appbar_title)

    override fun needToolbar() = true

    override fun needsUpButton() = true

    companion object {
        fun newInstance(): LinkAccountsFragment = LinkAccountsFragment()
    }

    override fun onDestroyView() {
        super<BaseMvpFragment>.onDestroyView()
    }

    override fun hideProgress() {
        labelTextView.setVisible(true)
        recyclerView.setVisible(true)
        progressBar.setVisible(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code used by both linking launches, together with result code 0, counts
        // as a link; any other result is ignored.
        if (requestCode == 105 && resultCode == 0) {
            presenter.onLinkSuccess()
        }
    }

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.adapter = accountsAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun openFacebookLinking() {
        transitions.openFacebookLinking(this, 105)
    }

    override fun openFirebaseLinking() {
        transitions.openFirebaseLinking(this, 105)
    }

    override fun setSocialAccountButtons(accountConfigs: List<ISocialAccountConfiguration>) {
        // Replaces the adapter's items with the list the presenter has already filtered.
        accountsAdapter.items = accountConfigs
    }

    override fun showProgress() {
        labelTextView.setVisible(false)
        recyclerView.setVisible(false)
        progressBar.setVisible(true)
    }

    // Taken from the injector, which supplies the presenter's constructor dependencies.
    override fun createPresenter() = appInjector.getInstance<LinkAccountsPresenter>()

}
