/*
 * Shows a tutorial screen whose skip, close and "tell me how" buttons only report to
 * QrTutorialPresenter. The presenter then either sends the user back through onBack or opens the
 * controller page in a browser.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.QrTutorialPresenter
import com.bravebex.onboarding.views.QrTutorialView

import kotlinx.android.synthetic.main.fragment_tutorial_bravebex_controller.*

import org.jetbrains.anko.browse

class QrTutorialFragment : BaseMvpFragment<QrTutorialView, QrTutorialPresenter>(), QrTutorialView {

    companion object {
        fun newInstance(): QrTutorialFragment {
            return QrTutorialFragment()
        }
    }

    override val contentResId: Int = R.layout.fragment_tutorial_bravebex_controller

    override val baseView: QrTutorialFragment = this

    override fun onBack() {
       // The host's own back handling decides what happens next.
       baseActivity.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        skipView.apply {
            setOnClickListener { presenter.onSkipClick() }
        }

        closeButtonView.apply {
            setOnClickListener { presenter.onCloseClick() }
        }

        tellMeHowButtonView.apply {
            setOnClickListener { presenter.onTellMeHowButtonClick() }
        }
    }

    override fun showControllerPage() {
        // Opens the page through Anko's browse, outside the app.
        baseActivity.browse("http://vrlauncher.example/controller.html")
    }

    override fun createPresenter(): QrTutorialPresenter {
        // Built directly with no arguments, not taken from the injector.
        return QrTutorialPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Progress is not shown here; both callbacks do nothing.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
