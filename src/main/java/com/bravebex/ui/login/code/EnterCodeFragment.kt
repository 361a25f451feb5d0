/*
 * Shows the screen where the user enters the SMS code sent to a phone number, and passes every
 * user action to an EnterCodePresenter. newInstance stores the phone number and PhoneAuthData in
 * the fragment arguments. onViewCreated reads them back, gives them to the presenter through
 * onCreated, then binds the views and sets the click listeners. The presenter calls back through
 * the IView methods to show errors and to swap the buttons for a progress bar while it works.
 */
package com.bravebex.ui.login.code

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.base.BaseFragment
import com.bravebex.base.IBaseView
import com.bravebex.common.setGone
import com.bravebex.common.setInvisible
import com.bravebex.common.setVisible
import com.bravebex.main.R

class EnterCodeFragment : BaseFragment(), EnterCodeContract.IView {
    /**
     * Created together with the fragment, so each fragment instance has its own presenter.
     */
    override val presenter: EnterCodePresenter = EnterCodePresenter()

    private lateinit var codeNumber: EditText
    private lateinit var textError: TextView
    private lateinit var buttonError: ImageButton
    private lateinit var buttonNext: Button
    private lateinit var buttonBack: ImageButton
    private lateinit var buttonResend: Button

    private lateinit var progressBar: ProgressBar
    private lateinit var textTitle: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Attaches this view to the presenter before the layout is inflated, and again each time
        // the view is recreated.
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_enter_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phoneNumber = arguments?.getString(KEY_PHONE_NUMBER)
        val phoneAuthData = arguments?.getParcelable<PhoneAuthData>(KEY_PHONE_AUTH_DATA)
        // Both arguments are required. If either is missing, no views are bound, so the lateinit
        // fields stay unset and the screen asks the presenter to go back.
        if (phoneNumber != null && phoneAuthData != null) {
            presenter.onCreated(phoneNumber, phoneAuthData)
            codeNumber = view.findViewById(R.id.numberEdit)
            codeNumber.inputType = InputType.TYPE_CLASS_NUMBER
            buttonNext = view.findViewById(R.id.buttonNext)
            buttonNext.setOnClickListener {
                // The code goes to the presenter exactly as typed, with no length check here,
                // along with the hosting activity cast to AppCompatActivity.
                presenter.signinWithSms(activity as AppCompatActivity, codeNumber.text.toString())
            }
            buttonBack = view.findViewById(R.id.buttonBack)
            buttonBack.setOnClickListener {
                presenter.backFragment()
            }
            buttonResend = view.findViewById(R.id.buttonResend)
            buttonResend.setOnClickListener {
                presenter.resendCode(activity as AppCompatActivity)
            }
            progressBar = view.findViewById(R.id.progressBar)
            textTitle = view.findViewById(R.id.textTitle)
            // The phone number fills the format argument of the title string.
            textTitle.text = getString(R.string.enter_code_title, phoneNumber)
            textError = view.findViewById(R.id.textErrorNumber)
            buttonError = view.findViewById(R.id.buttonError)
            // Clears the error state: empties the input and the error text, and hides this button,
            // which only showErrorInvalidNumber makes visible.
            buttonError.setOnClickListener {
                codeNumber.text.clear()
                textError.text = ""
                buttonError.setGone()
            }
        } else {
            // Missing arguments: leave this screen
            presenter.backFragment()
        }
    }

    /**
     * A null error falls back to the default error string, so the error text is never left blank
     * by this call.
     */
    override fun showError(error: String?) {
        if (error != null) {
            textError.text = error
        } else {
            textError.text = getString(R.string.default_error)
        }
    }

    override fun showError(errorRes: Int) {
        showError(getString(errorRes))
    }

    /**
     * Unlike the plain showError, this also shows the clear button, so the user can wipe the
     * rejected code with one tap.
     */
    override fun showErrorInvalidNumber(errorRes: Int) {
        showError(errorRes)
        buttonError.setVisible()

    }

    /**
     * The buttons are made invisible rather than gone, so they keep their space in the layout
     * while the progress bar shows; hideProgress reverses this and hides the bar with setGone.
     */
    override fun showProgress() {
        buttonNext.setInvisible()
        buttonBack.setInvisible()
        buttonResend.setInvisible()
        progressBar.setVisible()
    }

    override fun hideProgress() {
        buttonNext.setVisible()
        buttonBack.setVisible()
        buttonResend.setVisible()
        progressBar.setGone()
    }

    companion object {
        private const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
        private const val KEY_PHONE_AUTH_DATA = "KEY_PHONE_AUTH_DATA"
        /**
         * Stores both values under the keys that onViewCreated reads back, so a fragment built
         * here passes the argument check instead of going straight back.
         */
        fun newInstance(phoneNumber: String, phoneAuthData: PhoneAuthData): EnterCodeFragment {
            val fragment = EnterCodeFragment()
            val args = Bundle()
            args.putString(KEY_PHONE_NUMBER, phoneNumber)
            args.putParcelable(KEY_PHONE_AUTH_DATA, phoneAuthData)
            fragment.arguments = args
            return fragment
        }
    }

}
