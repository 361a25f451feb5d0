/*
 * Hosts LinkAccountsFragment in an MVP activity whose own view and presenter do nothing; the
 * progress calls are empty because the fragment shows its own progress.
 */
package com.bravebex.auth.linking

import com.bravebex.main.BaseMvpActivity

class LinkAccountsActivity : BaseMvpActivity<StubView, StubPresenter>(), StubView {
    override val baseView: LinkAccountsActivity = this

    override fun createFragment(): LinkAccountsFragment = LinkAccountsFragment.newInstance()

    override fun createPresenter(): StubPresenter {
        return StubPresenter()
    }

    override fun hideProgress() {

    }

    override fun showProgress() {

    }
}
