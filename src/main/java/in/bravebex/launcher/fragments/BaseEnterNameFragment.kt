/*
 * Implements the name-entry screen for any BaseEnterNamePresenter. The OK button sends the trimmed
 * name to the presenter. The presenter answers through the view methods here to toggle progress,
 * show an error or finish the activity. Those methods look up their views on every call and do
 * nothing once the fragment has no view.
 */
package `in`.bravebex.launcher.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import `in`.bravebex.launcher.presenters.BaseEnterNamePresenter
import `in`.bravebex.launcher.views.BaseEnterNameView
import `in`.bravebex.launchers.base.R

/**
 * Asks for a user name; OK hands it to the presenter.
 */
abstract class BaseEnterNameFragment<V : BaseEnterNameView, P : BaseEnterNamePresenter<V>> :
        BaseMvpFragment<V, P>(), BaseEnterNameView {

    override val contentResId: Int = R.layout.fragment_enter_name

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            // Each click first hides the error from the previous attempt. The name is then
            // trimmed, so "  x " reaches the presenter as "x".
            view.findViewById<TextView>(R.id.errorTextView).setVisible(false)
            presenter.onOkButtonClick(view.findViewById<EditText>(R.id.nameEditText).text.toString().trim())
        }
    }

    override fun showProgress() {
        view?.findViewById<View>(R.id.progressView)?.setVisible(true)
        // The disabled button accepts no clicks, so a second request cannot start while one is in
        // progress.
        view?.findViewById<View>(R.id.okButton)?.isEnabled = false
    }

    override fun hideProgress() {
        view?.findViewById<View>(R.id.progressView)?.setVisible(false)
        view?.findViewById<View>(R.id.okButton)?.isEnabled = true
    }

    override fun showError(error: String) {
        view?.findViewById<TextView>(R.id.errorTextView)?.apply {
            text = error
            setVisible(true)
        }
    }

    override fun finishActivity() {
        activity?.finish()
    }
}
