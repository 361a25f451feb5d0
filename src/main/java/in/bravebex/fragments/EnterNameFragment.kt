/*
 * Binds the name-entry screen to a new EnterNamePresenter and supplies itself as the base
 * fragment's view; newInstance builds it without arguments, as PhoneCodeFragment does when
 * navigating here.
 */
package `in`.bravebex.fragments

import `in`.bravebex.launcher.fragments.BaseEnterNameFragment
import `in`.bravebex.launcher.views.BaseEnterNameView
import `in`.bravebex.presenters.EnterNamePresenter

class EnterNameFragment : BaseEnterNameFragment<BaseEnterNameView, EnterNamePresenter>() {

    override val baseView: EnterNameFragment = this

    override fun createPresenter(): EnterNamePresenter {
        return EnterNamePresenter()
    }

    companion object {
        fun newInstance(): EnterNameFragment {
            return EnterNameFragment()
        }
    }
}
