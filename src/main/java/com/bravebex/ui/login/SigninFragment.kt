/*
 * Builds the sign-in screen and acts as the view for a SigninPresenter, sending every user action
 * to it. The presenter is attached in onCreateView before the layout is inflated. onViewCreated
 * then binds the widgets into lateinit fields and wires their clicks to presenter methods. The
 * presenter calls back into showProgress, hideProgress and browseUrl, and activity results are
 * forwarded to it. Those callbacks touch the lateinit fields, so they must not run before
 * onViewCreated has bound them.
 */
package com.bravebex.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bravebex.base.BaseFragment
import com.bravebex.common.browseUrl
import com.bravebex.common.setGone
import com.bravebex.common.setInvisible
import com.bravebex.common.setVisible
import com.bravebex.common.toSpanned
import com.bravebex.main.R

class SigninFragment: BaseFragment(), SigninContract.IView {

    /**
     * Created together with the fragment, and its init block injects the repositories. It
     * therefore outlives a view recreation, while the widget fields are rebound on each
     * onViewCreated.
     */
    override val presenter = SigninPresenter()

    private lateinit var buttonSigninPhone: Button
    private lateinit var buttonSigninFacebook: Button
    private lateinit var buttonSkip: Button
    private lateinit var termsLink: TextView
    private lateinit var privacyLink: TextView

    private lateinit var progressBar: ProgressBar
    private lateinit var layoutFacebookButton: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Registers this fragment as the presenter's view, so calls such as view?.showProgress()
        // reach it.
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        buttonSigninPhone = v.findViewById(R.id.buttonSigninPhone)
        buttonSigninPhone.setOnClickListener { presenter.onEnterPhone() }

        buttonSigninFacebook = v.findViewById(R.id.buttonSigninFacebook)
        // Passes the fragment itself so the Facebook repository can start login from it. The
        // outcome returns through onActivityResult below.
        buttonSigninFacebook.setOnClickListener { presenter.signinFacebook(this) }

        buttonSkip = v.findViewById(R.id.buttonSkip)
        buttonSkip.setOnClickListener { presenter.onNextFragment() }

        termsLink = v.findViewById(R.id.termsLink)
        termsLink.text = getString(R.string.terms_of_use).toSpanned()
        // The click goes through the presenter, which supplies the address and calls back into
        // browseUrl.
        termsLink.setOnClickListener{ presenter.showTerms() }

        privacyLink = v.findViewById(R.id.privacyLink)
        privacyLink.text = getString(R.string.privacy_policies).toSpanned()
        privacyLink.setOnClickListener{ presenter.showPrivacy() }

        layoutFacebookButton = v.findViewById(R.id.layoutFacebookButton)
        progressBar = v.findViewById(R.id.progressBar)
    }

    /**
     * The presenter is handed the result first, and the superclass handling runs after it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResultReceived(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun browseUrl(url: String) {
        // activity is null once the fragment is detached, and then no page opens.
        activity?.browseUrl(url)
    }

    /**
     * Hides the phone, Facebook and skip controls while a sign-in runs, so they cannot be clicked
     * again. The terms and privacy links stay untouched.
     */
    override fun showProgress() {
        progressBar.setVisible()
        layoutFacebookButton.setInvisible()
        buttonSigninPhone.setInvisible()
        buttonSkip.setInvisible()
    }

    /**
     * Puts back exactly the controls that showProgress hid and removes the spinner.
     */
    override fun hideProgress() {
        progressBar.setGone()
        layoutFacebookButton.setVisible()
        buttonSigninPhone.setVisible()
        buttonSkip.setVisible()
    }
}
